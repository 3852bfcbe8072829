/*
 * Shows a menu screen of five tappable views and opens a separate activity for each one.
 * onCreateView inflates the layout, keeps the five views in fields and registers the fragment
 * itself as their click listener. onClick then maps the tapped view's id to the matching activity
 * class and starts it.
 */
package com.elrinex.mpos.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinex.mpos.BusinessRecordActivity;
import com.elrinex.mpos.InfoAuthenticateActivity;
import com.elrinex.mpos.PWDManagerActivity;
import com.elrinex.mpos.SettltAccountActivity;
import com.elrinex.mpos.TakeMoneyActivity;
import com.elrinex.mpos.base.BaseFragment;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

public class Fragment3 extends BaseFragment implements View.OnClickListener {
	
	
	private View business_record;
	private View takeMoney;
	private View userInfo;
	private View pwd_manager;
	private View account_info;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to its
		// container itself.
		View view = inflater.inflate(R.layout.fragment3, container, false);
		business_record = view.findViewById(R.id.business_recrod);
		takeMoney = view.findViewById(R.id.takeMoney);
		userInfo  = view.findViewById(R.id.userInfo);
		pwd_manager = view.findViewById(R.id.pwd_manager);
		account_info = view.findViewById(R.id.account_info);
		// All five views share this fragment as listener, so every tap lands in onClick.
		account_info.setOnClickListener(this);
		takeMoney.setOnClickListener(this);
		business_record.setOnClickListener(this);
		userInfo.setOnClickListener(this);
		pwd_manager.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; a view whose id matches none of the five branches does
		// nothing.
		if(v.getId() == R.id.business_recrod){
			// Each intent is built with the application-wide context held in BaseApp, and
			// startActivity runs through the fragment.
			Intent intent = new Intent(BaseApp.mContext,BusinessRecordActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.takeMoney){
			Intent intent = new Intent(BaseApp.mContext,TakeMoneyActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.userInfo){
			Intent intent = new Intent(BaseApp.mContext,InfoAuthenticateActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.pwd_manager){
			Intent intent = new Intent(BaseApp.mContext,PWDManagerActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.account_info){
			Intent intent = new Intent(BaseApp.mContext,SettltAccountActivity.class);
			startActivity(intent);
		}
	}
}
