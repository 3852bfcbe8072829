package com.renvora.profit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The grouped lists of trades and profits (one group a day).
 */
public class IphoneTreeView extends ExpandableListView {

	/** What an adapter tells about the header state of a row (childPosition -1 is the group row). */
	public interface IphoneTreeHeaderAdapter {
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	public IphoneTreeView(Context context) {
		super(context);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens every group. */
	public void expandGroup() {
		if (getExpandableListAdapter() == null) {
			return;
		}
		for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
			expandGroup(i);
		}
	}
}
