/*
 * Shows the "mine" tab: the signed-in user's name, level and avatar taken from AccountManager's
 * bInfo, plus rows that open the VIP, profile, invitation-code, address, orders and settings
 * screens, and a logout row. The inflated view is cached in mBaseView and reused across
 * onCreateView calls. initHeadInformation redraws the header on first init, on every onStart and
 * after the VIP-level request. Logout asks for confirmation, shows the static progress dialog, and
 * after three seconds runs Loginout, which sends the logout request and clears the local account
 * state before starting LoginActivity. A broadcast receiver, registered in onCreateView and
 * removed in onDestroyView, drives a new-message red dot.
 */
package com.renvora.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.friends.activity.MyInvitationCodeActivity;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.my.coupons.MyCouponsActivity;
import com.renvora.my.vip.MyInterestsActivity3;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.setting.SettingActivity;
import com.renvora.utils.PreferenceUtils;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的“我的”页面
 */
public class MineFragmentNew extends Fragment implements View.OnClickListener {
    /**
     * Inflated once and cached. Later onCreateView calls detach it from its old parent and return
     * it again, so its views and click listeners are kept while the fragment's view is recreated.
     */
    private View mBaseView;
    private RelativeLayout rl_info, rl_my_orders, rl_my_address, rl_my_about, rl_my_valid_code, rl_loginout, rl_vip_rights, rl_my_msg;
    private TextView tv_name, tv_lv, title_tv_msg;
    private CircleImageView personalInfromationMoudle;
    /**
     * Static, so one dialog is shared by every caller of showProgress and dismissProgress, across
     * all instances of this fragment.
     */
    private static CustomProgressDialog progressDialog;// 网络请求对话框


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * The hosting activity, captured only at the first inflate and reused by every later call,
     * including the logout dialog and Loginout.
     */
    private Context mContext;
    private AsyncHttpClientHelper asyClient;

