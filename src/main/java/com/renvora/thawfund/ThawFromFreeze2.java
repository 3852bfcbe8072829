/*
 * Captures three camera photos for the slots A, B and C. Each photo is recompressed into a fixed
 * file, shown in its ImageView and kept as Base64. On the button, the photos are sent together
 * with user and order fields from the incoming DeliverBean as one JSON request through
 * VolleyHelper, and the reply or error appears in a CustomDialog. Control runs deal_pic →
 * goToCamera → the camera → onActivityResult → write_bmp → picToBase64, and later onClick →
 * submitUnFreeze → readyData. The images_url map is the shared state linking these steps.
 * goToCamera and goToView exclude this activity in AppForegroundStateManager, and onActivityResult
 * lifts that exclusion.
 */
package com.renvora.thawfund;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThawFromFreeze2 extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that goToCamera passes to startActivityForResult; onActivityResult switches on
	 * them to know which slot the capture fills. goToView uses 0, which matches no case, so
	 * returning from the viewer only lifts the foreground exclusion.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	public static final int REQUESTCODE_C = 1114;// 图片标记
	private static final String TAG = "RealnamePhoto";

	private ImageView Card_A_IMG;// 身份证正面展示
	private ImageView Card_B_IMG;// 身份证反面照展示
	private ImageView Card_C_IMG;// 签购单图片展示
	private Button btn1;// 下一步按钮

	private DeliverBean bean;
	private String userName;
	private String userPhone;
	private String userNumber;
	private String orderId;
	private String cardNumber;
	private boolean isFinished;
	private Dialog dialog;
	private TextView tv_show_photo; // 示例图片按钮

	/**
	 * Data-URI prefix put before each Base64 string in readyData; the bytes are JPEG because
	 * write_bmp always compresses with CompressFormat.JPEG.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	/**
	 * Keys "A0", "B0" and "C0" hold the raw capture paths set by goToCamera; keys "A", "B" and "C"
	 * hold the recompressed files set by write_bmp, and deal_pic checks only the latter.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();// 图像 MAP，分别保存A,B,C的值
	/**
	 * An empty string means the slot has no photo yet; onActivityResult fills these, and onClick
	 * tests only C_Base before submitting.
	 */
	private String A_Base = "";
	private String B_Base = "";
	private String C_Base = "";
	private String D_Base = "";// A,B,C,D的图片base

	/**
	 * onStart shows this dialog again whenever the field holds one.
	 */
	CustomDialog successDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeze2_layout_activity);
		if (getActionBar() != null)
			getActionBar().hide();// 取消标题栏

		// finish() does not return from onCreate, so the views below are still bound; the user and
		// order fields then stay null.
		if (getIntent().getSerializableExtra("DeliverBean") != null) {
			bean = (DeliverBean) getIntent().getSerializableExtra("DeliverBean");
			userName = bean.getUSERNAME();
			userPhone = bean.getPHONENUMBER();
			userNumber = bean.getUSERNUMBER();
			orderId = bean.getOrder_no();
			cardNumber = bean.getCard_no();
			isFinished = bean.isInquire();
		} else
			finish();

		((TextView) findViewById(R.id.title)).setText("资金解冻");

		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);

		tv_show_photo = (TextView) findViewById(R.id.show_photo);
		// Sample-photo dialog opened by showPhoto; its window width is set to the display width so
		// it spans the screen.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.realname_show_photo, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 得到当前的窗口
		Window w = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = w.getAttributes();
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		w.setAttributes(p);
		dialog.setCanceledOnTouchOutside(true);

		btn1 = (Button) findViewById(R.id.realname_photo_activity_bt1);
		btn1.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (successDialog != null)
			successDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
		}
	}

	/**
	 * Deletes the three fixed-name outputs that write_bmp produces under Constants.local_file.
	 */
	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");
	}

	private void initFile(String s) {
		File f = new File(s);
		// The result of delete is ignored, so a file that cannot be removed is left without any
		// log.
		if (f.exists())
			f.delete();
	}

	/** 退出页面，释放图像资源 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Runs after super.onDestroy: recycles the preview bitmaps, then drops the Base64 strings,
		// map entries and user fields.
		if (Card_A_IMG != null || Card_B_IMG != null || Card_C_IMG != null) {
			releaseImageViewResouce(Card_A_IMG);
			releaseImageViewResouce(Card_B_IMG);
			releaseImageViewResouce(Card_C_IMG);
		}

		if (A_Base != null || B_Base != null || C_Base != null) {
			A_Base = null;
			B_Base = null;
			C_Base = null;
		}

		if (images_url != null || bean != null) {
			images_url.clear();
			bean = null;
		}

		if (userName != null || userNumber != null || userPhone != null
				|| orderId != null || cardNumber != null) {
			userNumber = null;
			userName = null;
			userPhone = null;
			orderId = null;
			cardNumber = null;
		}

		System.gc();// 通知GC开始工作
	}

	/**
	 * Recycles only a BitmapDrawable's bitmap that is not already recycled; other drawables, or
	 * none, are left alone. The drawable stays set on the view, so call this only when the view
	 * will not be drawn again.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bmpDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		drawable = null;
	}

	// ===============以下是相机处理===========================

	public void deal_pic(View v) {
		// For each preview, an existing recompressed file leads to the view-or-retake choice;
		// without one the camera opens directly. Any other id, R.id.ok_btn included, does nothing.
		if (v.getId() == R.id.realname_photo_activity_iv1) {
			// 查看/拍照
			if (!TextUtils.isEmpty(images_url.get("A")))
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			else
				goToCamera(REQUESTCODE_A);
		} else if (v.getId() == R.id.realname_photo_activity_iv2) {
			if (!TextUtils.isEmpty(images_url.get("B")))
				lookOrNew(images_url.get("B"), REQUESTCODE_B);
			else
				goToCamera(REQUESTCODE_B);
		} else if (v.getId() == R.id.realname_photo_activity_iv3) {
			if (!TextUtils.isEmpty(images_url.get("C")))
				lookOrNew(images_url.get("C"), REQUESTCODE_C);
			else
				goToCamera(REQUESTCODE_C);
		} else if (v.getId() == R.id.ok_btn) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. After a cancelled capture the raw file is missing or empty,
		// so write_bmp does nothing, and any earlier "A" path is reloaded and re-encoded; with no
		// earlier path the slot stays empty.
		AppForegroundStateManager.getInstance().removeExcludeActivity(ThawFromFreeze2.class);
		switch (requestCode) {
		case REQUESTCODE_A:
			write_bmp(images_url.get("A0"), "A");
			// 展示大图
			String newPath_A = images_url.get("A");
			if (newPath_A != null) {
				// write_bmp always writes to the same A.JPG path, and ImageView skips reloading a
				// URI equal to its current one, so clearing first forces the new photo to appear.
				Card_A_IMG.setImageURI(null);// 先清空，在设置图片
				Card_A_IMG.setImageURI(Uri.fromFile(new File(newPath_A)));
				A_Base = picToBase64(newPath_A);
			}
			break;
		case REQUESTCODE_B:
			write_bmp(images_url.get("B0"), "B");
			// 展示大图
			String newPath_B = images_url.get("B");
			if (newPath_B != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(newPath_B)));
				B_Base = picToBase64(newPath_B);
			}
			break;
		case REQUESTCODE_C:
			write_bmp(images_url.get("C0"), "C");
			String newPath_C = images_url.get("C");
			if (newPath_C != null) {
				Card_C_IMG.setImageURI(null);
				Card_C_IMG.setImageURI(Uri.fromFile(new File(newPath_C)));
				C_Base = picToBase64(newPath_C);
			}
			break;
		}
	}

	/**
	 * Resized on every picToBase64 call and keeps the last file's bytes after it returns.
	 */
	byte[] fbyte = null;

	private String picToBase64(String filepath) {
		String imgString_Base = "";
		File file = new File(filepath);
		// A missing file has length 0, so the array is empty; the open then fails, is logged, and
		// "" is returned. intValue cuts off lengths above Integer.MAX_VALUE.
		Long filelength = file.length();
		fbyte = new byte[filelength.intValue()];

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(fbyte);
			// Base64.DEFAULT wraps its output every 76 characters, so the strings sent in
			// readyData contain newlines.
			imgString_Base = Base64.encodeToString(fbyte, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}
		return imgString_Base;
	}

	/**
	 * Does nothing for a null or empty path, or for a missing or zero-length file such as one left
	 * by a cancelled capture. Otherwise the file is loaded through ImageUtil.comp, which may
	 * return null. The bitmap is written as JPEG quality 80 to <newName>.JPG under
	 * Constants.local_file, and that path is stored under newName. On any failure the previous map
	 * entry stays.
	 */
	private void write_bmp(String image_uri, String newName) {

		if (image_uri == null || "".equals(image_uri)) {
		} else {
			File tmpFile = new File(image_uri);
			if (tmpFile.exists() && tmpFile.length() > 0) {

				File imageFile = null;
				FileOutputStream fOut = null;
				Bitmap bmptemp = null;
				try {
					bmptemp = ImageUtil.comp(image_uri);
					if (bmptemp == null)
						AppLogger.e("/////////////////图片处理中丢失");
					else {
						// Each slot uses one fixed file, so a retake replaces the earlier one:
						// newName "B" gives B.JPG in Constants.local_file.
						imageFile = new File(Constants.local_file, newName + ".JPG");
						if (imageFile.exists())
							imageFile.delete();
						imageFile.createNewFile();
						fOut = new FileOutputStream(imageFile);
						/**
						 * 压缩处理写入文件
						 */
						bmptemp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
						// The path is stored before the stream is flushed, but the finally block
						// closes it before returning, so onActivityResult reads a complete file.
						images_url.put(newName, imageFile.getPath());
					}
				} catch (FileNotFoundException e) {
					AppLogger.e(e.toString());
				} catch (IOException e) {
					AppLogger.e(e.toString());
				} finally {
					if (fOut != null) {
						try {
							fOut.flush();
							fOut.close();
							fOut = null;
						} catch (IOException e) {
							AppLogger.e(e.toString());
						}
					}
					// The preview reloads from the written file, not from this bitmap, so it can
					// be recycled here.
					if (bmptemp != null) {
						bmptemp.recycle();
						bmptemp = null;
					}
				}
			}
		}

	}

	// 调用相机拍照
	private void goToCamera(int requestCode) {
		// Excluded before leaving for the camera; onActivityResult removes the exclusion when the
		// camera returns.
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFromFreeze2.class);
		Intent imageCaptureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Every capture gets a new millisecond-timestamp name, so raw files are not overwritten;
		// only the map key "A0", "B0" or "C0" is replaced.
		String f = Constants.local_file + System.currentTimeMillis() + ".JPG";
		File imageFile = new File(f);
		if (!imageFile.exists()) {
			File dir = imageFile.getParentFile();
			// Creates the folder so the camera can write the file; the result of mkdirs is
			// ignored.
			dir.mkdirs();
		}
		Uri imgFileUri = Uri.fromFile(imageFile);
		if (requestCode == REQUESTCODE_A)
			images_url.put("A0", imgFileUri.getPath());
		else if (requestCode == REQUESTCODE_B)
			images_url.put("B0", imgFileUri.getPath());
		else if (requestCode == REQUESTCODE_C)
			images_url.put("C0", imgFileUri.getPath());

		// EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
		// returning a thumbnail.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgFileUri);
		startActivityForResult(imageCaptureIntent, requestCode);
	}

	// 查看大图
	private void goToView(String imge_url) {
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFromFreeze2.class);
		Intent D_Act = new Intent(getApplicationContext(), ZoomActivity.class);

		D_Act.putExtra("imge_url", imge_url);
		startActivityForResult(D_Act, 0);
	}

	// 判断是 查看图片还是直接重新照相
	private void lookOrNew(final String url, final int requestCode) {
		// The negative button opens the zoom viewer for url; the positive button retakes the same
		// slot with its request code.
		new CustomDialog.Builder(this)
				.setTitle("证件照")
				.setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				})
				.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(requestCode);
						dialog.dismiss();
					}
				})
				.create().show();
	}

	// 提交资金解冻
	private void submitUnFreeze() {
		JSONObject jsonRequestData = null;
		jsonRequestData = readyData();
		JSONObject webJsonData = WebJsonHelper
				.webJson(CommandBean.UNFREEZE_FUNDS, jsonRequestData);
		// The progress indicator shows before the request is queued, and both callbacks dismiss it
		// first.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJsonData, new VolleyCallBack() {
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject json) throws JSONException {
				// Success path: the dialog shows MESSAGE, or an empty text if the key is absent.
				// Confirming leaves this screen and asks BaseActivity to remove four activities by
				// name.
				ThawFromFreeze2.this.dismissProgress();
				try {
					String message = json.optString("MESSAGE");
					AppLogger.d("---------------------->" + json.toString());
					CustomDialog popup = new CustomDialog.Builder(
							ThawFromFreeze2.this).setTitle("提示信息")
							.setMessage(message)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									ThawFromFreeze2.this.onBackPressed();
									ThawFromFreeze2.this.RemoveActivity("AccountBalanceDetailActivity");
									ThawFromFreeze2.this.RemoveActivity("AccountBalanceActivity");
									ThawFromFreeze2.this.RemoveActivity("IncomeStatementActivity");
									ThawFromFreeze2.this.RemoveActivity("ThawFromFreeze1");
							        ThawFromFreeze2.this.overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
								}
							}).create();
					popup.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					// Re-enables the A and B previews that onClick disabled; the C preview is
					// never disabled.
					setUIStatues();
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				// Error path: "exit" leaves and removes only ThawFromFreeze1, while "retry" just
				// closes the dialog. The photos and Base64 strings are kept, so pressing the
				// button again resends the same data.
				ThawFromFreeze2.this.dismissProgress();
				try {
					CustomDialog popup = new CustomDialog.Builder(
							ThawFromFreeze2.this)
							.setTitle("出错了")
							.setMessage(
									ErrorMsg +
											"\n是否退出解冻页面？")
							.setPositiveButton("确定退出",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											ThawFromFreeze2.this.onBackPressed();
											ThawFromFreeze2.this.RemoveActivity("ThawFromFreeze1");
									        ThawFromFreeze2.this.overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
										}

									}).setNegativeButton("返回重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									}
								}).create();
					popup.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}

		});
	}

	/**
	 * Does the same re-enabling as the error callback's finally block.
	 */
	private void setUIStatues() {
		Card_A_IMG.setEnabled(true);
		Card_B_IMG.setEnabled(true);
	}

	/**
	 * Returns null if any put throws. Android's JSONObject.put with a null value removes the key,
	 * so user fields left null from onCreate are simply missing from the request. Each image field
	 * gets IMAGE_TITLE even when its Base64 string is empty.
	 */
	private JSONObject readyData() {
		JSONObject request = null;
		try {
			request = new JSONObject();
			request.put("USERMP", AccountManager.getInstance().getUserName());
			request.put("BIT2", Util.strToBaseString(cardNumber));
			request.put("ORDERID", orderId);
			request.put("NAME", userName);
			request.put("SIGNPIC", IMAGE_TITLE + C_Base);
			request.put("IDCARD", userNumber);
			request.put("MOBILE", userPhone);
			request.put("IDCARD_FRONT", IMAGE_TITLE
				+ A_Base);
			request.put("IDCARD_BACK", IMAGE_TITLE + B_Base);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			request = null;
		}
		return request;
	}

	/**
	 * Opens the sample dialog only when it is not already showing, and sets its close listener
	 * again each time it opens.
	 */
	public void showPhoto(View v) {
		if (!dialog.isShowing()) {
			dialog.show();
			((ImageView) dialog.getWindow().findViewById(
					R.id.realname_photo_close)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the C slot is required. The A and B previews are disabled so they cannot be retaken
		// while the request runs, and both callbacks enable them again.
		if (C_Base.equals(""))
			toastShort("证件信息不全");
		else {
			Card_A_IMG.setEnabled(false);
			Card_B_IMG.setEnabled(false);
			submitUnFreeze();
		}
	}

}
