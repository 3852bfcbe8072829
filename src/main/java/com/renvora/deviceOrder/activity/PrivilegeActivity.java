/*
 * Lists the user's coupons fetched from the server and lets them pick one to apply to an order.
 * Each onStart clears beanList and requests the coupons again. The response fills beanList, and
 * MyAdapter draws it, marking the row whose id equals the static CUSGIFTID. Tapping an unmarked
 * coupon sends a use-coupon request, and on success the parsed order goes back to the caller as
 * the "order" extra before the activity finishes. Because CUSGIFTID is static, a selection stays
 * in effect for later instances of this activity in the same process.
 */
package com.renvora.deviceOrder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.my.coupons.CouponsBean;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeActivity extends BaseActivity {
    private ListView lv;
    private LinearLayout lLayout1, lLayout2;

    /**
     * MyAdapter is handed this same list object, not a copy, so clearing or filling it changes
     * what the adapter shows and must be followed by notifyDataSetChanged.
     */
    private List<CouponsBean> beanList = new ArrayList<CouponsBean>();

    private final static String TAG = PrivilegeActivity.class.getSimpleName();

    /**
     * Read once when the activity object is built, so privilegeRequest sends the user name that
     * was current at that moment.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    // Id of the currently selected coupon, "-1" when none is selected
    public static String CUSGIFTID = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_privilege_list);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, and getCoupons only appends, so
        // clearing first keeps coupons from being listed twice; the adapter is told at once so the
        // ListView never reads positions that no longer exist.
        beanList.clear();
        if (lv.getAdapter() != null) {
            ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
        getCoupons();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("选择优惠券");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (ListView) findViewById(R.id.my_coupons_activity_lv);
        lLayout1 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout1);
        lLayout2 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout2);

    }

    private void getCoupons() {
        // Builds the GETGIFT command entity; the response arrives asynchronously in one of the two
        // callbacks below.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.GETGIFT, WebJsonHelper.MPOS_CONSUME());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // On error the list area is hidden but the empty-state layout is left as it was,
                // and the message comes from the server's ErrorMsg.
                lLayout1.setVisibility(View.GONE);
                CustomDialog dialog = new CustomDialog.Builder(PrivilegeActivity.this).setTitle("温馨提示")
                        .setMessage(ErrorMsg)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                MyAdapter adapter;
                try {

                    // optJSONArray gives null when "COUPONS" is absent, so bcs.length() then
                    // throws and the catch below shows the empty state.
                    JSONArray bcs = body.optJSONArray("COUPONS");
                    for (int i = 0; i < bcs.length(); i++) {

                        CouponsBean bean = new CouponsBean();
                        // If any coupon lacks one of these fields, getString throws. The remaining
                        // coupons and the adapter setup are then skipped, and the list is shown
                        // as empty.
                        bean.setCUSGIFTID(bcs.getJSONObject(i).getString("CUSGIFTID"));
                        bean.setEND_DATE(bcs.getJSONObject(i).getString("END_DATE"));
                        bean.setSTART_DATE(bcs.getJSONObject(i).getString("START_DATE"));
                        bean.setGIFT_TYPE(bcs.getJSONObject(i).getString("GIFT_TYPE"));
                        bean.setGIFTVALUE(bcs.getJSONObject(i).getString("GIFTVALUE"));
                        beanList.add(bean);

                    }

                    // An empty array, for example "COUPONS": [], reaches this branch and shows
                    // lLayout2 instead of the list.
                    if (beanList.size() == 0) {
                        lLayout1.setVisibility(View.GONE);
                        lLayout2.setVisibility(View.VISIBLE);
                    } else {

                        lLayout1.setVisibility(View.VISIBLE);
                        lLayout2.setVisibility(View.GONE);
                        // A new adapter is made on each successful response, but it wraps the same
                        // beanList field.
                        adapter = new MyAdapter(PrivilegeActivity.this, beanList);
                        lv.setAdapter(adapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping the row that is already selected clears the selection
                                // locally: only that row's icon changes, CUSGIFTID returns to
                                // "-1", and no request is sent. Any other row goes to the server,
                                // and CUSGIFTID changes only when that request succeeds.
                                if (CUSGIFTID.equals(beanList.get(position).getCUSGIFTID())) {
                                    ((ImageView) (view.findViewById(R.id.iv_select_ico)))
                                            .setImageResource(R.drawable.deviceorder_unselected);
                                    CUSGIFTID = "-1";
                                }else
                                    privilegeRequest(beanList.get(position).getCUSGIFTID());
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any failure while parsing drops every coupon already added, so the screen
                    // shows the empty state rather than a partial list.
                    AppLogger.e(e.toString());
                    beanList.clear();
                    if (lv.getAdapter() != null) {
                        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                    }
                    lLayout1.setVisibility(View.GONE);
                    lLayout2.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public TextView textView1;
        public TextView textView2;

        public TextView textView4;
        public TextView textView5;
        public ImageView iv_select_ico;

    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with no data intent, unlike a successful selection, which
        // attaches the order.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key press is handled here; returning true consumes it so the default
        // key handling does not run, while key repeats fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK);
            finish();

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws the shared coupon list. It holds the list reference, so its count always matches
     * beanList's current size.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<CouponsBean> mList;

        public MyAdapter(Context context, List<CouponsBean> list) {
            this.mContext = context;
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A null convertView means a new row must be inflated and its holder stored; otherwise
            // a recycled row's holder is reused and only the data below is rebound.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.deviceorder_privilege_one, null);
                holder = new ViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv2);

                holder.textView4 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv4);
                holder.textView5 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv5);
                holder.iv_select_ico = (ImageView) convertView.findViewById(R.id.iv_select_ico);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CouponsBean bean = mList.get(position);

            holder.textView1.setText(bean.getCUSGIFTID());
            holder.textView2.setText(bean.getEND_DATE());

            // For a GIFTVALUE of "10" this shows "￥10元".
            holder.textView4.setText("￥" + bean.getGIFTVALUE() + "元");
            holder.textView5.setText(bean.getGIFT_TYPE());
            LogUtil.e("getCUSGIFTID:" + bean.getCUSGIFTID());
            // Every bind compares against the static selection, so after a reload the previously
            // chosen coupon still shows the selected icon.
            if (bean.getCUSGIFTID().equals(CUSGIFTID)) {
                holder.iv_select_ico.setImageResource(R.drawable.deviceorder_color_sel);
            } else {
                holder.iv_select_ico.setImageResource(R.drawable.deviceorder_color_unsel);
            }

            return convertView;
        }
    }

    /**
     * 优惠券使用情况请求
     */
    private void privilegeRequest(final String giftid) {
        // If put throws, the exception is only printed and the request is still sent with the
        // fields set up to that point.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("CUSGIFTID", giftid);
            json.put("GOODSID", AccountManager.getInstance().getGoodsid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.USECOUPONS, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(PrivilegeActivity.this).setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // If parsing throws, CUSGIFTID is not updated and the activity stays open,
                    // since the catch only logs.
                    RequestOrder order = GsonUtils.toBean(body.toString(), RequestOrder.class);
                    // The selection is committed only after the server accepted the coupon and the
                    // body parsed, so a failed request leaves the previous choice in place.
                    CUSGIFTID = giftid;
                    LogUtil.d(TAG, "返回参数：" + order.toString());
                    // The launching intent is reused as the result data, so the caller also gets
                    // back any extras it sent in.
                    Intent intent = getIntent();
                    intent.putExtra("order", order);
                    setResult(RESULT_OK, intent);
                    // Finishing here ends the screen right after a successful use-coupon call; on
                    // the error path the user stays on the list after the dialog.
                    finish();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

}
