package com.prisator.face;

public final class R {
    private R() {
    }

    public static final class animator {
        public static final int wbcf_bg_fadein_animator = 2130837514;
        public static final int wbcf_bg_fadeout_animator = 2130837515;
        public static final int wbcf_big_text_fadein_animator = 2130837516;
        public static final int wbcf_big_text_fadeout_animator = 2130837517;
        public static final int wbcf_big_text_stay_animator = 2130837518;
        public static final int wbcf_small_text_fadein_animator = 2130837519;
        public static final int wbcf_small_text_fadeout_animator = 2130837520;

        private animator() {
        }
    }

    public static final class attr {
        public static final int wbcfFaceResultBgColor = 2130969236;
        public static final int wbcfFaceVerifyBgColor = 2130969237;
        public static final int wbcfLightTipsColor = 2130969238;
        public static final int wbcfProtocolImage = 2130969239;
        public static final int wbcfProtocolTitleColor = 2130969240;
        public static final int wbcfReasonTextColor = 2130969241;
        public static final int wbcfResultBtnBg = 2130969242;
        public static final int wbcfResultQuitBtnTextColor = 2130969243;
        public static final int wbcfSdkBaseBlue = 2130969244;
        public static final int wbcfShelterColor = 2130969245;
        public static final int wbcfSmallNumColor = 2130969246;
        public static final int wbcfTitleBarBg = 2130969247;
        public static final int wbcfUploadTextColor = 2130969248;
        public static final int wbcf_bar_title = 2130969249;
        public static final int wbcf_left_image = 2130969250;
        public static final int wbcf_left_image_visible = 2130969251;
        public static final int wbcf_left_text = 2130969252;
        public static final int wbcf_right_image_visible = 2130969253;
        public static final int wbcf_right_text = 2130969254;

        private attr() {
        }
    }

    public static final class color {
        public static final int wbcf_black_text = 2131099936;
        public static final int wbcf_button_color_press = 2131099937;
        public static final int wbcf_custom_auth_back_tint = 2131099938;
        public static final int wbcf_custom_auth_title_bar = 2131099939;
        public static final int wbcf_custom_verify_bg = 2131099940;
        public static final int wbcf_gray_gap = 2131099941;
        public static final int wbcf_grey_bg = 2131099942;
        public static final int wbcf_grey_text = 2131099943;
        public static final int wbcf_guide_black_bg = 2131099944;
        public static final int wbcf_guide_text = 2131099945;
        public static final int wbcf_guide_title_white = 2131099946;
        public static final int wbcf_light_tint_color = 2131099947;
        public static final int wbcf_light_tips_white = 2131099948;
        public static final int wbcf_line_color = 2131099949;
        public static final int wbcf_loading_dot = 2131099950;
        public static final int wbcf_red = 2131099955;
        public static final int wbcf_result_text = 2131099956;
        public static final int wbcf_sdk_base_blue = 2131099957;
        public static final int wbcf_sdk_base_blue_white = 2131099958;
        public static final int wbcf_sdk_guide_bg = 2131099959;
        public static final int wbcf_sdk_verify_bg = 2131099960;
        public static final int wbcf_tips_color_white = 2131099961;
        public static final int wbcf_title_bar_bg = 2131099962;
        public static final int wbcf_translucent_background = 2131099963;
        public static final int wbcf_upload_bg = 2131099964;
        public static final int wbcf_white = 2131099965;

        private color() {
        }
    }

    public static final class dimen {
        public static final int wbcf_dot_margin = 2131165507;
        public static final int wbcf_dot_size = 2131165508;
        public static final int wbcf_lips_word_size = 2131165509;
        public static final int wbcf_protocol_title_size = 2131165512;
        public static final int wbcf_protocol_txt_size = 2131165513;
        public static final int wbcf_size1 = 2131165514;
        public static final int wbcf_size2 = 2131165515;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int wbcf_arc_progress_bg = 2131231374;
        public static final int wbcf_button_bg = 2131231375;
        public static final int wbcf_button_bg_cancle = 2131231376;
        public static final int wbcf_button_bg_cancle_white = 2131231377;
        public static final int wbcf_checkbox_style = 2131231378;
        public static final int wbcf_dot_bg = 2131231379;
        public static final int wbcf_face_words_bg = 2131231380;
        public static final int wbcf_protocol_btn_checked = 2131231386;
        public static final int wbcf_protocol_btn_unchecked = 2131231387;
        public static final int wbcf_reading_num_gif = 2131231388;
        public static final int wbcf_round_corner_bg = 2131231389;
        public static final int wbcf_round_corner_bg_cancel = 2131231390;
        public static final int wbcf_round_corner_bg_cancel_white = 2131231391;
        public static final int wbcf_round_corner_bg_press = 2131231392;

