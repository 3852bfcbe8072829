/*
 * Shows the user's bank cards and lets the user add or delete one. onCreate clears beanList and
 * calls getBankcardBrow. Its success callback fills beanList from the CARDLIST array, writes the
 * account's CARDSTATUS, attaches MyAdapter and installs a long-click handler that asks before
 * deleting a card. Confirming calls deleteCard; when that request returns a body and the user
 * presses OK, the list is cleared and getBankcardBrow runs again. beanList is shared by the
 * activity, the adapter and the long-click handler, and the response handler only appends to it,
 * so every reload must clear it first.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {
    private ListView lv;
    private Context mContext;
    private LinearLayout lLayout1;
    private LinearLayout lLayout2;
    private ImageView iv1;
    /**
     * Backing list for the ListView. MyAdapter keeps this same reference, so clearing it and
     * calling notifyDataSetChanged empties the shown rows; getBankcardBrow only ever appends to
     * it.
     */
    private List<BankcardBean> beanList = new ArrayList<BankcardBean>();
    /**
     * Set while parsing a browse response: true when at least one card has CARDFLAG "1", and it
     * decides the CARDSTATUS written to AccountManager.
     */
    private boolean isBindedCard;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_activity);

        // Stored so onMore can pass this activity as the Context for the add-card flow.
        mContext = this;
        initViews();
        // Cleared before loading because the browse callback appends rows rather than replacing
        // them.
        beanList.clear();
        getBankcardBrow();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("银行卡认证");

        iv1 = (ImageView) findViewById(R.id.more);
        lv = (ListView) findViewById(R.id.my_bank_card_activity_lv);
        lLayout1 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout1);
        lLayout2 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout2);

        iv1.setImageResource(R.drawable.base_title_more_selector);
        iv1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMore(View v) {
        // Delegates to the shared add-card flow. The list is not reloaded here, only in onCreate
        // and after a successful delete.
        CommonMethodOfEnterMoney.AddBankCard(mContext);
    }

    // 银行卡浏览
    private void getBankcardBrow() {
        // Sends the BANKCARD_BROW command with the common MPOS_CONSUME payload. The progress
        // dialog shown next is dismissed first thing in both callbacks.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.BANKCARD_BROW,WebJsonHelper.MPOS_CONSUME());
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();

                // On failure lLayout1 is hidden and lLayout2 shown, while a success hides lLayout2
                // and leaves lLayout1 as it is.
                lLayout1.setVisibility(View.GONE);
                lLayout2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    JSONArray bcs = body.optJSONArray("CARDLIST");
                    // Reset for each response, so a reload after deleting the only flagged card
                    // reports "0".
                    isBindedCard = false;
                    for (int i = 0; i < bcs.length(); i++) {
                        BankcardBean bean = new BankcardBean();

                        bean.setAUTHCARD_ID(bcs.getJSONObject(i).optString("AUTHCARD_ID"));
                        bean.setCARDNO(bcs.getJSONObject(i).optString("CARDNO"));
                        // The bean's bank name is taken from the BRANCHNAME key, and the row shows
                        // it in textView1.
                        bean.setBANKNAME(bcs.getJSONObject(i).optString("BRANCHNAME"));
                        bean.setBANKACCNAME(bcs.getJSONObject(i).optString("BANKACCNAME"));
                        bean.setCARD_TYPE(bcs.getJSONObject(i).optString("CARD_TYPE"));
                        bean.setSTATUS(bcs.getJSONObject(i).optString("STATUS"));
                        bean.setBANKCODE(bcs.getJSONObject(i).optString("BANKCODE"));
                        bean.setCARDFLAG(bcs.getJSONObject(i).optString("CARDFLAG"));

                        // A single card with CARDFLAG "1" is enough to make isBindedCard true. For
                        // example, flags "0", "1", "0" give CARDSTATUS "1", while all "0" flags or
                        // an empty list give "0".
                        String CARDFLAG = bcs.getJSONObject(i).optString("CARDFLAG");
                        if("1".equals(CARDFLAG)){
                            isBindedCard = true;
                        }

                        beanList.add(bean);
                    }

                    if(isBindedCard){
                        AccountManager.getInstance().bInfo.setCARDSTATUS("1");
                    }else{
                        AccountManager.getInstance().bInfo.setCARDSTATUS("0");
                    }

                    lLayout2.setVisibility(View.GONE);
                    // A new adapter over the same beanList is created on each successful load.
                    MyAdapter adapter = new MyAdapter(MyBankCardActivity.this, beanList);
                    lv.setAdapter(adapter);

                    // 删除银行卡
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
													   View view, int position, long id) {
                            // position is used directly as a beanList index, the same way
                            // MyAdapter's getItem does.
                            BankcardBean bean = beanList.get(position);
                            // Declared final so the dialog's button listener can capture it and
                            // pass the full number to deleteCard.
                            final String cardNo = bean.getCARDNO();
                            // Only the last four characters go into the prompt, e.g. "123456789"
                            // gives "6789". Numbers of four characters or fewer are shown whole.
                            String subNo = cardNo.length() > 4
                                    ? cardNo.substring(cardNo.length() -4 , cardNo.length()) : cardNo;

                            CustomDialog dialog = new CustomDialog.Builder(MyBankCardActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage("确定删除尾号为"+subNo+"的银行卡？")
                                    .setPositiveButton("确定",
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
														int which) {
                                                    // deleteCard is started before the dialog closes;
                                                    // the list is refreshed only from deleteCard's
                                                    // success path.
                                                    deleteCard(cardNo);
                                                    dialog.cancel();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
														int which) {
                                                    dialog.cancel();
                                                }
                                            }).create();
                            dialog.show();

                            // Returning false leaves the long press unconsumed, so the ListView's
                            // normal handling still proceeds.
                            return false;
                        }
                    });

                } catch (Exception e) {
                    // Any failure here is only logged, including a missing CARDLIST, for which
                    // optJSONArray returns null and bcs.length() throws. Rows added before the
                    // failure remain in beanList, and no adapter or listener is set.
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    // 删除银行卡
    private void deleteCard(String cardNumber) {
        // The payload carries the logged-in user name and the full card number, not the masked
        // tail shown in the prompt.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("CARDNO", cardNumber);
        } catch (Exception e) {
            // If the JSON cannot be built, nothing is sent and no progress dialog appears.
            AppLogger.e("MyBankcardActivity提交银行卡组json错误" + e.toString());
            return;
        }
        // DEL_AUTH_CARD is sent with this custom payload, unlike the browse request, which uses
        // MPOS_CONSUME.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.DEL_AUTH_CARD,json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // On failure the server's message is shown. 取消 only closes the dialog, while 确定
                // closes it, calls RemoveActivity with this class's name and then switchPage,
                // leaving the list untouched.
                CustomDialog dialog = new CustomDialog.Builder(MyBankCardActivity.this).setTitle("错误提示")
                        .setMessage(ErrorMsg).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                RemoveActivity("MyBankCardActivity");
                                switchPage();
                            }
                        }).create();
                dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // optString yields an empty string when MESSAGE is absent, so the dialog can
                    // appear with a blank message.
                    String message = body.optString("MESSAGE");
                    CustomDialog dialog = new CustomDialog.Builder(MyBankCardActivity.this).setTitle("温馨提示")
                            .setMessage(message).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Clear, notify, then reload. Clearing the shared list keeps
                                    // the refetch from duplicating rows, and notifying first
                                    // empties the view while the request is pending.
                                    beanList.clear();
                                    if (lv.getAdapter() != null) {
                                        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                                    }
                                    getBankcardBrow();
                                }
                            }).create();
                    dialog.show();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });
    }

    /**
     * Holds one row's views and is stored as that row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    public final class ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public ImageView imageView;
    }

    /**
     * Renders the list it was given by reference, so it reflects changes only after
     * notifyDataSetChanged or when a new adapter is set.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<BankcardBean> mList;
        private LayoutInflater mInflater;

        public MyAdapter(Context mContext, List<BankcardBean> mList) {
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
            // The row id is just the position; cards carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the row root's XML layout params are not
                // resolved against the ListView.
                convertView = mInflater.inflate(R.layout.my_bank_card_one, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.my_bank_card_one_iv);
                holder.textView1 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv2);
                holder.textView3 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv3);
                holder.textView4 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BankcardBean bean = mList.get(position);

            // 处理卡号格式
            if(bean.getCARDNO().length()>4){
                String weihao = bean.getCARDNO().substring(bean.getCARDNO().length() - 4,
                        bean.getCARDNO().length());
                holder.textView2.setText("尾号" + weihao);
                }else{
                holder.textView2.setText(bean.getCARDNO());
                }

            // 银行卡图标
            String bankCode = bean.getBANKCODE();
            Bitmap image = null;
            InputStream in = null;
            try {
                in = mContext.getAssets().open(
                        "icon_bank/bank_"+bankCode+".png");
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.d("MyBankCardActivity转换图片错误");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // A missing asset throws IOException and leaves image null, and decodeStream also
            // returns null for undecodable data. In either case the default bank_yl drawable is
            // used.
            if(image==null){
                holder.imageView.setImageResource(R.drawable.bank_yl);
            }else{
                holder.imageView.setImageBitmap(image);
            }

            holder.textView1.setText(bean.getBANKNAME());
            holder.textView3.setText(bean.getCARD_TYPE());

            String status = bean.getSTATUS();
            // Status "3" shows 激活中 and "4" shows 已激活. Every other value, including an empty one,
            // shows 激活失败 in the failure color.
            if ("3".equals(status)) {
                holder.textView4.setText("激活中");
                holder.textView4.setTextColor(getResources().getColor(R.color.product_options_active) );
            } else if ("4".equals(status)) {
                holder.textView4.setText("已激活");
                holder.textView4.setTextColor(getResources().getColor(R.color.mydevice_green) );
            } else {
                holder.textView4.setText("激活失败");
                holder.textView4.setTextColor(getResources().getColor(R.color.deviceorder_status_4) );
            }
            return convertView;
        }
    }
}
