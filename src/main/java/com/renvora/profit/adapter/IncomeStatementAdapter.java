/*
 * Feeds an IphoneTreeView with trade records grouped by period, like ExpandTreeViewAdapter, but
 * each child row also shows a balance. Each TradeData becomes a group headed by the first seven
 * characters of its DATE. Each TradeDetail in its DATA list becomes a row with time, type label,
 * signed amount and balance. update() swaps in a new list and redraws, and tapping a row starts
 * the detail activity matching its TYPE. The header-adapter methods report a state per position
 * and keep a per-group status in a map.
 */
package com.renvora.profit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.mpos.R;
import com.renvora.profit.CashOutDetailActivity;
import com.renvora.profit.Charge_PhoneActivity;
import com.renvora.profit.Charge_phoneRefoundActivity;
import com.renvora.profit.DealDetailActivity;
import com.renvora.profit.GainDetailActivity;
import com.renvora.profit.entity.TradeData;
import com.renvora.profit.entity.TradeDetail;
import com.renvora.profit.view.IphoneTreeView;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * listview相应的适配器
 */
public class IncomeStatementAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * Replaced wholesale by the constructor and update(). Groups index into it and children into
	 * each group's DATA list, so neither may be null.
	 */
	private List<TradeData> tradeList = new ArrayList<TradeData>();
	private LayoutInflater inflater;
	private Context context;
	private IphoneTreeView iphoneTreeView;
	/**
	 * Two-decimal formatter used for net amounts and for the balance.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Status per group position recorded by onHeadViewClick and read by getHeadViewClickStatus. It
	 * is not reset by update().
	 */
	private HashMap<Integer, Integer> groupStatusMap;

	public IncomeStatementAdapter(List<TradeData> tradeList, Context context, IphoneTreeView iphoneTreeView) {
		this.tradeList = tradeList;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		inflater = LayoutInflater.from(context);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Keeps the caller's list reference and asks the view to rebind all rows.
	 */
	public void update(List<TradeData> tradeList) {
		this.tradeList = tradeList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return tradeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return tradeList.get(groupPosition).getDATA().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return tradeList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return tradeList.get(groupPosition).getDATA().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids repeat across groups because only the child position is returned.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A fresh header is inflated on each call, and convertView is ignored. DATE must have at
		// least seven characters, e.g. "yyyy-MM-dd" gives "yyyy-MM".
		GroupView groupView = new GroupView();
		View view = inflater.inflate(R.layout.item_tree_head, null);
		groupView.group_name_text = (TextView) view.findViewById(R.id.tv_head);
		view.setTag(groupView);
		String date = tradeList.get(groupPosition).getDATE();
		groupView.group_name_text.setText(date.substring(0, 7));
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The holder lives in the row's tag, so recycled rows skip the view lookups. Each field
		// below is rewritten because a reused row still holds the previous record's text.
		ListItemView holder = null;
		if (convertView == null) {
			holder = new ListItemView();
			convertView = inflater.inflate(R.layout.item_amount_left, null);
			holder.lay_show = (LinearLayout) convertView.findViewById(R.id.lay_show);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount_left_amount);
			holder.tradeType = (TextView) convertView.findViewById(R.id.tv_amount_left_tradeType);
			holder.amount_all = (TextView) convertView.findViewById(R.id.amount_all);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}
		// Captured as final so the click listener opens this row's record even after the view is
		// recycled.
		final TradeDetail tradeDetail = tradeList.get(groupPosition).getDATA().get(childPosition);
		holder.create_time.setText(getformatCurrentYearDate(tradeDetail.getTIME()));
		// AMOUNT_BAL is divided by 100 and shown at two decimals, e.g. "12345" gives "余额:123.45元".
		// This parse sits outside the try, so a null or non-numeric balance propagates out of
		// getChildView.
		holder.amount_all.setText("余额:" + df.format(Double.parseDouble(tradeDetail.getAMOUNT_BAL()) / 100) + "元");
		try {
			// Types 1, 3, 6 and 7 are prefixed "+", and types 2, 4 and 5 "-". Unknown types keep
			// "+".
			String flag = "+";
			if ("1".equals(tradeDetail.getTYPE()) || "3".equals(tradeDetail.getTYPE())
					|| "6".equals(tradeDetail.getTYPE()) || "7".equals(tradeDetail.getTYPE())) {
				flag = "+";
			} else if ("2".equals(tradeDetail.getTYPE()) || "4".equals(tradeDetail.getTYPE())
					|| "5".equals(tradeDetail.getTYPE())) {
				flag = "-";
			}
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
			// Type 2 shows the raw AMOUNT with its "-" sign and ignores FEE. Other types subtract
			// a non-empty FEE, e.g. type 1 with AMOUNT "50" and FEE "2" shows "+48.00". A number
			// format failure is only logged, leaving the amount text from the last bind.
			if ("2".equals(tradeDetail.getTYPE())) {
				holder.amount.setText(flag + tradeDetail.getAMOUNT());
			} else {
				if (!TextUtils.isEmpty(tradeDetail.getFEE())) {
					holder.amount.setText(
							flag + df.format(Double.valueOf(tradeDetail.getAMOUNT()) - Double.valueOf(tradeDetail.getFEE())));
				} else {
					holder.amount.setText(flag + tradeDetail.getAMOUNT());
				}
			}
		} catch (Exception e) {
			AppLogger.e("Adapter错误" + e.toString());
		}
		if ("1".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("2".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("3".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("4".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("5".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("6".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		} else if ("7".equals(tradeDetail.getTYPE())) {
			holder.tradeType.setText(tradeDetail.getTYPEMSG());
		}
		// The listener goes on the whole row view and is replaced on each bind. Extras are filled
		// before the type check, and a TYPE outside 1–7 starts nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", tradeDetail.getID());
				intent.putExtra("orderid", tradeDetail.getORDERID());
				intent.putExtra("type", tradeDetail.getTYPE());
				intent.putExtra("typemsg", tradeDetail.getTYPEMSG());
				// Each branch starts its activity, then casts context to Activity for the slide
				// transition, so context must be an Activity.
				if ("1".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("2".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, CashOutDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("3".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, GainDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("4".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("5".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, Charge_PhoneActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("6".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if ("7".equals(tradeDetail.getTYPE())) {
					intent.setClass(context, Charge_phoneRefoundActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the text after the first dash, e.g. "MM-dd" gives "dd". It throws when the input has
	 * no dash.
	 */
	private String parseDay(String time) {
		String[] strS = time.split("-");
		return strS[1];
	}

	/**
	 * Turns a leading month number 1–12 into its label, e.g. "11-…" gives "11月". Any other number
	 * indexes outside the array.
	 */
	private String parseMonth(String time) {
		String[] monthS = { "01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月" };
		String[] strS = time.split("-");
		int month = Integer.parseInt(strS[0]);
		return monthS[month - 1];
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns false, so children are not selectable. Taps reach the detail screens only
		// through the listener set in getChildView.
		return false;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView time;
		public TextView amount;
		public TextView tradeType;
		public TextView amount_all;
		public TextView create_time;
		public LinearLayout lay_show;
	}

	/**
	 * Gives 2 for a group's last child, 0 for the header (-1) of a collapsed group, and 1 for
	 * everything else. With no children, childCount - 1 equals -1, so an empty group's header
	 * always gets 2.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		// header state codes read by IphoneTreeView
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {

	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Unreported groups default to 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" to "MM-dd". Unparseable input makes parse return null, and
	 * formatting that null throws.
	 */
	private String getInterval(String createTime) {

		// 格式化字符串是24小时计时
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos2 = new ParsePosition(0);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date d2 = sd.parse(createTime, pos2);
		String interval = formatter.format(d2);
		return interval;

	}

	public final class GroupView {
		TextView group_name_text;
	}

	/**
	 * Keeps characters 5 to length-3, so "yyyy-MM-dd HH:mm:ss" shows as "MM-dd HH:mm". Input
	 * shorter than eight characters throws StringIndexOutOfBoundsException.
	 */
	private String getformatCurrentYearDate(String time) {
		String dealString = time.substring(5, time.length() - 3);
		return dealString;
	}
}
