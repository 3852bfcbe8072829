/*
 * Collects a six-digit payment password on a secure number pad in a top-aligned dialog, signs it
 * with the account's certificate, and asks the server to check it before opening the real-name
 * info edit screen. Pressing OK validates the entry, gets a CertBean from CaManager.signData and
 * passes it to checkPWD. checkPWD builds the request and sends it over SSL through VolleyHelper.
 * The same validate, sign and check sequence also runs when the handler, which is given to
 * CaManager during setup, receives message 1. A successful check clears the stored document
 * pictures, dismisses the dialog and forwards the server's TokenID to the next screen.
 */
package com.renvora.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnamePassGuardKeyBoardDialog extends Dialog implements View.OnClickListener {
    //网络请求Helper类
    private AsyncHttpClientHelper asyClient;
    private PassGuardEdit edit_pwd;
    private Button btn_ok, btn_cancel;
    /**
     * Holds the MD5 value read from the edit field, not the raw digits, and is refreshed on each
     * OK press.
     */
    private String pwd = "";
    private Context context;
    private String tokenID;
    private CaManager ca;

    private Activity activity;

    /**
     * Window features must be requested before setContentView, and initView must come after it
     * because the views it looks up only exist once the layout is set.
     */
    public RealnamePassGuardKeyBoardDialog(Activity activity) {
        super(activity, R.style.Base_Theme_AppCompat_Light_Dialog);
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_passguard);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        context = activity;
        initView();
    }


    private void toastShort(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        edit_pwd = (PassGuardEdit) findViewById(R.id.passguardedit1);
        PassGuardEdit.setLicense("PASSGUARD_LICENSE_PLACEHOLDER");
        edit_pwd.useNumberPad(true);
        // With input capped at six, only entries shorter than six can fail the length check in
        // onClick.
        edit_pwd.setMaxLength(6);
        edit_pwd.setLongClickable(false);
        edit_pwd.setWatchOutside(true);
        edit_pwd.setButtonPress(false);
        edit_pwd.setButtonPressAnim(false);
        edit_pwd.setLongClickable(false);
        edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        edit_pwd.initPassGuardKeyBoard();
        btn_ok = (Button) findViewById(R.id.btn_pass_guard_ok);
        btn_cancel = (Button) findViewById(R.id.btn_pass_guard_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setSelected(true);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.TOP);
        // The handler is a field initializer, which runs before this constructor body, so it is
        // already non-null when it is passed to CaManager here.
        ca = CaManager.getInstance(activity, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass_guard_cancel:
                dismiss();
                break;
            case R.id.btn_pass_guard_ok:
                // An empty digest is treated as no input at all.
                pwd = edit_pwd.getMD5();
                AppLogger.e("Pwd length", edit_pwd.getLength() + "");
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                    edit_pwd.requestFocus();
                } else {
                    // For example, if four digits are entered, the digest is non-empty but the
                    // length is 4, so a toast is shown and the field is cleared for re-entry.
                    if (edit_pwd.getLength() != 6) {
                        Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                        edit_pwd.clear();
                        edit_pwd.requestFocus();
                    } else {
                        // signData receives the certificate number from the account's bInfo and
                        // the digest. A null result ends the flow by dismissing the dialog.
                        CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), pwd);
                        if (certBean != null) {
                            checkPWD(certBean.getSign(), certBean);
                        } else {
                            AppLogger.d("证书错误。。。");
                            dismiss();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Handles messages sent through CaManager. Code 0 is only logged, code 1 repeats the OK-button
     * checks, and other codes are ignored. Unlike onClick, a null CertBean here leaves the dialog
     * open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppLogger.d("cahs_out", "正在申请安全证书，请稍候...");
                    break;
                case 1:
                    AppLogger.d("cahs_out", "证书申请成功...");
                    String pwd = edit_pwd.getMD5();
                    AppLogger.e("Pwd length", edit_pwd.getLength() + "");
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                        edit_pwd.requestFocus();
                    } else {
                        if (edit_pwd.getLength() != 6) {
                            Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                            edit_pwd.clear();
                            edit_pwd.requestFocus();
                        } else {
                            CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), edit_pwd.getMD5());
                            if (certBean != null) {
                                checkPWD(certBean.getSign(), certBean);
                            } else {
                                AppLogger.d("证书错误。。。");
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The Sign argument goes into the WebJsonHelper envelope, while the body carries the user name
     * plus PAYPWD, certificate number and data length taken from certBean. A JSONException returns
     * before any request is sent.
     */
    public void checkPWD(String Sign, final CertBean certBean) {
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
        JSONObject jsonObj = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", json, Sign);
        VolleyHelper.getInstance().addSSLTask(jsonObj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                // On a server error the message is shown and the field is cleared, so the user
                // must type the password again.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                edit_pwd.clear();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject Body) throws JSONException {
                try {
                    String msg = Body.optString("CAMSG");
                    // Any CAMSG other than "00", including an empty string when the key is absent,
                    // is handed to CaManager.checkCAMSG.
                    if ("00".equals(msg)) {
                        // Resets the four shared PaperworkPicture values to empty strings before
                        // leaving this dialog.
                        PaperworkPicture.getInstance().setID_FRONT("");
                        PaperworkPicture.getInstance().setID_BACK("");
                        PaperworkPicture.getInstance().setBANK_FRONT("");
                        PaperworkPicture.getInstance().setHAND_IDCARD("");
                        dismiss();
                        Intent intent = new Intent(context, RealnameInfoModify2Activity.class);
                        // Passes the TokenID from the response on to the next activity.
                        intent.putExtra("TokenID", TokenID);
                        context.startActivity(intent);
                    } else {
                        ca.checkCAMSG(msg);
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }
}
