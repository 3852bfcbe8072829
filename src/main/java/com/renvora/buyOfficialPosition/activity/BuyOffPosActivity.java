/*
 * Screen for buying an official rank with points. It reads a cached JSON offer list from
 * AccountManager, shows day, week and month tabs in a ViewPager, and on a button press walks
 * through one or two confirmation dialogs before sending a BUY_GOODS request over Volley. The
 * activity keeps the visible tab in selectPos, while that tab's fragment supplies its own
 * selectPos as an index into the shared beans list; together they pick the price and the TYPE
 * sent. loadData must run before the score label is set, and a successful purchase shows a toast
 * and closes the screen.
 */
package com.renvora.buyOfficialPosition.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.buyOfficialPosition.fragment.BaseBuyoffposFragment;
import com.renvora.buyOfficialPosition.fragment.DayFragment;
import com.renvora.buyOfficialPosition.fragment.MonthFragment;
import com.renvora.buyOfficialPosition.fragment.WeekFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOffPosActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    private static final String TAG = BuyOffPosActivity.class.getSimpleName();
    private FragmentPagerItemAdapter adapter;
    private ViewPager viewpager;
    private SmartTabLayout viewpagertab;
    private TextView tv_title;
    public Button buy_offer_btn;
    private Context mContext;
    private CustomProgressDialog progressDialog;
    private AsyncHttpClientHelper asyClient;
    /**
     * Filled by loadData from SCORE, CURRLEVEL and TEMPLV; they keep these defaults when the
     * cached JSON is missing or fails to parse.
     */
    protected int score = 0;
    protected int currentLevel = 0;
    protected int isTempLevel = 1;
    private BaseBuyoffposFragment fragment;
    /**
     * Offers parsed from GOODS in server order; a fragment's selectPos indexes into this list.
     */
    private List<OfferBean> beans = new ArrayList<OfferBean>();
    /**
     * Index of the visible tab (0 day, 1 week, 2 month), kept in step by onPageSelected.
     */
    private int selectPos = 0;
    /**
     * Set by isSureBuyOffer and read later by the confirm callback: date for the dialog text,
     * dateType for the TYPE field of the request.
     */
    private String date = "";
    private String dateType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyoffpos_main);
        // Calls finish when no cached JSON exists, but onCreate still runs to its end; loadData
        // then fails inside its try block, only logs the error, and leaves beans empty.
        getDataFromLocal();
        loadData();
        mContext = this;
        initTitle();
        findViews();
        setViews();
        asyClient = AsyncHttpClientHelper.getInstance(mContext);
        WebView webView_html = (WebView) findViewById(R.id.webView_html);
        loadWebView(webView_html);
        buy_offer_btn = (Button) findViewById(R.id.buy_offer_btn);
        buy_offer_btn.setOnClickListener(this);
        TextView tv_score = (TextView) findViewById(R.id.tv_score);
        // score is already filled here because loadData ran near the top of onCreate.
        tv_score.setText("可用积分:" + score);
    }

    private void getDataFromLocal() {
        String body = AccountManager.getInstance().getBuyOfficalJson();
        if (TextUtils.isEmpty(body)) {
            finish();
        }
    }

    private void findViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setOffscreenPageLimit(1);
        viewpagertab = (SmartTabLayout) findViewById(R.id.viewpagertab);
    }

    private void setViews() {

       // The order of these tabs fixes the meaning of selectPos in isSureBuyOffer: 0 day, 1 week,
       // 2 month.
       adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(R.string.buyoffpos_day, DayFragment.class)
                .add(R.string.buyoffpos_week, WeekFragment.class)
                .add(R.string.buyoffpos_month, MonthFragment.class)
                .create());
        viewpager.setAdapter(adapter);
        viewpagertab.setViewPager(viewpager);
        // The listener is set on the tab layout, which passes page changes on, so onPageSelected
        // keeps selectPos current.
        viewpagertab.setOnPageChangeListener(this);
    }

    private void initTitle(){
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText("买官");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void loadWebView(WebView webView_html) {
        String htmlString = "" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<title>Document</title>\n" +
                "</head>\n" +
                "<body bgcolor=\"#ECECEC\">\n" +
                 "<h4 style =\"font-size: 16px\">买官说明</h4>\n"+
                "<ul >\n"+
                  "<li style =\"color:#808080;font-size: 14px;padding-top: 6px;padding-bottom:6px\">所买官职必须高于当前官职</li>\n"+
                  "<li style =\"color:#808080;font-size: 14px;padding-top: 6px;padding-bottom:6px\" >如果当前官职在有效期内，购买将会覆盖当前官职</li>\n"+
                "</ul>\n"+
                "</body>\n" +
                "</html>";

        // Static help text about the buying rules, loaded as inline HTML with an empty base URL.
        webView_html.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
    }

    protected List<OfferBean> loadData() {
        String bodyStr = AccountManager.getInstance().getBuyOfficalJson();

        try {
            JSONObject body = new JSONObject(bodyStr);
            // When BUYSTATUS is "1", the server's BUYMSG is shown, confirming it closes the
            // screen, and no offers are loaded.
            if ("1".equals(body.optString("BUYSTATUS"))) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(body.optString("BUYMSG"));
                builder.setTitle(getResources().getString(R.string.warm_noti));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
            } else {
                // Each of these fields is parsed as an int. A missing or non-numeric value makes
                // optString return text that parseInt rejects, and the exception is caught below,
                // which stops parsing. For example, if SCORE is empty, isTempLevel is already set
                // but score stays 0 and GOODS is never read, so beans stays empty.
                isTempLevel = Integer.parseInt(body.optString("TEMPLV"));
                score = Integer.parseInt(body.optString("SCORE"));
                currentLevel = Integer.parseInt(body.optString("CURRLEVEL"));
                JSONArray array = body.optJSONArray("GOODS");
                // optJSONArray returns null when GOODS is absent; the resulting exception is
                // caught by the general handler below.
                for (int i = 0; i < array.length(); i++) {
                    OfferBean bean = new OfferBean();
                    JSONObject jsonObject = array.getJSONObject(i);
                    bean.setName(jsonObject.optString("NAME"));
                    bean.setLevel(jsonObject.optString("LV"));
                    bean.setDay(jsonObject.optString("DAY"));
                    bean.setWeek(jsonObject.optString("WEEK"));
                    bean.setMonth(jsonObject.optString("MONTH"));
                    beans.add(bean);
                }
            }
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
        // Returns the shared beans list; onCreate ignores the return value and reads the fields
        // directly.
        return beans;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports visibility to the app-wide foreground tracker; onStop reports the opposite
        // before calling super.
        AppForegroundStateManager.getInstance().onActivityVisible(this);
    }

    @Override
    protected void onStop() {
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected tab index is needed here; the other two pager callbacks are left
        // empty.
        selectPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if(R.id.buy_offer_btn == v.getId()){
            // Gets the fragment for the visible tab from the adapter, which returns the fragment
            // already attached to the pager at that position. Its selectPos is the chosen offer,
            // and a negative value stops the purchase flow at this point.
            fragment = (BaseBuyoffposFragment) adapter.instantiateItem(viewpager, selectPos);

            // When isTempLevel is 2, an extra warning says the purchase overwrites the current
            // rank, so the user confirms it before the price dialog. Any other value goes straight
            // to the price dialog.
            if (isTempLevel == 2) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("您的官职还处于有效期内,购买官职将覆盖当前官职，是否确认购买？");
                builder.setTitle(getResources().getString(R.string.warm_noti));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (fragment.selectPos >= 0) {
                            isSureBuyOffer();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                builder.create().show();
            } else {
                if (fragment.selectPos >= 0) {
                    isSureBuyOffer();
                }
            }
        }
    }

    private void isSureBuyOffer() {
        if(fragment!=null){
            String cost="";
            // The tab index picks both the price column and the TYPE sent. For example, tab 1 with
            // fragment.selectPos 2 shows beans.get(2).getWeek() as the cost and later sends TYPE
            // "WEEK" with that offer's level.
            switch (selectPos){
                case 0:
                    date = "1日，是否确认购买？";
                    dateType = "DAY";
                    cost = beans.get(fragment.selectPos).getDay();
                    break;
                case 1:
                    date = "1周，是否确认购买？";
                    dateType = "WEEK";
                    cost = beans.get(fragment.selectPos).getWeek();
                    break;
                case 2:
                    date = "1月，是否确认购买？";
                    dateType = "MONTH";
                    cost = beans.get(fragment.selectPos).getMonth();
                    break;
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            // The offer's name and cost appear in the dialog text, and date supplies the period
            // phrase.
            builder.setMessage("您确定使用" + cost + "积分购买" + beans.get(fragment.selectPos).getName() + date);
            builder.setTitle(getResources().getString(R.string.warm_noti));
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (fragment.selectPos >= 0) {
                        // Sends the offer's LV value, not its name, together with the dateType
                        // chosen above.
                        buyOffer(beans.get(fragment.selectPos).getLevel(),dateType);
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.create().show();
        }
    }


    public void showProgress() {
        showProgress(null);
    }

    /**
     * Cancels any dialog still held before creating a new one that cannot be cancelled, so only
     * the latest is referenced and later dismissed.
     */
    public void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(this, msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Builds the request body from the logged-in user name, the level and the period type, wraps
     * it with the BUY_GOODS command, and posts it through Volley's SSL task. Both callbacks
     * dismiss the progress dialog.
     */
    protected void buyOffer(String level,String type) {
        showProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("LV", level);
            json.put("TYPE", type);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.BUY_GOODS, json);
        // This second call cancels the dialog opened at the start of the method and shows a fresh
        // one, which the callbacks then dismiss.
        showProgress();
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                Toast.makeText(mContext, "购买成功！", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // On error the server's ErrorMsg is shown as is, and the screen stays open so the
                // user can choose again.
                Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the purchase state to the same values the fields start with.
        fragment=null;
        score = 0;
        currentLevel = 0;
        isTempLevel = 1;
        selectPos = 0;
        date = "";
        dateType = "";
    }
}
