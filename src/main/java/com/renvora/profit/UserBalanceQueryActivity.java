/*
 * Shows the user's withdrawable, total and frozen balances, fetched from the server when the
 * screen opens and on each header pull. A response is cached as raw JSON in the account info,
 * parsed into the balanceQuery field and rendered by initDataFromLocal. Amounts arrive in fen and
 * are shown in yuan with two decimals. The frozen part is total minus withdrawable, and it also
 * controls whether the notice and frozen rows are visible. The withdraw button checks the stored
 * user status and either opens the cash-out screen, shows a toast, or offers a dialog leading to
 * real-name verification.
 */
package com.renvora.profit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.UserBalanceQuery;
import com.renvora.profit.view.PullToRefreshView;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBalanceQueryActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private String phoneNum;
    private SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private PullToRefreshView mPullToRefreshView;
    private TextView tv_withdraw_cash, tv_balance_enable, tv_balance_unable;
    private ImageButton warm_noti_close;
    private Gson gson = new Gson();
    /**
     * Starts as an empty instance and is replaced by every successful parse. Both initUserBalance
     * and the withdraw button read it.
     */
    private com.renvora.profit.entity.UserBalanceQuery balanceQuery = new com.renvora.profit.entity.UserBalanceQuery();
    private boolean isFirstRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_balance_query_main);
        initView();
        getDataFromNetWork();
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // The username doubles as the phone number sent in the balance request.
        phoneNum = AccountManager.getInstance().getUserName();

        ((TextView) findViewById(R.id.title)).setText(R.string.amount_balance);
        tv_balance_enable = (TextView) findViewById(R.id.user_balance_tv_balance_enable);
        tv_balance_unable = (TextView) findViewById(R.id.user_balance_tv_balance_unable);
        tv_withdraw_cash = (TextView) findViewById(R.id.user_balance_tv_withdraw_cash);
        // Placeholders stay until a response supplies the matching amount.
        tv_withdraw_cash.setText("--");
        tv_balance_enable.setText("--");
        tv_balance_unable.setText("--");

        warm_noti_close = (ImageButton) findViewById(R.id.wram_noti_close);

        ((LinearLayout) findViewById(R.id.layout_warm_noti))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the notice header toggles its body, and the close icon's
                        // selected state mirrors it: selected while hidden.
                        LinearLayout tempLayout = (LinearLayout) findViewById(R.id.wram_noti_layout);
                        if (tempLayout.getVisibility() == View.VISIBLE) {
                            tempLayout.setVisibility(View.GONE);
                            warm_noti_close.setSelected(true);
                        } else {
                            tempLayout.setVisibility(View.VISIBLE);
                            warm_noti_close.setSelected(false);
                        }
                    }
                });

        ((TextView) findViewById(R.id.tv_bind_bank_card))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserBalanceQueryActivity.this,
                                IncomeStatementActivity.class);
                        // The FLAG extra value 4 is passed to IncomeStatementActivity, which reads
                        // it there.
                        intent.putExtra("FLAG", 4);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.income_statement_pullrefreshview);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
    }

    /**
     * Renders the cached JSON from the account info without a request. It falls back to the
     * network when the cache is empty or fails to parse as JSON.
     */
    private void getLocalData() {

        String balanceJson = AccountManager.getInstance().bInfo.getBALANCEJSON();

        if (TextUtils.isEmpty(balanceJson)) {
            getDataFromNetWork();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(balanceJson);
                balanceQuery = gson.fromJson(jsonObject.toString(),
                        UserBalanceQuery.class);
                initDataFromLocal(balanceQuery);
            } catch (JSONException e) {
                AppLogger.e(e.getMessage());
                getDataFromNetWork();
            }
        }
    }

    private void getDataFromNetWork() {
        JSONObject entity = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA,
                WebJsonHelper.getUserBalanceQuery(phoneNum));
        // On error only the progress and refresh indicators are cleared, so the screen keeps its
        // previous amounts or placeholders.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                mPullToRefreshView.onHeaderRefreshComplete(DateUtil
                        .dateToString(new Date()));
                mPullToRefreshView.onFooterRefreshComplete();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
                                        JSONObject body) throws JSONException {
                dismissProgress();

                AppLogger.e("BalanceQuery", body.toString());
                try {
                    // The raw body is cached before parsing, so even a body Gson rejects replaces
                    // the cached JSON.
                    AccountManager.getInstance().bInfo.setBALANCEJSON(body
                            .toString());
                    balanceQuery = gson.fromJson(body.toString(),
                            com.renvora.profit.entity.UserBalanceQuery.class);
                    initDataFromLocal(balanceQuery);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    // Placing this in finally ends the pull-to-refresh animation whether or not
                    // parsing succeeded.
                    mPullToRefreshView.onHeaderRefreshComplete(DateUtil
                            .dateToString(new Date()));
                    mPullToRefreshView.onFooterRefreshComplete();
                }

            }
        });
    }

    /**
     * Builds a balance object from the account info's BALANCE and CASH. It returns null when
     * either CASH or BALANCE is empty in the current balanceQuery field, even if the account info
     * holds values.
     */
    private UserBalanceQuery initUserBalance() {

        UserBalanceQuery usr = new UserBalanceQuery();

        usr.setBALANCE(AccountManager.getInstance().bInfo.getBALANCE());
        usr.setCASH(AccountManager.getInstance().bInfo.getCASH());

        if (TextUtils.isEmpty(balanceQuery.getCASH())
                || TextUtils.isEmpty(balanceQuery.getBALANCE())) {
            usr = null;
        }

        return usr;
    }

    /**
     * Example: CASH "12345" and BALANCE "20000" show 123.45元 withdrawable and 200.00元 balance. The
     * frozen amount is 200 minus 123.45, which is 76.55元, and because it is above zero the notice
     * and frozen rows are shown.
     */
    private void initDataFromLocal(
            com.renvora.profit.entity.UserBalanceQuery balanceQuery) {

        // 设置可提现、余额与冻结金额（金额单位为分）
        double cash = 0.0, balance = 0.0;

        // An empty field leaves its amount at 0 and its text view untouched. With CASH empty, for
        // example, the whole balance counts as frozen.
        if (!TextUtils.isEmpty(balanceQuery.getCASH())) {
            cash = Double.parseDouble(balanceQuery.getCASH());

            tv_withdraw_cash.setText(String.format("%.02f", cash / 100) + "元");
        }

        if (!TextUtils.isEmpty(balanceQuery.getBALANCE())) {
            balance = Double.parseDouble(balanceQuery.getBALANCE());

            tv_balance_enable.setText(String.format("%.02f", balance / 100)
                    + "元");
        }
        if (balance - cash > 0) {
            ((LinearLayout) findViewById(R.id.layout_warm_noti))
                    .setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_freeze))
                    .setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.layout_warm_noti))
                    .setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layout_freeze))
                    .setVisibility(View.GONE);
        }

        tv_balance_unable.setText(String.format("%.02f",
                (balance - cash) / 100) + "元");
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_withdraw_cash:

                String message = "";

                String userStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();

                // Status "2" goes straight to cash-out with the raw CASH string in fen. Every
                // other status falls through to the checks below.
                if (userStatus.equals("2")) {
                    Intent intent = new Intent(UserBalanceQueryActivity.this, NewUserCashOutActivity.class);
                    intent.putExtra("cash", balanceQuery.getCASH());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else {
                    if (userStatus.equals("0"))
                        message = getString(R.string.user_audit_realinfo);
                    else if (userStatus.equals("1")) {
                        // For statuses "1" and "6" the break leaves the switch after the toast, so
                        // no dialog is built.
                        message = getString(R.string.user_realinfo_auditing);
                        Toast.makeText(UserBalanceQueryActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                    } else if (userStatus.equals("3") || userStatus.equals("5"))
                        message = getString(R.string.user_realinfo_audit_unpassed);
                    else if (userStatus.equals("4"))
                        message = getString(R.string.user_audit_realinfo);
                    else if (userStatus.equals("6")) {
                        message = getString(R.string.user_realinfo_auditing2);
                        Toast.makeText(UserBalanceQueryActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Statuses "0", "3", "4" and "5" reach here with a message. Any other value
                    // shows the dialog with an empty message.
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            UserBalanceQueryActivity.this);
                    builder.setTitle(R.string.warm_noti);
                    builder.setMessage(message);

                    builder.setPositiveButton(
                            getString(R.string.realname_audit),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(
                                            UserBalanceQueryActivity.this,
                                            RealnameBase.class));
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);

                                }
                            });
                    builder.setNegativeButton(
                            getString(R.string.unaudit_now),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Any exception from showing the dialog is ignored, so the tap has no visible
                    // effect.
                    try {
                        builder.create().show();
                    } catch (Exception ignored) {
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Balances have no further pages, so a footer pull just ends its animation.
        mPullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always refetches from the network rather than using the cached JSON.
        getDataFromNetWork();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the flag once the screen is being destroyed. No shown code reads isFirstRefresh.
        isFirstRefresh = true;
    }

}
