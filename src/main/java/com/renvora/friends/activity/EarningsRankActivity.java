/*
 * Shows the user's friends ranked by earnings for the current month, loading pages from the server
 * as the list reaches its end, and shares a snapshot of the screen to WeChat chat, WeChat moments
 * or QQ. onCreate sets up the views, registers a receiver for WeChat share results and requests
 * page one; getRank increments pageno, and its callback appends rows to the adapter while
 * isLoading and hasMore gate later requests. Sharing runs in a fixed order: the title button
 * captures mCatchLayout's drawing cache, a worker thread writes it as a PNG and sets isSaved and
 * Pic_path, handler opens the share dialog, and the chosen channel reads Pic_path. QQ listener
 * results and WeChat broadcasts both end in mHandler, which requests a points reward on the first
 * success of the day and stores count and date through spUtils.
 */
package com.renvora.friends.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.friends.adapter.EarningsRankAdapter;
import com.renvora.friends.bean.FriendsEaringsRankBean;
import com.renvora.friends.bean.UserEarningsRankBean;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.invitation.utils.PhoneNoUtils;
import com.renvora.invitation.utils.ThreadManager;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.BitmapCompress;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本月收益排行
 */
public class EarningsRankActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	private static final String TAG = EarningsRankActivity.class
			.getSimpleName();
	/**
	 * Read once when the activity is built; sent as the account key in every rank request.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private ListView lv_earnings_rank;
	private RelativeLayout rl_my_earnings;
	private ImageView iv_user_head;
	private TextView tv_user_rank;
	private TextView tv_user_earnings;
	private EarningsRankAdapter adapter;
	/**
	 * One past the last visible list position, kept current by onScroll; equal to
	 * adapter.getCount() exactly when the last row is on screen.
	 */
	private int lastVisibleItem;
	private List<FriendsEaringsRankBean> list;
	private int scrollState;
	private String sharecontents;
	private String url = "http://www.app.example";
	private Bitmap mBitmap = null;
	private RelativeLayout mCatchLayout;
	private static final String catchimage = "catch.png";
	/**
	 * Starts at 0 and getRank increments before sending, so the first request asks for page 1; a
	 * failed request decrements it again so the same page is retried.
	 */
	private int pageno = 0;
	/**
	 * Cleared when a page comes back with no rows, which stops further paging; set again by any
	 * page with at least one row.
	 */
	private boolean hasMore = true;
	/**
	 * True while a rank request is in flight, so scroll events in that time do not send a second
	 * request for the same page.
	 */
	private boolean isLoading = false;
	private ShapreUtils spUtils;
	TextView titleRight;
	/**
	 * Written by the save thread in savePhotoToLocal and read on the main thread after handler is
	 * notified; reset at each capture and after each successful share.
	 */
	private boolean isSaved;
	private String CurrentDate = "";
	/**
	 * Restored in onCreate only when the stored date equals today, so on a new day it starts at 0
	 * and the share reward can be requested again.
	 */
	int count = 0; // 分享成功的次数

	/**
	 * Receives the save thread's outcome on the main thread: 1 means the PNG was written and opens
	 * the share dialog, 2 means it was not; both re-enable the share button that onClick may have
	 * disabled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				titleRight.setClickable(true);
				showShareDialog();
				break;
			case 2:
				titleRight.setClickable(true);
				EarningsRankActivity.this.toastShort("图片保存失败");
				break;
			}
		}
	};

	public void setIsSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public boolean isSaved() {
		return this.isSaved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_earnings_rank);
		initTitle();
		findViews();
		setViews();
		this.registerBoradcastReceiver();
		getRank();
		// spUtils exists here only because findViews ran first. A stored date different from
		// today's "yyyy-MM-dd" string resets count to 0; otherwise the stored count is loaded.
		if (!spUtils.getDATE().equals(getCurrentDate())) {
			count = 0;
		} else {
			if (!TextUtils.isEmpty(spUtils.getCOUNT())) {
				count = Integer.parseInt(spUtils.getIsSuccess());
			}
		}
	}

	private void findViews() {
		this.mCatchLayout = (RelativeLayout) this
				.findViewById(R.id.share_layout);
		// Decodes the background down-sampled toward 480x640 to limit memory; on a null result the
		// layout keeps its own background. This layout is the area captured for sharing, so the
		// background appears in the shared image.
		Bitmap bitmap = BitmapCompress.decodeSampledBitmapFromResource(
				this.getResources(), R.drawable.friends_bg, 480, 640);
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			mCatchLayout.setBackgroundDrawable(bd);
		}
		rl_my_earnings = (RelativeLayout) findViewById(R.id.rl_my_earnings);
		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_user_rank = (TextView) findViewById(R.id.tv_user_rank);
		tv_user_earnings = (TextView) findViewById(R.id.tv_user_earnings);
		lv_earnings_rank = (ListView) findViewById(R.id.lv_earnings_rank);
		spUtils = new ShapreUtils();
	}

	private void setViews() {
		setHeadImage();
		setName();

		adapter = new EarningsRankAdapter(this);
		lv_earnings_rank.setAdapter(adapter);
		lv_earnings_rank.setOnScrollListener(this);
	}

	private void setHeadImage() {
		// 显示头像
		String photo = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
		try {
			if (!TextUtils.isEmpty(photo)
					&& ImageUtil.GenerateImage(photo,
							Constants.headPhotoPath)) {
				iv_user_head.setImageBitmap(ImageUtil
						.getimage(new File(Constants.headPhotoPath)
								.getPath()));
			} else {
				iv_user_head.setImageResource(R.drawable.touxiang);
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	private void setName() {
		String name = AccountManager.getInstance().bInfo.getNICKNAME();
		if (TextUtils.isEmpty(name)) {
			PhoneNoUtils.hidePhoneNo(USERMP);
		}
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("本月收益排行");
		// Kept as a field so the share button can be disabled during a capture and re-enabled by
		// handler.
		titleRight = (TextView) findViewById(R.id.share_title_tv);
		titleRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_title_tv:
			this.setIsSaved(false);
			LogUtil.d(TAG, "ok...");
			// A null cache means no capture is pending: caching is switched on and the button
			// disabled until handler answers. savePhotoToLocal switches caching off again, so each
			// click normally produces a fresh capture.
			if (mCatchLayout.getDrawingCache() == null) {
				mCatchLayout.setDrawingCacheEnabled(true);
				this.setIsSaved(false);
				this.titleRight.setClickable(false);
			}
			final Bitmap bitmap = mCatchLayout.getDrawingCache();
			// Compressing and writing the PNG happens off the main thread; the result comes back
			// only through handler messages 1 and 2.
			new Thread() {
				public void run() {
					super.run();
					// With no bitmap nothing is saved, isSaved stays false from the reset above,
					// and message 2 is sent.
					if (bitmap != null) {
						savePhotoToLocal(bitmap);
					}
					if (isSaved()) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				};
			}.start();

			break;
		default:
			break;
		}
	}

	/** 分享对话框 */
	private void showShareDialog() {
		// The dialog is built once and reused; its listeners read isSaved and Pic_path at click
		// time, so they always see the latest capture.
		if (mShareDialog == null) {
			View mView = LayoutInflater.from(this).inflate(
					R.layout.dialog_share_layout, null);
			LinearLayout show_main = (LinearLayout) mView
					.findViewById(R.id.show_main);
			LinearLayout layout_close = (LinearLayout) mView
					.findViewById(R.id.layout_close);
			RelativeLayout lauyout_weixin = (RelativeLayout) mView
					.findViewById(R.id.layout_weixin);
			RelativeLayout lauyout_qq = (RelativeLayout) mView
					.findViewById(R.id.layout_qq);
			RelativeLayout lauyout_Wx_friend = (RelativeLayout) mView
					.findViewById(R.id.layout_weixin_friend);

			layout_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
				}
			});

			lauyout_weixin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the WeChat chat option adds this activity to the
					// AppForegroundStateManager exclude list before handing off.
					AppForegroundStateManager.getInstance()
							.addExcludeActivity(EarningsRankActivity.class);
					mShareDialog.dismiss();
					if (!isSaved()) {
						EarningsRankActivity.this.toastShort("图片保存失败");
						return;
					}
					if (TextUtils.isEmpty(Pic_path)) {
						AppLogger.d("JAMY", "JAMY" + Pic_path);
						return;
					}
					// Flag 0 sends to a WeChat chat session; the moments option passes 1.
					wechatShare(0, Pic_path);
				}
			});
			
			lauyout_qq.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					if (!isSaved()) {
						EarningsRankActivity.this.toastShort("图片保存失败");
						return;
					}
					shareToQQ(Pic_path);
				}
			});
			lauyout_Wx_friend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mShareDialog.dismiss();
					if (!isSaved()) {
						EarningsRankActivity.this.toastShort("图片保存失败");
						return;
					}
					if (!TextUtils.isEmpty(Pic_path)) {
						wechatShare(1, Pic_path);
					}
				}
			});

			mShareDialog = new Dialog(this, R.style.invitation_dialog);
			mShareDialog.setCancelable(true);
			mShareDialog.setContentView(show_main, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		mShareDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unRegisterReceiver();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	private void savePhotoToLocal(Bitmap bitmap) {
		// When external storage is not mounted nothing is written, isSaved stays false and the
		// thread reports message 2.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream b = null;
			// local_file is used both as a directory and as a prefix joined directly to
			// "catch.png", so it must end with a path separator.
			File file = new File(Constants.local_file);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			// Pic_path is set before writing, so it names the file even when compression fails;
			// the dialog checks isSaved before using it.
			Pic_path = Constants.local_file + catchimage;
			File filePic = new File(Constants.local_file + catchimage);

			/** 清除之前的截屏图片 **/
			if (filePic.exists()) {
				// Each share reuses the same file name, so the previous snapshot is removed first.
				filePic.delete();
			}

			try {
				b = new FileOutputStream(Constants.local_file + catchimage);
				// PNG is lossless, so Bitmap.compress ignores the quality value; its boolean
				// result becomes isSaved, while an exception leaves isSaved false.
				boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 1, b);
				b.flush();
				this.setIsSaved(ok);
			} catch (FileNotFoundException e) {
				AppLogger.e(e.getMessage());
			} catch (IOException e) {
				AppLogger.e(e.getMessage());
			} finally {
				try {
					// Turning the cache off releases the captured bitmap and lets the next click's
					// null check start a new capture.
					mCatchLayout.setDrawingCacheEnabled(false);
					if (b != null) {
						b.close();
					}

				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Sends USERMP and PAGE under command RANK; the progress indicator stays up until one of the
	 * two callbacks dismisses it.
	 */
	private void getRank() {
		isLoading = true;
		pageno++;
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("PAGE", pageno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int commandID = CommandBean.RANK;
		JSONObject entity = WebJsonHelper.webJson(commandID, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				isLoading = false;
				pageno--;
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "，ErrorMsg："
						+ ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						EarningsRankActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				// The error dialog is shown only while the activity is still alive.
				if (!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);

				// CURR holds the user's own sum and rank: a rank of 3 shows "第3名" along with the
				// my-earnings row, while a rank of 0 or less hides both.
				UserEarningsRankBean userEarningsRank = GsonUtils.toBean(
						body.optString("CURR"), UserEarningsRankBean.class);
				if (userEarningsRank != null) {
					tv_user_earnings.setText(DoubleUtil
							.doubleToStr(userEarningsRank.getSUM()));
					if (userEarningsRank.getRANK() > 0) {
						tv_user_rank.setText("第" + userEarningsRank.getRANK()
								+ "名");
						tv_user_rank.setVisibility(View.VISIBLE);
						rl_my_earnings.setVisibility(View.VISIBLE);
					} else {
						tv_user_rank.setVisibility(View.GONE);
						rl_my_earnings.setVisibility(View.GONE);
					}
				}

				// A missing FRIEND array gives an empty list, which sets hasMore to false.
				JSONArray bcs = body.optJSONArray("FRIEND");
				list = new ArrayList<FriendsEaringsRankBean>();

				try {
					for (int i = 0; bcs != null && i < bcs.length(); i++) {
						FriendsEaringsRankBean bean = GsonUtils.toBean(bcs
								.getJSONObject(i).toString(),
								FriendsEaringsRankBean.class);
						// Friends without a nickname are shown by their masked phone number.
						if (TextUtils.isEmpty(bean.getNICKNAME())) {
							bean.setName(PhoneNoUtils.hidePhoneNo(bean
									.getTELPHONE()));
						} else {
							bean.setName(bean.getNICKNAME());
						}
						list.add(bean);
					}
					if (list.size() < 1) {// 没有更多数据
						hasMore = false;
					} else {
						hasMore = true;
					}
					// Rows are appended, so earlier pages stay in the list.
					adapter.addAll(list);
					adapter.notifyDataSetChanged();
					isLoading = false;

				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse error pageno stays incremented, so the next scroll to the end
					// asks for the following page.
					isLoading = false;
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (isLoading == false && hasMore == true) {
			if (lastVisibleItem == adapter.getCount()) {
				getRank();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * The broadcast action carrying WeChat share results; the ON_ constants are mHandler message
	 * codes for QQ outcomes.
	 */
	private static String ACTION_NAME = "renvora.sharetoweixin";
	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;
	private Dialog mShareDialog = null;
	private String Pic_path = null;

	/**
	 * 图片形式分享(微信分享)
	 */
	public void wechatShare(int flag, String path) {

		// 1.通过BitmapFactory.decodeFile(String pathName) 从SD卡中获取图片（图片地址是绝对地址）
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// 2.初始化WXImageObject

		// 3.返回bitmap对应的图片对象
		WXImageObject imgObj = new WXImageObject(bmp);
		// Besides the decoded bitmap, the image object also carries the file path written by
		// savePhotoToLocal.
		imgObj.setImagePath(path);

		// 4.设置WXMediaMessage的mediaObject属性为WXImageObject对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 5.压缩图片，并且把压缩的数据放到wxMediaMessage.thumbData中
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 130, 200, true);
		// The full bitmap is freed once the 130x200 thumbnail exists; bmpToByteArray encodes the
		// thumbnail to PNG bytes and frees it too.
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		// 6.初始化SendMessageToWX.Req并为其设置相关属性

		Req req = new SendMessageToWX.Req();
		// Tags the request with "img" plus the current time in milliseconds.
		req.transaction = buildTransaction("img");
		req.message = msg;
		// 0 selects a chat session; any other value selects moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		// 7.发送请求
		BaseApp.msgApi.sendReq(req);
	}

	/**
	 * Each QQ outcome is forwarded to mHandler, so toasts and the reward request run on the main
	 * thread.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			AppLogger.e("onCancel");
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {
			AppLogger.e("onComplete");
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			mHandler.sendMessage(msg);

		}

		@Override
		public void onError(UiError e) {
			AppLogger.e("onError");
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Handles both the ON_ codes from the QQ listener and the string-resource ids relayed by the
	 * WeChat broadcast receiver; the switch tells them apart by value.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ON_COMPLETE:
				EarningsRankActivity.this.toastShort("分享完成");
				// Only the first success while count is 0 requests the reward; count becomes 1 and
				// is stored with today's date, so later successes that day only show a toast.
				if (count == 0) {
					requestShareSign();
					count += 1;
					spUtils.setIsSuccess(count + "");
					spUtils.setDATE(getCurrentDate());
				}
				// Clears isSaved, so sharing again needs a new capture from the title button.
				setDefault();
				break;
			case ON_ERROR:
				EarningsRankActivity.this.toastShort("分享失败");
				break;
			case ON_CANCEL:
				EarningsRankActivity.this.toastShort("分享取消");
				break;
			case R.string.errcode_unknown:
				EarningsRankActivity.this.toastShort("发送返回");
				break;
			case R.string.errcode_cancel:
				EarningsRankActivity.this.toastShort("发送取消");
				break;
			case R.string.errcode_deny:
				EarningsRankActivity.this.toastShort("发送拒绝");
				break;
			case R.string.errcode_success:
				EarningsRankActivity.this.toastShort("发送成功");
				if (count == 0) {
					requestShareSign();
					count += 1;
					spUtils.setIsSuccess(count + "");
					spUtils.setDATE(getCurrentDate());
				}
				setDefault();
				break;
			default:
				break;
			}
		};
	};

	private void shareToQQ(String localurl) {
		final Bundle params = new Bundle();
		params.putString("imageLocalUrl", localurl);
		params.putInt("req_type", 5);
		params.putString("appName", "");
		params.putInt("cflag", 2);
		// Posted to the main handler; when BaseApp.mTencent is null nothing is shared and the
		// listener is never called.
		ThreadManager.getMainHandler().post(new Runnable() {

			public void run() {
				if (BaseApp.mTencent != null) {
					BaseApp.mTencent
							.shareToQQ(EarningsRankActivity.this, params,
									qqShareListener);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ results for this request code go to Tencent with qqShareListener, which turns them
		// into mHandler messages; other request codes are ignored.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqShareListener);

		}

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_NAME)) {
				// 广播中的结果以字符串资源 id 传递
				int state = intent.getIntExtra("state", -2513148);
				Message msg = mHandler.obtainMessage();
				switch (state) {
				case R.string.errcode_success:
					msg.what = R.string.errcode_success;
					mHandler.sendMessage(msg);
					break;
				case R.string.errcode_cancel:
					msg.what = R.string.errcode_cancel;
					mHandler.sendMessage(msg);
					break;
				case R.string.errcode_deny:
					msg.what = R.string.errcode_deny;
					mHandler.sendMessage(msg);
					break;
				case R.string.errcode_unknown:
					msg.what = R.string.errcode_unknown;
					mHandler.sendMessage(msg);

					break;
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);

		// Registered in onCreate and unregistered in onDestroy, so WeChat results are received
		// only while this activity exists.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unRegisterReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private String buildTransaction(final String type) {
		// A null type gives just the millisecond time; "img" gives "img" followed by it.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The bytes are fully written to the stream before the optional recycle, so freeing the
		// bitmap does not affect the result.
		bmp.compress(CompressFormat.PNG, 100, output);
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

	/** 获取当前日期 **/
	private String getCurrentDate() {
		// The date as a "yyyy-MM-dd" string from the device clock, compared with the stored share
		// date to decide whether count carries over.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
		if (TextUtils.isEmpty(dateStr)) {
			dateStr = null;
		}
		return dateStr;
	}

	/** 分享得积分接口 **/
	private void requestShareSign() {
		// Requests the share reward under command SHAREGETSCORE with the user's identity; the
		// server's MESSAGE or error text is shown as a toast.
		int commandID = CommandBean.SHAREGETSCORE;
		JSONObject obj = WebJsonHelper.UserJsonNoPWD();
		JSONObject entity = WebJsonHelper.webJson(commandID, obj);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				EarningsRankActivity.this.toastShort(ErrorMsg);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				String message = body.optString("MESSAGE");
				EarningsRankActivity.this.toastShort(message);
			}

		});
	}

	private void setDefault() {
		// The dialog was already dismissed by the option that was clicked; clearing isSaved makes
		// the dialog refuse to share the old image until a new capture is saved.
		mShareDialog.dismiss();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		this.setIsSaved(false);
	}
}
