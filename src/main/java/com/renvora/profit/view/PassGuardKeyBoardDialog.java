/*
 * Shows a dialog that takes a six-digit payment password through the PassGuard keyboard, signs its
 * MD5 digest with the account's certificate through CaManager, and sends it to the server to be
 * checked. If the check passes, the token from that reply is used to submit a cash-out request. A
 * successful reply is turned into a CashOutResultBean and opens CashOutSuccessActivity. The
 * signing step starts from two places: the OK button, or message 1 on the handler given to
 * CaManager. Both paths share the pwd and tokenID fields and use the same validation.
 */
package com.renvora.profit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.CashOutResultBean;
import com.renvora.profit.CashOutSuccessActivity;
import com.renvora.profit.NewUserCashOutActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:   密码键盘
 */

public class PassGuardKeyBoardDialog extends Dialog implements View.OnClickListener {
    /**
     * Secure input field; its digest and length drive validation, and it is cleared after each
     * failed step so the user must re-enter.
     */
    private PassGuardEdit edit_pwd;
    private Button btn_ok;
    private Button btn_cancel;
    private Context context;
    /**
     * Token returned by a passed password check; the cash-out request is sent with it instead of a
     * signature.
     */
    private String tokenID;
    private String txAmt;
    private String oderType;
    private CaManager ca;
    private String remark = "";
    private AsyncHttpClientHelper asyClient;
    /**
     * Digest read from the field on each attempt; empty means nothing was typed.
     */
    private String pwd;


