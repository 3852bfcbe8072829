/*
 * Lets the user change the account that settlements are paid into. The user picks a bank, a
 * sheng_sp entry, a shi_sp entry and a zhihang_sp entry, types card details, and may photograph
 * the card. Each list is filled by an asynchronous server query, and the next list is fetched from
 * a selection listener, so the cascade runs bank → sheng_sp → shi_sp → zhihang_sp. The photo flows
 * through camera capture, compression into D.JPG, and Base64 encoding into PaperworkPicture.
 * onDone copies the selections into the AccountManager singleton, builds a JSON request from them,
 * and posts it.
 */
package com.elrinex.mpos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.EntityBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.CheckBankNumber;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifySettltAccountActivity extends BaseActivity {
	
	private Spinner bank_sp,sheng_sp,shi_sp,zhihang_sp;
	
	/**
	 * Each adapter keeps a reference to one of these lists, not a copy, so clearing a list here
	 * changes what its spinner reports.
	 */
	private List<EntityBean> mList_banks = new ArrayList<EntityBean>(),
			mList_p = new ArrayList<EntityBean>(),mList_c = new ArrayList<EntityBean>(),
			mList_z = new ArrayList<EntityBean>();
	
	/**
	 * zhihang_bean is set to null by the bank and sheng_sp listeners. bank_entity must be set
	 * before getAllBanks will send any query.
	 */
	private EntityBean bank_entity = null,zhihang_bean = null;
	
	private boolean isTwo = false;
	
	private EditText bank_card_id_et0,account_name,paypwd_et;
	
	private TextView bank_code_tv;
	
	public static final String ACTION_CAMERA = "ACTION_CAMERA";
	
	
	
	public static final int REQUEST_CAMERA = 1111;
	public static final int REQUESTCODE_D = 1115;

	private ImageView Card_D_IMG;
	
	public static final String IMAGE_D = "D.JPG";
	
	/**
	 * Key "D0" holds the raw camera output path set by goToCamera. Key "D" holds the compressed
	 * D.JPG path set by writeBmp, and deal_pic checks for it.
	 */
	private HashMap<String,String> images_url = new HashMap<String, String>();
	private String D_Base = "";
	
	/**
	 * Prepended to each Base64 image in readyData so the server receives a data URI.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_settle_account_layout);
		// initView must run first because getBusinessInfo and the list queries write into the
		// views it looks up.
		initView();
		getBusinessInfo();
		getAllBank();
		getAllProvince();
		
		Card_D_IMG = (ImageView) findViewById(R.id.Card_D_IMG);
		
		initAllFile();
	}
	
	public void deal_pic(View v){
		
		switch(v.getId()){
		
		
		case R.id.Card_D_IMG:
			
			// With a saved compressed photo, the user chooses to view or retake it. Otherwise the
			// camera opens directly.
			if(images_url.get("D")!=null){
				lookOrNew(images_url.get("D"),REQUESTCODE_D);
			}else{
				goToCamera(REQUESTCODE_D);
			}
			
			break;
		}
		
	}
	
	/**
	 * Deletes any D.JPG left from an earlier visit, so the file only ever holds a photo taken on
	 * this screen.
	 */
	private void initAllFile() {
		
		initFile(Constants.local_file+IMAGE_D);
		
		
	}

	private void initFile(String url){
		File f = new File(url);
		if(f.exists()){
			f.delete();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getAllBank() {
		StringEntity se = WebJsonHelper.webJsonString(
				CommandBean.QUERY_BANK,
				WebJsonHelper.UserJsonNoPWD());
		asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(
				getParent()){
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					// A response without BANK_INFOS makes optJSONArray return null, and the loop
					// then throws. The catch only logs it, so the spinner is left without an
					// adapter.
					JSONArray banks = body.optJSONArray("BANK_INFOS");
					for(int i=0;i<banks.length();i++){
						EntityBean bb = new EntityBean();
						bb.setCODE(banks.getJSONObject(i).optString("BANK_CODE"));
						bb.setNAME(banks.getJSONObject(i).optString("BANK_NAME"));
						mList_banks.add(bb);
					}
					postRunnable(new Runnable() {
						
						@Override
						public void run() {
							bank_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_banks));
							bank_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// Changing the bank invalidates the branch choice. If a shi_sp
									// entry is already chosen, the branch list is emptied and
									// fetched again for the new bank.
									zhihang_bean = null;
									bank_entity = mList_banks.get(position);
									if(city!=null){
										mList_z.clear();
										zhihang_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_z));
										getAllBanks(city);
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
								}
							});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	private void getAllProvince() {
		StringEntity se = WebJsonHelper.webJsonString(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY("","1"));
		asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(
				getParent()){
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("INFOS");
					for(int i=0;i<banks.length();i++){
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_p.add(bb);
					}
					postRunnable(new Runnable() {
						
						@Override
						public void run() {
							sheng_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_p));
							sheng_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// Picking a sheng_sp entry drops the old shi_sp entries and
									// requests the new ones under that entry's CODE.
									zhihang_bean = null;
									mList_c.clear();
									getAllCity(mList_p.get(position));
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
								}
							});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	private void getAllCity(EntityBean cb) {
		StringEntity se = WebJsonHelper.webJsonString(
				CommandBean.QUERY_PROVINCE_CITY,
				WebJsonHelper.PROVINCE_CITY(cb.getCODE(),"2"));
		asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(
				getParent()){
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) {
				try {
					System.out.println(body.toString());
					JSONArray banks = body.optJSONArray("INFOS");
					for(int i=0;i<banks.length();i++){
						EntityBean bb = new EntityBean();
						bb.setNAME(banks.getJSONObject(i).optString("NAME"));
						bb.setCODE(banks.getJSONObject(i).optString("CODE"));
						mList_c.add(bb);
					}
					postRunnable(new Runnable() {
						
						@Override
						public void run() {
							shi_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_c));
							shi_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// city is stored so that a later bank change can re-query
									// branches without the user picking this entry again.
									city = mList_c.get(position);
									mList_z.clear();
									// mList_z is emptied before the new query. Until getAllBanks's
									// response installs a fresh adapter, the old adapter reports
									// zero items.
									zhihang_sp.invalidate();
									getAllBanks(city);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									
								}
							});
						}
					});
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}
	
	/**
	 * Shared by the shi_sp listener and the bank listener. It stays null until a shi_sp entry is
	 * selected.
	 */
	private EntityBean city = null;
	
	private void getAllBanks(EntityBean cb) {
		// The branch code text is cleared up front. A stale code therefore cannot survive a bank
		// or shi_sp change, even when no query is sent.
		bank_code_tv.setText("");
		// Without a chosen bank, no branch query is sent, and mList_z stays as its caller left it.
		if(bank_entity!=null){
			StringEntity se = WebJsonHelper.webJsonString(
					CommandBean.QUERY_SUBBANK,
					WebJsonHelper.QUERY_SUBBANK(bank_entity.getCODE(),cb.getCODE(),""));
			asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(
					getParent()){
				@Override
				public void onResponse_Body(int CommandID, String TokenID,
						JSONObject body) {
					try {
						System.out.println(body.toString());
						JSONArray banks = body.optJSONArray("SUBBANK_LST");
						for(int i=0;i<banks.length();i++){
							EntityBean bb = new EntityBean();
							bb.setNAME(banks.getJSONObject(i).optString("SUBBANK_NAME"));
							bb.setCODE(banks.getJSONObject(i).optString("SUBBANK_CODE"));
							mList_z.add(bb);
						}
						postRunnable(new Runnable() {
							
							@Override
							public void run() {
								zhihang_sp.setAdapter(new MyAdapter(getApplicationContext(), mList_z));
								zhihang_sp.setOnItemSelectedListener(new OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										// The branch CODE shown here is what setBusinessInfo later
										// saves as SUBBANKCODE.
										bank_code_tv.setText(mList_z.get(position).getCODE());
									}

									@Override
									public void onNothingSelected(AdapterView<?> parent) {
										
									}
								});
							}
						});
					} catch (Exception e) {
						AppLogger.e(e.toString());
					}
				}
			});
		}
		
		
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("结算信息修改");
		this.bank_sp = (Spinner) findViewById(R.id.bank_sp);
		this.sheng_sp = (Spinner) findViewById(R.id.sheng_sp);
		this.shi_sp = (Spinner) findViewById(R.id.shi_sp);
		this.zhihang_sp = (Spinner) findViewById(R.id.zhihang_sp);
		this.bank_code_tv = (TextView) findViewById(R.id.bank_code_tv);
		this.bank_card_id_et0 = (EditText) findViewById(R.id.bank_card_id_et0);
		this.account_name = (EditText) findViewById(R.id.account_name);
		this.paypwd_et = (EditText) findViewById(R.id.paypwd_et);
	}
	
	/**
	 * Shows each EntityBean's NAME as a row of item_bank. getItemId is just the position.
	 */
	class MyAdapter extends BaseAdapter{
		
		private List<EntityBean> mList = null;
		private Context mContext = null;

		public MyAdapter(Context pContext,List<EntityBean> pList) {
			this.mContext = pContext;
			this.mList = pList;
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_bank, null);
			TextView tv = (TextView) v.findViewById(R.id.item_name);
			tv.setText(mList.get(position).getNAME());
			return v;
		}
		
	}
	
	/**
	 * Indexes each list by its spinner's selected position. It is only safe after onDone's
	 * isSelected checks, because an empty spinner reports position -1.
	 */
	private void setBusinessInfo(){
		AccountManager.getInstance().bInfo.setBANKCODE(mList_banks.get(bank_sp.getSelectedItemPosition()).getCODE());
		AccountManager.getInstance().bInfo.setSUBBANKCODE(this.bank_code_tv.getText().toString());
		AccountManager.getInstance().bInfo.setCARDNO(this.bank_card_id_et0.getText().toString());
		AccountManager.getInstance().bInfo.setPROVINCE(mList_p.get(sheng_sp.getSelectedItemPosition()).getNAME());
		AccountManager.getInstance().bInfo.setCITY(mList_c.get(shi_sp.getSelectedItemPosition()).getNAME());
		AccountManager.getInstance().bInfo.setBRANCHNAME(mList_z.get(zhihang_sp.getSelectedItemPosition()).getNAME());
	}
	
	/**
	 * Prefills the card number and account name from the stored business info when the screen
	 * opens.
	 */
	private void getBusinessInfo(){
		this.bank_card_id_et0.setText(AccountManager.getInstance().bInfo.getCARDNO());
		this.account_name.setText(AccountManager.getInstance().bInfo.getUSERNAME());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// resultCode is not checked. After a cancelled capture, the "D0" file is missing or empty,
		// so writeBmp returns early and any earlier "D" photo is shown again.
		switch(requestCode){
		

		
		case REQUESTCODE_D:
			
			writeBmp(images_url.get("D0"),"D");
			String newPath_D = images_url.get("D");
			if(newPath_D!=null){
				// ImageView ignores a URI equal to its current one. Clearing it first forces a
				// reload, because D.JPG always has the same path.
				Card_D_IMG.setImageURI(null);
				Card_D_IMG.setImageURI(Uri.fromFile(new File(newPath_D)));
				// If reading fails, picToBase64 returns "", and that empty string is stored as
				// BANK_FRONT.
				D_Base = picToBase64(newPath_D);
				PaperworkPicture.getInstance().setBANK_FRONT(D_Base);
			}
			break;
		
		}
	}
	
	byte[] fbyte = null;
	
	private String picToBase64(String picPath) {
		File file = new File(picPath);
		Long size = file.length();
		// The buffer is sized to the whole file and kept in the fbyte field after the method
		// returns.
		this.fbyte = new byte[size.intValue()];
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
			fi.read(fbyte);
		}catch(FileNotFoundException ee){
			AppLogger.e(ee.toString());
			return "";
		}catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		}finally{
			if(fi!=null){
				try {
					fi.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}
		return Base64.encodeToString(fbyte,Base64.DEFAULT);
	}

	/**
	 * Compresses the image at uri through ImageUtil.comp and saves it as newName + ".JPG" under
	 * Constants.local_file. It records the saved path in images_url under newName. For example,
	 * newName "D" writes D.JPG and maps "D" to its path.
	 */
	private void writeBmp(String uri,String newName){
		// Returns with no change for a null, empty, missing or zero-length source. So a cancelled
		// capture leaves images_url as it was.
		if(uri==null || "".equals(uri) || !new File(uri).exists() || new File(uri).length() <=0)
			return;
		File bmpP = null;
		FileOutputStream fos = null;
		Bitmap bmp = null;
		try{
			bmp = ImageUtil.comp(uri);
			if(bmp == null){
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			bmpP = new File(Constants.local_file, newName+".JPG");
			if(bmpP.exists()){
				bmpP.delete();
			}
			bmpP.createNewFile();
			fos = new FileOutputStream(bmpP);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// The path is recorded only after compress has been called. A failure earlier in the
			// try leaves "D" unset.
			images_url.put(newName, bmpP.getPath());
		}catch(FileNotFoundException ee){
			AppLogger.e(ee.toString());
		}catch (IOException e) {
			AppLogger.e(e.toString());
		}finally{
			
			if(fos!=null){
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			// The bitmap is recycled whether or not saving worked, to release its pixel memory at
			// once.
			if(bmp!=null){
				bmp.recycle();
			}
		}
	}
	
	private void goToCamera(int request){
		// Shows a long toast instead of opening the camera when BaseApp.isAbleUserSystemCamer() is
		// false.
		if(!BaseApp.isAbleUserSystemCamer()){
			//显示不允许调用系统相机
			toastLong("无法调用系统相机，清使用其他手机进行相关操作");
		}else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// A name built from the current time gives each capture its own file, so it does not
			// overwrite D.JPG.
			String jpg_name = Constants.local_file+System.currentTimeMillis()+".JPG";
			File vFile = new  File(jpg_name);  
			    if(!vFile.exists()){  
			    	File vDirPath = vFile.getParentFile();  
			    	vDirPath.mkdirs();  
			   }  
			Uri imageUri = Uri.fromFile(vFile);
			if(request == REQUESTCODE_D){
				images_url.put("D0", imageUri.getPath());
			}
			// EXTRA_OUTPUT makes the camera write the full image to this file. onActivityResult
			// then reads that file through the "D0" path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
			startActivityForResult(intent, request);
		}
	}
	
	private void goToView(String imagePath){
		
		Intent intent = new Intent(getApplicationContext(),ZoomActivity.class);
		intent.putExtra("imge_url", imagePath);
		startActivity(intent);
		
	}
	
	/**
	 * Offers "retake", which reruns goToCamera with the same request code, and "view", which opens
	 * ZoomActivity with the path under extra "imge_url".
	 */
	private void lookOrNew(final String path,final int requestCode){
		new AlertDialog.Builder(this)  
	    .setTitle("证件照")  
	    .setMessage("查看图片或重新拍照")  
	    .setPositiveButton("重拍", new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToCamera(requestCode);
				dialog.dismiss();
			}})
		.setNeutralButton("查看", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToView(path);
				dialog.dismiss();
			}
		})
	    .show();  
	}
	
	/**
	 * Checks run in order, and only the first failure shows a toast. The card number must be
	 * non-empty, and CheckBankNumber.luhmCheck must return the string "true". The account name and
	 * pay password must not be empty.
	 */
	private boolean checkString(){
		
		if(TextUtils.isEmpty(bank_card_id_et0.getText().toString())){
			toastLong("银行卡号不得为空");
		}else if(!"true".equals(CheckBankNumber.luhmCheck(bank_card_id_et0.getText().toString()))){
			toastLong("银行卡格式不正确");
		}else if(TextUtils.isEmpty(account_name.getText().toString())){
			toastLong("开户名称不得为空");
		}else if(TextUtils.isEmpty(paypwd_et.getText().toString())){
			toastLong("支付密码不得为空");
		}else{
			return true;
		}
		return false;
	}
	
	private JSONObject readyData() {
		JSONObject jo = null;
		if(!checkString()){
			return null;
		}else{
			jo = new JSONObject();
			try {
				jo.put("USERMP", AccountManager.getInstance().getUserName());
				jo.put("USERNAME", this.account_name.getText().toString());
				// CARDNO and the bank fields come from bInfo, not from the views. They hold this
				// screen's values only because onDone calls setBusinessInfo before readyData.
				jo.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());
				jo.put("BANKCODE", AccountManager.getInstance().bInfo.getBANKCODE());
				jo.put("SUBBANKCODE", AccountManager.getInstance().bInfo.getSUBBANKCODE());
				jo.put("BRANCHNAME", AccountManager.getInstance().bInfo.getBRANCHNAME());
				jo.put("PROVINCE", AccountManager.getInstance().bInfo.getPROVINCE());
				jo.put("CITY", AccountManager.getInstance().bInfo.getCITY());
				jo.put("ID_FRONT", IMAGE_TITLE+PaperworkPicture.getInstance().getID_FRONT());
				jo.put("BANK_FRONT", IMAGE_TITLE+PaperworkPicture.getInstance().getBANK_FRONT());
				// USER_STATUS "5" sends TYPE "02". Any other status, including null, sends "01".
				if("5".equals(AccountManager.getInstance().getUSER_STATUS())){
					jo.put("TYPE", "02");
				}else{
					jo.put("TYPE", "01");
				}
				// The pay password is sent only after passing through Util.MD5_BASE64, never as
				// typed.
				jo.put("PAYPWD", Util.MD5_BASE64(this.paypwd_et.getText().toString()));
			} catch (JSONException e) {
				AppLogger.e(e.toString());
				jo=null;
			}
		}
		return jo;
	}
	
	/**
	 * Example: an empty spinner reports -1, giving false. With 3 entries, position 2 gives true
	 * and position 3 gives false.
	 */
	private boolean isSelected(Spinner sp, List<EntityBean> list){
		int p = sp.getSelectedItemPosition();
		return p >= 0 && p < list.size();
	}
	
	/**
	 * All four spinners must have a valid selection before setBusinessInfo can index the lists.
	 * Validation failures in readyData return null, so nothing is posted.
	 */
	public void onDone(View v){
		if(!isSelected(bank_sp, mList_banks) || !isSelected(sheng_sp, mList_p)
				|| !isSelected(shi_sp, mList_c) || !isSelected(zhihang_sp, mList_z)){
			toastLong("请选择开户支行");
			return;
		}
		setBusinessInfo();
		JSONObject jo = readyData();
		if(jo!=null){
			StringEntity se = WebJsonHelper.webJsonString(
					CommandBean.MODIFY_USERINFO,
					jo);
			asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(this){
				@Override
				public void onResponse_Body(int CommandID, String TokenID,
						JSONObject body) {
					// Any response body reaching this callback closes both this screen and the one
					// named "SettltAccountActivity", and the body is not inspected.
					RemoveActivity("SettltAccountActivity");
					RemoveActivity("ModifySettltAccountActivity");
				}
			});
		}
	}
}
