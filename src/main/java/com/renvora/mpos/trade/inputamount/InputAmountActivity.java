/*
 * Collects a payment amount, checks it, and returns it to the caller as a 12-digit string in
 * hundredths of the currency unit. initView sets the submit button's label by payment mode.
 * onViewClicked rejects empty, non-numeric and below-minimum input, pads the value through
 * getAmount and checks it against SINGLELIMIT. On success the padded string goes back in the
 * "amount" extra with RESULT_OK and the screen closes.
 */
package com.renvora.mpos.trade.inputamount;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.util.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAmountActivity extends BaseTitleActivity {

    private static final int MAX_MONEY = 99999999;
    private static double MIN_MONEY = 1;
    private static final int NFC_MAX_MONEY = 300;
    @BindView(R.id.enter_money_et)
    EditText enter_money_et;
    @BindView(R.id.limt)
    TextView limtTv;
    @BindView(R.id.btn_submit)
    Button btn_submit;
    private Context mContext;
    private String money = "";
    private Long SINGLELIMIT = 0L;
    private Long DAYLIMIT = 0L;
    private Long SINGLEMIN = 0L;
    private String posn = "K1000000000";

    public InputAmountActivity() {
    }

    /**
     * The amount comes back through setResult, so the caller only receives it if it starts this
     * intent for a result.
     */
    public static Intent getInstance(Context context) {
        return new Intent(context, InputAmountActivity.class);
    }


    public int getResourceId() {
        return R.layout.activity_input_amount;
    }

    @Override
    public int getTitleStr() {
        return R.string.input_amount;
    }

    public void initData() {

    }

    public void initView() {
        // The button label is the only part of this screen that differs between scan payments and
        // card swipes.
        if (TradeHelper.getInstance().isScanPay()) {
            btn_submit.setText(getResources().getString(R.string.scan_collect));
        } else {
            btn_submit.setText(getResources().getString(R.string.start_swipe_card));
        }
        enter_money_et.requestFocus();

    }


    @OnClick(R.id.btn_submit)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (TextUtils.isEmpty(enter_money_et.getText().toString())) {
                    ToastUtils.showToast("金额不得为空");
                    return;
                }



                double amount;
                try {
                    amount = Double.parseDouble(enter_money_et.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("金额格式不正确");
                    return;
                }
                // MIN_MONEY is in whole units, while the later limit check uses hundredths, so
                // typing 0.5 stops here and 1.5 passes.
                if (amount < MIN_MONEY){
                    ToastUtils.showToast("刷卡金额不能小于"+MIN_MONEY+"元");
                    return;
                }

                // From here on money holds the padded hundredths string, so 1.5 becomes
                // 000000000150, which parses to 150 below.
                money = getAmount(enter_money_et.getText().toString());

                // The limit applies only when SINGLELIMIT is positive, and both sides are in
                // hundredths, so a limit of 5000 appears in the toast as 50.00.
                if (SINGLELIMIT > 0){
                    if (Long.parseLong(money) > SINGLELIMIT){
                        ToastUtils.showToast("单笔刷卡金额不能大于"+formatAmunt(""+SINGLELIMIT)+"元");
                        return;
                    }
                }


                Intent data = new Intent();
                data.putExtra("amount",money);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
    }


    private JSONObject creatTradeJson() {
        //创建交易json字符串
        JSONObject json = new JSONObject();
        try {
            json.put("amount", money);
        } catch (JSONException e) {
        }
        return json;
    }


    /**
     * 格式化金额（分转元）
     */
    private String formatAmunt(String amunt) {
        if (TextUtils.isEmpty(amunt)) {
            return "0.00";
        }

        // Turns hundredths into units with two decimals, so "12345" gives "123.45".
        double d = Double.valueOf(amunt) / 100f;

        return String.format("%.02f", d);
    }


    /**
     * 传入金额，自动生成交易金额，如4，生成000000000400，12为固定长度
     */
    public String getAmount(String money) {
        // 金额
        try {
            if (TextUtils.isEmpty(money)) money = "0.00";
            // The #.00 pattern always prints two decimals but drops a zero integer part, so 0.5
            // formats as .50 and becomes 50 once the point is removed.
            DecimalFormat df = new DecimalFormat("#.00");// 格式化小数，不足的补0
            df.setRoundingMode(RoundingMode.HALF_DOWN);
            String formatStr = df.format(Double.parseDouble(money));
            // 去掉小数点
            if (formatStr.indexOf(".") > -1) {
                formatStr = formatStr.replace(".", "");
            }
            // 不足12位补0
            int formatLen = formatStr.length();
            String zreoStr = "";
            // When the digits already reach 12 or more the loop does not run, so 10000000000
            // yields a 13-digit result.
            for (int i = 0; i < 12 - formatLen; i++) {
                zreoStr = zreoStr + "0";
            }
            return zreoStr + formatStr;
        } catch (Exception e) {
            // Any parse failure, such as non-numeric text, yields the twelve-zero amount instead
            // of an exception.
            return "000000000000";
        }
    }


}