    /**
     * Created through the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the dialog. Message 0 is only logged. Message 1 repeats the OK-button validation
     * and signing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppLogger.d("cahs_out","正在申请安全证书，请稍候...");
                    break;
                case 1:
                    AppLogger.d("cahs_out","证书申请成功...");
                    pwd = edit_pwd.getMD5();
                    AppLogger.e("Pwd length","" + edit_pwd.getLength());
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                        edit_pwd.requestFocus();
                        return;
                    }

                    // The digest can be non-empty for a shorter entry, so length is checked
                    // separately; with a max length of 6, this rejects only incomplete input.
                    if (edit_pwd.getLength() != 6) {
                        Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                        edit_pwd.clear();
                        edit_pwd.requestFocus();
                        return;
                    }
                    // A null result from signing stops here with only a log, and the dialog stays
                    // open.
                    CertBean certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), edit_pwd.getMD5());
                    if (null == certBean) {
                        AppLogger.d("证书错误。。。");
                        return;
                    }
                    checkPWD(certBean.getSign(), certBean);
                    break;
            }
        }
    };

    /**
     * The context is used both as a NewUserCashOutActivity and as a BaseActivity, so it must be
     * both or the casts throw ClassCastException; the cardNum argument is not stored.
     */
    public PassGuardKeyBoardDialog(Context context, String oderType, String cardNum, String txAmt, String remark) {
        super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
        // Window features must be requested before setContentView, or Android throws.
        super.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_passguard);
        this.setCanceledOnTouchOutside(false);
        this.context = context;
        this.oderType = oderType;
        this.txAmt = txAmt;
        this.remark = remark;
        initView();
    }

    private void toastShort(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        this.edit_pwd = (PassGuardEdit) this.findViewById(R.id.passguardedit1);
        // The SDK license is set before the keyboard is configured and initialized below.
        PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");
        edit_pwd.useNumberPad(true);//数字键盘就设置true
        // Caps input at six digits, matching the exact-length check at submit time.
        edit_pwd.setMaxLength(6);
        edit_pwd.setLongClickable(false);
        edit_pwd.setWatchOutside(true);//如果为true，sdk将监听输入框之外view的touch事件
        edit_pwd.setButtonPress(false);
        // 设置点击按键旁边没有气泡
        edit_pwd.setButtonPressAnim(false);

        edit_pwd.setLongClickable(false);
        edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        edit_pwd.initPassGuardKeyBoard();
        btn_ok = (Button) findViewById(R.id.btn_pass_guard_ok);
        btn_cancel = (Button) findViewById(R.id.btn_pass_guard_cancel);

        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setSelected(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.TOP);

        // The handler is handed to CaManager here, which ties certificate events to this dialog's
        // message 1 path.
        ca = CaManager.getInstance((NewUserCashOutActivity) context, handler);

    }

    @Override
    public void onClick(View view) {
        CertBean certBean = null;
        switch (view.getId()) {
            case R.id.btn_pass_guard_cancel:
                PassGuardKeyBoardDialog.this.dismiss();
                break;
            case R.id.btn_pass_guard_ok:
                // Uses the same empty and six-digit checks as the handler path.
                pwd = edit_pwd.getMD5();
                AppLogger.e("Pwd length","" + edit_pwd.getLength());
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                    edit_pwd.requestFocus();
                    return;
                }

                if (edit_pwd.getLength() != 6) {
                    Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                    edit_pwd.clear();
                    edit_pwd.requestFocus();
                    return;
                }
                certBean = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), pwd);
                // Unlike the handler path, a failed signature closes the dialog here.
                if (null == certBean) {
                    AppLogger.d("证书错误。。。");
                    dismiss();
                    return;
                }
                checkPWD(certBean.getSign(), certBean);
                break;
        }
    }

    /**
     * Sends the signed password fields under CHECK_PAY_PWD with an empty token and the signature.
     * A progress indicator is shown until either callback dismisses it. Only a CAMSG of "00" moves
     * on to the cash-out request.
     */
    public void checkPWD(String Sign, CertBean certBean) {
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
        JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.CHECK_PAY_PWD, "", json, Sign);
        ((BaseActivity)context).showProgress(context);

        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                ((BaseActivity)context).dismissProgress();
                Toast.makeText(context, ErrorMsg, Toast.LENGTH_LONG).show();
                edit_pwd.clear();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                ((BaseActivity)context).dismissProgress();
                String CAMSG = body.optString("CAMSG");
                // Any other CAMSG is passed to CaManager to handle, and the field is cleared for
                // another try.
                if ("00".equals(CAMSG)) {
                    PassGuardKeyBoardDialog.this.tokenID = TokenID;
                    requestCashOut();
                } else {
                    ca.checkCAMSG(CAMSG);
                    edit_pwd.clear();
                }
            }
        });
    }

    /**
     * Submits the cash-out with the token from the password check and an empty signature, using
     * the order type, amount and remark given to the constructor.
     */
    private void requestCashOut() {
        JSONObject entity = WebJsonHelper.webJsonObject(CommandBean.USER_CASH_OUT, tokenID,
                WebJsonHelper.USER_CASH_OUT(oderType, "123123", txAmt,remark), "");
        ((BaseActivity)context).showProgress(context);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                ((BaseActivity)context).dismissProgress();
                Toast.makeText(context, ErrorMsg, Toast.LENGTH_SHORT).show();
                edit_pwd.clear();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                ((BaseActivity)context).dismissProgress();
                Log.e("USER_CASH_OUT", body.toString());
                // If MESSAGE is missing or empty, nothing else happens: progress is dismissed and
                // the dialog stays open.
                if (body.has("MESSAGE")) {
                    String msg = body.optString("MESSAGE");
                    if (!TextUtils.isEmpty(msg)) {

                        CashOutResultBean bean = new CashOutResultBean();
                        String cardNo = body.optString("CARDNO");
                        String bankName = body.optString("BANKNAME");
                        String amount = body.optString("AMOUNT");
                        String fee = body.optString("FEE");
                        String time = body.optString("TIME");
                        String type = body.optString("ORDERTYPE");
                        // Only numbers longer than four digits are masked to their last four, e.g.
                        // "6222001234" becomes "  (1234)". Shorter ones leave the bank name unset.
                        if (cardNo.length() > 4) {
                            String cardNum = "  (" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")";
                            bean.setBank_name(bankName + cardNum);
                        }
                        bean.setAdd_account_time(msg);
                        // Amounts arrive in hundredths and are shown with two decimals, e.g.
                        // "12345" becomes "123.45". An empty value passes through unchanged.
                        bean.setCash_out_amount(TextUtils.isEmpty(amount) ? amount : String.format("%.02f",Double.parseDouble(amount)/100));
                        bean.setCash_out_type(type);
                        bean.setFee(TextUtils.isEmpty(fee) ? fee : String.format("%.02f",Double.parseDouble(fee)/100));
                        bean.setCash_out_time(time);
                        // The credited amount is the amount minus the fee, e.g. 10000 - 200 =
                        // 9800, shown as "98.00". Both values must parse as integers here.
                        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(fee)) {
                            amount = "" + (Integer.parseInt(amount) - Integer.parseInt(fee));
                        }
                        bean.setAdd_account_amount(TextUtils.isEmpty(amount) ? amount : String.format("%.02f",Double.parseDouble(amount)/100));
                        // Closes the dialog and removes the cash-out and balance screens by name
                        // before opening the result screen.
                        PassGuardKeyBoardDialog.this.dismiss();
                        ((BaseActivity)context).RemoveActivity("NewUserCashOutActivity");
                        ((BaseActivity)context).RemoveActivity("UserBalanceQueryActivity");
                        Intent it = new Intent(context, CashOutSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        // The result screen reads the bean under the key "ResultBean".
                        bundle.putSerializable("ResultBean",bean);
                        it.putExtras(bundle);
                        context.startActivity(it);
                    }
                }
            }
        });
    }

}
