/*
 * Shows the tier list. onCreate builds nine fixed entries, levels 0 to 8 with their score
 * thresholds, and hands them to a MyRecyclerAdapter in a vertical linear list.
 */
package com.renvora.my.vip;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class VIPIntroduction extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vipintroduction_activity);
		((TextView) findViewById(R.id.title)).setText("等级介绍");
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.vipintroduction_recyclerview);
		// Changes to the adapter's contents do not change the RecyclerView's own size, which
		// setHasFixedSize tells it.
		recyclerView.setHasFixedSize(true);
		// The layout id passed here is the same item layout the adapter inflates.
		MyRecyclerAdapter mAdapter = new MyRecyclerAdapter(initRecyData(), R.layout.my_vipintroduction_item);
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}
	/**
	 * Thresholds are strings shown as they are. From level 1 up they equal the next-tier targets
	 * in MyInterestsActivity3.getLevel, e.g. 2000 for my_vip_level1, while level 0 starts at 0 and
	 * level 8 at 300000.
	 */
	private ArrayList<VIPIntroductionBean> initRecyData(){
		VIPIntroductionBean vipIntroductionBean0 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level0), R.drawable.vip_level0,"0");
		VIPIntroductionBean vipIntroductionBean1 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level1), R.drawable.vip_level1,"2000");
		VIPIntroductionBean vipIntroductionBean2 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level2), R.drawable.vip_level2,"7500");
		VIPIntroductionBean vipIntroductionBean3 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level3), R.drawable.vip_level3,"15000");
		VIPIntroductionBean vipIntroductionBean4 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level4), R.drawable.vip_level4,"30000");
		VIPIntroductionBean vipIntroductionBean5 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level5), R.drawable.vip_level5,"60000");
		VIPIntroductionBean vipIntroductionBean6 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level6), R.drawable.vip_level6,"90000");
		VIPIntroductionBean vipIntroductionBean7 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level7), R.drawable.vip_level7,"150000");
		VIPIntroductionBean vipIntroductionBean8 = new VIPIntroductionBean(getResources().getString( 
				R.string.my_vip_level8), R.drawable.vip_level8,"300000");

		// Insertion order is the display order, lowest tier first.
		ArrayList<VIPIntroductionBean> list = new ArrayList<VIPIntroductionBean>();
		list.add(vipIntroductionBean0);
		list.add(vipIntroductionBean1);
		list.add(vipIntroductionBean2);
		list.add(vipIntroductionBean3);
		list.add(vipIntroductionBean4);
		list.add(vipIntroductionBean5);
		list.add(vipIntroductionBean6);
		list.add(vipIntroductionBean7);
		list.add(vipIntroductionBean8);
		return list;
	}
	
}
