package com.symedex.nfc_card;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int nfc_tech_filter = 0x7f130005;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;

        public static final int[] FontFamily = {2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968829, 2130968837, 2130968838, 2130968839, 2130969213};

        private styleable() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f110009;
        public static final int AppTheme = 0x7f11000a;
        public static final int Dialog = 0x7f1100cd;
        public static final int DialogButtonStyle = 0x7f1100ce;
        public static final int MainBlackTextLittlelargerTheme = 0x7f1100d1;
        public static final int MainTextBigerTheme = 0x7f1100d2;
        public static final int ProgressDialog = 0x7f1100e1;
        public static final int TextAppearance_Compat_Notification = 0x7f110128;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110129;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f11012a;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f11012b;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f11012c;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f11012d;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f11012e;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f11012f;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110130;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f110131;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101de;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101df;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f10001f;
        public static final int btn_copy = 0x7f100028;
        public static final int btn_exit = 0x7f100029;
        public static final int btn_nfc = 0x7f10002a;
        public static final int cancel = 0x7f100044;
        public static final int ensure = 0x7f10007e;
        public static final int info = 0x7f1000a3;
        public static final int info_help = 0x7f1000a4;
        public static final int lab_balance = 0x7f1000b2;
        public static final int lab_bkcat = 0x7f1000b3;
        public static final int lab_bktg_sn = 0x7f1000b4;
        public static final int lab_cur_cny = 0x7f1000b5;
        public static final int lab_cur_hkd = 0x7f1000b6;
        public static final int lab_date = 0x7f1000b7;
        public static final int lab_id = 0x7f1000b8;
        public static final int lab_log = 0x7f1000b9;
        public static final int lab_op = 0x7f1000ba;
        public static final int lab_op_time = 0x7f1000bb;
        public static final int lab_pmm = 0x7f1000bc;
        public static final int lab_serl = 0x7f1000bd;
        public static final int lab_user_id = 0x7f1000be;
        public static final int lab_ver = 0x7f1000bf;
        public static final int menu_about = 0x7f1000cc;
        public static final int menu_clear = 0x7f1000cd;
        public static final int menu_help = 0x7f1000d0;
        public static final int msg_copied = 0x7f1000d7;
        public static final int msg_nfcdisabled = 0x7f1000e4;
        public static final int msg_nocard = 0x7f1000e5;
        public static final int msg_nonfc = 0x7f1000e6;
        public static final int msg_reading = 0x7f1000e7;
        public static final int name_bj = 0x7f1000f6;
        public static final int name_bj_m = 0x7f1000f7;
        public static final int name_bkcat_ltr = 0x7f1000f8;
        public static final int name_bkcat_sci = 0x7f1000f9;
        public static final int name_bkcat_soc = 0x7f1000fa;
        public static final int name_cac = 0x7f1000fb;
        public static final int name_lib_booktag = 0x7f1000fd;
        public static final int name_lib_readercard = 0x7f1000fe;
        public static final int name_lnt = 0x7f1000ff;
        public static final int name_octopuscard = 0x7f100100;
        public static final int name_szlib_center = 0x7f100101;
        public static final int name_szlib_nanshan = 0x7f100102;
        public static final int name_szt = 0x7f100103;
        public static final int name_szt_f = 0x7f100104;
        public static final int name_unknowntag = 0x7f100105;
        public static final int name_wht = 0x7f100106;
        public static final int noti = 0x7f10010d;
        public static final int status_bar_notification_info_overflow = 0x7f100279;
        public static final int tip_nfc_disabled = 0x7f100283;
        public static final int tip_nfc_enabled = 0x7f100284;
        public static final int tip_nfc_notfound = 0x7f100285;
        public static final int waring = 0x7f10029b;

        private string() {
        }
    }

    public static final class layout {
        public static final int dialog_normal_layout = 0x7f0c004a;
        public static final int main = 0x7f0c006b;
        public static final int nfcard = 0x7f0c006e;
        public static final int notification_action = 0x7f0c006f;
        public static final int notification_action_tombstone = 0x7f0c0070;
        public static final int notification_media_action = 0x7f0c0071;
        public static final int notification_media_cancel_action = 0x7f0c0072;
        public static final int notification_template_big_media = 0x7f0c0073;
        public static final int notification_template_big_media_custom = 0x7f0c0074;
        public static final int notification_template_big_media_narrow = 0x7f0c0075;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c0076;
        public static final int notification_template_custom_big = 0x7f0c0077;
        public static final int notification_template_icon_group = 0x7f0c0078;
        public static final int notification_template_lines_media = 0x7f0c0079;
        public static final int notification_template_media = 0x7f0c007a;
        public static final int notification_template_media_custom = 0x7f0c007b;
        public static final int notification_template_part_chronometer = 0x7f0c007c;
        public static final int notification_template_part_time = 0x7f0c007d;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0012;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f090029;
        public static final int action_container = 0x7f090031;
        public static final int action_divider = 0x7f090033;
        public static final int action_image = 0x7f090035;
        public static final int action_text = 0x7f09003e;
        public static final int actions = 0x7f09003f;
        public static final int async = 0x7f090047;
        public static final int blocking = 0x7f090067;
        public static final int btnCopy = 0x7f09006c;
        public static final int btnNfc = 0x7f09006d;
        public static final int button1 = 0x7f090099;
        public static final int button2 = 0x7f09009a;
        public static final int cancel_action = 0x7f09009e;
        public static final int card_pwd = 0x7f0900a0;
        public static final int chronometer = 0x7f0900aa;
        public static final int content = 0x7f0900b4;
        public static final int end_padder = 0x7f0900d6;
        public static final int forever = 0x7f0900fa;
        public static final int icon = 0x7f090111;
        public static final int icon_group = 0x7f090112;
        public static final int info = 0x7f090133;
        public static final int italic = 0x7f090136;
        public static final int line1 = 0x7f090151;
        public static final int line3 = 0x7f090152;
        public static final int linear_bankcard = 0x7f090154;
        public static final int ll_root = 0x7f090162;
        public static final int ll_trafic_view = 0x7f090166;
        public static final int media_actions = 0x7f09016d;
        public static final int message = 0x7f090173;
        public static final int negativeButton = 0x7f090182;
        public static final int normal = 0x7f090185;
        public static final int notification_background = 0x7f090187;
        public static final int notification_main_column = 0x7f090188;
        public static final int notification_main_column_container = 0x7f090189;
        public static final int positiveButton = 0x7f09019c;
        public static final int right_icon = 0x7f0901b6;
        public static final int right_side = 0x7f0901b7;
        public static final int status_bar_latest_event_content = 0x7f09035d;
        public static final int text = 0x7f090376;
        public static final int text2 = 0x7f090378;
        public static final int time = 0x7f090383;
        public static final int title = 0x7f090387;
        public static final int toolbar = 0x7f09038f;
        public static final int tv_card_blance = 0x7f0903a3;
        public static final int tv_card_date = 0x7f0903a4;
        public static final int tv_card_exparedate = 0x7f0903a5;
        public static final int tv_card_extra = 0x7f0903a6;
        public static final int tv_card_info = 0x7f0903a7;
        public static final int tv_card_name = 0x7f0903a8;
        public static final int tv_card_name1 = 0x7f0903a9;
        public static final int tv_card_no = 0x7f0903aa;
        public static final int tv_card_serialnum = 0x7f0903ab;
        public static final int tv_card_userecord = 0x7f0903ac;
        public static final int tv_card_version = 0x7f0903ad;
        public static final int tv_cardinfo_inputpwd = 0x7f0903ae;

        private id() {
        }
    }

    public static final class drawable {
        public static final int base_bottom_btn_pressed = 0x7f080061;
        public static final int base_bottom_button_nomal = 0x7f080062;
        public static final int base_bottom_white_button_nomal = 0x7f080063;
        public static final int base_btnselector = 0x7f080064;
        public static final int box = 0x7f08006a;
        public static final int box_normal = 0x7f08006b;
        public static final int box_selected = 0x7f08006c;
        public static final int container = 0x7f080086;
        public static final int ic_launcher = 0x7f080115;
        public static final int ll_bg_d = 0x7f080139;
        public static final int notification_action_background = 0x7f08014a;
        public static final int notification_bg = 0x7f08014b;
        public static final int notification_bg_low = 0x7f08014c;
        public static final int notification_bg_low_normal = 0x7f08014d;
        public static final int notification_bg_low_pressed = 0x7f08014e;
        public static final int notification_bg_normal = 0x7f08014f;
        public static final int notification_bg_normal_pressed = 0x7f080150;
        public static final int notification_icon_background = 0x7f080151;
        public static final int notification_template_icon_bg = 0x7f080152;
        public static final int notification_template_icon_low_bg = 0x7f080153;
        public static final int notification_tile_bg = 0x7f080154;
        public static final int notify_panel_notification_icon_bg = 0x7f080155;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int btn_height = 0x7f070050;
        public static final int btn_margin = 0x7f070051;
        public static final int btn_width = 0x7f070052;
        public static final int compat_button_inset_horizontal_material = 0x7f070057;
        public static final int compat_button_inset_vertical_material = 0x7f070058;
        public static final int compat_button_padding_horizontal_material = 0x7f070059;
        public static final int compat_button_padding_vertical_material = 0x7f07005a;
        public static final int compat_control_corner_material = 0x7f07005b;
        public static final int notification_action_icon_size = 0x7f0700cb;
        public static final int notification_action_text_size = 0x7f0700cc;
        public static final int notification_big_circle_margin = 0x7f0700cd;
        public static final int notification_content_margin_start = 0x7f0700ce;
        public static final int notification_large_icon_height = 0x7f0700cf;
        public static final int notification_large_icon_width = 0x7f0700d0;
        public static final int notification_main_column_padding_top = 0x7f0700d1;
        public static final int notification_media_narrow_margin = 0x7f0700d2;
        public static final int notification_right_icon_size = 0x7f0700d3;
        public static final int notification_right_side_padding_top = 0x7f0700d4;
        public static final int notification_small_icon_background_padding = 0x7f0700d5;
        public static final int notification_small_icon_size_as_large = 0x7f0700d6;
        public static final int notification_subtext_size = 0x7f0700d7;
        public static final int notification_top_pad = 0x7f0700d8;
        public static final int notification_top_pad_large_text = 0x7f0700d9;
        public static final int pnl_margin = 0x7f0700dc;
        public static final int text_big = 0x7f070130;
        public static final int text_middle = 0x7f070131;
        public static final int text_small = 0x7f070132;

        private dimen() {
        }
    }

    public static final class color {
        public static final int bg_default = 0x7f060021;
        public static final int black = 0x7f060023;
        public static final int font_gray = 0x7f060058;
        public static final int font_red = 0x7f060059;
        public static final int gray = 0x7f06005c;
        public static final int main_diveder_bg = 0x7f060063;
        public static final int notification_action_color_filter = 0x7f06008b;
        public static final int notification_icon_bg_color = 0x7f06008c;
        public static final int notification_material_background_media_default_color = 0x7f06008d;
        public static final int primary_text_default_material_dark = 0x7f060094;
        public static final int ripple_material_light = 0x7f0600a1;
        public static final int secondary_text_default_material_dark = 0x7f0600a3;
        public static final int secondary_text_default_material_light = 0x7f0600a4;
        public static final int text_alarm = 0x7f060109;
        public static final int text_button = 0x7f06010a;
        public static final int text_tip = 0x7f06010c;
        public static final int text_default = 0x7f06010b;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 0x7f0400fd;
        public static final int fontProviderAuthority = 0x7f0400ff;
        public static final int fontProviderCerts = 0x7f040100;
        public static final int fontProviderFetchStrategy = 0x7f040101;
        public static final int fontProviderFetchTimeout = 0x7f040102;
        public static final int fontProviderPackage = 0x7f040103;
        public static final int fontProviderQuery = 0x7f040104;
        public static final int fontStyle = 0x7f040105;
        public static final int fontWeight = 0x7f040107;

        private attr() {
        }
    }

}
