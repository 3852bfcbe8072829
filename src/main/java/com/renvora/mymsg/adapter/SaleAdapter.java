/*
 * Feeds a list view with notice rows built from NotiBean items, inflating item_sale once per row
 * view and keeping its child views in a holder stored as the view's tag. Each bound row shows
 * either an image in place of the content text or the content text alone, and turns the title and
 * detail text grey once the notice is read. The adapter keeps the list it was given, so updateData
 * and addAll change that same list before the view redraws.
 */
package com.renvora.mymsg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.io.File;
import java.util.List;

public class SaleAdapter extends BaseAdapter{
	/**
	 * The same list object the caller passed in, since the constructor only assigns the reference.
	 */
	List<NotiBean> beans;
	LayoutInflater mInflater;
	Context context;
	public SaleAdapter(Context context,List<NotiBean> notices){
		this.beans = notices;
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return beans.size();
	}
	@Override
	public NotiBean getItem(int position) {
		return beans.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever updateData replaces the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		// A null convertView means no recycled row is available; otherwise the holder saved by
		// setTag is reused and no findViewById calls run.
		if (convertView==null) {
			holder= new SaleAdapter.ViewHodler();
			convertView = mInflater.inflate(R.layout.item_sale, null);
			holder.title= (TextView) convertView.findViewById(R.id.tv_title);
			holder.content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.time= (TextView) convertView.findViewById(R.id.tv_time);
			holder.img=(ImageView) convertView.findViewById(R.id.im_notice_sale);
			holder.show_detail = (TextView) convertView.findViewById(R.id.tv_show_detail);
			convertView.setTag(holder);
		}else{
			holder = (SaleAdapter.ViewHodler)convertView.getTag();
		}
		NotiBean bean = beans.get(position);
		holder.title.setText(bean.getTitle());
		holder.content.setText(bean.getContent());
		holder.time.setText(bean.getDate());
		String imgurl=bean.getIMG();
		// Both branches set visibility because a recycled row keeps whatever the previous notice
		// left on it, and the colors below are reset on every bind for the same reason.
		if(!TextUtils.isEmpty(imgurl)){
			setBitmap(holder.img, imgurl, position);
			holder.img.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
		}
		if(bean.isHasread()){
			holder.title.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			holder.show_detail.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.black));
			holder.show_detail.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	class ViewHodler{
		TextView title;
		TextView content;
		TextView time;
		ImageView img;
		TextView show_detail;
	}

	/**
	 * 将adapter中的数据源置空,然后添加新的数据源
	 * @param notices
	 */
	public void updateData(List<NotiBean> notices) {
		// Clearing runs first, so passing the adapter's own list as notices leaves it empty.
		beans.clear();
		addAll(notices);
	}
	
	/**
	 * Base64 data URIs with a jpg, png or jpeg prefix are decoded to a file and shown. Anything
	 * else is treated as a URI. If decoding or loading fails, the ImageView is left empty.
	 */
	public void setBitmap(ImageView im,String pic,int position){
		if(pic.startsWith("data:image/jpg;base64,")||pic.startsWith("data:image/png;base64,")
				||pic.startsWith("data:image/jpeg;base64,")){
			// Strips whichever of the three prefixes matched, leaving only the Base64 payload.
			String photo=pic.replace("data:image/jpg;base64,", "").replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "");
			// The file name comes from the row position, so position 3 writes Constants.local_file
			// followed by 3.jpg.
			String path = Constants.local_file + position + ".jpg";

			LogUtil.e("photo", photo + "");
			// Cleared before decoding so a recycled row never keeps the previous notice's picture
			// when decoding fails.
			im.setImageDrawable(null);
			if(!TextUtils.isEmpty(photo)&&ImageUtil.GenerateImage(photo, path)){
				Bitmap bitmap = ImageUtil.getimage(new File(path).getPath());
				if(bitmap!=null){
					im.setImageBitmap(bitmap);
				}
			}
		}else{
		    try {
				im.setImageURI(Uri.parse(pic));
			}catch (Exception e){

		}
		}

	}

	/**
	 * 添加一个数据源到adapter
	 * @param notices
	 */
	public void addAll(List<NotiBean> notices){
		beans.addAll(notices);
		// Makes the attached list view query getCount and getView again.
		notifyDataSetChanged();
	}
}
