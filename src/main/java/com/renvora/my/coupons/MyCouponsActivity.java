/*
 * Lists the user's coupons. Each onStart replaces beanList and calls getCoupons, which sends the
 * GETGIFT command. On success it turns every COUPONS entry into a CouponsBean, then either hides
 * lLayout1 for an empty result or hides lLayout2 and attaches MyAdapter over beanList. On a server
 * error lLayout1 is hidden and the message is shown in a dialog.
 */
package com.renvora.my.coupons;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {
    private ListView lv;
    private LinearLayout lLayout1;
    private LinearLayout lLayout2;
    /**
     * Replaced, not cleared, in onStart. An adapter already attached keeps the old list until the
     * next successful non-empty load sets a new adapter.
     */
    private List<CouponsBean> beanList = new ArrayList<CouponsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupons_activity);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on each return to this screen, and responses append to beanList, so a new
        // list is started first to avoid duplicate rows.
        beanList = new ArrayList<CouponsBean>();
        getCoupons();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("我的优惠券");

        lv = (ListView) findViewById(R.id.my_coupons_activity_lv);
        lLayout1 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout1);
        lLayout2 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout2);
    }

    private void getCoupons() {
        JSONObject requestJson = WebJsonHelper.MPOS_CONSUME();
        JSONObject entity = WebJsonHelper.webJson(CommandBean.GETGIFT, requestJson);

        // Progress is shown against getParent(), the enclosing activity when this screen is
        // embedded in another one, rather than against this activity.
        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();

                lLayout1.setVisibility(View.GONE);

                CustomDialog dialog = new CustomDialog.Builder(MyCouponsActivity.this).setTitle("提示")
                        .setMessage(ErrorMsg)
                        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // The dialog is shown only while this activity is not finishing, because a
                // response can arrive after the screen closes and a window cannot be added for a
                // finishing activity.
                if (!isFinishing()) {
                    dialog.show();
                }

            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
                dismissProgress();

                try {
                    // Fields are read with getString, so an entry missing any of the five keys
                    // throws JSONException, and a missing COUPONS array fails at bcs.length(). The
                    // catch then hides lLayout1 and sets no adapter, though entries parsed earlier
                    // stay in beanList.
                    JSONArray bcs = body.optJSONArray("COUPONS");
                    for (int i = 0; i < bcs.length(); i++) {
                        CouponsBean bean = new CouponsBean();

                        bean.setCUSGIFTID(bcs.getJSONObject(i).getString("CUSGIFTID"));
                        bean.setEND_DATE(bcs.getJSONObject(i).getString("END_DATE"));
                        bean.setSTART_DATE(bcs.getJSONObject(i).getString("START_DATE"));
                        bean.setGIFT_TYPE(bcs.getJSONObject(i).getString("GIFT_TYPE"));
                        bean.setGIFTVALUE(bcs.getJSONObject(i).getString("GIFTVALUE"));

                        beanList.add(bean);
                    }

                    // An empty COUPONS array hides lLayout1 and leaves lLayout2 as it is.
                    if (beanList.size() == 0) {
                        lLayout1.setVisibility(View.GONE);
                    } else {
                        lLayout2.setVisibility(View.GONE);
                        MyAdapter adapter = new MyAdapter(MyCouponsActivity.this, beanList);
                        lv.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    lLayout1.setVisibility(View.GONE);
                    AppLogger.e("下载优惠券信息出错");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches one row's text views in its tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView4;
        public TextView textView5;
    }

    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<CouponsBean> mList;
        private LayoutInflater mInflater;

        public MyAdapter(Context mContext, List<CouponsBean> mList) {
            this.mContext = mContext;
            this.mList = mList;
            mInflater = LayoutInflater.from(mContext);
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
            // The row id is just the position; coupons get no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_coupons_one, null);
                holder = new ViewHolder();
                holder.textView1 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv2);
                holder.textView4 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv4);
                holder.textView5 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponsBean bean = mList.get(position);

            holder.textView1.setText(bean.getCUSGIFTID());
            // Start and end are joined by a hyphen, e.g. START_DATE "a" and END_DATE "b" give
            // "a-b".
            holder.textView2.setText(bean.getSTART_DATE() + "-" + bean.getEND_DATE());
            // The value is wrapped in currency marks, e.g. GIFTVALUE "10" gives "￥10元".
            holder.textView4.setText("￥" + bean.getGIFTVALUE() + "元");
            holder.textView5.setText(bean.getGIFT_TYPE());
            return convertView;
        }
    }
}