        private drawable() {
        }
    }

    public static final class id {
        public static final int avd_background_main = 2131296330;
        public static final int avd_dotV0 = 2131296331;
        public static final int avd_dotV1 = 2131296332;
        public static final int avd_dotV2 = 2131296333;
        public static final int avd_dotV3 = 2131296334;
        public static final int avd_faceStar0 = 2131296335;
        public static final int avd_faceStar1 = 2131296336;
        public static final int avd_faceStar2 = 2131296337;
        public static final int avd_faceStar3 = 2131296338;
        public static final int avd_faceWord0 = 2131296339;
        public static final int avd_faceWord1 = 2131296340;
        public static final int avd_faceWord2 = 2131296341;
        public static final int avd_faceWord3 = 2131296342;
        public static final int avd_face_command = 2131296343;
        public static final int avd_loadingLogoIv = 2131296344;
        public static final int avd_previewLayout = 2131296345;
        public static final int avd_reading_gif = 2131296346;
        public static final int avd_ready_text = 2131296347;
        public static final int avd_ready_text_changed = 2131296348;
        public static final int avd_tipHeight = 2131296349;
        public static final int avd_unReadWord = 2131296350;
        public static final int complete_button = 2131296434;
        public static final int exit_button = 2131296482;
        public static final int fail_info = 2131296492;
        public static final int ivReadingWord = 2131296568;
        public static final int mid_face_command = 2131296630;
        public static final int mid_previewLayout = 2131296631;
        public static final int mid_tipHeight = 2131296632;
        public static final int reason = 2131296683;
        public static final int reason2 = 2131296684;
        public static final int reason3 = 2131296685;
        public static final int reasonLl = 2131296686;
        public static final int retry_button = 2131296691;
        public static final int tip_type = 2131297158;
        public static final int title_bar_rl = 2131297162;
        public static final int verify_result_fail = 2131297240;
        public static final int verify_result_sucess = 2131297241;
        public static final int wbcf_act_percent_tv = 2131297258;
        public static final int wbcf_avd_back_iv = 2131297259;
        public static final int wbcf_avd_num_rl0 = 2131297260;
        public static final int wbcf_avd_num_rl1 = 2131297261;
        public static final int wbcf_avd_num_rl2 = 2131297262;
        public static final int wbcf_avd_num_rl3 = 2131297263;
        public static final int wbcf_back_iv = 2131297264;
        public static final int wbcf_back_rl = 2131297265;
        public static final int wbcf_bar_title = 2131297266;
        public static final int wbcf_bottom_tip = 2131297267;
        public static final int wbcf_button_no = 2131297268;
        public static final int wbcf_button_yes = 2131297269;
        public static final int wbcf_change_cam_facing = 2131297270;
        public static final int wbcf_command_height = 2131297271;
        public static final int wbcf_contain = 2131297272;
        public static final int wbcf_dialog_tip = 2131297273;
        public static final int wbcf_dialog_title = 2131297274;
        public static final int wbcf_fragment_container = 2131297275;
        public static final int wbcf_left_button = 2131297276;
        public static final int wbcf_left_image = 2131297277;
        public static final int wbcf_left_text = 2131297278;
        public static final int wbcf_light_height = 2131297279;
        public static final int wbcf_light_icon = 2131297280;
        public static final int wbcf_light_lux_tv = 2131297281;
        public static final int wbcf_light_percent_tv = 2131297282;
        public static final int wbcf_light_pyr_tv = 2131297283;
        public static final int wbcf_light_tip = 2131297284;
        public static final int wbcf_live_back = 2131297285;
        public static final int wbcf_live_preview_layout = 2131297286;
        public static final int wbcf_live_preview_mask = 2131297287;
        public static final int wbcf_live_tip_tv = 2131297288;
        public static final int wbcf_protocal_btn = 2131297296;
        public static final int wbcf_protocal_cb = 2131297297;
        public static final int wbcf_protocal_iv = 2131297298;
        public static final int wbcf_protocal_title_bar = 2131297299;
        public static final int wbcf_protocol_back = 2131297300;
        public static final int wbcf_protocol_details = 2131297301;
        public static final int wbcf_protocol_left_button = 2131297302;
        public static final int wbcf_protocol_webview = 2131297308;
        public static final int wbcf_right_button = 2131297309;
        public static final int wbcf_right_image = 2131297310;
        public static final int wbcf_right_text = 2131297311;
        public static final int wbcf_root_view = 2131297312;
        public static final int wbcf_statusbar_view = 2131297313;
        public static final int wbcf_title_bar = 2131297314;
        public static final int wbcf_translucent_view = 2131297315;

