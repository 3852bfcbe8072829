/*
 * Shows a full-screen splash, fetches server configuration keyed by the device id, and decides
 * whether the app may continue. The response is parsed with Gson. A state of "1" shows a
 * maintenance dialog whose button calls EXIT(). Otherwise one enabled trade server is picked at
 * random, and its URL, the raw JSON and the parsed bean are stored globally. Only after that does
 * loginFirst wait one second and route to the gesture-lock check or to background login. A network
 * failure offers a retry loop, and back presses are swallowed throughout.
 */
package com.renvora.guide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBackString;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * 启动欢迎页面
 * 
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds between a successful configuration load and the routing done in
	 * loginFirst.
	 */
	private static final long STAY_TIME = 1000;
	private ImageView imageView;

	private static String json = "{\n" +
			"    \"svrinfo\": {\n" +
			"        \"state\": \"0：可用，1：不可用\",\n" +
			"        \"adver\": \"2016031401\",\n" +
			"        \"notever\": \"2016031401\",\n" +
			"        \"trdver\": \"2016031501\",\n" +
			"        \"title\": \"维护公告\",\n" +
			"        \"content\": \"服务器正在维护，请在二小时后再试！\"\n" +
			"    },\n" +
			"    \"adlist\": [\n" +
			"        {\n" +
			"            \"redirecturl\": \"路转地址\",\n" +
			"            \"ad_type\": \"exchange\",\n" +
			"            \"url_small\": \"http://ad.mpos-vendor.example/1.png\",\n" +
			"            \"url_big\": \"http://ad.mpos-vendor.example/2.png\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"redirecturl\": \"路转地址\",\n" +
			"            \"ad_type\": \"exchange\",\n" +
			"            \"url_small\": \"http://ad.mpos-vendor.example/1.png\",\n" +
			"            \"url_big\": \"http://ad.mpos-vendor.example/2.png\"\n" +
			"        }\n" +
			"    ],\n" +
			"    \"notelist\": [\n" +
			"        {\n" +
			"            \"id\": \"1\",\n" +
			"            \"title\": \"315快速提现免费\",\n" +
			"            \"content\": \"3月15日D+0提现免费，敬请使用！\",\n" +
			"            \"pubtime\": \"20160314\",\n" +
			"            \"notetype\": \"1：公告，2：促销\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"id\": \"2\",\n" +
			"            \"title\": \"315快速提现免费\",\n" +
			"            \"content\": \"3月15日D+0提现免费，敬请使用！\",\n" +
			"            \"pubtime\": \"20160314\",\n" +
			"            \"imgcontent\": \"url\",\n" +
			"            \"notetype\": \"1：公告，2：促销\"\n" +
			"        }\n" +
			"    ],\n" +
			"    \"trdsvrlist\": [\n" +
			"        {\n" +
			"            \"name\": \"交易服务器-深圳\",\n" +
			"            \"url\": \"https://xmpos1.mpos-vendor.example:1380/\",\n" +
			"            \"enable\": \"1\",\n" +
			"            \"session\": \"10000\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"name\": \"交易服务器-上海\",\n" +
			"            \"url\": \"https://xmpos2.mpos-vendor.example:1380/\",\n" +
			"            \"enable\": \"1\",\n" +
			"            \"session\": \"10000\"\n" +
			"        }\n" +
			"    ]\n" +
			"}";
	/**
	 * Base name of the splash image; getImgPath adds the directory and ".jpg".
	 */
	private final String SPLASH_IMG="splashimg";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide_splash);
		imageView = (ImageView) findViewById(R.id.splash);
		// The request is asynchronous, so onCreate returns with only the splash image shown until
		// a response or an error arrives.
		checkJLInfo();
	}

	private boolean checkFile(String splashimg){
		File file=new File(getImgPath(splashimg));
		return file.exists();
	}


	private String getImgPath(String splashimg){
		// For "splashimg" this yields "data/data/<package>/files/splashimg.jpg".
		return "data/data/"+getPackageName()+"/files/"+splashimg+".jpg";
	}

	private File makeNewFile(String splashimg){
		File file=new File(getImgPath(splashimg));
		// createNewFile returns false without truncating an existing file, so deleting first makes
		// the result a new empty file; an IOException is only logged and the File is still
		// returned.
		if(file.exists()){
			file.delete();
		}

		try {
			file.createNewFile();
		}catch (IOException e){
			Log.d("makeFile",""+e.toString());
		}
		return file;
	}




	private void loginFirst() {
			// Runs once after STAY_TIME. finish() is called only on the gesture-lock branch; the
			// other branch leaves this activity to BaseApp.loginFromBackground.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(check()){
						Intent intent = new Intent(SplashActivity.this, CheckGestureLockActivity.class);
						intent.putExtra("from", 3);
						startActivity(intent);
						finish();
					}else {
						BaseApp.loginFromBackground(SplashActivity.this,false,true);
					}
				}
			}, STAY_TIME);
	}
	
	private boolean check() {
		// True only when a gesture pattern is set and both the stored user name and password are
		// non-empty; any missing piece falls back to background login.
		return  LockPatternUtils.hasSetGesture(this)
				&& (!TextUtils.isEmpty(AccountManager.getInstance().getUserName())) && (!TextUtils.isEmpty(AccountManager.getInstance().getUserPwd()));
	}
	
	/** 
	 * 使引导界面不响应后退按钮
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Returning true consumes back so the splash cannot be left before routing; other keys get
	    // the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}


	private void checkJLInfo() {
		String url = getResources().getString(R.string.info_prisator);
		url += "?devid=" + BaseApp.getUUID();
		VolleyHelper
				.getInstance()
				.addGetTask("checkJLInfo", VolleyHelper.TIMEOUT, url,
						new VolleyCallBackString() {

							@Override
							public void onResponse_Body(String data)
									throws JSONException {

								try {
									paseData(data);


								} catch (Exception e) {
									toastLong("数据异常");
								}
							}

							@Override
							public void onResponse_Error(String RetCode,
									String ErrorMsg) {
								toastLong("数据请求异常");
								// Each failure opens a new retry dialog. Confirming re-enters
								// checkJLInfo, so the loop repeats until a response arrives;
								// cancelling ends the process with System.exit(0).
								tryAginDialog();
							}
						});
	}

	private void tryAginDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("网络连接不稳定，是否重试一次？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkJLInfo();
				dialog.dismiss();
			}
		});
		CustomDialog cd = builder.create();
		cd.setCanceledOnTouchOutside(false);
		cd.show();
	}


	private void paseData(String jsb){
		try {
			Gson gson=new Gson();
			// Gson returns null for an empty body, and a body without svrinfo leaves getSvrinfo()
			// null; both cases raise a NullPointerException that the catch below handles.
			GsonSvrDataBean gdb=gson.fromJson(jsb,new TypeToken<GsonSvrDataBean>() {
			}.getType());
			// Only "0" and "1" are recognised. Any other state, including null, shows a toast and
			// then proceeds as if the server were available.
			if("0".equals(gdb.getSvrinfo().getState())){
				/***服务器可用****/

			}else if("1".equals(gdb.getSvrinfo().getState())){
				// Maintenance stops here: no server URL is set and loginFirst is never scheduled,
				// so the dialog button is the only way out.
				protectSvrDialog(gdb.getSvrinfo().getTitle(),gdb.getSvrinfo().getContent());
				/***服务器异常****/
				return;
			}else {
				/***服务器状态未知异常****/
				toastLong("未知状态");
			}
			// When no server qualifies, this returns null after showing its own dialog;
			// randomSvrUrl then returns null and the configuration-error dialog is shown as well.
			List<GsonTrdsvrListBean> enableList=checkEnableSvrlist(gdb);
			String url=randomSvrUrl(enableList);
			if(TextUtils.isEmpty(url)){
				protectSvrDialog("温馨提示","服务器地址配置错误");
			}else {
				// All global state is written before loginFirst is scheduled, so the delayed
				// routing sees the chosen server, the raw JSON and the parsed bean.
				VolleyHelper.getInstance().setInitUrl(url);
				AccountManager.getInstance().setRootUrl(url);

				AccountManager.getInstance().setSplashJson(jsb);
				BaseApp.setgSvrData(gdb);
				loginFirst();
			}


		}catch (Exception e){
			// Any parse failure or null value in this method ends here with a log entry, a toast
			// and a dialog whose button exits.
			Log.e("Exception",""+e.toString());
			toastLong("数据异常，稍后重试");
			protectSvrDialog("温馨提示","数据异常，稍后重试");
		}

	}

	/**比较本地引导图与服务器引导图版本**/
	private void checkDownImage(GsonSvrDataBean gdb){
		List<GsonGuidPageBean> guide_page_list=gdb.getGuide_page_list();
		if(guide_page_list.size()>=1){
			String image_url=guide_page_list.get(0).getImageurl();
			if(TextUtils.isEmpty(image_url)){
			}else {
				// The template is 12 characters long, matching yyyyMMddHHmm.
				int varNum="201603231435".length();

				String ver=gdb.getSvrinfo().getGuide_page_ver();

				// 版本号补零到 yyyyMMddHHmm 的长度
				while (ver.length()<varNum){
					// Example: version "2016031401" (10 characters) becomes "201603140100", a
					// 12-digit number comparable with the file timestamp.
					ver=ver+"0";
				}
				if(checkFile(SPLASH_IMG)){
					File file=new File(getImgPath(SPLASH_IMG) );

					SimpleDateFormat time= new SimpleDateFormat("yyyyMMddHHmm");
					// The file's modification time is formatted into the same 12-digit shape, so
					// both sides parse as Long.
					String loac_str= time.format(file.lastModified());
					Log.d("SimpleDateFormat",""+loac_str);
					try {
						Long local_ver=Long.parseLong(loac_str);
						Long ser_ver=Long.parseLong(ver);
						if(ser_ver>local_ver){
						}
					}catch (Exception e){

					}

				}

			}
		}
	}



	private String randomSvrUrl(List<GsonTrdsvrListBean> enableList){
		if(enableList==null)
			return null;
		Random ra=new Random();
		// nextInt(size) returns 0 to size-1 with equal chance, so with two enabled servers each is
		// picked half the time. checkEnableSvrlist never returns an empty list, so size is at
		// least 1 here.
		int random=ra.nextInt(enableList.size());
		return enableList.get(random).getUrl();
	}

	private List<GsonTrdsvrListBean> checkEnableSvrlist(GsonSvrDataBean gdb){
		List<GsonTrdsvrListBean> tdList=gdb.getTrdsvrlist();
		List<GsonTrdsvrListBean> tdEnableList=null;
		// An empty list and a list with nothing enabled show the same dialog and return null. A
		// null trdsvrlist throws here and lands in paseData's catch.
		if(tdList.size()==0){
			protectSvrDialog("温馨提示","服务器资源不够，请稍候重试");
			return null;
		}else {
			tdEnableList=new ArrayList<GsonTrdsvrListBean>();
			for(int i=0;i<tdList.size();i++){
				// Only entries whose enable field is exactly "0" are kept; entries with "1" or
				// null are dropped.
				if("0".equals(tdList.get(i).getEnable())){
					tdEnableList.add(tdList.get(i));
				}
			}
			if(tdEnableList.size()==0){
				protectSvrDialog("温馨提示","服务器资源不够，请稍候重试");
				return null;
			}
		}


		return  tdEnableList;
	}


	/**
	 * 服务器维护提醒
	 * */
	private void protectSvrDialog(String title,String content) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The dialog is cancelled before EXIT(), which comes from BaseActivity, is called.
				EXIT();

			}
		});

		// Failures while building or showing the dialog are swallowed, and the caller continues as
		// if it had been shown.
		try {
			CustomDialog cd = builder.create();
			// Touches outside the dialog do not dismiss it, so the user must press the button.
			cd.setCanceledOnTouchOutside(false);
			cd.show();

		}catch (Exception e){

		}


	}

}
