package com.renvora.realname;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvora.mpos.R;

/**
 * A list to pick one entry from (the branches a search found): a tap hands its position to the
 * callback and closes the dialog.
 */
public class RealnameMyDialog extends Dialog {

	/** Told the position of the entry that was picked. */
	public interface Dialogcallback {
		void dialogdo(int position);
	}

	private final ListView listView;
	private Dialogcallback dialogCallback;

	public RealnameMyDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.realname_sub_bank);
		listView = (ListView) findViewById(R.id.realname_sub_bank_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (dialogCallback != null) {
					dialogCallback.dialogdo(position);
				}
			}
		});
	}

	public void setContent(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setDialogCallback(Dialogcallback callback) {
		dialogCallback = callback;
	}
}