        private id() {
        }
    }

    public static final class integer {
        public static final int wbcf_fade_duration = 2131361811;
        public static final int wbcf_stay_duration = 2131361812;

        private integer() {
        }
    }

    public static final class layout {
        public static final int wbcf_base_fragment_layout = 2131493126;
        public static final int wbcf_dialog_layout = 2131493127;
        public static final int wbcf_dlg_logo_progress = 2131493128;
        public static final int wbcf_face_guide_layout = 2131493129;
        public static final int wbcf_face_protocol_layout = 2131493130;
        public static final int wbcf_face_read_layout = 2131493131;
        public static final int wbcf_face_record_layout = 2131493132;
        public static final int wbcf_face_verify_layout = 2131493133;
        public static final int wbcf_fragment_face_live = 2131493134;
        public static final int wbcf_title_bar_layout = 2131493135;
        public static final int wbcf_verify_result_layout = 2131493136;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int wbcf_back = 2131623957;
        public static final int wbcf_change_camera_facing = 2131623958;
        public static final int wbcf_dot = 2131623959;
        public static final int wbcf_face_logo_loading = 2131623960;
        public static final int wbcf_light_icon = 2131623961;
        public static final int wbcf_protocal_black = 2131623962;
        public static final int wbcf_protocal_white = 2131623963;
        public static final int wbcf_protocol_checked = 2131623964;
        public static final int wbcf_protocol_uncheck = 2131623965;
        public static final int wbcf_reading_num_0000 = 2131623966;
        public static final int wbcf_reading_num_0001 = 2131623967;
        public static final int wbcf_reading_num_0002 = 2131623968;
        public static final int wbcf_reading_num_0003 = 2131623969;
        public static final int wbcf_reading_num_0004 = 2131623970;
        public static final int wbcf_reading_num_0005 = 2131623971;
        public static final int wbcf_reading_num_0006 = 2131623972;
        public static final int wbcf_reading_num_0007 = 2131623973;
        public static final int wbcf_reading_num_0008 = 2131623974;
        public static final int wbcf_ready_read = 2131623975;
        public static final int wbcf_ready_read_changed = 2131623976;
        public static final int wbcf_verify_fail = 2131623977;
        public static final int wbcf_verify_success = 2131623978;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int idap_rsa_public_key = 2131689473;
        public static final int wbcf_blinking = 2131689475;
        public static final int wbcf_good = 2131689476;
        public static final int wbcf_keep_face_in = 2131689477;
        public static final int wbcf_open_mouth = 2131689478;
        public static final int wbcf_read_loudly = 2131689479;
        public static final int wbcf_shake_head = 2131689480;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755039;
        public static final int face_get_ticket_error = 2131755138;
        public static final int face_id_error = 2131755139;
        public static final int face_id_num_not_null = 2131755140;
        public static final int face_image_cache_error = 2131755141;
        public static final int face_image_null = 2131755142;
        public static final int face_loading = 2131755143;
        public static final int face_login_error = 2131755144;
        public static final int face_login_sdk_error_null = 2131755145;
        public static final int face_request_net_error = 2131755146;
        public static final int face_sdk_error_null = 2131755147;
        public static final int face_sdk_result_null = 2131755148;
        public static final int face_ticket_expired = 2131755149;
        public static final int face_ticket_null = 2131755150;
        public static final int face_ticket_request_error = 2131755151;
        public static final int face_user_name_not_null = 2131755152;
        public static final int wbcf_blink = 2131755699;
        public static final int wbcf_cancle = 2131755700;
        public static final int wbcf_complete_verify = 2131755701;
        public static final int wbcf_error_msg = 2131755702;
        public static final int wbcf_face_check_ok = 2131755703;
        public static final int wbcf_go_set = 2131755704;
        public static final int wbcf_high_light = 2131755705;
        public static final int wbcf_in_verify = 2131755706;
        public static final int wbcf_keep_face_in = 2131755707;
        public static final int wbcf_light_faraway = 2131755708;
        public static final int wbcf_light_get_pic_failed = 2131755709;
        public static final int wbcf_light_keep_face_in = 2131755710;
        public static final int wbcf_light_near = 2131755711;
        public static final int wbcf_light_no_face = 2131755712;
        public static final int wbcf_lips_fail = 2131755713;
        public static final int wbcf_low_light = 2131755714;
        public static final int wbcf_low_light_tips = 2131755715;
        public static final int wbcf_network_error = 2131755716;
        public static final int wbcf_network_fail = 2131755717;
        public static final int wbcf_no_close_eyes = 2131755718;
        public static final int wbcf_no_eyes = 2131755719;
        public static final int wbcf_no_face = 2131755720;
        public static final int wbcf_no_head_askew = 2131755721;
        public static final int wbcf_no_head_down = 2131755722;
        public static final int wbcf_no_head_side = 2131755723;
        public static final int wbcf_no_head_up = 2131755724;
        public static final int wbcf_no_mouth = 2131755725;
        public static final int wbcf_no_nose = 2131755726;
        public static final int wbcf_no_try = 2131755727;
        public static final int wbcf_open_camera_permission = 2131755728;
        public static final int wbcf_open_mouth = 2131755729;
        public static final int wbcf_out_box = 2131755730;
        public static final int wbcf_quit_verify = 2131755731;
        public static final int wbcf_read_num = 2131755732;
        public static final int wbcf_request_fail = 2131755733;
        public static final int wbcf_shake_head = 2131755734;
        public static final int wbcf_sure = 2131755735;
        public static final int wbcf_tips = 2131755736;
        public static final int wbcf_tips_open_permission = 2131755737;
        public static final int wbcf_try_again = 2131755738;
        public static final int wbcf_verify = 2131755739;
        public static final int wbcf_verify_error = 2131755740;
        public static final int wbcf_verify_failed = 2131755741;
        public static final int wbcf_verify_success = 2131755742;
        public static final int wbcf_verify_tips_noface = 2131755743;
        public static final int wbcf_video_record_failed = 2131755744;
        public static final int wbcf_volumn_low = 2131755745;

        private string() {
        }
    }

    public static final class style {
        public static final int WbcfAlertButton = 2131820948;
        public static final int wbcfFaceProtocolThemeBlack = 2131821124;
        public static final int wbcfFaceProtocolThemeCustom = 2131821125;
        public static final int wbcfFaceProtocolThemeWhite = 2131821126;
        public static final int wbcfFaceThemeBlack = 2131821127;
        public static final int wbcfFaceThemeCustom = 2131821128;
        public static final int wbcfFaceThemeWhite = 2131821129;
        public static final int wbcf_white_text_16sp_style = 2131821130;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] WbcfTitleBarAttr = new int[]{2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254};
        public static final int WbcfTitleBarAttr_wbcf_bar_title = 0;
        public static final int WbcfTitleBarAttr_wbcf_left_image = 1;
        public static final int WbcfTitleBarAttr_wbcf_left_image_visible = 2;
        public static final int WbcfTitleBarAttr_wbcf_left_text = 3;
        public static final int WbcfTitleBarAttr_wbcf_right_image_visible = 4;
        public static final int WbcfTitleBarAttr_wbcf_right_text = 5;

        private styleable() {
        }
    }
}
