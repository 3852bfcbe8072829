/*
 * Shows a centred dialog with a PassGuardEdit number pad for a bank card PIN and confirm and
 * cancel buttons; touching outside it does not close it. The constructor sets up the window, and
 * initView configures the edit with remark as its cipher key and opens its keyboard 100 ms later.
 * Confirming reads the AES ciphertext and checks the entered length. It then reports the result
 * through the Handler (what 23 for IC cards, 22 otherwise) and the optional Callback, and
 * dismisses the dialog. Cancelling sends what 25, closes the dialog and the top activity, and
 * calls onCancle.
 */
package com.renvora.mpos.moduleimpl.pay.pindialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.renvora.mpos.R;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.swipeback.ActivityLifecycleHelper;

public class PassGuardPinBoardDialog extends Dialog implements View.OnClickListener {
    private Handler handler;
    private PassGuardEdit edit_pwd;
    private Button btn_ok, btn_cancel;
    /**
     * Optional; set through setCallback and notified alongside handler.
     */
    Callback callback;
    /**
     * Holds the last ciphertext read on confirm.
     */
    private String pwd;
    private String oderType;
    private Context context;
    private boolean isIcCard;
    private String tokenID;
    private String remark = "";
    private String txAmt;

    /**
     * handler may be null; then only callback hears the PIN, and cancelling reports failure
     * through TradeHelper.
     */
    public PassGuardPinBoardDialog(Activity context,boolean isIcCard, String txAmt, String remark, Handler handler) {
        super(context, R.style.pindDialog);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().alpha = 1.0f;
        // Keeps the system soft keyboard hidden, so input goes through the PassGuardEdit pad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_passguard_k100_pay);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.isIcCard = isIcCard;
        this.txAmt = txAmt;
        this.remark = remark;

        this.handler = handler;
        initView();
    }

    private void initView() {
        edit_pwd = (PassGuardEdit) findViewById(R.id.passguardedit1);
        TextView textView = findViewById(R.id.textview);
        textView.setText("输入银行卡密码");
        PassGuardEdit.setLicense("ZUcycmJIdEFBK1kxUrdCEobmNFDKDkyAVzKLWP5tulF1iGLaKyZYr4KsGBEYaDIFSXRoHN7DPjhIQ2iJRHb0GZT9As5gSAlGHpBCJfwAX6WOpovCX2npKOYFO557fAATTYH2B6S1FBpgLEwExpZRU9BjOMxZBDPNfVNTBYd2dH8dSbabmEMHQrGrQ931T7f8MchkiHqvmJHHjkauLHFUToVKDTzciMq5tVIYGEydsLLaYpPhOjB1jZZlCuHklt7yoQM8UbpsmTAup2PxTMD0MrPxr92cr2j6BNMpfK7qjI6qTe5gSgGudQf4qqIiFCG3LhPft8drqGsdUWqzvTmnsLXimp3pBuI1");

        // remark is the key the edit uses for the ciphertext that getAESCiphertext returns later.
        edit_pwd.setCipherKey(remark);
        edit_pwd.setHint("输入银行卡密码");
        edit_pwd.useNumberPad(true);
        edit_pwd.setMaxLength(6);//user can input at most 6 characters
        edit_pwd.setLongClickable(false);

        edit_pwd.setWatchOutside(true);
        edit_pwd.setButtonPress(false);
        edit_pwd.setButtonPressAnim(false);


        edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW );

        edit_pwd.initPassGuardKeyBoard();
        edit_pwd.requestFocus();


        //set click listener
        btn_ok = (Button) findViewById(R.id.btn_pass_guard_ok);
        btn_cancel = (Button) findViewById(R.id.btn_pass_guard_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setSelected(true);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        // The new Handler posts to the looper of the thread that builds the dialog, and the
        // keyboard starts 100 ms after initView returns.
        new Handler().postDelayed(      new Runnable() {      @Override      public void run() {
            edit_pwd.StartPassGuardKeyBoard();      }  }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass_guard_ok:
                pwd = edit_pwd.getAESCiphertext();
                // The 4-12 length check runs only when a ciphertext came back. On failure the pad
                // is cleared and the dialog stays open.
                if (!TextUtils.isEmpty(pwd) &&(edit_pwd.getLength() < 4 || edit_pwd.getLength() > 12)) {
                    Toast.makeText(context, "请输入正确的银行卡密码", Toast.LENGTH_LONG).show();
                    edit_pwd.clear();//清除密码
                    edit_pwd.requestFocus();
                    break;
                }

                // The message's what code gives the card type, 23 for IC and 22 otherwise, and the
                // ciphertext goes in obj.
                if (isIcCard) {
                    if (handler != null) {
                        handler.obtainMessage(23, pwd).sendToTarget();
                    }
                } else {
                    if (handler != null) {
                        handler.obtainMessage(22, pwd).sendToTarget();
                    }
                }
                if (callback != null) {
                    callback.onSucc(pwd);
                }
                dismiss();
                break;
            case R.id.btn_pass_guard_cancel:
                if (handler != null) {
                    handler.obtainMessage(25).sendToTarget();
                }
                // With no handler, the trade is failed directly with code "2099". Whenever the
                // dialog is showing, the top activity from ActivityLifecycleHelper is finished as
                // well.
                if (isShowing()) {
                    dismiss();
                    if (handler == null) {
                        TradeHelper.getInstance().onFail("交易取消", "2099");
                    }
                    ActivityLifecycleHelper.getTopActivity().finish();
                }
                // callback runs even if the dialog was no longer showing.
                if (callback != null) {
                    callback.onCancle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be set before a button is pressed, since onClick is the only place callback is read.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSucc(String pwd);

        void onCancle();

    }
}
