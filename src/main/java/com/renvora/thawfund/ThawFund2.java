/*
 * Collects three photos (two taken with the plain camera and a third that may come back from a
 * card scanner with a recognised number) and submits them with the order's user details in one
 * JSON request. Each capture is written to a raw file, then re-encoded into a 400x320 copy, which
 * is Base64-encoded for upload, and a 125x75 thumbnail for its tile. images_url is the shared map
 * of those paths: goToCamera stores the raw path before launching, and onActivityResult reads it
 * back. Encoded images are also kept in the ThawFundPicture singleton under the order id, so
 * reopening the same order restores them. The server response then chooses between an error
 * dialog, a failure screen and the signature screen.
 */
package com.renvora.thawfund;

import android.app.Activity;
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
import com.elrinex.mpos.user.ThawFundPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.BizdealFailActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.SignatureDealActivity;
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

/**
 * Only btn1 is given this listener, so onClick is the submit action; tiles are routed through
 * deal_pic by view id.
 */
public class ThawFund2 extends BaseActivity implements View.OnClickListener {

	private String TAG = "RealnamePhoto";
	int count = 0;
	/**
	 * Data-URI prefix: stripped from stored images before decoding in onCreate and prepended to
	 * every image in readyData.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private ImageView Card_A_IMG, Card_B_IMG, Card_C_IMG;
	/**
	 * Keys per tile: "A0"/"B0"/"C0" raw capture path, "A"/"B"/"C" the 400x320 upload copy,
	 * "AS"/"BS"/"CS" the 125x75 thumbnail.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();
	/**
	 * Base64 of the upload copies, without the prefix; an empty C_Base blocks submission in
	 * onClick.
	 */
	private String A_Base = "", B_Base = "", C_Base = "", D_Base = "";

	/**
	 * Each code both starts the capture and selects the branch in onActivityResult that processes
	 * it.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	public static final int REQUESTCODE_C = 1114;
	private static final int CARDTYPE = 0;
	/* 冻结资金相关参数 */
	private String userName, userNumber, userPhone, orderId, cardNumber;

	/**
	 * Taken from the bean; both response callbacks do nothing visible unless it is true.
	 */
	private boolean isFinished;
	private Dialog dialog;
	private TextView tv_show_photo;
	private Button btn1;
	Bitmap bitmap;
	CustomDialog successDialog = null;
	/**
	 * Recognised card number with spaces removed; when non-empty it must equal cardNumber before
	 * onClick submits.
	 */
	private String bankCard = "";
	private DeliverBean bean;

