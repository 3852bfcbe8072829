/*
 * Collects a cardholder's handwritten signature for a card payment, sends it with the trade data
 * to the server, and routes the outcome to a success, freeze or failure page. onCreate reads a
 * DeliverBean from the intent into fields, and onDone saves the drawing as a PNG, embeds it as
 * Base64 in trade_json and posts it. A successful reply that carries BIT55 is passed to the card
 * reader for a second authorization, and the reader's answer arrives in
 * onReceivePbocSecondAuthorize, which reuses the reply kept in bodyString. Every result path ends
 * in toResultActivity, which opens the result page and closes the earlier activities of the
 * payment flow.
 */
package com.renvora.businessdeal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.mposinstrct.util.XGDByteUtils;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.renvora.cert.PinCaManager;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureDealActivity extends BaseBusinessActivity implements View.OnTouchListener {

	/**
	 * File name suffix; the signature image lives at Constants.local_file + orderNo + this name,
	 * so each order gets its own file.
	 */
	private static final String signature = "signature.png";

	/**
	 * Fetched again in each onResume and used for reader resets and the second authorization.
	 */
	private RequestCardInterface requestCard;

	private DrawView drv;
	private TextView mSignText;
	private Button clear_btn;
	private Button save_btn;
	private Button back_btn;
	private Logger tLogger;

	private String sign = "";

	/**
	 * Raw trade JSON from the DeliverBean; it is parsed into trade_json, which receives SIGNPIC,
	 * AUDIT and OCR before sending.
	 */
	private String trade_json_str = ""; 

	private JSONObject trade_json;

	private String cardNo = "";
	private String amunt = "";
	private String ocr = "";
	private String audit = "";
	private String orderNo = "";

	/**
	 * Result code that makes toResultActivity reset the stored sign time to "00".
	 */
	private static final String ERR_LEFT_MAC = "L1";
	/**
	 * Ca服务
	 */
	PinCaManager pinCa = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		setContentView(R.layout.businessdeal_signature_deal_layout);
		tLogger = LoggerFactory.getLogger("trade");
		pinCa = PinCaManager.getInstance(this, AsyncHttpClientHelper.getInstance(this),mHandler);
		initView();

		// Every field below comes from the DeliverBean extra; if the JSON text fails to parse,
		// trade_json stays null.
		Intent data = getIntent();
		if (data != null) {
			DeliverBean deliverBean = (DeliverBean) data.getSerializableExtra("DeliverBean");
			sign = deliverBean.getSign();
			trade_json_str = deliverBean.getTrade_json();
			cardNo = deliverBean.getCard_no();
			amunt = deliverBean.getAmount();
			ocr = deliverBean.getOCR();
			audit = deliverBean.getAUDIT();
			orderNo = deliverBean.getOrder_no();
			try {
				trade_json = new JSONObject(trade_json_str);
			} catch (Exception e) {

			}
		}
		// With the cache on, getDrawingCache returns a bitmap of the strokes for saveBitmap.
		drv.setDrawingCacheEnabled(true);// 打开drawView对象的缓存

	}

	private void initView() {
		drv = (DrawView) findViewById(R.id.DrawView);
		mSignText = (TextView) findViewById(R.id.sign);
		clear_btn = (Button) findViewById(R.id.clear_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		back_btn = (Button) findViewById(R.id.back);
		back_btn.setSelected(true);
		drv.setOnTouchListener(this);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back_to_first(View view) {
		onBackPressed();
	}

	/**
	 * 取消重置
	 * 
	 * @param view
	 */
	public void clear(View view) {
		drv.clear();
		mSignText.setVisibility(View.VISIBLE);
	}

	private void closeBtn() {
		save_btn.setEnabled(false);
	}

	private void openBtn() {
		save_btn.setEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so the reader interface matches the current foreground
		// activity.
		requestCard = APIProxy.getCard(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resets the reader before the signature file for this order is deleted from local
		// storage.
		onResetMPos();
		File picture = new File(Constants.local_file + orderNo + signature);
		if (picture.exists()) {
			picture.delete();
		}
	}

	/**
	 *
	 * 重置
	 */
	private void onResetMPos() {
		try {
			// Waits 300 ms on the calling thread before asking the reader to reset; any exception
			// is only logged.
			Thread.sleep(300);
			requestCard.requestReset();
		} catch (Exception e) {
			tLogger.debug("{}", e);
		}
	}

	@Override
	public void onReceiveReset() {

	}

	/**
	 * Server reply from the last KSTATUS "00" response, stored before the second authorization
	 * starts so its callback can show that reply.
	 */
	private String bodyString = "";

	@Override
	public void onReceivePbocSecondAuthorize(byte[] result) {
		JSONObject body = null;
		try {
			// Starts from the stored reply; the finally block shows whatever body holds, so a null
			// result still displays the server reply.
			body = new JSONObject(bodyString);
			if (result == null) {
				return;
			}

			String tlv = XGDByteUtils.byteArray2HexString(result);
			List temlist = BusinessDealUtil.decodingTLV(tlv);
			Map pbocMap = BusinessDealUtil.TLVListToMap(temlist);

			// 获取二次授权返回结果
			String second = (String) pbocMap.get("df75");
			// A df75 value of "df750102" replaces the reply with a card-declined body; the return
			// still goes through finally, which shows it.
			if (second.equals("df750102")) {
				body = new JSONObject();
				body.put("BIT39", second);
				body.put("RETURNMSG", "IC卡拒绝交易");
				return;
			}
			// Card type 2 also gets the end-of-PBOC call with argument 1.
			if (Long.parseLong(BusinessConfig.getInstance().getCardType()) == 2) {
				requestCard.requestPbocEndOption(1);
			}
			String TC = (String) pbocMap.get("9f26");
			// Drops the four-character tag so only the TC value is kept.
			if (TC.startsWith("9f26")) {
				TC = TC.substring(4, TC.length());
			}

		} catch (Exception e) {
			AppLogger.e(e.toString());
		} finally {
			// 交易结果展示
			toResultActivity(false, body);
			onResetMPos();
		}
	}

	
	/**
	 * 保存签名
	 * 
	 * @return
	 */
    private boolean saveBitmap(){
 		// isModify is the DrawView's flag that something was drawn; without it the user gets a
 		// prompt and nothing is saved.
 		if(!drv.isModify){
 			mSignText.setText("请持卡人在此签名");
 			toastShort("请持卡人签名");
 			return false;
 		}
 		if(drv.getDrawingCache()==null){//获得DrawView的缓存
 			drv.setDrawingCacheEnabled(true);
 			tLogger.debug("getDrawingCache==null");
 			
 		}
    	
 		// Returns false if no bitmap could be taken, storage is not mounted, or the file cannot be
 		// written or closed.
 		return savePhotoToLocal(drv.getDrawingCache());

	}     
	  
	    
     
	/**
	 * 保存签名图片到本地
	 * 
	 * @param mBitmap
	 * @return
	 */
    private boolean savePhotoToLocal(Bitmap mBitmap) {  
		if(!(mBitmap!=null) ){  
			return false;  
		}  
		
        String sdStatus = Environment.getExternalStorageState();  
        // Writes only when external storage is in the MEDIA_MOUNTED state.
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
        	tLogger.debug("sdStatus!=MEDIA_MOUNTED");  
            return false;  
        }  
         
        FileOutputStream fos = null;  
        
        File file = new File(Constants.local_file);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Any older file for the same order is deleted first so it is rewritten from scratch.
		File picture = new File(Constants.local_file + orderNo + signature);
		if (picture.exists()) {
			picture.delete();
		}
		
        try {  
            fos=new FileOutputStream(Constants.local_file +orderNo+ signature);  
            // PNG is lossless, so Android ignores the quality value of 1 here.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 1, fos);
            
            
        } catch (FileNotFoundException e) {
        	tLogger.debug("{}", e);
            return false;  
           
        }finally{  
             
            try {  
                // The bitmap is recycled and the cache turned off so the next getDrawingCache
                // builds a fresh bitmap.
                mBitmap.recycle();
              //重置getDrawingCacheEnabled()-可重复更改
                drv.setDrawingCacheEnabled(false);
                if (fos != null) {
                    fos.flush();  
                    fos.close();  
                }
            } catch (IOException e) {  
            	tLogger.debug("{}", e);
               return false;  
            }  
           
        }  
        return true;  
    }  
     

	/**
	 * 确定
	 * 
	 * @param view
	 */
	public void onDone(View view) {
		if (saveBitmap()) {
			try {
				// The saved PNG is read back from disk and sent as a data URI with the same prefix
				// as IMAGE_TITLE.
				trade_json.put("SIGNPIC", "data:image/jpg;base64,"+ImageUtil.picToBase64(Constants.local_file + orderNo + signature));
				trade_json.put("AUDIT", audit);
				trade_json.put("OCR", ocr);
			} catch (JSONException e) {
				tLogger.debug("{}", e);
				return;
			}

			JSONObject body = WebJsonHelper.webJson(CommandBean.MPOS_CONSUME, trade_json, sign);
			// The save button stays disabled from here; the request has a 60-second timeout.
			closeBtn();
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(60 * 1000, body, new VolleyCallBack() {
				@Override
				public void onResponse_Error(String RetCode, String ErrorMsg) {
					dismissProgress();
					tLogger.debug("{}", "RetCode->" + RetCode + "  ErrorMsg->" + ErrorMsg);
					Intent intent = new Intent(SignatureDealActivity.this, BizdealFailActivity.class);
					intent.putExtra("error_msg", ErrorMsg);
					startActivity(intent);

					// A network or server error closes every activity of the payment flow, this
					// one included, after opening the failure page.
					RemoveActivity("OrderActivity");
					RemoveActivity("ReadCardActivity");
					RemoveActivity("ThawFund1");
					RemoveActivity("ThawFund2");
					RemoveActivity("OrderConfirmActivity");
					RemoveActivity("SignatureDealActivity");
				}

				@Override
				public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
					dismissProgress();
					final String CAMSG = body.optString("KSTATUS");
					// KSTATUS "00" means the CA check passed; any other value goes to pinCa, whose
					// results come back through mHandler.
					if("00".equals(CAMSG) ) {
						try {
							bodyString = body.toString();
							if (body.has("BIT39") && !TextUtils.isEmpty(body.optString("BIT39")) && body.optString("BIT39").equals("00")) {
								if (body.has("BIT55") && !TextUtils.isEmpty(body.optString("BIT55"))) {
									String strBase55 = body.optString("BIT55");

									if (!TextUtils.isEmpty(strBase55)) {
										PbocSecondAuth pbocSecondAuth = new PbocSecondAuth();
										// BIT55 is Base64 of BCD bytes; bcd2AscStr turns it into a
										// hex string, so two characters make one byte.
										String str55 = ByteUtils.bcd2AscStr(Base64.decode(strBase55, Base64.DEFAULT));
										Integer sll = str55.length() / 2;
										// The byte count is prefixed as four decimal digits: a
										// 40-character hex string gives 20 bytes and the value
										// "0020" followed by the hex.
										pbocSecondAuth.setAuthenticate(String.format("%04d", sll) + str55);

										pbocSecondAuth.setAuthorizationResponse("3030");
										byte[] TLVData = pbocSecondAuth.getTLVData();
										requestCard.requestPbocSecondAuthorize(TLVData);
										// The result page is not shown here;
										// onReceivePbocSecondAuthorize shows it when the card
										// answers.
										return;
									}
								}
							}
						} catch (Exception e) {
							Log.e("PbocSecondAuth--", e.toString());
						}
						// 交易结果展示
						toResultActivity(false, body);
						onResetMPos();
					}else{
						//CA服务校验
						pinCa.checkCAMSG(CAMSG);
					}
				}
			});
		}

	}
	
	   /**
	    * Handler given to PinCaManager in onCreate; what 1 and 2 each become a result page with
	    * code "CA", and other values do nothing.
	    */
	   private Handler mHandler = new Handler(){
	    	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						JSONObject json = new JSONObject();
						json.put("BIT39", "CA");
						json.put("RETURNMSG", "证书更新成功，请重新交易");
						toResultActivity(false, json);
					} catch (Exception e) {
						e.getMessage();
					}
					break;
				case 2:
					try {
						JSONObject json = new JSONObject();
						json.put("BIT39", "CA");
						json.put("RETURNMSG", "证书更新失败，请重试");
						toResultActivity(false, json);
					} catch (Exception e) {
						e.getMessage();
					}
					break;
				}
			}
		};

	private void toResultActivity(boolean result, JSONObject body) {
		// With a null body the method returns before closing any activities, so the user stays on
		// this screen.
		if (body == null) {
			return;
		}

		// An approved reply with an empty FUNDSTATE opens no page but still closes the flow
		// activities below.
		if (body.optString("BIT39").equals("00")) {
			String fundstate = body.optString("FUNDSTATE");
			if (!TextUtils.isEmpty(fundstate)) {

				double fee = AccountManager.getInstance().bInfo.getFEE();
				// amunt must parse as a number here; for amount "100.00" and fee 0.6, add_mount
				// becomes 99.4.
				double maunt = Double.parseDouble(amunt);

				ResultBean bean = new ResultBean();
				bean.setCard_no(cardNo);
				bean.setFee(DoubleUtil.doubleToStr(fee));
				bean.setOrder_no(trade_json.optString("ORDERID"));
				bean.setSwipe_mount(DoubleUtil.doubleToStr(maunt));
				bean.setAdd_mount(DoubleUtil.doubleToStr(maunt - fee));
				bean.setIs_offen_use_card(body.optString("FLAG"));

				if ("1".equals(fundstate)) {
					Intent intent = new Intent(SignatureDealActivity.this, BizdealFreezeActivity.class);
					intent.putExtra("ResultBean", bean);
					startActivity(intent);
				} else if ("0".equals(fundstate)) {
					// isIcc is "1" when the sent trade carried BIT55 chip data and "0" otherwise.
					String isIcc = "0";
					if (!TextUtils.isEmpty(trade_json.optString("BIT55"))) {
						isIcc = "1";
					}
					Intent intent = new Intent(SignatureDealActivity.this, BizdealSuccessActivity.class);
					intent.putExtra("ResultBean", bean);
					intent.putExtra("isIcc", isIcc);
					startActivity(intent);
				} else {
					toastShort("未知的结果状态FUNDSTATE：" + fundstate);
				}
			}
		} else {
			String error_msg = body.optString("RETURNMSG");
			String error_code = body.optString("BIT39");
			// 交易超时
			if (TextUtils.isEmpty(error_code)) {
				error_msg = error_code = "交易超时";
			}

			if (ERR_LEFT_MAC.equals(error_code)) { // 重新签到
				BusinessConfig.getInstance().setSignTime("00");
			}
			Intent intent = new Intent(SignatureDealActivity.this, BizdealFailActivity.class);
			intent.putExtra("error_msg", error_msg);
			intent.putExtra("error_code", error_code);
			startActivity(intent);
		}

		// Runs after every non-null body, so the order, card-reading, thaw, confirm and signature
		// screens are all closed together.
		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("ThawFund1");
		RemoveActivity("ThawFund2");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");

	}

	
	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the "sign here" hint on the first drag; returning false lets DrawView still handle
		// the touch and draw.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mSignText.getVisibility() == View.VISIBLE) {
				mSignText.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void TC_UP(String TC) {
		// 上送TC数据
		JSONObject trans_body = new JSONObject();
		try {
			trans_body.put("USERMP", AccountManager.getInstance().getUserName());
			trans_body.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());

			trans_body.put("ORDERID", trade_json.getString("ORDERID"));
			trans_body.put("BIT2", trade_json.getString("BIT2"));
			trans_body.put("BIT4", trade_json.getString("BIT4"));
			trans_body.put("BIT22", trade_json.getString("BIT22"));
			trans_body.put("BIT23", trade_json.getString("BIT23"));
			trans_body.put("BIT62", trade_json.getString("BIT62"));
			trans_body.put("BIT64", "");
			trans_body.put("TC", TC);

			JSONObject body = WebJsonHelper.webJson(CommandBean.MPOS_TC_UPLOAD, trans_body);

			VolleyHelper.getInstance().addSSLTask(body, new VolleyCallBack() {
				@Override
				public void onResponse_Error(String RetCode, String ErrorMsg) {
				}

				@Override
				public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				}
			});

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
	}

}