    /**
     * The cached view may still be attached to the container of a previous view lifetime; Android
     * throws IllegalStateException when a view that already has a parent is added again, so it is
     * removed first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBaseView != null) {
            ViewGroup p = (ViewGroup) mBaseView.getParent();
            if (p != null) {
                p.removeView(mBaseView);
            }
        } else {
            mContext = getActivity();
            mBaseView = inflater.inflate(R.layout.main_mine_fragment_new, null);
            fragmentInit();
        }
        // Runs on every onCreateView, paired with the unregister in onDestroyView, so each view
        // lifetime holds one registration.
        registerListener();
        return mBaseView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void fragmentInit() {
        asyClient = AsyncHttpClientHelper.getInstance(mContext);
        ((TextView) mBaseView.findViewById(R.id.lv)).setSelected(true);//设置跑马灯
        initViews();
        initListeners();
        // Fills the header right after the views are found; onStart repeats this on every start.
        initHeadInformation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redrawn on every start, so a nickname, level or avatar changed elsewhere appears when
        // the user comes back.
        initHeadInformation();
    }

    private void initViews() {
        rl_info = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_info);
        rl_vip_rights = (RelativeLayout) mBaseView.findViewById(R.id.rl_vip_rights);
        rl_my_orders = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_orders);
        rl_my_address = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_address);
        rl_my_about = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_about);
        rl_my_valid_code = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_valid_code);
        rl_loginout = (RelativeLayout) mBaseView.findViewById(R.id.login_out);
        personalInfromationMoudle = (CircleImageView) mBaseView.findViewById(R.id.main_feishua_pic);
        tv_name = (TextView) mBaseView.findViewById(R.id.name);
        tv_lv = (TextView) mBaseView.findViewById(R.id.lv);
    }


    private void initListeners() {
        personalInfromationMoudle.setOnClickListener(this);
        rl_vip_rights.setOnClickListener(this);
        rl_info.setOnClickListener(this);
        rl_my_orders.setOnClickListener(this);
        rl_my_address.setOnClickListener(this);
        rl_my_about.setOnClickListener(this);
        rl_my_valid_code.setOnClickListener(this);
        rl_loginout.setOnClickListener(this);
    }


    /**
     * 查看vip等级
     */
    public void getVipLevel() {
        // Sends the MERINTER command with the shared MPOS_CONSUME body; the reply's LV and
        // LEVELNAME are stored in bInfo.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.MERINTER, WebJsonHelper.MPOS_CONSUME());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // On error, the header is still redrawn from the level already cached in bInfo
                // before the server's message is shown.
                initHeadInformation();
                Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    AccountManager.getInstance().bInfo.setLEVEL(body.optString("LV"));
                    AccountManager.getInstance().bInfo.setLEVELNAME(body.optString("LEVELNAME"));
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // finally makes the header redraw even when storing the level throws.
                    initHeadInformation();
                }
            }
        });
    }

    public void initHeadInformation() {
        try {
            // The level name is shown only when a level code is present; otherwise tv_lv keeps its
            // previous text.
            if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getLEVEL())) {
                tv_lv.setText(AccountManager.getInstance().bInfo.getLEVELNAME());
            }
            //初始化用户头像、姓名等
            String userStatues = AccountManager.getInstance().bInfo.getUSER_STATUS();
            // For statuses 02, 03 and 04 only the nickname can be shown, with the guest label as
            // fallback. Any other status can fall back to a masked username.
            if ("03".equals(userStatues) || "04".equals(userStatues) || "02".equals(userStatues)) {
                if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getNICKNAME())) {
                    tv_name.setText(AccountManager.getInstance().bInfo.getNICKNAME());
                } else {
                    tv_name.setText("游客");
                }
            } else {
                if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getNICKNAME())) {
                    tv_name.setText(AccountManager.getInstance().bInfo.getNICKNAME());
                } else if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getUSERNAME())) {
                    // The first character is replaced by an asterisk: "abcdef" is shown as
                    // "*bcdef".
                    tv_name.setText("*" + AccountManager.getInstance().bInfo.getUSERNAME().substring(1, AccountManager.getInstance().bInfo.getUSERNAME().length()));
                } else {
                    tv_name.setText("游客");
                }
            }
            // The JPEG data-URI prefix is removed, leaving the Base64 payload. A null HEADPHOTO
            // throws here, the catch below logs it, and the avatar stays as it was.
            String photo = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
            if (!TextUtils.isEmpty(photo)) {
                // The image is written to headPhotoPath and decoded into the view. The file is
                // then deleted, so the disk copy exists only during this call.
                if (ImageUtil.GenerateImage(photo, Constants.headPhotoPath)) {
                    personalInfromationMoudle.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
                    File target = new File(Constants.headPhotoPath);
                    if (target.exists()) {
                        target.delete();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is logged. Fields set before the failure keep their new values, and the
            // rest keep their old ones.
            AppLogger.e(e.getMessage());
        }

    }

    @Override
    public void onClick(View v) {
        Intent infoIntent;
        // Each row starts its screen and then applies the same push-left transition; the avatar
        // and the info row open the same screen.
        switch (v.getId()) {
            case R.id.rl_vip_rights:
                Intent vipIntent = new Intent(getActivity(), MyInterestsActivity3.class);
                startActivity(vipIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_my_info:
                infoIntent = new Intent(getActivity(), PersonalInformationActivity.class);
                startActivity(infoIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.main_feishua_pic:
                infoIntent = new Intent(getActivity(), PersonalInformationActivity.class);
                startActivity(infoIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_my_valid_code:
                Intent codeIntent = new Intent(getActivity(), MyInvitationCodeActivity.class);
                startActivity(codeIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_my_address:
                Intent addressIntent = new Intent(getActivity(), AddressListActivity.class);
                startActivity(addressIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_my_orders:
                Intent orderIntent = new Intent(getActivity(), SelectOrderTypeActivity.class);
                startActivity(orderIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rl_my_about:
                Intent setIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(setIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Logout goes through a confirmation dialog: cancel only closes it, and confirm starts
            // the delayed logout.
            case R.id.login_out:
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(getResources().getString(R.string.ensure_exit_aap));
                builder.setTitle(getResources().getString(R.string.noti));
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showProgress(getActivity());
                                // new Handler() binds to the looper of the current thread, here
                                // the main thread, so Loginout runs there after 3000 ms while the
                                // progress dialog stays up.
                                new Handler().postDelayed(Loginout, 3000);
                            }
                        });
                builder.create().show();
                break;
            case R.id.rl_my_coupons:
                Intent couponsIntent = new Intent(mContext, MyCouponsActivity.class);
                startActivity(couponsIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }

    }

    /**
     * Order: send the logout request, disconnect the device, clear the password, account info and
     * cached paperwork, start LoginActivity, then call BaseActivity.RemoveAll().
     */
    private Runnable Loginout = new Runnable() {
        public void run() {
            // loginOut starts the request and opens the shared progress dialog; the
            // dismissProgress right after closes it, and the cleanup below does not depend on the
            // logout reply.
            loginOut();
            dismissProgress();
            BluetoothManageService.disConnect();
            AccountManager.getInstance().setUserPwd("");
            AccountManager.getInstance().bInfo.clear();
            clearCache();
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            BaseActivity.RemoveAll();
        }
    };

    /**
     * Shows the dialog with a null message.
     */
    public static void showProgress(Context mContext) {
        showProgress(null, mContext);
    }

    public static void showProgress(String msg, Context mContext) {
        try {
            // The earlier dialog is cancelled before the static field is overwritten, so only one
            // stays on screen.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new CustomProgressDialog(mContext, msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            progressDialog.show();
        } catch (Exception e) {
            // A failure while building or showing is only logged, and the field may then hold a
            // dialog that never appeared.
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * Does nothing when no dialog was ever created. The field is not cleared, so a later call
     * dismisses the same dialog again.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * Sets the four picture fields, their four _AUDIT counterparts and USER_NAME in the
     * PaperworkPicture singleton to empty strings, so nothing carries over to the next account.
     */
    private void clearCache() {
        PaperworkPicture.getInstance().setID_FRONT("");
        PaperworkPicture.getInstance().setID_BACK("");
        PaperworkPicture.getInstance().setBANK_FRONT("");
        PaperworkPicture.getInstance().setHAND_IDCARD("");

        PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
        PaperworkPicture.getInstance().setID_BACK_AUDIT("");
        PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT("");
        PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
        PaperworkPicture.getInstance().setUSER_NAME("");
    }

    private void loginOut() {
        // Read at the start of Loginout, before the password and bInfo are cleared.
        final String user_name = AccountManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(user_name)) { // 用户名非空时，请求登出
            JSONObject json = new JSONObject();
            try {
                // If put fails, the error is logged and the request still goes out with an empty
                // object.
                json.put("USERMP", user_name);
            } catch (JSONException e) {
                AppLogger.e(e.toString());
            }
            JSONObject entity = WebJsonHelper.webJson(CommandBean.USER_LOGOUT, json);
            showProgress(mContext);
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    dismissProgress();
                }

                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so the next onCreateView can register
        // again without stacking receivers.
        unRegisterListener();
        super.onDestroyView();
    }

    // 注册广播接收通知
    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED");
        // Registered on the hosting activity, so it only fires while that activity is holding this
        // registration.
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void unRegisterListener() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reacts to the notification-received action by showing or hiding the red dot inside
     * rl_my_msg, based on whether PreferenceUtils reports unread messages.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.renvora.ACTION.ACTION_NOTIFI_RECEIVED".equals(intent.getAction())) {
                // The dot is touched only when rl_my_msg holds a view; when it is null the
                // broadcast is ignored.
                if (rl_my_msg != null) {
                    LogUtil.d("MineFragment", "onReceive");
                    boolean hasMsg = PreferenceUtils.isAllHasMsg(getActivity());
                    rl_my_msg.findViewById(R.id.img_my_msg_red_dot).setVisibility(hasMsg ? View.VISIBLE : View.GONE);

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 判断是否有新消息
        boolean hasMsg = PreferenceUtils.isAllHasMsg(getActivity());
        if (rl_my_msg != null) {
            rl_my_msg.findViewById(R.id.img_my_msg_red_dot).setVisibility(hasMsg ? View.VISIBLE : View.GONE);
        }
    }
}
