/*
 * Shows the sale slip image for one order. onCreate reads the order id from the intent, and
 * initRecepy posts a POS_SALE_SLIP request. The reply carries a base64 JPEG that is written under
 * Constants.local_file, then recorded in Pic_path and decoded into smallBitmap. A failed request
 * offers a retry dialog that reruns the same request. The "更多" title text opens a share dialog,
 * built once and reused, whose entries share the file to WeChat, open SendRecepyActivity, open
 * ShowOrderCodeActivity with the reply's URL, or copy the bitmap into the gallery. onDestroy
 * deletes the temporary file.
 */
package com.renvora.businessdeal.recepy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.OverScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签购单
 *
 */
public class RecepyActivity extends BaseActivity implements OnClickListener{

	private TextView msgText;
	private Context mContext;
	private OverScrollView ad_srcollView;
	private ImageView ad_iv;
	private LinearLayout ad_ll_layout;
	private Button enter_btn;
	private String adAddress;
	/**
	 * Removed from the RECEIPT field before decoding; the later cut after the first comma also
	 * drops any other data-URI header that is still left.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private Bitmap bigADBit;
	private Bitmap smallBitmap;
	private String orderId;
	private String URL;
    /**
     * Created on the first open by showShareDialog and reused afterwards, so every listener
     * dismisses this single instance.
     */
    private Dialog mShareDialog = null;
	/**
	 * Set only when the decoded slip file was written; the WeChat entry and onDestroy both test it
	 * for emptiness.
	 */
	private String Pic_path=null;
	
