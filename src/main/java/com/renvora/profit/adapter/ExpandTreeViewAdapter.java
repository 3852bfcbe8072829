/*
 * Feeds an IphoneTreeView with trade records grouped by period. Each TradeData is a group whose
 * header shows the first seven characters of its DATE, and each TradeDetail in its DATA list is a
 * child row showing time, type label and a signed amount. The owning screen passes the first list
 * to the constructor and later swaps it through update(), which triggers a redraw. Tapping a row
 * opens a detail activity chosen by the TYPE code and passes the record's ids along. The
 * IphoneTreeHeaderAdapter methods report a header state per position and remember a status per
 * group in a map.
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
 * 列表显示
 */
public class ExpandTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * Replaced wholesale by the constructor and update(). Group positions index into it and child
	 * positions into each group's DATA list, so neither may be null.
	 */
	private List<TradeData> tradeList = new ArrayList<TradeData>();
	private LayoutInflater inflater;
	private Context context;
	private IphoneTreeView iphoneTreeView;
	/**
	 * Two-decimal formatter for net amounts, e.g. 100.5 - 0.5 renders as "100.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Status last reported for each group position through onHeadViewClick. Entries are keyed by
	 * position and stay in place across update().
	 */
	private HashMap<Integer, Integer> groupStatusMap;

	public ExpandTreeViewAdapter(List<TradeData> tradeList, Context context,
			IphoneTreeView iphoneTreeView) {
		this.tradeList = tradeList;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		inflater = LayoutInflater.from(context);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Stores the given list reference itself, so later changes to that list show on the next
	 * redraw.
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
	 * Returns only the position within the group, so children of different groups share ids.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a new header on every call instead of reusing convertView. A "yyyy-MM-dd…" DATE
		// shows as "yyyy-MM", and a DATE shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		GroupView groupView = new GroupView();
		View view = inflater.inflate(R.layout.item_tree_head, null);
		groupView.group_name_text = (TextView) view.findViewById(R.id.tv_head);
		view.setTag(groupView);
		String date = tradeList.get(groupPosition).getDATE();
		groupView.group_name_text.setText(date.substring(0, 7));
		return view;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final TradeDetail detail = tradeList.get(groupPosition)
				.getDATA().get(childPosition);

		// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a row is
		// first inflated. Every field must be set again on each bind, because a reused row still
		// shows the previous record.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_amount_left, null);
			holder.lay_show = (LinearLayout) convertView
					.findViewById(R.id.lay_show);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_amount_left_amount);
			holder.tradeType = (TextView) convertView
					.findViewById(R.id.tv_amount_left_tradeType);
			holder.create_time = (TextView) convertView
					.findViewById(R.id.create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.create_time.setText(getformatCurrentYearDate(detail.getTIME()));
		try {
			// Types 1, 3, 6 and 7 get "+", and types 2, 4 and 5 get "-". Any other type keeps the
			// default "+".
			String flag = "+";
			if ("1".equals(detail.getTYPE()) || "3".equals(detail.getTYPE())
					|| "6".equals(detail.getTYPE())
					|| "7".equals(detail.getTYPE())) {
				flag = "+";
			} else if ("2".equals(detail.getTYPE())
					|| "4".equals(detail.getTYPE())
					|| "5".equals(detail.getTYPE())) {
				flag = "-";
			}
			holder.tradeType.setText(detail.getTYPEMSG());
			// With a fee present, the row shows amount minus fee at two decimals, e.g. TYPE "2",
			// AMOUNT "100.50", FEE "0.50" shows "-100.00". Without a fee, the AMOUNT string is
			// shown as received. Non-numeric values throw NumberFormatException, which the catch
			// only logs.
			if (!TextUtils.isEmpty(detail.getFEE())) {
				holder.amount.setText(flag
						+ df.format(Double.valueOf(detail.getAMOUNT())
								- Double.valueOf(detail.getFEE())));
			} else {
				holder.amount.setText(flag + detail.getAMOUNT());
			}
		} catch (Exception e) {
			AppLogger.e("Adapter错误" + e.toString());
		}
		if ("1".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("2".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("3".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("4".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("5".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("6".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		} else if ("7".equals(detail.getTYPE())) {
			holder.tradeType.setText(detail.getTYPEMSG());
		}
		// The listener is replaced on every bind and captures the final detail, so a recycled row
		// opens the record it currently shows.
		holder.lay_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				if ("1".equals(detail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
				} else if ("2".equals(detail.getTYPE())) {
					intent.setClass(context, CashOutDetailActivity.class);
				} else if ("3".equals(detail.getTYPE())) {
					intent.setClass(context, GainDetailActivity.class);
				} else if ("4".equals(detail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
				} else if ("5".equals(detail.getTYPE())) {
					intent.setClass(context, Charge_PhoneActivity.class);
				} else if ("6".equals(detail.getTYPE())) {
					intent.setClass(context, DealDetailActivity.class);
				} else if ("7".equals(detail.getTYPE())) {
					intent.setClass(context, Charge_phoneRefoundActivity.class);
				}
				// Any other type has no detail screen.
				if (intent.getComponent() == null) {
					return;
				}
				intent.putExtra("id", detail.getID());
				intent.putExtra("orderid", detail.getORDERID());
				intent.putExtra("type", detail.getTYPE());
				intent.putExtra("typemsg", detail.getTYPEMSG());
				// context must be an Activity, because it is cast to one for the slide transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}

	/**
	 * Returns the second dash-separated field, e.g. "MM-dd" gives "dd". Input without a dash
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String parseDay(String time) {
		String[] strS = time.split("-");
		return strS[1];
	}

	/**
	 * Maps the leading dash-separated number to a label, e.g. "3-…" gives "03月". Values outside
	 * 1–12 fall outside the array and throw.
	 */
	private String parseMonth(String time) {
		String[] monthS = { "01月", "02月", "03月", "04月", "05月", "06月", "07月",
				"08月", "09月", "10月", "11月", "12月" };
		String[] strS = time.split("-");
		int month = Integer.parseInt(strS[0]);
		return monthS[month - 1];
	}

	class ViewHolder {
		public TextView time;
		public TextView create_time;
		public TextView amount;
		public TextView tradeType;
		public TextView state;
		public LinearLayout lay_show;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" to "MM-dd". If parsing fails, parse returns null and format
	 * then throws.
	 */
	private String getInterval(String createTime) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos2 = new ParsePosition(0);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date d2 = sd.parse(createTime, pos2);
		String interval = formatter.format(d2);
		return interval;

	}

	/**
	 * Returns 2 for a group's last child, 0 for the header (childPosition -1) of a collapsed
	 * group, and 1 otherwise. For an empty group childCount - 1 is -1, so its header matches the
	 * first branch and yields 2 whether expanded or not.
	 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		// header state codes read by IphoneTreeView
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {

	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	/**
	 * Groups never reported through onHeadViewClick read as 0.
	 */
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	public final class GroupView {
		TextView group_name_text;
	}

	/**
	 * Drops the year and its dash plus the last three characters, so "yyyy-MM-dd HH:mm:ss" (19
	 * chars, substring 5..16) becomes "MM-dd HH:mm". Strings shorter than eight characters throw.
	 */
	private String getformatCurrentYearDate(String time) {
		String dealString = time.substring(5, time.length() - 3);
		return dealString;
	}
}
