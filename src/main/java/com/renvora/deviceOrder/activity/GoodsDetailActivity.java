/*
 * Shows one product's detail screen: the goods id arrives as the GOODSID extra of the launching
 * Intent, one GOODS_DETAIL request fetches the product, and its response body fills the unit price
 * and a detail picture. The picture comes as a base64 data string; the text after its last comma
 * is written to a local file, decoded, and cut into three equal-height strips shown in three image
 * views. The buy button stays disabled until a response body arrives, because onClick reads the
 * goods id from the bean that response fills. Bitmaps kept in fields are recycled in onDestroy.
 */
package com.renvora.deviceOrder.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renvora.deviceOrder.bean.GoodsDetailBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.OverScrollView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String                          TAG          = GoodsDetailActivity.class.getSimpleName();
    private TextView                                     mTitle;
    private Button                                       mComBuyBtn;
    private LinearLayout                                 mImage_layout;
    private TextView                                     mSinglePrice;
    private ImageView                                    mDetail_ImageView;
    private ImageView                                    mDetail_ImageView1;
    private ImageView                                    mDetail_ImageView2;
    private ImageView                                    mDetail_ImageView3;
    private GoodsDetailBean                              bean;
    private final String                                          IMAGE_TITLE  = "data:image/jpeg;base64,";
    private OverScrollView ad_srcollView;
    String GoodsID;
    /**
     * Formats prices with exactly two decimals, e.g. 1299.5 becomes 1299.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");  
    /**
     * tempmap is the full decoded picture and bitmap1 to bitmap3 its strips; they live in fields
     * so onDestroy and setDefaultnull can recycle them.
     */
    Bitmap bitmap1,bitmap2,bitmap3,tempmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.goods_detail_layout);
        initView();
        // Runs after initView has found the three detail views and before getData starts the
        // request, so any bitmap drawable they hold is released before new strips arrive.
        setDefaultnull();
        getData();
    }

    private void initView() {
    	Intent intent = getIntent();

    	// If the extra is absent, GoodsID stays null and is still passed to the request builder in
    	// getData.
    	if (intent!= null) {  

    	GoodsID = intent.getStringExtra("GOODSID");  
    	AppLogger.d("JAMY", ""+GoodsID );
    	}  
      
        ad_srcollView  = (OverScrollView)findViewById(R.id.ad_srcollView);
        mTitle = (TextView) findViewById(R.id.title);
        mImage_layout = (LinearLayout) findViewById(R.id.image_layout);
        mSinglePrice = (TextView) findViewById(R.id.tv_total_price);
        mComBuyBtn = (Button) findViewById(R.id.btn_com_buy);
        // Kept disabled until onResponse_Body gets a body, since onClick dereferences bean, which
        // only that callback assigns.
        mComBuyBtn.setEnabled(false);
        mDetail_ImageView1 = (ImageView) findViewById(R.id.image_detail1);
        mDetail_ImageView2 = (ImageView) findViewById(R.id.image_detail2);
        mDetail_ImageView3 = (ImageView) findViewById(R.id.image_detail3);
        mComBuyBtn.setOnClickListener(this);
        
        mTitle.setText("商品详情");
    }

    private void getData() {
    	// The progress dialog shown next is dismissed in both the error and the body callback.
    	JSONObject entity = WebJsonHelper.webJson(CommandBean.GOODS_DETAIL,WebJsonHelper.getGOoodsDetail(GoodsID));
    	
    	showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
            	 dismissProgress();
                Toast.makeText(GoodsDetailActivity.this, ErrorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AppLogger.d("JAMY", body.toString());
                if (body != null) {
                	mComBuyBtn.setEnabled(true);
                    String resp = body.toString();
                    Gson gson = new Gson();
                    bean = gson.fromJson(resp, GoodsDetailBean.class);
                    // GOODSPRICE arrives as a string, is parsed as a double and reformatted, e.g.
                    // "25" gives "25.00" and the label reads ￥25.00/台.
                    String price = df.format(Double.parseDouble(bean.getGOODSPRICE()));
                    mSinglePrice.setText("￥"+price+"/台");
              
                    // Every response writes the same file name, so a later load overwrites the
                    // earlier picture.
                    String image_url = Constants.local_file + "gooddetail.jpg";
              
                    // Drops the data-URI header, e.g. "data:image/jpeg;base64,QUJD" leaves "QUJD".
                    String Imagestr = getImageStr(bean.getGOODSDETAIL_IMG());
                    AppLogger.d("rece",Imagestr );
                    // When GenerateImage returns false, no strips are made and the three views
                    // keep whatever they showed.
                    if (ImageUtil.GenerateImage(Imagestr, image_url)) {
                    	AppLogger.d("JAMY", "JAMY");
                    	 tempmap = ImageUtil.decodeSampledBitmapFromNet(image_url,480,840);

                    	 // split the detail image into three horizontal strips
                    	 bitmap1 = Bitmap.createBitmap(tempmap,0,0,tempmap.getWidth(),tempmap.getHeight()/3);
                    	 // Each strip is height/3 rows tall with integer division; for height 840
                    	 // the strips start at rows 0, 280 and 560, each 280 rows tall.
                    	 bitmap2 = Bitmap.createBitmap(tempmap,0,tempmap.getHeight()/3,tempmap.getWidth(),tempmap.getHeight()/3);
                    	 // Multiplying before dividing keeps the start exact; for height 841 it is
                    	 // 1682/3 = 560, and the strip ends at row 840, so the last row is not
                    	 // shown.
                    	 bitmap3= Bitmap.createBitmap(tempmap,0,tempmap.getHeight()*2/3,tempmap.getWidth(),tempmap.getHeight()/3);
                        mDetail_ImageView1.setImageBitmap(bitmap1);
                        mDetail_ImageView2.setImageBitmap(bitmap2);
                        mDetail_ImageView3.setImageBitmap(bitmap3);
                    }
                }
            }
        });
    
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_com_buy:
            	  Intent intent = new Intent(this, CreateOrderActivity.class);
            	  // The id is passed both as the "goodsid" extra and through AccountManager, so
            	  // CreateOrderActivity can read it from either.
            	  intent.putExtra("goodsid", bean.getGOODSID());
            	  AccountManager.getInstance().setGoodsid(bean.getGOODSID());
            	  AppLogger.d("JAMY", bean.getGOODSID());
                startActivity(intent);
                switchPage();
                break;
            default:
                break;
        }
    }
    
    /**
     * Splits on commas and returns the last piece; input without a comma comes back whole, and
     * input made only of commas splits into an empty array, giving "".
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
        // Releases the bitmaps the views display, then recycles the field bitmaps, which include
        // tempmap that no view shows.
        if (mDetail_ImageView1 != null) {
            releaseImageViewResouce(mDetail_ImageView1);
        }
        if (mDetail_ImageView2 != null) {
            releaseImageViewResouce(mDetail_ImageView2);
        }
        if (mDetail_ImageView3 != null) {
            releaseImageViewResouce(mDetail_ImageView3);
        }
        if(bitmap1!=null)
        bitmap1.recycle();
        if(bitmap2!=null)
        	bitmap2.recycle();
        if(bitmap3!=null)
        	bitmap3.recycle();
        if(tempmap!=null)
        	tempmap.recycle();
      
        System.gc();

    }
    
    private void setDefaultnull()
    {
    	if (mDetail_ImageView1 != null) {
            releaseImageViewResouce(mDetail_ImageView1);
        }
        if (mDetail_ImageView2 != null) {
            releaseImageViewResouce(mDetail_ImageView2);
        }
        if (mDetail_ImageView3 != null) {
            releaseImageViewResouce(mDetail_ImageView3);
        }
        if(bitmap1!=null)
        bitmap1.recycle();
        if(bitmap2!=null)
        	bitmap2.recycle();
        if(bitmap3!=null)
        	bitmap3.recycle();
        if(tempmap!=null)
        	tempmap.recycle();
      
        System.gc();
    }
	/**
	 * Acts only on a BitmapDrawable: recycles its bitmap unless already recycled, clears the view
	 * and detaches the drawable's callback; any exception is caught and ignored so the cleanup in
	 * onDestroy and setDefaultnull carries on.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        try {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            imageView.setImageBitmap(null);  
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        }catch (Exception e) {
        }     
    }
}