	private static String TAG1 = "JAMY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thaw_fund2_activity);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		// Without the extra, a fresh bean is created so later setOCR/setAUDIT calls have a target,
		// while the user fields stay null.
		if (getIntent().getSerializableExtra("DeliverBean") != null) {
			bean = (DeliverBean) getIntent().getSerializableExtra("DeliverBean");
			userName = bean.getUSERNAME();
			userPhone = bean.getPHONENUMBER();
			userNumber = bean.getUSERNUMBER();
			orderId = bean.getOrder_no();
			cardNumber = bean.getCard_no();
			isFinished = bean.isInquire();
		} else {
			bean = new DeliverBean();
		}
		((TextView) findViewById(R.id.title)).setText("刷卡");
		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);

		tv_show_photo = (TextView) findViewById(R.id.show_photo);

		// Dialog used by showPhoto; its width is forced to the display width after the content
		// view is set.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.realname_show_photo, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
		btn1 = (Button) findViewById(R.id.realname_photo_activity_bt1);
		btn1.setOnClickListener(this);
		// Placeholder shown until a bank-card capture or a restored image replaces it.
		Card_C_IMG.setImageResource(R.drawable.realname_photo_cardfront);

		/**
		 * 设置之前拍的照片
		 */
		if (orderId != null && orderId.equals(ThawFundPicture.getInstance().getOrderID())) {
			// Reached only when this order matches the singleton's order: stored strings are
			// decoded back to A/B/C.JPG and fresh thumbnails are made. The raw "A0"/"B0"/"C0"
			// paths are not restored.
			A_Base = ThawFundPicture.getInstance().getID_FRONT().replaceFirst(IMAGE_TITLE, "");
			B_Base = ThawFundPicture.getInstance().getID_BACK().replaceFirst(IMAGE_TITLE, "");
			C_Base = ThawFundPicture.getInstance().getBANK_FRONT().replaceFirst(IMAGE_TITLE, "");
			// GenerateImage's result decides whether the tile shows a thumbnail and whether "A" is
			// set, which makes deal_pic offer view/retake instead of going straight to the camera.
			if (ImageUtil.GenerateImage(A_Base, Constants.local_file + "A.JPG")) {
				images_url.put("A", Constants.local_file + "A.JPG");
				write_bmp(images_url.get("A"), "AS", 125f, 75f);
				// Set even if write_bmp failed, so the tile then shows whatever file sits at that
				// path.
				images_url.put("AS", Constants.local_file + "AS.JPG");
				Card_A_IMG.setImageURI(Uri.fromFile(new File(images_url.get("AS"))));
			}
			if (ImageUtil.GenerateImage(B_Base, Constants.local_file + "B.JPG")) {
				images_url.put("B", Constants.local_file + "B.JPG");
				write_bmp(images_url.get("B"), "BS", 125f, 75f);
				images_url.put("BS", Constants.local_file + "BS.JPG");
				Card_B_IMG.setImageURI(Uri.fromFile(new File(images_url.get("BS"))));
			}
			if (ImageUtil.GenerateImage(C_Base, Constants.local_file + "C.JPG")) {
				images_url.put("C", Constants.local_file + "C.JPG");
				write_bmp(images_url.get("C"), "CS", 125f, 75f);
				images_url.put("CS", Constants.local_file + "CS.JPG");
				Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url.get("CS"))));
			}

		} else {
			// A different or missing order clears the stored pictures so one order's photos are
			// never restored for another.
			ThawFundPicture.getInstance().setID_FRONT("");
			ThawFundPicture.getInstance().setID_BACK("");
			ThawFundPicture.getInstance().setBANK_FRONT("");
		}
		// Recorded after the comparison so the next opening of this same order takes the restore
		// branch.
		ThawFundPicture.getInstance().setOrderID(orderId);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-shows the success dialog whenever the activity returns to the foreground while it is
		// set.
		if (successDialog != null) {
			successDialog.show();
		}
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
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * 删除本地保存的证件图片
	 */
	private void initAllFile() {
		// Removes only the full-size copies; thumbnails and timestamped raw captures stay on disk.
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");

	}

	private void initFile(String filePath) {
		File file_a = new File(filePath);
		if (file_a.exists()) {
			file_a.delete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the tiles' bitmaps, then drops Base64 data, paths and user fields; files on
		// disk are left in place.
		if (Card_A_IMG != null || Card_B_IMG != null || Card_C_IMG != null) {
			/* 释放图片 */
			releaseImageViewResouce(Card_A_IMG);
			releaseImageViewResouce(Card_B_IMG);
			releaseImageViewResouce(Card_C_IMG);

		}
		if (A_Base != null || B_Base != null || C_Base != null) {
			/* 清空图片Base64数据 */
			A_Base = null;
			B_Base = null;
			C_Base = null;

		}
		if (images_url != null || bean != null) {
			/* 清空本地化图片 */
			images_url.clear();
			bean = null;
		}

		if (userName != null || userNumber != null || userPhone != null || orderId != null || cardNumber != null) {
			/* 清除依赖对象 */
			userNumber = null;
			userName = null;
			userPhone = null;
			orderId = null;
			cardNumber = null;
		}
		System.gc();
	}

	/**
	 * Only a BitmapDrawable's bitmap is recycled, and the view is detached from it first so it
	 * never draws a recycled bitmap; any exception is swallowed.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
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
		} catch (Exception e) {
		}
	}

	/**
	 * Tests the full-size key ("A", not "A0"), so a capture that failed to resize leads straight
	 * back to the camera.
	 */
	public void deal_pic(View v) {
		if (v.getId() == R.id.realname_photo_activity_iv1) {
			if (!TextUtils.isEmpty(images_url.get("A"))) {
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			} else {
				goToCamera(REQUESTCODE_A);
			}
		} else if (v.getId() == R.id.realname_photo_activity_iv2) {
			if (!TextUtils.isEmpty(images_url.get("B"))) {
				lookOrNew(images_url.get("B"), REQUESTCODE_B);
			} else {
				goToCamera(REQUESTCODE_B);
			}
		} else if (v.getId() == R.id.realname_photo_activity_iv3) {
			if (!TextUtils.isEmpty(images_url.get("C"))) {
				lookOrForScan(images_url.get("C"), REQUESTCODE_C);
			} else {
				goToCamera(REQUESTCODE_C);
			}

		} else if (v.getId() == R.id.ok_btn) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the exclusion registered by goToCamera or goToView before leaving the activity.
		AppForegroundStateManager.getInstance().removeExcludeActivity(ThawFund2.class);
		AppLogger.d("-----------1234");
		switch (requestCode) {
		// resultCode is not checked here; when the capture file is missing or empty, write_bmp
		// does nothing and any previous "A"/"AS" entries are redisplayed and re-encoded.
		case REQUESTCODE_A:
			write_bmp(images_url.get("A0"), "A", 400f, 320f);
			write_bmp(images_url.get("A0"), "AS", 125f, 75f);

			String newPath_A = images_url.get("A");
			String newPath_a = images_url.get("AS");
			if (newPath_A != null) {
				// Clearing first makes ImageView reload, since AS.JPG keeps the same URI and
				// setImageURI ignores an unchanged URI.
				Card_A_IMG.setImageURI(null);
				Card_A_IMG.setImageURI(Uri.fromFile(new File(newPath_a)));
				A_Base = picToBase64(newPath_A);
				// Stored without the prefix, so onCreate's replaceFirst has nothing to strip on
				// restore.
				ThawFundPicture.getInstance().setID_FRONT(A_Base);

			}
			break;
		case REQUESTCODE_B:
			write_bmp(images_url.get("B0"), "B", 400f, 320f);
			write_bmp(images_url.get("B0"), "BS", 125f, 75f);
			String newPath_B = images_url.get("B");
			String newPath_b = images_url.get("BS");
			if (newPath_B != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(newPath_b)));
				B_Base = picToBase64(newPath_B);
				ThawFundPicture.getInstance().setID_BACK(B_Base);
			}
			break;
		case REQUESTCODE_C:
			// Unlike A and B, the bank-card tile is only processed on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				// A null intent counts as success 0, so the raw camera path in "C0" is used.
				int success = data == null ? 0 : data.getIntExtra("Success", 0);
				AppLogger.d(TAG1, "jinlai");
				AppLogger.d(TAG1, success + "");
				String path = images_url.get("C0");
				// Success 2 carries an optional full picture and the recognised card number;
				// success 3 carries only a Path. The plain camera sends no extras, and its own
				// capture is used.
				if (success == 2) {
					if (!TextUtils.isEmpty(data.getStringExtra("full_picture"))) {
						path = data.getStringExtra("full_picture");
					}
					// The number arrives as a char array; for example "6222 0212 3456 7890"
					// becomes "6222021234567890", and the bean's OCR flag records whether a number
					// came back.
					char[] results = data.getCharArrayExtra("StringR");
					if (results != null) {
						bankCard = String.valueOf(results).replace(" ", "");
						String OCR = "1";
						bean.setOCR(OCR);
						AppLogger.d(TAG1, bankCard);
					} else {
						String OCR = "0";
						bean.setOCR(OCR);
					}
				} else if (success == 3) {
					path = data.getStringExtra("Path");
				}
				// An empty path leaves the tile, C_Base and the singleton unchanged.
				if (TextUtils.isEmpty(path)) {
					break;
				}

				// The thumbnail is made from the resized "C" copy, not from the source path; if
				// the first write fails, "C" still holds any older copy.
				write_bmp(path, "C", 400f, 320f);
				String newPath_C = images_url.get("C");
				write_bmp(images_url.get("C"), "CS", 125f, 75f);
				String newPath_CS = images_url.get("CS");
				if (newPath_C != null) {
					Card_C_IMG.setImageURI(null);
					Card_C_IMG.setImageURI(Uri.fromFile(new File(newPath_CS)));
					C_Base = picToBase64(newPath_C);
					ThawFundPicture.getInstance().setBANK_FRONT(C_Base);
				}
			}
			AppLogger.d("------false");
			break;
		}
	}

	/**
	 * Reassigned on every picToBase64 call, so it holds the bytes of the last file encoded.
	 */
	byte[] fbyte = null;

	/**
	 * Reads the whole file into an array sized to its length, then Base64-encodes it;
	 * Base64.DEFAULT wraps lines, so a 30,000-byte file yields 40,000 characters plus line breaks.
	 * Returns "" if the file cannot be opened or read.
	 */
	private String picToBase64(String filepath) {
		File readFile = new File(filepath);// 读取图片
		Long filelength = readFile.length();// 获取图片文件长度
		// A zero-length file gives an empty array and an empty string, which onClick treats as no
		// bank-card image.
		fbyte = new byte[filelength.intValue()];// 创建byte数组
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(readFile);// 创建一个文件对象用来读取已存在图片
			inputStream.read(fbyte);// 将文件读取到byte数组中
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
			return "";
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();// 关闭输入流
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}

		return Base64.encodeToString(fbyte, Base64.DEFAULT);// 将byte数组转换成String类型
	}

	/**
	 * Writes a JPEG (quality 85) of the bitmap ImageUtil.compWithSize returns for the given width
	 * and height to local_file/newName.JPG. The map entry is updated only on success; a missing or
	 * empty source, a null bitmap or an IO error leaves it unchanged.
	 */
	private void write_bmp(String image_uri, String newName, float width, float height) {
		if (image_uri == null || "".equals(image_uri) || !new File(image_uri).exists()
				|| new File(image_uri).length() <= 0) {
			return;
		}
		FileOutputStream out = null;
		Bitmap bitmap = null;
		try {

			bitmap = ImageUtil.compWithSize(image_uri, width, height);
			if (bitmap == null) {
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			// Fixed name per key, so each new capture overwrites the previous copy at the same
			// path.
			File file = new File(Constants.local_file, newName + ".JPG");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			images_url.put(newName, file.getPath());
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
					out = null;
				} catch (IOException e) {
					AppLogger.e(e.toString());
					out = null;
				}
			}
			// The bitmap is recycled after every attempt, since only the file is kept.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}

	}

	/**
	 * Registers this activity as excluded with the foreground manager before leaving, creates the
	 * target directory and records the raw path before the camera starts, since onActivityResult
	 * reads it from the map.
	 */
	private void goToCamera(int REQUESTCODE) {
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund2.class);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Millisecond timestamp gives each capture its own raw file.
		String jpg_name = Constants.local_file + System.currentTimeMillis() + ".JPG";

		File file0 = new File(jpg_name);
		if (!file0.exists()) {
			File vDirPath = file0.getParentFile();
			vDirPath.mkdirs();
		}
		Uri imageUri = Uri.fromFile(file0);
		// Each tile keeps its raw capture path. For the bank card, a scanner's extras replace it
		// in onActivityResult when they come.
		if (REQUESTCODE == REQUESTCODE_A) {
			images_url.put("A0", imageUri.getPath());
		} else {
			if (REQUESTCODE == REQUESTCODE_B) {
				images_url.put("B0", imageUri.getPath());
			} else {
				images_url.put("C0", imageUri.getPath());
			}

		}
		// The camera writes its full image to this file rather than returning a thumbnail in the
		// result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUESTCODE);
	}

	/**
	 * Request code 0 matches no case in onActivityResult, which then only removes the exclusion.
	 */
	private void goToView(String uri) {
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund2.class);
		Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
		intent.putExtra("imge_url", uri);
		startActivityForResult(intent, 0);
	}

	/**
	 * Negative button opens the viewer on the full-size copy; positive button retakes with the
	 * same request code.
	 */
	private void lookOrNew(final String url, final int REQUESTCODE) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(REQUESTCODE);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Used for the bank-card tile with the same two choices; retaking goes through goToCamera with
	 * REQUESTCODE_C.
	 */
	private void lookOrForScan(final String url, final int REQUESTCODE) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(REQUESTCODE);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 提交图片
	 */
	private void submitUnFreeze() {
		// readyData returns null after a JSONException, and that value is passed on as is.
		JSONObject jsonObj = readyData();
		JSONObject mRequstJson = WebJsonHelper.webJson(CommandBean.MPOS_CERTIFICATE, jsonObj);
		showProgress(this);
		// Asynchronous; both callbacks re-enable the A and B tiles in finally, which onClick
		// disabled before calling this.
		VolleyHelper.getInstance().addSSLTask(mRequstJson, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				try {
					if (isFinished) {
						CustomDialog dialog = new CustomDialog.Builder(ThawFund2.this).setTitle("提示信息")
								.setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						dialog.show();
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject ResponseBody) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d("---------------------->" + ResponseBody.toString());
					// Both default to -1 when the field is missing; a non-numeric value throws, is
					// caught below, and only gets logged.
					int flag = -1, audit = -1;
					String message = ResponseBody.optString("MESSAGE");
					if (!TextUtils.isEmpty(ResponseBody.optString("FLAG"))) {
						flag = Integer.valueOf(ResponseBody.optString("FLAG"));
					}
					if (!TextUtils.isEmpty(ResponseBody.optString("AUDITNUM"))) {
						audit = Integer.valueOf(ResponseBody.optString("AUDITNUM"));
					}
					if (!TextUtils.isEmpty(ResponseBody.optString("AUDIT"))) {
						bean.setAUDIT(ResponseBody.optString("AUDIT"));
					}
					if (isFinished) {
						// Checked in order: audit 1 ends the flow on the failure screen, flag 0
						// counts a failed submission, and anything else moves to the signature
						// screen.
						if (audit == 1) {
							Intent intent = new Intent(ThawFund2.this, BizdealFailActivity.class);
							intent.putExtra("error_msg", "认证超过3次，请重新发起交易");
							intent.putExtra("error_code", "");
							startActivity(intent);

							RemoveActivity("AccountBalanceDetailActivity");
							RemoveActivity("AccountBalanceActivity");
							RemoveActivity("IncomeStatementActivity");
							RemoveActivity("ThawFund1");
							RemoveActivity("ThawFund2");
							RemoveActivity("OrderConfirmActivity");
						} else if (flag == 0) {
							// Pre-increment: responses one to three show the server message, and
							// the fourth flag-0 response opens the failure screen.
							if (++countFail >= 4) {
								Intent intent = new Intent(ThawFund2.this, BizdealFailActivity.class);
								intent.putExtra("error_msg", "提交资料失败超过3次，请重新发起交易");
								intent.putExtra("error_code", "");
								startActivity(intent);

								RemoveActivity("AccountBalanceDetailActivity");
								RemoveActivity("AccountBalanceActivity");
								RemoveActivity("IncomeStatementActivity");
								RemoveActivity("ThawFund1");
								RemoveActivity("ThawFund2");
								RemoveActivity("OrderConfirmActivity");

							} else {
								CustomDialog dialog = new CustomDialog.Builder(ThawFund2.this).setTitle("提示信息")
										.setMessage(message)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										}).create();
								dialog.show();
							}
						} else {
							toastShort(message);
							// The bean carries the OCR and AUDIT values set during this flow.
							Intent intent = new Intent(ThawFund2.this, SignatureDealActivity.class);
							intent.putExtra("DeliverBean", bean);
							RemoveActivity("AccountBalanceDetailActivity");
							RemoveActivity("AccountBalanceActivity");
							RemoveActivity("IncomeStatementActivity");
							startActivity(intent);
						}
					}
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
	 * The card number is passed through Util.strToBaseString; an image never captured is sent as
	 * the bare prefix.
	 */
	private JSONObject readyData() {
		JSONObject data = new JSONObject();
		try {
			data.put("USERMP", AccountManager.getInstance().getUserName());
			data.put("BIT2", Util.strToBaseString(cardNumber));
			data.put("ORDERID", orderId);
			data.put("NAME", userName);
			data.put("SIGNPIC", IMAGE_TITLE + C_Base);
			data.put("IDCARD", userNumber);
			data.put("MOBILE", userPhone);
			data.put("IDCARD_FRONT", IMAGE_TITLE + A_Base);
			data.put("IDCARD_BACK", IMAGE_TITLE + B_Base);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			data = null;
		}
		return data;
	}

	/**
	 * Counts flag-0 responses for this activity instance only; a new instance starts at zero.
	 */
	private int countFail = 0;

	/**
	 * The close icon's listener is attached each time the dialog is opened.
	 */
	public void showPhoto(View v) {
		if (!dialog.isShowing()) {
			dialog.show();
			ImageView iv_close = (ImageView) dialog.getWindow().findViewById(R.id.realname_photo_close);
			iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only the bank-card image is required here; the A and B images are not checked.
		if (C_Base.equals("")) {
			toastShort("证件信息不全");
		} else {
			Card_A_IMG.setEnabled(false);
			Card_B_IMG.setEnabled(false);
			// With no recognised number (plain camera or scanner result 3), the card is submitted
			// without comparison.
			if (!TextUtils.isEmpty(bankCard)) {
				if (cardNumber.equals(bankCard)) {
					submitUnFreeze();
				} else {
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
					showDialog("所拍银行卡号与交易银行卡号不一致,请拍摄交易用的银行卡");
				}
			} else {
				submitUnFreeze();
			}

		}
	}

	/**
	 * Single-button message dialog; the button only cancels it.
	 */
	public void showDialog(String message) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示信息").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}
}
