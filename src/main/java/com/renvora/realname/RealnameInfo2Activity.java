/*
 * Shows the user's current withdrawal account and lets them change it only after entering the
 * payment password. onCreate binds the views, then getUserInfos requests the merchant info, copies
 * the reply into the shared AccountManager bInfo and fills the text views with the masked name,
 * card number and branch. The button either offers to set a trade password or, after confirmation,
 * opens a secure-keypad dialog built by showPassGuardDialog. The password hash is signed through
 * CaManager with the stored certificate number and sent by checkPassword; a "00" CAMSG opens
 * RealnameInfoModify2Activity with the reply's token. The Handler given to CaManager runs the same
 * sign-and-check path when it receives message 1.
 */
package com.renvora.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameInfo2Activity extends BaseActivity implements View.OnClickListener
{
    /**
     * tv1 shows the card number, tv2 the branch name and tv6 the name with its first character
     * hidden; all three are filled only by the getUserInfos response.
     */
    private TextView tv1, tv2, tv6;

    /**
     * Both buttons belong to the payment-password dialog and stay null until showPassGuardDialog
     * runs; the text watcher and checkPassword's callbacks use btnOk, so they rely on that dialog
     * having been built first.
     */
    private Button btnCancel, btnOk;
    /**
     * Kept as a field so checkPassword's success callback can dismiss it before moving on.
     */
    private Dialog mPassGuardDialog;
    private PassGuardEdit ed1;
    /**
     * Obtained in showPassGuardDialog with this activity's handler; used for signing from both the
     * OK button and handler message 1, and for handling a CAMSG other than "00".
     */
    private CaManager ca;
    private ImageButton imageBtn1;
    /**
     * Set to this activity in onCreate; the toasts in the handler and the OK listener read it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.setContentView(R.layout.realname_info2_activity);

        // initViews must run before getUserInfos, because the response callback writes into tv1,
        // tv2 and tv6.
        initViews();

        getUserInfos();
    }

    private void initViews() {
        ((TextView) this.findViewById(R.id.title)).setText("提现账号");

        tv1 = (TextView) this.findViewById(R.id.realname_info2_activity_tv1);
        tv2 = (TextView) this.findViewById(R.id.realname_info2_activity_tv2);
        tv6 = (TextView) this.findViewById(R.id.realname_info2_activity_tv6);

        Button btn1 = (Button) this.findViewById(R.id.realname_info2_activity_btn1);
        btn1.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        CustomDialog dialogSet;
        switch (arg0.getId()) {
            case R.id.realname_info2_activity_btn1:
                // Any value other than exactly "1", null included, counts as having no trade
                // password; calling equals on the literal keeps a null flag from throwing.
                if (!"1".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())) {
                    try {
                        dialogSet = new CustomDialog.Builder(this)
                                .setTitle("温馨提示")
                                .setMessage("您还没有设置支付密码，是否去设置？")
                                .setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining closes this screen with a slide animation,
                                        // since the account cannot be changed without a trade
                                        // password.
                                        finish();
                                        overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
                                    }
                                })
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(RealnameInfo2Activity.this, SetTradePwdActivity.class);
                                        startActivity(intent);
                                        switchPage();
                                    }
                                })
                                .create();
                        dialogSet.show();
                    } catch (Exception e) {
                        // A failure while building or showing the dialog is only logged, so the
                        // tap then does nothing visible.
                        AppLogger.e(e.toString());
                    }
                } else {
                    CustomDialog dialog = new CustomDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.realname_wenxin_tishi))
                            .setMessage("您确定要修改提现信息吗?")
                            .setNegativeButton("暂不修改",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                        }
                                    })
                            .setPositiveButton("确定修改",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // Confirming only opens the password dialog; nothing
                                            // changes until the server accepts the signed
                                            // password.
                                            showPassGuardDialog(RealnameInfo2Activity.this);

                                        }
                                    }).create();
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfos() {
        // This value is used only for logging; the request reads the user name from AccountManager
        // again.
        String usermp = AccountManager.getInstance().getUserName();
        AppLogger.d("用户手机号usermp: " + usermp);

        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            // The request carries the user name and a fixed TYPE of "2"; a JSONException is only
            // logged and the request is still sent with whatever was put.
            json.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, json);

        // The progress indicator is shown before the task is queued, and each callback dismisses
        // it first.
        this.showProgress(RealnameInfo2Activity.this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                RealnameInfo2Activity.this.dismissProgress();

                CustomDialog dialog = new CustomDialog.Builder(RealnameInfo2Activity.this)
                        .setTitle(getResources().getString(R.string.realname_wenxin_tishi))
                        .setMessage(ErrorMsg)
                        .setNegativeButton("暂不查看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining only closes the dialog and calls RemoveActivity with
                                // "RealnameInfo1Activity"; the text views keep their previous
                                // contents.
                                RemoveActivity("RealnameInfo1Activity");
                            }
                        })
                        .setPositiveButton("重试看看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retrying sends the whole request again with a fresh progress
                                // indicator; the error dialog is cancelled after the new request
                                // is queued.
                                getUserInfos();
                                dialog.cancel();
                            }
                        })
                        .create();
                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                RealnameInfo2Activity.this.dismissProgress();
                try {
                    // optString returns "" for a missing key, so an absent field overwrites the
                    // earlier bInfo value with an empty string instead of keeping it.
                    AccountManager.getInstance().bInfo.setUSERID(body.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(body.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(body.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(body.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(body.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(body.optString("BANKCODE"));

                    String name = AccountManager.getInstance().bInfo.getUSERNAME();
                    String cardNO = Util.replaceCharInString(AccountManager.getInstance().bInfo.getCARDNO(),
                            6, 4, '*');
                    try {
                        // Keeps everything after the first character behind a "*", so "ABC"
                        // becomes "*BC"; an empty name makes substring throw, which is logged here
                        // so the card number and branch are still shown.
                        tv6.setText("*" + name.substring(1, name.length()));
                    } catch (Exception e) {
                        AppLogger.d("姓名出错  " + e.toString());
                    }
                    tv1.setText(cardNO);
                    tv2.setText(AccountManager.getInstance().bInfo.getBRANCHNAME());
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 输入支付密码对话框
     */
    private void showPassGuardDialog(Context context) {
        // Each call builds a new dialog and reassigns btnOk, btnCancel, ed1, imageBtn1 and ca, so
        // the watchers and network callbacks always act on the most recently built dialog.
        mPassGuardDialog = new Dialog(context, R.style.Pic_dialog_style);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_passguard, null);
        // Outside taps do not close the dialog; only the cancel button or a successful check
        // closes it.
        mPassGuardDialog.setCanceledOnTouchOutside(false);
        btnOk = (Button) view.findViewById(R.id.btn_pass_guard_ok);
        btnCancel = (Button) view.findViewById(R.id.btn_pass_guard_cancel);
        ed1 = (PassGuardEdit) view.findViewById(R.id.passguardedit1);
        imageBtn1 = (ImageButton) view.findViewById(R.id.realname_info_modify1_activity_imagebtn1);

        // Listeners are attached before initPassGuard configures the keyboard, so its first focus
        // change is already observed.
        ed1.addTextChangedListener(ed1_watcher);
        ed1.setOnFocusChangeListener(ed1_Listener);

        initPassGuard();

        // Passing the handler lets CaManager post messages 0 and 1 back to this activity.
        ca = CaManager.getInstance(this, handler);

        btnCancel.setSelected(true);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMD5 gives the hash of the typed digits and getLength their count; an empty
                // hash is treated as no input, and the count must be exactly 6.
                String pw = ed1.getMD5();
                AppLogger.e("Pwd length", ed1.getLength() + "");
                if (TextUtils.isEmpty(pw)) {
                    toastShort("请输入支付密码");
                    btnOk.setEnabled(true);
                } else if (TextUtils.isEmpty(pw)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                    ed1.requestFocus();
                } else if (ed1.getLength() != 6) {
                    Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                    ed1.clear();
                    ed1.requestFocus();
                } else {
                    AppLogger.d("证书序列号为："
                            + AccountManager.getInstance().bInfo.getDATA_CERTNO());
                    // A null bean means signing failed; it is only logged and the dialog stays
                    // open with the digits still entered.
                    CertBean certBean = ca.signData(
                            AccountManager.getInstance().bInfo.getDATA_CERTNO(), pw);

                    if (certBean == null) {
                        AppLogger.d("证书错误。。。");
                    } else {
                        // The signature is passed separately and goes to WebJsonHelper as the
                        // third argument, while the bean's other fields go into the request body.
                        checkPassword(certBean.getSign(), certBean);
                    }
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sends nothing; the account shown stays as it was.
                mPassGuardDialog.cancel();
            }
        });
        imageBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the typed digits so the user can start over.
                ed1.clear();
            }
        });
        mPassGuardDialog.setContentView(view);
        mPassGuardDialog.show();
    }

    /**
     * Configures ed1 as a six-digit numeric secure field with long press disabled and a reordered
     * key layout, then initialises its keyboard. The license is set before any keyboard is
     * initialised.
     */
    private void initPassGuard() {

        PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
        ed1.useNumberPad(true);
        ed1.setMaxLength(6);
        ed1.setLongClickable(false);
        ed1.setWatchOutside(true);
        // 关闭按键点击效果
        ed1.setButtonPress(false);
        ed1.setButtonPressAnim(false);
        // 设置乱序方式
        ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);

        ed1.requestFocus();

        // The keyboard is initialised only after every option above is set, so it opens with the
        // numeric pad and reordered layout.
        ed1.initPassGuardKeyBoard();
        ed1.requestFocus();
    }

    /**
     * 检查支付密码是否正确
     */
    private void checkPassword(String Sign, CertBean certBean) {

        // The body carries the user name plus the bean's PAYPWD, DATA_CERTNO and DATA_LENGTH; a
        // JSONException returns before the progress indicator is shown, so no request is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("PAYPWD", certBean.getPAYPWD());
            json.put("DATA_CERTNO", certBean.getDATA_CERTNO());
            json.put("DATA_LENGTH", certBean.getDATA_LENGTH());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
            return;
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.CHECK_PAY_PWD, json, Sign);

        this.showProgress(RealnameInfo2Activity.this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                RealnameInfo2Activity.this.dismissProgress();
                AppLogger.d(RetCode + "--------------------<>");
                AppLogger.d(ErrorMsg + "--------------------<>");

                // On an error the server message is shown, the OK button is enabled again and the
                // field cleared; the dialog stays open for another try.
                Toast.makeText(RealnameInfo2Activity.this, ErrorMsg, Toast.LENGTH_LONG).show();
                btnOk.setEnabled(true);
                ed1.clear();
            }


            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                RealnameInfo2Activity.this.dismissProgress();
                String CAMSG = body.optString("CAMSG");
                try {
                    AppLogger.d(CAMSG + "1-------------------------------------------->");
                    // Only "00" counts as success; the cached ID, bank-card and hand-held ID
                    // pictures are then emptied so the modify screen starts without earlier
                    // photos.
                    if ("00".equals(CAMSG)) {
                        PaperworkPicture.getInstance().setID_FRONT("");
                        PaperworkPicture.getInstance().setID_BACK("");
                        PaperworkPicture.getInstance().setBANK_FRONT("");
                        PaperworkPicture.getInstance().setHAND_IDCARD("");
                        Intent intent = new Intent(RealnameInfo2Activity.this,
                                RealnameInfoModify2Activity.class);
                        mPassGuardDialog.dismiss();
                        // The TokenID from this reply is forwarded under the extra name "TokenID"
                        // for the modify screen.
                        intent.putExtra("TokenID", TokenID);
                        startActivity(intent);
                        switchPage();
                    } else {
                        AppLogger.d(CAMSG + "2-------------------------------------------->");
                        // Any other CAMSG, empty included, goes to ca.checkCAMSG and the password
                        // dialog stays open.
                        ca.checkCAMSG(CAMSG);

                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                    AppLogger.d(CAMSG + "3-------------------------------------------->");
                    AppLogger.d(e.toString());
                }
                AppLogger.d(CAMSG + "4-------------------------------------------->");
            }
        });
    }

    /**
     * Attached to ed1 in showPassGuardDialog; once six or more characters are present it hides the
     * secure keyboard if it is showing.
     */
    private TextWatcher ed1_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (s.toString().length() < 6) {
                btnOk.setEnabled(true);
            } else {
                btnOk.setEnabled(true);

                // The keyboard therefore closes by itself when the sixth digit is typed.
                if (ed1.isKeyBoardShowing()) {
                    ed1.StopPassGuardKeyBoard();
                }
            }
            if (TextUtils.isEmpty(s.toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Attached to ed1 in showPassGuardDialog and run on each focus change of the password field,
     * setting the clear button's visibility.
     */
    private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
                imageBtn1.setVisibility(View.GONE);
            } else {
                imageBtn1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created without a Looper, so it runs on the thread that constructs the activity, the main
     * thread, and can touch views directly. Message 1, logged as the certificate request
     * succeeding, repeats the OK button's checks and signing on the digits already typed, so they
     * are submitted without another tap; message 0 shows a toast that the security environment is
     * being checked.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppLogger.d("cahs_out", "证书申请成功...");
                    String pwd = ed1.getMD5();
                    AppLogger.e("Pwd length", ed1.getLength() + "");
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG)
                                .show();
                        ed1.requestFocus();
                    } else if (ed1.getLength() != 6) {
                        Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG)
                                .show();
                        ed1.clear();
                        ed1.requestFocus();
                    } else {

                        // getMD5 is read again here instead of reusing pwd; both come from the
                        // same field, so the value signed is the one checked above.
                        CertBean certBean = ca.signData(AccountManager
                                .getInstance().bInfo.getDATA_CERTNO(), ed1.getMD5());

                        if (certBean == null) {
                            AppLogger.d("证书错误。。。");
                        } else {
                            checkPassword(certBean.getSign(), certBean);
                        }
                    }
                    break;
                case 0:
                    toastShort("正在检测安全环境，请稍候...");
                    break;
            }
        }
    };

}
