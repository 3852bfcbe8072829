/*
 * Lets the user turn a card's repayment reminder on or off, pick the reminder day, or delete the
 * card. The reminder is kept in remind as a numeric string: 0 means off, and n means the day
 * labelled items[n-1]. Each confirmed change is sent at once through setDateTip. Days are picked
 * on a cyclic WheelView in a bottom PopupWindow, whose adapter updateDays rebuilds to highlight
 * the selection. The back arrow returns remind to the caller under result code 110.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.repaycreditcard.wheelView.OnWheelChangedListener;
import com.renvora.repaycreditcard.wheelView.OnWheelScrollListener;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.repaycreditcard.wheelView.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaySettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These hold the same values as SwitchImageView's constants, which is what lets them be passed
	 * to setmState.
	 */
	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSE = 1;
	private SwitchImageView mToggbutton;
	private LinearLayout mTipsLayout;
	private LinearLayout mDeleteLayout;
	private Context mContext;
	private PopupWindow popView;
	private WheelView popDay;
	private TextView mTv_notice_date;
	private TextView mTv_OK;
	private TextView mTv_cancel;
	/**
	 * Last day picked in the popup, 1-based like remind.
	 */
	int temp;
	String remind;
	String cardnum;
	private String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayday_setting);
		mContext = this;
		items = getResources().getStringArray(R.array.notice_date);
		// initView must run before the remind branch below, which writes into the views it looks
		// up; items must already be loaded for the label lookup.
		initView();
		Intent intent = getIntent();
		remind = intent.getStringExtra("remind");
		cardnum = intent.getStringExtra("cardnum");
		// remind must be a numeric string, or parseInt throws. 0 shows the switch closed. Any
		// other value opens it and labels the row with items[remind-1].
		if (Integer.parseInt(remind) == 0) {
			mTipsLayout.setVisibility(View.GONE);
			mToggbutton.setmState(STATE_CLOSE);
		} else {
			mTipsLayout.setVisibility(View.VISIBLE);
			mTv_notice_date.setText(items[Integer.parseInt(remind) - 1]);
			mToggbutton.setmState(STATE_OPEN);
		}
		AppLogger.d("-------------->" + remind);
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	private void initView() {
		ImageView mBack = ((ImageView) findViewById(R.id.back_btn));
		mBack.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("还款设置");
		mToggbutton = (SwitchImageView) findViewById(R.id.toggbutton);
		mTipsLayout = (LinearLayout) findViewById(R.id.repaytips_layout);
		mDeleteLayout = (LinearLayout) findViewById(R.id.delete_cards);
		mTv_notice_date = (TextView) findViewById(R.id.tv_date);
		mDeleteLayout.setOnClickListener(this);
		// A View keeps a single click listener, so this replaces the one SwitchImageView sets on
		// itself, and the toggle now flips only through switchState in onClick.
		mToggbutton.setOnClickListener(this);
		mTipsLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggbutton:
			mToggbutton.switchState();
			// Turning the switch off sends 0 right away. Turning it on only reveals the day row,
			// and nothing is sent until a day is confirmed in the popup.
			if (mToggbutton.isOpened()) {
				mTipsLayout.setVisibility(View.VISIBLE);
			} else {
				remind = "0";
				mTipsLayout.setVisibility(View.GONE);
				setDateTip(cardnum, remind);
			}
			break;
		case R.id.repaytips_layout:
			initPopup();
			break;
		case R.id.delete_cards:
			// deleteCard only queues the request, so the RemoveActivity calls below run before any
			// reply arrives.
			deleteCard(cardnum);
			RemoveActivity("RepaySettingActivity");
			RemoveActivity("RepayActivity");
			break;
		case R.id.back_btn:
			// Hands the current remind, including changes made on this screen, back to the caller.
			Intent back = new Intent();
			back.putExtra("remind", remind);
			setResult(110, back);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a card's reminder value; the reply's MESSAGE or the error text is shown as a toast.
	 */
	private void setDateTip(String cardno, String date) {
		final JSONObject entity = WebJsonHelper.webJson(
				CommandBean.REMIND_CREDIT_CARD,
				WebJsonHelper.setDate(cardno, date));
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
				AppLogger.d("1234---------------->" + body.toString());
				String msg = body.optString("MESSAGE");
				toastShort(msg);
			}
		});
	}

	/**
	 * Asks the server to delete the card, with a progress dialog until either callback runs.
	 */
	private void deleteCard(String cardno) {
		final JSONObject entity = WebJsonHelper.webJson(
				CommandBean.DELETE_CREDIT_CARD,
				WebJsonHelper.getCardCode(cardno));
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
				AppLogger.d("1234---------------->" + body.toString());
				String msg = body.optString("MESSAGE");
				toastShort(msg);
			}
		});
	}

	/**
	 * Caps the selection at 28 and rebuilds the adapter so the selected row is drawn highlighted.
	 * For example, item 30 gives curDay min(28, 31) = 28, so the wheel animates to item 27; item 4
	 * gives curDay 5 and stays on item 4.
	 */
	void updateDays(WheelView day) {
		int maxDays = 28;
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		day.setViewAdapter(new DateArrayAdapter(this, items, curDay - 1));
	}

	/**
	 * Builds a new popup on each tap of the day row; updateDays runs once before it is shown and
	 * again each time scrolling stops.
	 */
	private void initPopup() {
		View text = getLayoutInflater().inflate(R.layout.popwindow_layout, null);
		popView = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(false);
		popView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popView.setAnimationStyle(R.style.invitation_anim);
		popDay = (WheelView) text.findViewById(R.id.pop_day);
		mTv_OK = (TextView) text.findViewById(R.id.tv_pop_oK);
		mTv_cancel = (TextView) text.findViewById(R.id.tv_pop_cancle);
		popDay.setCyclic(true);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(popDay);
			}
		};
		popDay.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays(popDay);
			}
		});
		mTv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popView.dismiss();

			}
		});
		mTv_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int i = popDay.getCurrentItem();
				temp = i + 1;
				// Wheel items are 0-based and remind is 1-based, so picking item 4 gives temp 5.
				// If remind is already 5, the user is asked to choose again and the popup stays
				// open; otherwise the label becomes items[4] and 5 is sent.
				if (Integer.parseInt(remind) == temp) {
					toastShort("与上次设置日期一样，请重新选择");
				} else {
					mTv_notice_date.setText(items[i]);
					remind = temp + "";
					popView.dismiss();
					setDateTip(cardnum, remind);
				}
			}
		});
		updateDays(popDay);
		// A touch handled by the popup's root view dismisses the popup.
		text.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				popView.dismiss();
				return true;
			}

		});
		popView.showAtLocation(mDeleteLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wheel adapter over items: the row at index currentValue is drawn at size 19 in black, and
	 * the other rows at size 17 in sbc_input_text.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Current value and the item being configured
		int currentValue;
		int currentItem;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF000000);
				view.setTextSize(19);
			} else {
				view.setTextSize(17);
				view.setTextColor(RepaySettingActivity.this.getResources().getColor(
						R.color.sbc_input_text));
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so that configureTextView, when it runs while
			// super builds this row, compares against the right item.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
