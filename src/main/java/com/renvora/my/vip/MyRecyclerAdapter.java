/*
 * Binds a list of VIPIntroductionBean tiers to RecyclerView rows, one row per entry in list order,
 * each showing the tier image, name and score threshold.
 */
package com.renvora.my.vip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.mpos.R;

import java.util.ArrayList;

public class MyRecyclerAdapter extends RecyclerView.Adapter{
	
	/**
	 * Set by the two-argument constructor; the no-argument constructor leaves it null.
	 */
	private ArrayList<VIPIntroductionBean> mockList;
	
	// Create new views (invoked by the layout manager)
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_vipintroduction_item, parent,false);
		 
		// The child views are looked up once per created row and stored on the holder, so binding
		// only sets values.
		MyRecyclerAdapter.ViewHolder vh = new MyRecyclerAdapter.ViewHolder(v);
		vh.vip_img = (ImageView) v.findViewById(R.id.vip_img);
		vh.vipIntegral = (TextView) v.findViewById(R.id.vip_integral);
		vh.vipLv = (TextView) v.findViewById(R.id.vip_lv);
		return vh;
	}
	
	/**
	 * Every holder comes from onCreateViewHolder, so the cast to this class's ViewHolder holds.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((MyRecyclerAdapter.ViewHolder) holder).vip_img.setImageResource(mockList.get(position).getImgID());
		((MyRecyclerAdapter.ViewHolder) holder).vipLv.setText(mockList.get(position).getVipLv());
		((MyRecyclerAdapter.ViewHolder) holder).vipIntegral.setText(mockList.get(position).getVipIntegral());
	}
	
	@Override
	public int getItemCount() {
		return mockList.size();
	}
	
	public MyRecyclerAdapter() {
		super();
	}
	
	public MyRecyclerAdapter(ArrayList<VIPIntroductionBean> mockList, int layout_id) {
		// Keeps the caller's list itself rather than a copy.
		this.mockList = mockList;
	}
	
	
	
    /**
     * The view fields are filled in onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
    	ImageView vip_img;
    	TextView vipLv;
    	TextView vipIntegral;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
