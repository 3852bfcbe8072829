/*
 * Lists goods: onCreate sends one GOODS_LIST request, Gson parses the response body into
 * goodsBean, and only then is the adapter attached, so its methods always read a parsed list. Each
 * row decodes its item's base64 image through a shared local file and shows it. Tapping a row
 * sends that item's GOODSID to GoodsDetailActivity and also stores it in AccountManager.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.GoodsBean;
import com.renvora.deviceOrder.bean.goodbean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = GoodsListActivity.class.getSimpleName();
    private TextView            mTitle;
    private GoodsAdapter        adapter;
    private ListView 		    mListView;
    private GoodsBean goodsBean;
    private goodbean bean;
    
    private final String IMAGE_TITLE  = "data:image/jpeg;base64,";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.good_list_layout);
        initView();
        getData();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.lv_good);
        mTitle.setText("商品");
        // Created here but attached in onResponse_Body, because getCount reads goodsBean, which
        // exists only after the response.
        adapter = new GoodsAdapter();
        mListView.setOnItemClickListener(this);
    }

    private void getData() {
    	JSONObject entity = WebJsonHelper.webJson(CommandBean.GOODS_LIST,WebJsonHelper.MPOS_CONSUME());
    	
    	showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
            	 dismissProgress();
                Toast.makeText(GoodsListActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", body.toString());
                Gson gson  = new Gson();
                if (body != null) {
                    String resp = body.toString();
                    goodsBean = gson.fromJson(resp, GoodsBean.class);
                }
                // Attaching here makes the list query getCount and getView for the first time.
                mListView.setAdapter(adapter);
            }
        });
    	
    }
    
    class GoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			AppLogger.d("JAMY", ""+goodsBean.getGOODS().size());
			return goodsBean.getGOODS().size();
		}

		@Override
		public Object getItem(int position) {
			return goodsBean.getGOODS().get(position);
		}

		/**
		 * Every row reports id 0; onItemClick uses position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new row inflates goods_item and stores its ImageView in the
			// tag, and a recycled row reads it back instead of searching the layout again.
			ListItemView listitem = null;
			if(convertView==null){
				listitem = new ListItemView();
				convertView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.goods_item, null);
				listitem.mlistImage = (ImageView) convertView.findViewById(R.id.list_image);
				convertView.setTag(listitem);
			}else{
				listitem = (ListItemView) convertView.getTag();
			}
			// All rows share one file, so each getView call writes the item's image and decodes it
			// again right away, before the next row overwrites it.
			String image_url = Constants.local_file + "goods.JPG";

			AppLogger.d("JAMY", goodsBean.getGOODS().get(position).getIMG());
			String Imagestr = getImageStr(goodsBean.getGOODS().get(position).getIMG());
			// If writing fails, a recycled row keeps the image of the row it last showed.
			if (ImageUtil.GenerateImage(Imagestr, image_url)) {
				
				Bitmap item_bitmap = BitmapFactory.decodeFile(image_url);
				listitem.mlistImage.setImageBitmap(item_bitmap);
               
           }
          
			
			return convertView;
		}
    	
    }
    
    
   
    /**
     * Holds the row's image view so it can be kept in the row's tag.
     */
    public final static class ListItemView{								//自定义控件集合  
        ImageView mlistImage;
       
       
   } 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    Intent intent = new Intent(this, GoodsDetailActivity.class);
	    
	    // position indexes the same GOODS list the adapter shows, so the id matches the tapped
	    // row.
	    intent.putExtra("GOODSID", goodsBean.getGOODS().get(position).getGOODSID());  
	    AccountManager.getInstance().setGoodsid(goodsBean.getGOODS().get(position).getGOODSID());
        startActivity(intent);
        switchPage();
	}
	/**
	 * Returns the text after the last comma, e.g. "data:image/jpeg;base64,QUJD" gives "QUJD"; a
	 * string made only of commas gives "".
	 */
	private String getImageStr(String imgFile) {
    	String[] subStrings = imgFile.split(",");
        int sub_length = subStrings.length;
        String actual_data = sub_length == 0 ? "" : subStrings[subStrings.length - 1];
        return actual_data;
        }
    @Override
    protected void onDestroy() {
        super.onDestroy();
       

        System.gc();
    }
   
}
