/*
 * Runs the withdrawal screen. It loads the page's base information (option labels, the bank card
 * and a possible blocking tip) and the user's withdrawable balance. The amount is typed in yuan
 * and checked against the balance, which is kept in cents. On submit it checks for a trade
 * password, asks the server for the fee and status, and then either stops with a dialog, asks for
 * confirmation, or opens the password keyboard dialog with the amount in cents. The handlers share
 * orderType, enableCash, isCashOut and the submit button's enabled state. Until the balance
 * response arrives, enableCash is "0", so the watcher rejects every positive amount.
 */
package com.renvora.profit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankcardAdd1Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.profit.view.PassGuardKeyBoardDialog;
import com.renvora.view.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户提现
 *
 */
public class NewUserCashOutActivity extends BaseActivity {

    /**
     * Used only to map the balance response body onto UserBalanceQuery.
     */
    private Gson gson = new Gson();

    /**
     * Replaced by each balance response; read only inside that response handler.
     */
    private UserBalanceQuery balanceQuery = new UserBalanceQuery();
    /**
     * "1" is the normal withdrawal and "2" the fast one, as the radio handlers pair them. The fee
     * request, status request and password dialog read this field. The initial "2" is overwritten
     * in onStart from the card status before the page is used.
     */
    private String orderType = "2";
    private EditText et_amt;
    /**
     * Last text read from the amount field, in yuan as typed. Each fee or status request
     * overwrites it, and so does crashOut.
     */
    private String txAmt = "0";
    /**
     * Withdrawable amount in cents, kept as the server's CASH string. The watcher and the "all"
     * button divide it by 100 to get yuan, while crashOut compares it directly with the cents
     * amount.
     */
    private String enableCash = "0";
    private TextView tv_bankName;
    private TextView tv_cardNum;
    private boolean no_blocking_fund = true;

    /**
     * Set by the submit button and cleared by the first fee and status response or failure that
     * follows. This keeps a fee check caused by focus loss from opening a confirmation or the
     * password dialog.
     */
    private boolean isCashOut = false;

    private TextView tv_noti;

    private Button btn_out_cash;

    private TextView tv_userName;
    /**
     * Read once in initView; sent with the balance query and handed to the password dialog.
     */
    private String phoneNum;

    private ImageView imgv_amount_left_icon;

    private TextView tv_normal, tv_fast;

    /**
     * 可提金额
     */
    private TextView tv_enable_cash_out;


    private Context mContext;

