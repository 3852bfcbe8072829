/*
 * Shows the app's version screen. onCreate reads the version name and app name from BaseApp, finds
 * the views, writes a version line and hooks the check button to this activity. Tapping that
 * button calls BaseApp.checkAppVersion with this activity and two false flags.
 */
package com.renvora.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

public class VersionActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView version_tv ;
	private Button check_version_btn ;
	private Context mContext ;
	private String system="1";
	private String curentVersion ;
	private String appName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_version_activity);
		curentVersion= BaseApp.getVersionName();
		appName = BaseApp.getAppName();
		mContext = this ;
		findView();
		init();
		// Adds this instance to the list inherited from BaseActivity once the views are set.
		mStackList.add(this);
	}
	
	private void findView(){
		 version_tv = (TextView) findViewById(R.id.version_tv);
		 check_version_btn = (Button) findViewById(R.id.check_version_btn);
	}
	private void init(){	
		curentVersion= BaseApp.getVersionName();
		appName = BaseApp.getAppName();
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.setting_version_informaion));
		// Joins a literal prefix, the version label, the version name and a fixed build suffix;
		// for example, version name 2.1 gives "Lishua " + label + "2.1 Build 2001".
		version_tv.setText("Lishua "+getResources().getString(R.string.version)+curentVersion+" Build 2001");
		check_version_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)  {
		switch (v.getId()) {
		case R.id.check_version_btn:
			BaseApp.checkAppVersion(this, false, false);
			break;
		default:
			break;
		}
	}
	
	
}
