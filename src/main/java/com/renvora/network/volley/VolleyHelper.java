/*
 * Holds one shared pair of Volley request queues, one over a HurlStack with the default SSL socket
 * factory and one plain, plus server URLs built from a base address. init must run before addTask,
 * addSSLTask or addGetTask, which throw IllegalStateException otherwise. JSON tasks always POST to
 * rootUrl with the account cookie and a retry policy, and remember their tag so cancelCurrentTask
 * and cancelCurrentSSLTask can cancel the latest one. The short overloads take the tag from the
 * body's CommandID and default to a 20000 ms timeout.
 */
package com.renvora.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {

	/**
	 * 请求超时时间
	 */
	public static final int TIMEOUT = 20000;
	/**
	 * 重发次数
	 */
	public static final int DEFAULT_MAX_RETRIES = 1;

	/**
	 * With DefaultRetryPolicy these give one retry whose timeout grows by the multiplier, so a
	 * 20000 ms first attempt is followed by a 40000 ms retry.
	 */
	public static final float DEFAULT_BACKOFF_MULT = 1f;
	public static String path_22 = "https://172.20.11.10:1380/";
	public static String path_100= "https://172.20.11.100:1380/";
	public static String path1 = "https://payserver.example:1380/";
	/**
	 * Derived URLs are concatenated once when the class loads, so changing path1 later has no
	 * effect; setInitUrl is the way to move them all.
	 */
	public static String rootUrl = path1+"mpos/services";
	//常见问题查询页面
	public static String commonQuetionUrl= path1+"h5/query";
	//服务协议
	public static String serviceProtolUrl= path1+"h5/agreement";
	//普通卡最新支持信息查询
	public static String commonCardInstrutionUrl= path1+"h5/supportbanks";
	public static String creditCardSupportUrl= path1+"h5/supportbanks";

	//刷卡消费说明
	public static String PersonConsumInstrutionUrl=path1+"h5/consumeinfo";

	//K100S刷卡消费说明
	public static String K100SPersonConsumInstrutionUrl=path1+"h5/consumeinfo/k100s";
	public static String MimerConsumInstrutionUrl= path1+"h5/mconsumeinfo";

	//提现说明
	public static  String CashOutInstrutionUrl= path1+"h5/drawinfo";

	public static  String CashOut_and_realnameUrl= path1+"h5/regsupportbanks";
	/**
	 * Tag of the latest SSL task; each addSSLTask overwrites it, and it becomes null when that
	 * task had no tag.
	 */
	private String currentSSLTaskTag = "";
	
	private String currentTaskTag = "";
	private RequestQueue mVolleyQueue;

	private RequestQueue mSSLVolleyQueue;

	private SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory
			.getDefault();

	/**
	 * Created eagerly at class load; every caller shares this instance and its queues.
	 */
	private static VolleyHelper volleyHelper = new VolleyHelper();

	/**
	 * 修改服务器地址
	 * @param path
	 */
	public static void setInitUrl(String path){
		// The base must end with a slash because parts are appended directly: a base of X/ yields
		// X/mpos/services.
		rootUrl = path+"mpos/services";
		commonQuetionUrl= path+"h5/query";
		serviceProtolUrl= path+"h5/agreement";
		commonCardInstrutionUrl= path+"h5/supportbanks";
		creditCardSupportUrl= path+"h5/supportbanks";
		PersonConsumInstrutionUrl=path+"h5/consumeinfo";
		K100SPersonConsumInstrutionUrl=path+"h5/consumeinfo/k100s";
		MimerConsumInstrutionUrl= path+"h5/mconsumeinfo";
		CashOutInstrutionUrl= path+"h5/drawinfo";
		CashOut_and_realnameUrl= path+"h5/regsupportbanks";
	}
	public static VolleyHelper getInstance() {
		return volleyHelper;
	}

	public void init(Context context) {
		// Builds both queues if either is missing; later calls only log, so the first Context
		// passed is the one kept.
		if (mSSLVolleyQueue == null || mVolleyQueue == null) {
			// This queue uses a HurlStack with no URL rewriter and the platform default SSL socket
			// factory.
			mSSLVolleyQueue = Volley.newRequestQueue(context, new HurlStack(
					null, sslSocketFactory));
			mVolleyQueue = Volley.newRequestQueue(context);
		} else {
			Log.e("VolleyHelper", "VolleyHelper is init -ed");
		}
	}

	public void addSSLTask(String requestTag, int timeoutMs,
			JSONObject postJson, VolleyCallBack volleyCallBack) {
		JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST, rootUrl,
				postJson, volleyCallBack, volleyCallBack);
		if (!TextUtils.isEmpty(requestTag)) {
			jsonRequest.setTag(requestTag);
		}
		
		// The request is built before this check, but nothing is queued when init has not run.
		if (mSSLVolleyQueue == null) {
			throw new IllegalStateException(
					"VolleyHelper should be init first!");
		}
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		// The stored account cookie goes on every JSON POST; GET tasks do not get it.
		jsonRequest.setSendCookie(AccountManager.getInstance().getCookie());
		currentSSLTaskTag = (String) jsonRequest.getTag();
		mSSLVolleyQueue.add(jsonRequest);
		LogUtil.e("send-ssl->" + postJson.toString());
	}

	public void addSSLTask(JSONObject postJson, VolleyCallBack volleyCallBack) {
		String requestTag = null;
		// Without a readable CommandID the tag stays null, so the request goes out untagged and
		// cannot be cancelled by tag.
		if (postJson != null && postJson.has("CommandID")) {
			try {
				requestTag = postJson.getString("CommandID");
			} catch (JSONException e) {

				Log.e("addTask", "" + e.toString());
			}
		}
		addSSLTask(requestTag, TIMEOUT, postJson, volleyCallBack);
	}

	public void addSSLTask(int timeoutMs, JSONObject postJson,
			VolleyCallBack volleyCallBack) {
		String requestTag = null;
		if (postJson != null && postJson.has("CommandID")) {
			try {
				requestTag = postJson.getString("CommandID");
			} catch (JSONException e) {

				Log.e("addTask", "" + e.toString());
			}
		}
		addSSLTask(requestTag, timeoutMs, postJson, volleyCallBack);
	}

	public void addTask(String requestTag, int timeoutMs, JSONObject postJson,
			VolleyCallBack volleyCallBack) {
		JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST, rootUrl,
				postJson, volleyCallBack, volleyCallBack);
		if (!TextUtils.isEmpty(requestTag)) {
			jsonRequest.setTag(requestTag);
		}
		
		if (mVolleyQueue == null) {
			throw new IllegalStateException(
					"VolleyHelper should be init first!");
		}
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		jsonRequest.setSendCookie(AccountManager.getInstance().getCookie());
		currentTaskTag = (String) jsonRequest.getTag();
		mVolleyQueue.add(jsonRequest);
		LogUtil.e("send-http->" + postJson.toString());
	}

	public void addGetTask(String requestTag, int timeoutMs, String url,VolleyCallBackString listener) {
		// One listener handles both success and error, and currentTaskTag is not updated, so
		// cancelCurrentTask does not reach GET requests.
		StringRequest stringRequest=new StringRequest(Request.Method.GET, url, listener, listener);
		if (!TextUtils.isEmpty(requestTag)) {
			stringRequest.setTag(requestTag);
		}
		if (mVolleyQueue == null) {
			throw new IllegalStateException(
					"VolleyHelper should be init first!");
		}
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		mVolleyQueue.add(stringRequest);
		LogUtil.e("send-http-get->" + url);
	}

	public void addTask(JSONObject postJson, VolleyCallBack volleyCallBack) {
		String requestTag = null;
		if (postJson != null && postJson.has("CommandID")) {
			try {
				requestTag = postJson.getString("CommandID");
			} catch (JSONException e) {

				Log.e("addTask", "" + e.toString());
			}
		}
		addTask(requestTag, TIMEOUT, postJson, volleyCallBack);
	}

	public void addTask(int timeoutMs, JSONObject postJson,VolleyCallBack volleyCallBack) {
		String requestTag = null;
		if (postJson != null && postJson.has("CommandID")) {
			try {
				requestTag = postJson.getString("CommandID");
			} catch (JSONException e) {

				Log.e("addTask", "" + e.toString());
			}
		}
		addTask(requestTag, timeoutMs, postJson, volleyCallBack);
	}
	
	

	public void cancelSSLTask(String requestTag) {
		if(mSSLVolleyQueue!=null && !TextUtils.isEmpty(requestTag)){
			// cancelAll cancels every request in the queue with an equal tag, so two tasks sharing
			// a CommandID are cancelled together.
			mSSLVolleyQueue.cancelAll(requestTag);
		}
	}


	public void cancelTask(String requestTag) {
		if(mVolleyQueue!=null && !TextUtils.isEmpty(requestTag)){
			mVolleyQueue.cancelAll(requestTag);
		}
	}

	public void cancelCurrentSSLTask() {
		// An empty or null tag only logs a warning, since there is nothing to match.
		if (TextUtils.isEmpty(currentSSLTaskTag)) {
			LogUtil.w("current SSL TASK requestTag is empty ,set a requestTag of SSL TASK before cancelCurrentSSLTask");
		}else{
			cancelSSLTask(currentSSLTaskTag);
		}
	}
	public void cancelCurrentTask() {
		if (TextUtils.isEmpty(currentTaskTag)) {
			LogUtil.w("current TASK requestTag is empty ,set a requestTag of TASK before cancelCurrentTask");
		}else{
			cancelTask(currentTaskTag);
		}
	}
	
	
	public void addFileTask(String url, String requestTag, int timeoutMs, Response.Listener<String> listener, Response.ErrorListener errorListener){
		MultipartRequest multipartRequest = new MultipartRequest(url, listener, errorListener);
		if(!TextUtils.isEmpty(requestTag)) 
			multipartRequest.setTag(requestTag);
		MultipartEntity multi = multipartRequest.getMultiPartEntity();
		 File file = new File("");  
		 multi.addFilePart("newName", file);  
		 multipartRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			// Recorded as the current plain task, so cancelCurrentTask targets this request until
			// the next addTask replaces the tag.
			currentTaskTag = (String) multipartRequest.getTag();
			mVolleyQueue.add(multipartRequest);
	}
	
	public void addImageLoaderTask(String url, ImageView imageView, int defaultIcon, int errorIcon) {
		if(imageView!=null&&!TextUtils.isEmpty(url)){
			// Each call builds a new loader with its own cache, so bitmaps are cached only within
			// that call.
			ImageLoader imageLoader = new ImageLoader(mVolleyQueue, new ImageLoader.ImageCache() {

						private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(MAX) {

							@Override
							protected int sizeOf(String key, Bitmap value) {
								// Sizes are counted in bytes: a 100x100 ARGB_8888 bitmap has
								// 400-byte rows, 40000 bytes in all, so the 5242880-byte limit
								// holds 131 of them.
								return value.getRowBytes() * value.getHeight();
							}
						};

						private static final int MAX = 1024 * 1024 * 5;

						@Override
						public Bitmap getBitmap(String url) {
								return mCache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							mCache.put(url, bitmap);
						}
					});
			// The listener shows defaultIcon while loading and errorIcon if the load fails.
			imageLoader.get(url, ImageLoader.getImageListener(imageView,defaultIcon, errorIcon));
			}
	}
}