    private RadioGroup rdGroup;
    /**
     * Body of the last successful base-info response. It stays empty until the first one arrives,
     * and while empty a failed request offers a retry.
     */
    private String cashBaseInfoJson = "";
    private RadioButton rdBtn_normal, rdBtn_fast;
    private LinearLayout ll_normal,ll_quick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout);
        // Kept because callbacks and the retry dialog need a Context after the anonymous classes
        // have captured this activity.
        mContext = this;
        initView();
        // Sent right after initView has already started the balance request; neither waits for the
        // other.
        requestCashBaseInfo();//获取基本信息


    }

    /**
     * 提示先认证信用卡
     *
     * @param context
     */
    private void showTips2BindingCard(final Context context) {
        // Declining switches back to the normal type. Accepting opens the card screen and leaves
        // fast selected; onStart then re-reads the card status when this screen returns.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("快速提现需先成功认证一张信用卡(准贷记卡除外)，是否立马进行信用卡认证？");
        builder.setNegativeButton("暂不认证",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderType = "1";
                        rdBtn_normal.setChecked(true);
                        rdBtn_fast.setChecked(false);
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton("立马认证",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, BankcardAdd1Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        dialog.cancel();
                    }
                });
        CustomDialog dialog = builder.create();
        // An outside tap cannot dismiss it, which would otherwise leave fast chosen with no card
        // bound.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 判断是否绑定信用卡
     *
     * @return
     */
    private boolean isBandedCard() {
        // True only for status "1". An empty status also shows a toast, and any other value
        // returns false without one.
        boolean flag = false;
        // 当前绑卡状态 1：已绑卡
        String cardstartues = AccountManager.getInstance().bInfo.getCardStatus();
        if (TextUtils.isEmpty(cardstartues)) {
            toastLong("获取状态失败");
        }else {
            if ("1".equals(cardstartues)) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first show and on each return to this screen, so the selection always follows
        // the current card status and replaces any earlier manual choice.
        if (isBandedCard()) {
            orderType = "2";
            rdBtn_normal.setChecked(false);
            rdBtn_fast.setChecked(true);
        } else {
            orderType = "1";
            rdBtn_normal.setChecked(true);
            rdBtn_fast.setChecked(false);
        }
    }

    /**
     * 初始化
     */
    private void initView() {

        TextView tv_head = (TextView) findViewById(R.id.title);
        tv_head.setText(getString(R.string.main_tiquxianjin));

        tv_noti = (TextView) findViewById(R.id.tv_noti);

        TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);

        btn_out_cash = (Button) findViewById(R.id.btn_out_cash);

        // The title-bar text is reused as a link to the withdrawal explanation page.
        title_tv_amount.setVisibility(View.VISIBLE);
        title_tv_amount.setTextSize(14);
        title_tv_amount.setTextColor(Color.WHITE);
        title_tv_amount.setText(getString(R.string.main_tiquxianjin_shuoming));
        title_tv_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewUserCashOutActivity.this, H5CashOutIntroductionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        phoneNum = AccountManager.getInstance().getUserName();

        rdBtn_normal = (RadioButton) findViewById(R.id.rdBtn_nomal);
        rdBtn_fast = (RadioButton) findViewById(R.id.rdBtn_quick);
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        ll_quick = (LinearLayout) findViewById(R.id.ll_quick);

        // The radios are set by hand, so each handler updates both radios and orderType together
        // to keep them in step.
        ll_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderType = "1";
                rdBtn_normal.setChecked(true);
                rdBtn_fast.setChecked(false);
            }
        });

        // Fast is selected before the card check, so declining the prompt is what reverts it to
        // normal.
        ll_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderType = "2";
                rdBtn_normal.setChecked(false);
                rdBtn_fast.setChecked(true);
                if (!isBandedCard()) {
                    showTips2BindingCard(NewUserCashOutActivity.this);
                }
            }
        });

        tv_normal = (TextView) findViewById(R.id.cash_out_tv_nromal);
        tv_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdBtn_normal.setChecked(true);
                orderType = "1";
            }
        });

        tv_fast = (TextView) findViewById(R.id.cash_out_tv_fast);
        // Unlike ll_quick, this label selects fast without checking whether a card is bound.
        tv_fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdBtn_fast.setChecked(true);
                orderType = "2";
            }
        });



        et_amt = (EditText) findViewById(R.id.cash_out_et_amt);
        // When the field loses focus with text in it, a fee and status check is sent. isCashOut is
        // false then, so FLAG "0" and "3" replies open nothing, but FLAG "1" and "2" replies still
        // show their dialogs.
        et_amt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(et_amt.getText().toString())) {
                        requestTradeFeeAndState(orderType);
                    }
                }
                btn_out_cash.requestLayout();
            }
        });
        et_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断金额
                if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    tv_noti.setText("请输入提现金额");
                    tv_noti.setVisibility(View.VISIBLE);
                    et_amt.setTextColor(getResources().getColor(R.color.red));
                    btn_out_cash.setEnabled(false);
                } else {
                    double amt;
                    try {
                        // The amount is rounded to two decimals first. "0.004" becomes "0.00",
                        // which is 0 and rejected. Text such as "." throws and is also treated as
                        // 0.
                        amt = Double.parseDouble(String.format(Locale.US, "%.02f", Double.parseDouble(et_amt.getText().toString())));
                    } catch (NumberFormatException e) {
                        amt = 0;
                    }
                    if (amt <= 0) {
                        tv_noti.setText("请输入正确提现金额");
                        tv_noti.setVisibility(View.VISIBLE);
                        et_amt.setTextColor(getResources().getColor(R.color.red));
                        btn_out_cash.setEnabled(false);
                    } else {
                        //判断输入金额是否不能大于可提金额
                        if (Double.parseDouble(et_amt.getText().toString()) > Double.parseDouble(enableCash) / 100) {
                            tv_noti.setText("输入金额不得大于可提金额");
                            tv_noti.setVisibility(View.VISIBLE);
                            et_amt.setTextColor(getResources().getColor(R.color.red));
                            btn_out_cash.setEnabled(false);
                        } else {
                            tv_noti.setVisibility(View.GONE);
                            et_amt.setTextColor(getResources().getColor(R.color.black));
                            btn_out_cash.setEnabled(true);
                        }
                    }
                }
            }
        });
        //初始化可用余额
        requestUserBalance();


        tv_cardNum = (TextView) findViewById(R.id.tv_out_cash_cardNum);
        tv_bankName = (TextView) findViewById(R.id.cash_out_tv_bank_name);
        imgv_amount_left_icon = (ImageView) findViewById(R.id.imgv_amount_left_icon);
        tv_enable_cash_out = (TextView) findViewById(R.id.tv_enable_cash_out);

    }

    /**
     * 设置费用
     *
     * @param txAmt
     */
    private void setFee(String txAmt) {
        // Takes 0.2% of the amount. For "300" this is 0.6, which takes the early return. Neither
        // path changes a field or a view.
        DecimalFormat df = new DecimalFormat("#.00");
        double fee = Double.parseDouble(txAmt + "") * 0.002;
        if (fee < 1) {

            return;
        }
    }

    private void tryAginCashBaseInfo() {
        // Shown only from the base-info error handler while no body has ever arrived. Confirming
        // sends the request again, and another failure can bring this dialog back.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //再请求一次
                                requestCashBaseInfo();
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * 请求提现基本信息账户
     */
    private void requestCashBaseInfo() {
        // The body holds only USERMP. A JSONException is logged and the request is still sent.
        JSONObject j = new JSONObject();
        try {
            j.put("USERMP", AccountManager.getInstance().getUserName());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject entity = WebJsonHelper.webJson(CommandBean.QUERY_CASH_BASE_INFO, j);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // Once any body has been stored, later errors for this request pass silently.
                if (TextUtils.isEmpty(cashBaseInfoJson)) {
                    tryAginCashBaseInfo();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // Stored before parsing, so even a body that fails to parse below counts as
                    // received and suppresses the retry prompt.
                    cashBaseInfoJson = body.toString();
                    // Any TIPFLAG other than "1", including a missing one, fills the page. "1"
                    // instead shows the server's TIPMSG in a dialog.
                    if (!body.optString("TIPFLAG").equals("1")) {
                        // A missing CASHMSG throws a NullPointerException that the outer catch
                        // logs, and nothing on the page is filled.
                        JSONObject o = body.optJSONObject("CASHMSG");
                        String quickStr = o.optString("QUICK");
                        String commonStr = o.optString("COMMON");
                        // The break tag and gray font split each label into a title line and the
                        // server's description.
                        rdBtn_normal.setText(Html.fromHtml("\t\t一般提现<br />\t\t<font color=gray>" + commonStr + "</font>"));
                        rdBtn_fast.setText(Html.fromHtml("\t\t快速提现<br />\t\t<font color=gray>" + quickStr + "</font>"));

                        JSONObject bankO = body.optJSONObject("BANK");
                        Bitmap iconBitmap = null;
                        try {
                            // A missing BANK object throws a NullPointerException, which this
                            // IOException handler does not catch. The outer catch logs it, and the
                            // icon and bank name keep their layout values.
                            String bankCode = bankO.optString("BANKCODE");
                            if (!TextUtils.isEmpty(bankCode)) {
                                // One asset per bank code. A missing file throws IOException,
                                // iconBitmap stays null, and the generic drawable is used below.
                                InputStream in = mContext.getAssets().open("icon_bank/bank_" + bankCode + ".png");
                                try {
                                    iconBitmap = BitmapFactory.decodeStream(in);
                                } finally {
                                    in.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (iconBitmap == null)
                            imgv_amount_left_icon.setImageResource(R.drawable.bank_yl);
                        else
                            imgv_amount_left_icon.setImageBitmap(iconBitmap);
                        String cardNo = bankO.optString("CARDNO");
                        // Only the last four digits are shown, so "6222021234567890" appends "
                        // (7890)" to BANKNAME. A card number of four characters or fewer leaves
                        // tv_bankName unchanged.
                        if (cardNo.length() > 4) {
                            cardNo = "  (" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")";
                            tv_bankName.setText(bankO.optString("BANKNAME") + cardNo);
                        }
                    } else {
                        String tipMsg = body.optString("TIPMSG");
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(tipMsg);
                        builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the tip dialog's only button; it passes this class's
                                // name to the inherited RemoveActivity.
                                RemoveActivity("NewUserCashOutActivity");
                                dialog.dismiss();
                            }
                        });
                        // Exceptions from show are swallowed so the response handler still
                        // finishes.
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 是否还有提现次数 ，提现手续费
     */
    private void requestTradeFeeAndState(String type) {

        // The type parameter is only logged. The request uses the orderType field, so the submit
        // button's "2" has no effect on what is sent.
        Log.e("orderType-------->", orderType + "type=" + type);
        if (!TextUtils.isEmpty(et_amt.getText())) {//判断有输入提现金额
            txAmt = et_amt.getText().toString();

            // getAmount converts yuan to a cents string. BigInteger then drops any leading zero,
            // so "0.05" gives "05" and is sent as "5", and "12.5" is sent as "1250".
            JSONObject j = WebJsonHelper.getTradeFee("" + new BigInteger(getAmount(txAmt)), orderType);

            JSONObject entity = WebJsonHelper.webJson(CommandBean.CASH_STATUS_AND_FEE, j);
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    dismissProgress();
                    toastShort(ErrorMsg);
                    isCashOut = false;
                    btn_out_cash.setEnabled(true);
                }

                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                    AppLogger.d("JAMY", body.toString());

                    // FLAG "0" lets the withdrawal go ahead, "1" offers the card-binding screen,
                    // "2" only shows MESSAGE, and "3" uses MESSAGE for a confirmation. Any other
                    // value ends the attempt.
                    String flag = body.optString("FLAG");
                    String msg = body.optString("MESSAGE");
                    if ("0".equals(flag)) {
                        // Only a check started by the submit button goes on to crashOut.
                        if (isCashOut) {
                            isCashOut = false;
                            crashOut();
                        }
                    } else if ("1".equals(flag)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg);
                        builder.setPositiveButton(getString(R.string.tobind),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(NewUserCashOutActivity.this, BankcardAdd1Activity.class);
                                        // The card screen is told it was opened from a withdrawal.
                                        intent.putExtra("isCashOut", true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                        // FLAG "1" and "2" end the attempt: the pending flag is cleared and the
                        // button re-enabled.
                        isCashOut = false;
                        btn_out_cash.setEnabled(true);
                    } else if ("2".equals(flag)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg);
                        builder.setPositiveButton("知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                        isCashOut = false;
                        btn_out_cash.setEnabled(true);
                    } else if ("3".equals(flag)) {
                        if (body != null && !TextUtils.isEmpty(msg)) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                            // For fast withdrawals MESSAGE is always shown as a confirmation.
                            // "继续提现" goes on to crashOut, which keeps the button disabled until
                            // the password dialog closes or the amount is rejected. "我再想想"
                            // re-enables the button.
                            if (orderType.equals("2")) {
                                builder.setMessage(msg);

                                builder.setPositiveButton("继续提现",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                crashOut();
                                            }
                                        });
                                builder.setNegativeButton("我再想想",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                btn_out_cash.setEnabled(true);
                                            }
                                        });

                                try {
                                    // The dialog is built for focus-loss checks too, but it is
                                    // shown only for a submit.
                                    if (isCashOut) {
                                        isCashOut = false;
                                        builder.create().show();
                                    }
                                } catch (Exception e) {
                                }
                            } else if (orderType.equals("1")) {
                                // For normal withdrawals a MESSAGE of "0" means there is nothing
                                // to confirm, so crashOut runs at once. Any other text is shown as
                                // a confirmation.
                                if (msg.equals("0")) {
                                    if (isCashOut) {
                                        isCashOut = false;
                                        crashOut();
                                    }
                                } else {
                                    if (isCashOut) {
                                        isCashOut = false;
                                        builder.setMessage(msg);
                                        builder.setPositiveButton("继续提现",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        crashOut();
                                                    }
                                                });
                                        builder.setNegativeButton("我再想想",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        btn_out_cash.setEnabled(true);
                                                    }
                                                });
                                        try {
                                            builder.create().show();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        } else if (isCashOut) {
                            isCashOut = false;
                            btn_out_cash.setEnabled(true);
                        }
                    } else if (isCashOut) {
                        isCashOut = false;
                        btn_out_cash.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * 费率查询
     *
     * @param type
     */
    private void requestTradeFee(String type) {

        // Uses the TRADE_FEE command and builds the fee text locally from FEE, which is in cents:
        // "150" is shown as 1.50. Integer.parseInt strips a leading zero from getAmount's result,
        // just as BigInteger does in requestTradeFeeAndState.
        Log.e("orderType-------->", orderType + "type=" + type);
        if (!TextUtils.isEmpty(et_amt.getText())) {
            txAmt = et_amt.getText().toString();
            JSONObject j = WebJsonHelper.getTradeFee("" + Integer.parseInt(getAmount(txAmt)), orderType);
            JSONObject entity = WebJsonHelper.webJson(CommandBean.TRADE_FEE, j);
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    dismissProgress();
                    toastShort(ErrorMsg);
                }

                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();

                    // Nothing happens unless the reply carries a non-empty FEE.
                    if (body != null && body.optString("FEE") != null && !TextUtils.isEmpty(body.optString("FEE"))) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        if (orderType.equals("2")) {
                            builder.setMessage("快速提现将收取" + String.format("%.02f",
                                    Double.parseDouble((body.optString("FEE")) + "") / 100) + "元的手续费，是否继续提现？");
                            builder.setPositiveButton("继续提现",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            crashOut();
                                        }
                                    });
                            builder.setNegativeButton("我再想想",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            try {
                                if (isCashOut) {
                                    isCashOut = false;
                                    builder.create().show();
                                }
                            } catch (Exception e) {
                            }
                        } else if (orderType.equals("1")) {
                            Log.e("OrderType 1", body.optString("FEE"));
                            // A normal withdrawal with FEE "0" needs no confirmation and goes
                            // straight to crashOut.
                            if (body.optString("FEE").equals("0")) {
                                if (isCashOut) {
                                    isCashOut = false;
                                    crashOut();
                                }
                            } else {
                                if (isCashOut) {
                                    isCashOut = false;
                                    builder.setMessage("小额提现超过15次，将收取" + String.format("%.02f",
                                            Double.parseDouble(body.optString("FEE") + "") / 100) + "元的手续费，是否继续提现？");
                                    builder.setPositiveButton("继续提现",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    crashOut();
                                                }
                                            });
                                    builder.setNegativeButton("我再想想",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    try {
                                        builder.create().show();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }


    }

    /**
     * 用户账户余额查询
     */
    private void requestUserBalance() {
        // The body is built from the phone number read in initView.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA, WebJsonHelper.getUserBalanceQuery(phoneNum));
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.e("BalanceQuery", body.toString());
                // Gson maps the whole body onto UserBalanceQuery. CASH is then read as cents.
                balanceQuery = gson.fromJson(body.toString(), UserBalanceQuery.class);
                if (!TextUtils.isEmpty(balanceQuery.getCASH())) {
                    enableCash = balanceQuery.getCASH();

                    // The result is discarded; this call only throws when CASH is not a number.
                    Double.parseDouble(balanceQuery.getCASH());


                    // A CASH of "12345" is shown as 123.45 after the enable_cash text.
                    tv_enable_cash_out.setText(getString(R.string.enable_cash) + String.format("%.02f", Double.parseDouble(enableCash) / 100) + "元");
                }
                if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
                    // BALANCE is only parsed and never shown.
                    Double.parseDouble(balanceQuery.getBALANCE());


                }
            }
        });
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cash_out_all:// 全额
                // A negative balance is clamped in enableCash itself, so later comparisons also
                // see "0". The field then gets "0.00", which the watcher rejects as not positive.
                // A balance of "12345" fills "123.45". Locale.US keeps the dot that the watcher's
                // parse expects.
                if (enableCash.startsWith("-"))
                    enableCash = "0";
                et_amt.setText(String.format(Locale.US, "%.02f", Double.parseDouble(enableCash) / 100));
                // Setting the text runs the watcher; the cursor is moved to the end for further
                // editing.
                et_amt.setSelection(et_amt.length());
                break;

            case R.id.btn_out_cash:// 提现按钮
                // "0" means no trade password is set, so setup is offered and the amount is not
                // checked.
                if (AccountManager.getInstance().bInfo.getISHAVETRADEPWD().equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(getString(R.string.no_pay_pwd));
                    builder.setPositiveButton(getString(R.string.set_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(NewUserCashOutActivity.this,
                                            SetTradePwdActivity.class));
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.set_after),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                    }
                } else if (TextUtils.isEmpty(et_amt.getText().toString())) {
                    Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                } else {
                    // The flag is set and the button disabled before the request, so repeated taps
                    // cannot start a second attempt. The fee and status handlers re-enable it when
                    // the attempt stops.
                    isCashOut = true;
                    btn_out_cash.setEnabled(false);
                    requestTradeFeeAndState("2");//请求费率和可提现的次数
                }

                break;

        }

    }

    private void crashOut() {
        // Passed to the password dialog as an empty string.
        String accountid = "";
        txAmt = et_amt.getText().toString();
        int out_cash = 0;
        // The 10,000,000 yuan cap runs before the int conversion. The largest accepted amount,
        // 10,000,000.00, becomes 1,000,000,000 cents, which is within int range (2,147,483,647).
        if (!TextUtils.isEmpty(txAmt) && Double.parseDouble(txAmt) > 10000000d) {
            Toast.makeText(NewUserCashOutActivity.this, getString(R.string.out_cash_too_more), Toast.LENGTH_SHORT).show();
            btn_out_cash.setEnabled(true);
        } else {
            if (!TextUtils.isEmpty(txAmt)) {
                // For example, "100.01" becomes 10001.
                out_cash = Integer.parseInt(getAmount(txAmt));
            }

            // The checks run in order: no balance, zero amount, then over balance. Each re-enables
            // the button. With enableCash "10000", input "100.01" gives 10001, which is over 10000
            // and shows the over-balance toast.
            if (Double.parseDouble(enableCash) == 0) {
                Toast.makeText(NewUserCashOutActivity.this, getString(R.string.no_enable_cash), Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
            } else if (out_cash == 0) {
                Toast.makeText(NewUserCashOutActivity.this, getString(R.string.withdraw_cash_empty), Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
            } else if (out_cash > Double.parseDouble(enableCash)) {
                Toast.makeText(NewUserCashOutActivity.this, getString(R.string.withdraw_cash_more_than_enable), Toast.LENGTH_SHORT).show();
                btn_out_cash.setEnabled(true);
            } else if (out_cash > 0 && Double.parseDouble(enableCash) >= out_cash) {
                AppLogger.e("out_cash", "" + out_cash);
                PassGuardKeyBoardDialog passGuardKeyBoardDialog = new PassGuardKeyBoardDialog(mContext, orderType, phoneNum, "" + out_cash, accountid);
                passGuardKeyBoardDialog.show();
                // The button stays disabled while the keyboard dialog is open and is re-enabled
                // however that dialog closes.
                passGuardKeyBoardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        btn_out_cash.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * 提现状态查询
     */
    private void requestStatues() {
        // Sends the CASH_FLAG command with the same amount and type. FLAG "0" calls crashOut
        // directly, with no isCashOut check and no button handling. "1" and "2" show the same
        // dialogs as requestTradeFeeAndState.
        if (!TextUtils.isEmpty(et_amt.getText())) {
            txAmt = et_amt.getText().toString();
            JSONObject j = WebJsonHelper.getStatues("" + Integer.parseInt(getAmount(txAmt)), orderType);
            JSONObject entity = WebJsonHelper.webJson(CommandBean.CASH_FLAG, j);
            showProgress(getParent());
            VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

                @Override
                public void onResponse_Error(String RetCode, String ErrorMsg) {
                    dismissProgress();
                    toastShort(ErrorMsg);
                }

                @Override
                public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                    dismissProgress();
                    AppLogger.d("JAMY", body.toString());

                    String flag = body.optString("FLAG");
                    String msg = body.optString("MESSAGE");
                    if ("0".equals(flag)) {
                        crashOut();
                    } else if ("1".equals(flag)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg);
                        builder.setPositiveButton(getString(R.string.tobind),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(NewUserCashOutActivity.this, BankcardAdd1Activity.class);
                                        intent.putExtra("isCashOut", true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    } else if ("2".equals(flag)) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(NewUserCashOutActivity.this);
                        builder.setTitle(R.string.warm_noti);
                        builder.setMessage(msg);
                        builder.setPositiveButton("知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }

                }
            });
        }
    }

    /**
     * Converts a yuan string to a cents string by formatting it with exactly two decimals and
     * removing the dot: "3" gives "300", "12.5" gives "1250", "0.5" gives "50" because "#.00"
     * drops the leading zero, and "-1.5" gives "-150". Text that cannot be parsed returns "0".
     */
    private String getAmount(String txAmt) {
        double am = 0;
        String s = "0";
        try {
            am = Double.parseDouble(txAmt);
            // US symbols make the decimal separator '.', which the replace below removes. A locale
            // that uses ',' would leave the separator in the result.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            s = df.format(am).replace(".", "");
        } catch (Exception e) {
        }
        return s;
    }
}
