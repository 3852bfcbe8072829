/*
 * Feeds an expandable list whose groups are ProfitResult entries, each drawn as a header showing
 * its date, with its ProfitData records as child rows. A child row shows user name, type name,
 * amount and status name, plus a relative time that getInterval builds from the record's
 * PROFIT_DATE. As the header adapter for the IphoneTreeView passed in, it reports pinned-header
 * states from group expansion and keeps a click status per group position in a map. update swaps
 * in a new list and triggers a redraw.
 */
package com.renvora.profit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.profit.entity.ProfitData;
import com.renvora.profit.entity.ProfitResult;
import com.renvora.profit.view.IphoneTreeView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProfitAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {
	/**
	 * Group list read by every count, getter and view method; update replaces it.
	 */
	private List<ProfitResult> PROFIT;
	private LayoutInflater inflater;

	private Context context;
	/**
	 * Click status per group position, written by onHeadViewClick and read by
	 * getHeadViewClickStatus; keys are positions, so after update they refer to whatever group now
	 * sits at that index.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	/**
	 * Consulted only to ask whether a group is expanded when working out the header state.
	 */
	private IphoneTreeView iphoneTreeView;

	public ProfitAdapter(List<ProfitResult> PROFIT, Context context,
			IphoneTreeView iphoneTreeView) {
		this.PROFIT = PROFIT;
		this.context = context;
		this.iphoneTreeView = iphoneTreeView;
		inflater = LayoutInflater.from(context);
		groupStatusMap = new HashMap<Integer, Integer>();
	}

	/**
	 * 
	 * 方法描述：更新刷新后的list
	 * 
	 * @param PROFIT
	 */
	public void update(List<ProfitResult> PROFIT) {
		// The reference is kept, not copied, so later changes to the passed list appear on the
		// next redraw.
		this.PROFIT = PROFIT;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return PROFIT.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return PROFIT.get(groupPosition).getDATA().size();
	}

	/**
	 * 分组显示
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return PROFIT.get(groupPosition);
	}

	/**
	 * 分组下每一条分润记录
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return PROFIT.get(groupPosition).getDATA().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions, which shift when update replaces the list, matching the false
		// returned by hasStableIds.
		return groupPosition;
	}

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
		GroupView groupView;
		groupView = new GroupView();
		// A fresh header view is inflated on every call, so convertView is not reused here.
		convertView = inflater.inflate(R.layout.item_tree_head, null);
		groupView.group_name_text = (TextView) convertView
				.findViewById(R.id.tv_head);
		convertView.setTag(groupView);
		groupView.group_name_text.setText(PROFIT.get(groupPosition).getDATE());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ListItemView listItemView;

		// Inflation and view lookups happen only when there is no recycled row; otherwise the
		// holder stored in the tag supplies the same five views.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.activity_one_profit, null);

			listItemView.circleImageView = (ImageView) convertView
					.findViewById(R.id.activity_one_profit_img);

			listItemView.tv1 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv1);

			listItemView.tv2 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv2);

			listItemView.tv3 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv3);

			listItemView.tv4 = (TextView) convertView
					.findViewById(R.id.activity_one_profit_tv4);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.circleImageView.setImageResource(R.drawable.touxiang);

		// Name, type name and the contribute string are joined with no separator between them.
		listItemView.tv1.setText(PROFIT.get(groupPosition).getDATA()
				.get(childPosition).getUSER_NAME()
				+ PROFIT.get(groupPosition).getDATA().get(childPosition)
						.getPROFIT_TYPE_NAME()
				+ context.getString(R.string.contribute));
		listItemView.tv2.setText(getInterval(PROFIT.get(groupPosition)
				.getDATA().get(childPosition).getPROFIT_DATE()));
		// The amount is a double, so concatenation prints Java's default form, e.g. 3.0 shows as
		// "+3.0" and 12.5 as "+12.5".
		listItemView.tv3.setText("+"
				+ PROFIT.get(groupPosition).getDATA().get(childPosition)
						.getPROFIT_AMOUNT());
		listItemView.tv4
				.setText(PROFIT.get(groupPosition).getDATA().get(childPosition)
						.getSTATUS_NAME());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public final class ListItemView {
		ImageView circleImageView;
		TextView tv1; // 用户名及分润类型
		TextView tv2; // 获得分润的时间
		TextView tv3; // 获得分润的金额
		TextView tv4; // 分润状态
	}

	public final class GroupView {
		TextView group_name_text;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Worked cases with three children: childPosition 2 gives 2; -1 gives 0 if the group is
		// collapsed and 1 if expanded; 0 or 1 give 1. For an empty group childCount - 1 is -1, so
		// -1 returns 2 before the expansion check.
		final int childCount = getChildrenCount(groupPosition);
		// 2: 头部被推起, 0: 隐藏, 1: 显示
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
		// A later click on the same group overwrites the earlier status.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			// Groups never clicked report 0.
			return 0;
		}
	}

	/**
	 * 将时间转换为相对当前日期的显示文字
	 * 
	 * @param time
	 *            请传入 yyyy-MM-dd HH:mm:ss 格式的时间
	 * @return 今天 HH:mm、昨天 HH:mm、MM-dd HH:mm 或 HH:mm；非今年的时间原样返回
	 */
	public static String getInterval(String time) {

		// The input must be at least ten characters, since year, month and day are cut at fixed
		// offsets and compared as text with the same slices of the current time.
		String year = time.substring(0, 4);
		String month = time.substring(5, 7);
		String day = time.substring(8, 10);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sysTime = df.format(new Date()); // 当期日期

		String sysYear = sysTime.substring(0, 4);
		String sysMonth = sysTime.substring(5, 7);
		String sysDay = sysTime.substring(8, 10);

		// Separate ParsePosition objects are needed because parse advances the index it is given;
		// reusing pos would start the second parse at the end of the string. d and d1 end up
		// holding the same moment.
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		ParsePosition pos1 = new ParsePosition(0);
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM-dd HH:mm");

		// For text not in the yyyy-MM-dd HH:mm:ss pattern parse returns null, which format cannot
		// handle, so callers must pass the full pattern.
		Date d = df.parse(time, pos);
		String interval = formatter.format(d);

		Date d1 = df.parse(time, pos1);

		if (year.equals(sysYear)) {
			if (!month.equals(sysMonth)) {
				time = formatter1.format(d1);
			} else if (!day.equals(sysDay)) {
				int _day = Integer.parseInt(day);
				int _SysDay = Integer.parseInt(sysDay);

				// Same-month cases: today day 15 and record day 12 gives 3, so MM-dd HH:mm; record
				// day 14 gives 1, so 昨天 plus HH:mm; a record day after today gives a negative
				// difference and falls to plain HH:mm. Yesterday across a month boundary never
				// reaches here, since the month check already chose MM-dd HH:mm.
				if (_SysDay - _day > 1) {
					time = formatter1.format(d1);
				} else if (_SysDay - _day == 1) {
					time = "昨天 " + interval;
				} else {
					time = interval;
				}
			} else {
				time = "今天 " + interval;

			}
		}

		// Records from another year skip every branch and come back as the input string.
		return time;
	}

}
