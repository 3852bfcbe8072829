/*
 * Shows the user's saved credit cards for repayment and opens a repayment screen for the tapped
 * card. Each onStart queues a card-list request through VolleyHelper. The response fills mCards,
 * which CardAdapter reads on every call, and notifyDataSetChanged then redraws the list. The same
 * mCards backs onItemClick, so list positions map straight to beans. Card numbers are masked by
 * getSpecialCardNum, both for the row text and for the showcardnum extra handed to RepayActivity.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.bean.CrietCardBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MethodUtiles;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayCreditCardListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private CustomListView mListView;
	private RelativeLayout mAddCardsLayout;
	private Context mcontext;
	private CardAdapter adapter;
	private TextView msgText;
	/**
	 * Replaced by a fresh empty list at the start of each getCardList, so rows never pile up
	 * across reloads and the list shows nothing until the response arrives.
	 */
	private ArrayList<CrietCardBean> mCards;
	/**
	 * Hidden by CardAdapter.getCount whenever mCards is empty and shown otherwise, so its
	 * visibility follows each redraw.
	 */
	private View mTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcards_layout);
		initView();
	}

	private void initView() {
		mcontext = this;
		adapter = new CardAdapter();
		((TextView) findViewById(R.id.title)).setText("信用卡还款");
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		mTab=findViewById(R.id.tab);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("还款记录");
		msgText.setTextSize(14);
		msgText.setTextColor(Color.WHITE);
		mListView = (CustomListView) findViewById(R.id.mlistview);
		mAddCardsLayout = (RelativeLayout) findViewById(R.id.addCards);
		mAddCardsLayout.setOnClickListener(this);
		msgText.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so a card added or deleted on another screen shows
		// up without a manual refresh.
		getCardList(mcontext);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addCards:
			MethodUtiles.getRealNameAuth(this,
					AddyCreditCardActivity.class);
			break;
		}
	}

	/**
	 * Builds the CREDIT_CARD_LIST command and queues it as an SSL task; the progress dialog shown
	 * here is dismissed by whichever callback fires.
	 */
	private void getCardList(final Context context) {
		mCards =new ArrayList<CrietCardBean>();
		final JSONObject entity = WebJsonHelper.webJson(CommandBean.CREDIT_CARD_LIST,
				WebJsonHelper.getCardList());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastShort(ErrorMsg);
				AppLogger.d("1333333---------------->");
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				AppLogger.d("1234---------------->"+body.toString());
				// Each DATA element becomes one bean. optString yields an empty string for a
				// missing field, so an absent REMINDTIP or BANKCODE makes getView hide the tip row
				// or fall back to the default icon.
				JSONArray array=body.optJSONArray("DATA");
				for (int i = 0; i < array.length(); i++) {
					CrietCardBean bean = new CrietCardBean();
					JSONObject obj=array.getJSONObject(i);
					AppLogger.d(obj.toString());
					bean.setBankname(obj.optString("BANKNAME"));
					bean.setCardnum(obj.optString("CARDNO"));
					bean.setHoldername(obj.optString("CARDHOLDER"));
					bean.setBankcode(obj.optString("BANKCODE"));
					String text=obj.optString("BANKCODE");
					AppLogger.d("---------->"+text);
					bean.setRemind_str(obj.optString("REMIND"));
					bean.setRemind_tips(obj.optString("REMINDTIP"));
					mCards.add(bean);
				}
				AppLogger.d(mCards.toString());
				// mCards was filled in place, so a notify is enough for the adapter to pick up the
				// new rows.
				adapter.notifyDataSetChanged();
			}
		});
	}

	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int len = mCards.size();
			if(len==0)
			{
				mTab.setVisibility(View.GONE);
			}else{
				mTab.setVisibility(View.VISIBLE);
			}
			return len;
		}

		@Override
		public Object getItem(int position) {
			return mCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A recycled row brings its ViewHolder as its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(RepayCreditCardListActivity.this,
						R.layout.bankcards_item, null);
				holder = new ViewHolder();
				holder.mBankImage = (ImageView) view
						.findViewById(R.id.image_banklogo);
				holder.mBankName = (TextView) view.findViewById(R.id.tv_bank);
				holder.mCardNum = (TextView) view
						.findViewById(R.id.tv_card_num);
				holder.mPayDay = (TextView) view
						.findViewById(R.id.tv_repay_day);
				view.setTag(holder);
			}
			CrietCardBean cardBean=null;
			if(mCards.size()!=0)
			{
				cardBean =mCards.get(position);
			}				
			String freecardnum = getSpecialCardNum(cardBean.getCardnum(),cardBean.getHoldername());
			holder.mBankName.setText(cardBean.getBankname());
			holder.mCardNum.setText(freecardnum);
			String tips = cardBean.getRemind_tips();
			if (!TextUtils.isEmpty(tips)) {
				holder.mPayDay.setText(tips);
				holder.mPayDay.setVisibility(View.VISIBLE);
			} else {
				holder.mPayDay.setVisibility(View.GONE);
			}
			String image_code = null;
			Bitmap image = null;
			image_code = cardBean.getBankcode();
			AppLogger.d(freecardnum+"---"+tips+"---"+cardBean.getBankcode());
			// The icon is read from assets/icon_bank/bank_<BANKCODE>.png. A missing file throws
			// IOException, which is caught, and an undecodable stream gives null, so in both cases
			// the bank_yl drawable is shown.
			if (!TextUtils.isEmpty(image_code)) {
				try (InputStream in = mcontext.getAssets().open(
						"icon_bank/bank_" + image_code + ".png")) {
					image = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (image == null) {
				holder.mBankImage.setImageResource(R.drawable.bank_yl);
			} else {
				holder.mBankImage.setImageBitmap(image);
			}
			return view;
		}

	}

	static class ViewHolder {
		TextView mBankName;
		TextView mCardNum;
		TextView mPayDay;
		ImageView mBankImage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hands RepayActivity the raw card number along with the masked form for display, the
		// bank, the holder and the reminder value.
		CrietCardBean bean = mCards.get(position);
		String remind = bean.getRemind_str();
		String cardnum = bean.getCardnum();
		String bankcode = bean.getBankcode();
		String showCardNUm = getSpecialCardNum(bean.getCardnum(),
				bean.getHoldername());
		String bankName = bean.getBankname();
		String holdername = bean.getHoldername();
		Intent intent = new Intent(this, RepayActivity.class);
		intent.putExtra("remind", remind);
		intent.putExtra("cardnum", cardnum);
		intent.putExtra("showcardnum", showCardNUm);
		intent.putExtra("bankname", bankName);
		intent.putExtra("bankcode", bankcode);
		intent.putExtra("holdername", holdername);
		startActivity(intent);
		// 进入动画效果
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Masks the first 12 characters with '*', puts a tab before every fourth character after the
	 * first, and appends the holder in parentheses. For example, 1234567890123456 with holder H
	 * gives **** **** **** 3456 (H), with tabs between the groups. A 19-character number gets one
	 * more tab before index 16, and one of 12 or fewer characters comes out fully masked.
	 */
	private String getSpecialCardNum(String cardno, String holder) {
		StringBuffer sb = new StringBuffer();
		char[] ch = cardno.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (i < 12) {
				ch[i] = '*';
			} else {
				ch[i] = ch[i];
			}
			if (i != 0 && i % 4 == 0) {
				sb.append('\t');
			}
			sb.append(ch[i]);
		}
		sb.append("\t("+holder+")");
		return sb.substring(0, sb.length());
	}

}