    private final static int ON_COMPLETE = 0;
    private final static int ON_ERROR = 1;
    private final static int ON_CANCEL = 2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.business_recepy_layout);
		// getExtras() is assumed non-null; an empty id calls finish(), but this call still goes on
		// to initView and initRecepy.
		orderId=getIntent().getExtras().getString("ORDERID");
		if(TextUtils.isEmpty(orderId)){
			this.finish();
		}
		initView();
		initRecepy();
		mStackList.add(this);
    }

	private void initRecepy() {
		JSONObject json = new JSONObject();
		try {
			// The request body holds the account name and the order id; a JSONException is only
			// logged, so the request is still sent.
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("ORDERID", orderId);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.POS_SALE_SLIP, json);
		// Progress is shown before the task is queued, and both callbacks dismiss it first.
		showProgress(RecepyActivity.this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// Nothing from a failed attempt is kept, so a retry repeats the whole request.
				tryAginReceper();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					String roomStr = body.optString("RECEIPT");
					// Example: "data:image/jpg;base64,AAAA" becomes "AAAA"; with no comma left,
					// indexOf gives -1 and substring(0) keeps the whole string.
					roomStr = roomStr.replaceFirst(IMAGE_TITLE,"");
					URL=body.optString("URL");
					// For order 123 the file is Constants.local_file + "123recepy.jpg"; saveImg
					// uses the same "123recepy.jpg" name for the gallery copy.
					boolean isSaved = ImageUtil.GenerateImage(roomStr.substring(roomStr.indexOf(",") + 1, roomStr.length()), Constants.local_file + orderId+ "recepy.jpg");
					if (isSaved) {
						Pic_path=Constants.local_file+orderId+"recepy.jpg";
						smallBitmap = BitmapFactory.decodeFile(Constants.local_file+orderId+"recepy.jpg");
					}
					// smallBitmap stays null when the write or the decode failed, which leaves the
					// view empty and makes saveImg ask the user to wait.
					if (smallBitmap != null) {
						ad_iv.setImageBitmap(smallBitmap);
					}
				} catch (Exception e) {
					// Any exception while parsing, decoding or writing is only logged, and the
					// screen stays as it was.
					AppLogger.e(e.toString());
				}
			}
		});
		
	}
	
	/**
	 * 再次获取
	 */
	private void tryAginReceper(){
		// Cancel only closes the prompt and leaves the screen without an image; confirm reruns
		// initRecepy, which shows the progress again.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				initRecepy(); 
				dialog.dismiss();  
			}
		});
		builder.create().show();	
	}
	
    
	
    private void initView() {
		// The share dialog's listeners use mContext to build their intents.
		mContext = this;
    	((TextView) findViewById(R.id.title)).setText("查看");
		ad_iv = (ImageView) findViewById(R.id.ad_iv);
		ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
		// The title bar's amount text is reused as a white "更多" button; its clicks reach onClick,
		// which opens the share dialog.
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("更多");
		msgText.setTextSize(18);
		msgText.setTextColor(Color.WHITE);
		msgText.setOnClickListener(this);
	}
	
    /**
     * 保存签购单
     */
    private  void saveImg(){
    		// Until the slip reply has been decoded there is nothing to save, so the user is asked
    		// to wait.
    		if(smallBitmap==null){
    			toastShort("请您耐心等待签购单加载完成");
    		}else{
    			mShareDialog.dismiss();
    	        // The gallery copy goes to a "lishua" folder on external storage, apart from the
    	        // temporary file that onDestroy deletes.
    	        File appDir = new File(Environment.getExternalStorageDirectory(), "lishua");    
    		    if (!appDir.exists()) {    
    		          appDir.mkdir();    
    		    }    
    		    String fileName = orderId+"recepy.jpg";    
    		    File file = new File(appDir, fileName);    
    		    try {    
    		    	FileOutputStream fos = new FileOutputStream(file);    
    		        // The decoded bitmap is encoded again as a JPEG at quality 100, rather than
    		        // copying the downloaded file.
    		        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);   
    		        fos.flush();    
    		        fos.close();    
    		    } catch (FileNotFoundException e) {    
    		         e.printStackTrace();    
    		         toastShort("签购单图片保存失败");
    		         // A failed write returns before the MediaStore insert, the success toast and
    		         // the scan broadcast.
    		         return;
    		    } catch (IOException e) {    
    		         e.printStackTrace();    
    		         toastShort("签购单图片保存失败");
    		         return;
    		     }    
    		     try {     
    		         // A failure to insert into MediaStore is only printed; the success toast is
    		         // still shown.
    		         MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);    
    		     } catch (FileNotFoundException e) {    
    		         e.printStackTrace();    
    		     }    
    		     toastLong("签购单图片已成功保存至手机相册");
    		     sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
    		}  
   }
    
    private void showShareDialog() {
        // The view and listeners are built only on the first open; later calls just show the same
        // dialog.
        if (mShareDialog == null) {
        	View mView = LayoutInflater.from(this).inflate(R.layout.umeng_shares_order_layout, null);
            LinearLayout show_main = (LinearLayout) mView.findViewById(R.id.show_main);
            LinearLayout layout_close = (LinearLayout) mView.findViewById(R.id.layout_close);
            LinearLayout lauyout_weixin = (LinearLayout) mView.findViewById(R.id.layout_weixin);
            LinearLayout lauyout_sms = (LinearLayout) mView.findViewById(R.id.layout_sms);
            LinearLayout lauyout_chnage_qrcode = (LinearLayout) mView.findViewById(R.id.layout_changge_qrcode);
            LinearLayout lauyout_download_local = (LinearLayout) mView.findViewById(R.id.layout_download_local);
            layout_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();					
				}
			});
            lauyout_weixin.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adds this activity to AppForegroundStateManager's exclude list before
					// control passes to WeChat.
					AppForegroundStateManager.getInstance().addExcludeActivity(RecepyActivity.class);
					mShareDialog.dismiss();
					if(TextUtils.isEmpty(Pic_path)){
						toastShort("图片生成失败");
					}else{
						// Flag 0 picks a WeChat chat session rather than the timeline.
						wechatShare(0,Pic_path);
					}
				}
			});
            lauyout_sms.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, SendRecepyActivity.class);
					intent.putExtra("ORDERID", orderId);
					startActivity(intent);
					mShareDialog.dismiss();
				}
			});
            lauyout_chnage_qrcode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, ShowOrderCodeActivity.class);
					// If the reply had no URL, the click does nothing and the dialog stays open.
					if(!TextUtils.isEmpty(URL)){
						intent.putExtra("URL", URL);
						startActivity(intent);
						mShareDialog.dismiss();
					}
				}
			});
            lauyout_download_local.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// saveImg dismisses only after it has a bitmap, so this second dismiss also
					// closes the dialog on the "please wait" path.
					saveImg();
					mShareDialog.dismiss();	
				}
			});
            mShareDialog = new Dialog(this,R.style.invitation_dialog);
            mShareDialog.setCancelable(true);
            // show_main is set as the content so that it fills the dialog.
            mShareDialog.setContentView(show_main, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        mShareDialog.show();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_amount:
			showShareDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享图片到微信
	 * @param flag 0微信好友,其他为朋友圈
	 * @param path 图片路径
	 */
		public void wechatShare(int flag,String path) {
		        // The file is decoded again from path; the full bitmap is recycled as soon as the
		        // thumbnail is scaled from it, so nothing after that may use bmp.
		        Bitmap bmp = BitmapFactory.decodeFile(path);    
		        WXImageObject imgObj = new WXImageObject(bmp);
		        imgObj.setImagePath(path);
		         
		        WXMediaMessage msg = new WXMediaMessage();
		        msg.mediaObject = imgObj;
		         
		        // The thumbnail is fixed at 130x200 whatever the slip's proportions, then
		        // PNG-encoded into thumbData, and the thumbnail is recycled in the same step.
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,130,200, true);
		        bmp.recycle();
		        
		        msg.thumbData = bmpToByteArray(thumbBmp, true);
		         
		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img");
		        req.message = msg;
		        req.scene = flag==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		        BaseApp.msgApi.sendReq(req);
		    }
		 
		    /**
		     * Encodes to PNG into memory, recycling the source when needRecycle is true, so
		     * callers must not touch bmp afterwards in that case.
		     */
		    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		        ByteArrayOutputStream output = new ByteArrayOutputStream();
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		        if (needRecycle) {
		            bmp.recycle();
		        }
		         
		        byte[] result = output.toByteArray();
		        try {
		            output.close();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		 
		        return result;
		    }
		 
		    private String buildTransaction(final String type) {
		        // Gives the type followed by the current milliseconds, for example "img" with 1234
		        // gives "img1234"; a null type gives the milliseconds alone.
		        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		    }
	
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the temporary decoded slip is deleted; the gallery copy in "lishua" stays.
		if(!TextUtils.isEmpty(Pic_path)){
			File tmpFile = new File(Pic_path);
			if (tmpFile.exists()){
				tmpFile.delete();
			}
		}
	}
    
}
