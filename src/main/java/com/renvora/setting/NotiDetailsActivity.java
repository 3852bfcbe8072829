/*
 * Shows one notice whose title, content and date arrive as TITLE, CONTENT and DATE extras on the
 * starting intent. findView looks up the three text views, and init fills them, putting a
 * release-date label in front of the date.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class NotiDetailsActivity extends BaseActivity {
	
	private TextView tv_noti_title;		// 公告标题
	private TextView tv_noti_content;	// 公告内容
	private TextView tv_noti_date;		// 发布日期
	
	private String notiTitle;
	private String notiContent;
	private String notiDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notification_details_activity);
		// getExtras returns null when the intent carries no extras, so callers must supply a
		// bundle or this line throws; a missing key only gives null text.
		notiTitle = getIntent().getExtras().getString("TITLE");
		notiContent = getIntent().getExtras().getString("CONTENT");
		notiDate = getIntent().getExtras().getString("DATE");
		findView();
		init();
		BaseActivity.mStackList.add(this);
	}

	private void findView() {
		tv_noti_title = (TextView) findViewById(R.id.noti_title);
		tv_noti_content = (TextView) findViewById(R.id.noti_content);
		tv_noti_date = (TextView) findViewById(R.id.noti_date);
	}
	
	private void init() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.settting_noti));
		
		tv_noti_title.setText(notiTitle);
		tv_noti_content.setText(notiContent);
		tv_noti_date.setText(getResources().getString(R.string.release_date) + notiDate);
	}

}
