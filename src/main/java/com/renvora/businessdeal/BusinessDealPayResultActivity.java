/*
 * Shows the outcome of a card payment or a balance inquiry, built from the extras of the launching
 * Intent. onCreate binds the views first, then reads the flags, card number, amount, order id and
 * either a JSON result body or an error text. The BIT39 code of the body picks the path: "00"
 * fills in the trade time, the fund-freeze state and the amount or balance; any other code hides
 * the detail block and marks the title for customer service. The buttons then clear the payment
 * flow by activity name, start a new trade, open the receipt or list, or go on to cash-out or
 * unfreezing, depending on the status each StatusTextView holds.
 */
package com.renvora.businessdeal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.businessdeal.view.StatusTextView;
import com.renvora.mpos.R;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.thawfund.ThawFromFreeze;
import com.renvora.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessDealPayResultActivity extends BaseActivity {

    private TextView business_result;
    private TextView card_no;
    private TextView money_lable;
    private TextView money_state_lable;
    private TextView orderId_lable;
    private TextView trade_time;
    private StatusTextView crash_status_tv;
    private StatusTextView recepy_status_tv;
    private StatusTextView title_tv_amount;
    private View linearLayout3;
    private TextView sucess_or_freeze_tv;
    private TextView freeze_img_tv;
    private Intent intent;
    /**
     * Set to the "trade" logger at the start of onCreate; exceptions thrown while reading the
     * extras are only logged here at debug level.
     */
    public Logger tLogger;
    private JSONObject resultBody;
    /**
     * Holds the raw resultBody text when isError is set; stays "" otherwise, and that is what
     * shows if no JSON body could be built.
     */
    private String error = "";
    private boolean isInquire = false;
    private boolean isError = false;
    private String cardNo = "";
    private String orderId = "";
    private String amunt = "";

    //error message
    private static final String ERR_LEFT_MAC = "L1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_deal_pay_result_activity);
        tLogger = LoggerFactory.getLogger("trade");
        ((TextView) findViewById(R.id.title)).setText("交易结果");

        // Must run before the extras are handled, because that code writes into money_lable,
        // orderId_lable and card_no.
        initView();

        intent = getIntent();
        if (intent != null) {
            try {
                // Both flags default to true when the extra is absent, so a bare Intent is treated
                // as a failed inquiry.
                isInquire = intent.getBooleanExtra("isInquire", true);
                isError = intent.getBooleanExtra("isError", true);
                cardNo = intent.getStringExtra("cardNo");

                if (!isInquire) { //如果不是查询则有一些附加显示项
                    amunt = intent.getStringExtra("amunt");
                    orderId = intent.getStringExtra("orderId");
                    money_lable.setText(amunt + " 元");
                    orderId_lable.setText(orderId);
                }
                card_no.setText(cardNo);

                // A parse failure of resultBody is caught below and leaves resultBody null, so the
                // screen falls through to showing error.
                if (!isError)
                    resultBody = new JSONObject(intent.getStringExtra("resultBody"));
                else {
                    error = intent.getStringExtra("resultBody");
                }
            } catch (Exception e) {
                tLogger.debug("{}", e);
            }
        }

        // A body without BIT39 leaves every view as laid out; nothing is set.
        if (resultBody != null) {
            if (resultBody.has("BIT39")) {
                if (ERR_LEFT_MAC.equals(resultBody.optString("BIT39"))) {
                    BusinessConfig.getInstance().setSignTime("00");
                }
                // On success both setPayTime and checkFundstate act only for payments, and an
                // inquiry reaches setPayResult only when AMT is present, where it shows the
                // balance.
                if (resultBody.optString("BIT39").equals("00")) {
                    setPayTime();
                    checkFundstate();
                    if (isInquire && resultBody.has("AMT")) {
                        setPayResult(false);
                    }
                } else {
                    linearLayout3.setVisibility(View.GONE);

                    title_tv_amount.setStatus(StatusTextView.Status.LXKF);
                    if (resultBody.has("RETURNMSG")) {
                        // BIT39 present but empty together with RETURNMSG is shown as a timeout
                        // instead of code plus message.
                        if (TextUtils.isEmpty(resultBody.optString("BIT39"))) {
                            business_result.setText("交易超时");
                        } else {
                            business_result.setText(resultBody.optString("BIT39") + resultBody.optString("RETURNMSG"));
                        }
                    } else {
                        business_result.setText(resultBody.optString("BIT39") + "\n交易失败");
                    }
                }
            }
        } else {
            business_result.setText(error);
        }

    }

    /**
     * 冻结资金
     */
    private void checkFundstate() {
        // FUNDSTATE "1" marks the funds as frozen: green amount, the cash button switched to JD so
        // onCrash routes to unfreezing, and the unfreeze dialog opened at once. "0" shows normal
        // status; any other value shows "--" without touching the top result.
        if (!isInquire && resultBody.has("FUNDSTATE")) {
            String state = "-1";
            try {
                state = resultBody.optString("FUNDSTATE");
            } catch (Exception e) {
            }
            if ("1".equals(state)) {
                setPayResult(true);
                crash_status_tv.setStatus(StatusTextView.Status.JD);
                recepy_status_tv.setStatus(StatusTextView.Status.QGD_GREEN);
                setTopResult(true);
                unfreezeDialog();
            } else if ("0".equals(state)) {
                money_state_lable.setText("正常");
                setPayResult(false);
                setTopResult(false);
            } else {
                setPayResult(false);
                money_state_lable.setText("--");
            }
        }
    }

    /**
     * 设置交易结果状态
     */
    private void setTopResult(boolean freeze) {
        if (freeze) {
            freeze_img_tv.setVisibility(View.VISIBLE);
            sucess_or_freeze_tv.setText("冻结");
            sucess_or_freeze_tv.setTextColor(Color.GREEN);
        } else {
            freeze_img_tv.setVisibility(View.GONE);
            sucess_or_freeze_tv.setText("成功");
            sucess_or_freeze_tv.setTextColor(Color.BLUE);
        }
    }

    /**
     * 设置金额结果
     */
    private void setPayResult(boolean freeze) {
        // With AMT the text is a balance converted from fen, e.g. "5000" shows 50.00 yuan; without
        // it the entered payment amount is shown as "+amount", green when frozen and black
        // otherwise, at size 24.
        if (resultBody.has("AMT")) {
            business_result.setText("余额:" + formatAmunt(resultBody.optString("AMT")) + " 元");
        } else {
            if (freeze) {
                business_result.setTextColor(Color.GREEN);
            } else {
                business_result.setTextColor(Color.BLACK);
            }
            business_result.setText("+" + amunt);
            business_result.setTextSize(24);
        }
    }

    /**
     * 设置交易时间
     */
    private void setPayTime() {
        if (!isInquire && resultBody.has("TRADETIME")) {
            // TRADETIME is read as a compact 14-digit yyyyMMddHHmmss stamp and shown with dashes,
            // two spaces and colons; an unparsable value clears the field.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                if (!TextUtils.isEmpty(resultBody.optString("TRADETIME"))) {
                    trade_time.setText(format.format(df.parse(resultBody.optString("TRADETIME"))));
                }
            } catch (ParseException e) {
                trade_time.setText("");
            }
        }
    }

    private void initView() {
        business_result = (TextView) findViewById(R.id.business_result);
        card_no = (TextView) findViewById(R.id.card_no);
        money_lable = (TextView) findViewById(R.id.money_lable);
        money_state_lable = (TextView) findViewById(R.id.money_state_lable);
        orderId_lable = (TextView) findViewById(R.id.orderId_lable);
        trade_time = (TextView) findViewById(R.id.trade_time);
        crash_status_tv = (StatusTextView) findViewById(R.id.crash_status_tv);
        recepy_status_tv = (StatusTextView) findViewById(R.id.recepy_status_tv);
        title_tv_amount = (StatusTextView) findViewById(R.id.title_tv_amount);
        linearLayout3 = findViewById(R.id.linearLayout3);
        sucess_or_freeze_tv = (TextView) findViewById(R.id.sucess_or_freeze_tv);
        freeze_img_tv = (TextView) findViewById(R.id.freeze_img_tv);
    }

    /**
     * Divides a fen amount by 100 and keeps two decimals, e.g. "12345" gives "123.45"; null or
     * empty gives "0.00".
     */
    private String formatAmunt(String money) {
        String value;
        if (TextUtils.isEmpty(money)) {
            value = "0.00";
        } else {
            Double dd = Double.valueOf(money) / (double) 100;
            value = String.format("%.02f", dd);
        }
        return value;
    }

    @Override
    public void onMore(View view) {
        // The flow activities are removed first, then a new round starts: a new card read in
        // balance mode for an inquiry, or a new amount entry for a payment.
        onDone(null);
        if (isInquire) {
            intentToReadCard();
        } else {
            Intent intent;
            intent = new Intent(BaseApp.mContext, EnterMoneyActivity.class);
            startActivity(intent);
        }
    }

    private void intentToReadCard() {
        ReadCardActivity.startReadCardActivityBalance(this, "", "");
    }

    @Override
    public void onBack(View v) {
        onDone(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onDone(null) instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDone(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showFreezeMsg(View view) {
        toastLong("冻结须知");
    }

    public void onDone(View view) {
        // A null view, as passed by back, more and onBack, never matches LXKF and so always clears
        // the flow.
        StatusTextView vv = (StatusTextView) view;
        if (vv != null && vv.getStatus() == StatusTextView.Status.LXKF) {
            toastLong("联系客服");
        } else {
            // RemoveActivity is given class names as strings, so renaming any of these activities
            // needs the names here changed too.
            RemoveActivity("EnterMoneyActivity");
            RemoveActivity("OrderActivity");
            RemoveActivity("ReadCardActivity");
            RemoveActivity("OrderConfirmActivity");
            RemoveActivity("SignatureDealActivity");
            RemoveActivity("BusinessdealResultActivity");
        }
    }

    public void onPayList(View v) {
        Intent intent = new Intent(getApplicationContext(), IncomeStatementActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void onRecepy(View v) {
        // orderId is only filled for payments, so for an inquiry, or a missing extra, this shows a
        // toast instead of opening the receipt.
        if (TextUtils.isEmpty(orderId)) {
            toastShort("订单号为空，无法查看签购单");
        } else {
            Intent intent = new Intent(getApplicationContext(), RecepyActivity.class);
            intent.putExtra("ORDERID", orderId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public void onCrash(View v) {
        StatusTextView vv = (StatusTextView) v;
        // The status of the pressed StatusTextView decides the action: TX starts cash-out checks,
        // JD opens unfreezing, other statuses do nothing.
        switch (vv.getStatus()) {
            case TX:
                toDoCrash();
                break;
            case JD:
                onUnfreeze(null);
                break;
            default:
                break;
        }
    }

    public void onUnfreeze(View v) {
        // Hands the card number and order id to the unfreeze screen as cardNum and ticketNum.
        Intent intent = new Intent(getApplicationContext(), ThawFromFreeze.class);
        intent.putExtra("cardNum", cardNo);
        intent.putExtra("ticketNum", orderId);
        startActivity(intent);
    }

    /**
     * 根据实名认证的状态, 判断提现
     */
    private void toDoCrash() {
        // The user status code picks the path: "2" opens cash-out; "1" and "6" only toast a
        // pending-review message; "0", "3", "4" and "5" show a dialog offering real-name
        // verification; any other code does nothing.
        String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        if (status.equals("2")) {// 已实名认证
            Intent intent = new Intent(getApplicationContext(), NewUserCashOutActivity.class);
            intent.putExtra("from", "main");
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            String msg = "";
            if (status.equals("0")) {// 未申请实名认证,
                msg = getString(R.string.user_audit_realinfo);
            } else if (status.equals("1")) {// 实名认证待审核
                msg = getString(R.string.user_realinfo_auditing);
                toastLong(msg);
                return;
            } else if (status.equals("3") || status.equals("5")) {// 实名认证审核没通过,
                msg = getString(R.string.user_realinfo_audit_unpassed);
            } else if (status.equals("4")) {
                msg = getString(R.string.user_audit_realinfo);
            } else if (status.equals("6")) {// 实名认证待审核
                msg = getString(R.string.user_realinfo_auditing2);
                toastLong(msg);
                return;
            } else {
                return;
            }

            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setTitle(R.string.warm_noti)
                    .setMessage(msg)
                    .setNegativeButton(getString(R.string.unaudit_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
            customBuilder.setPositiveButton(getString(R.string.realname_audit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 进入实名认证

                            startActivity(new Intent(getApplicationContext(), RealnameBase.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
            // Exceptions from building or showing the dialog are dropped, so the result screen
            // stays as it is.
            try {
                customBuilder.create().show();
            } catch (Exception e) {
            }
        }
    }

    private void unfreezeDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder
                .setTitle("温馨提示")
                .setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");

        customBuilder.setPositiveButton("立即解冻", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();// 进入解冻
                onUnfreeze(null);
            }
        });
        try {
            CustomDialog cd = customBuilder.create();
            // Touching outside cannot dismiss it; the only button closes it and opens the unfreeze
            // screen with this trade's card and order.
            cd.setCanceledOnTouchOutside(false);
            cd.show();
        } catch (Exception e) {
        }
    }
}
