/*
 * Collects four document photos for real-name verification, keeps them as Base64 in the
 * PaperworkPicture singleton, and submits them with account data from AccountManager. On create,
 * saved Base64 images are written back to files under Constants.local_file and shown as
 * thumbnails. Tapping a slot opens the camera or a view/retake dialog, and onActivityResult turns
 * the raw capture into an 800x480 image and a 125x75 thumbnail, then re-encodes the full image
 * into the singleton. The images_url map links slot keys to file paths and is the state all these
 * steps share. onDone checks that all four images are present and sends either a picture-only
 * request (user status "12") or a full request through VolleyHelper; slot D can first go through a
 * settlement-card change that the server checks.
 */
package com.renvora.realname;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;
import com.renvora.view.CustomEditTextDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnamePhoto extends BaseActivity {
	private static final String TAG = "RealnamePhoto";

	/**
	 * Each request code picks one photo slot (A to D) in goToCamera, lookOrNew and
	 * onActivityResult, so the four values must stay distinct and must not be 0, which goToView
	 * uses.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	public static final int REQUESTCODE_C = 1114;
	public static final int REQUESTCODE_D = 1115;
	/**
	 * Prefix added in front of every Base64 image in PostDataPic and PostData; onCreate strips the
	 * same literal from the stored images before decoding them.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private String[] RecResult;
	private ImageView mScuessImage_A;
	private ImageView mScuessImage_B;
	private ImageView mScuessImage_C;
	private ImageView mScuessImage_D;

	private ImageView Card_A_IMG;
	private ImageView Card_B_IMG;
	private ImageView Card_C_IMG;
	private ImageView Card_D_IMG;

	private Button btn;
	private TextView tv_show_photo;
	private TextView mReason_tv;

	private Dialog dialog;
	private CustomEditTextDialog customdialog;
	/**
	 * Maps slot keys to file paths: a letter ("A") is the 800x480 image, letter+"S" is the 125x75
	 * thumbnail, letter+"0" is the raw camera output. A key exists only after that file was
	 * written, and clearCashFiles deletes whatever is listed.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();

	/**
	 * Base64 payloads without the data-URI prefix; onDone reloads them from PaperworkPicture
	 * before checking for empties.
	 */
	private String A_Base = "";
	private String B_Base = "";
	private String C_Base = "";
	private String D_Base = "";

	CustomDialog successDialog = null;

	private boolean httpFlag = false;

	private String imagePath_A = null;
	private String imagePath_B = null;
	private String imagePath_D = null;
	private String bankCard = "";
	/**
	 * Sent as TYPE: set to "3" in onCreate when the user status is "12", otherwise "1". It is not
	 * recomputed later, even though onDone re-reads the status.
	 */
	String type = "0";
	String staues = "";
	String IdNo = "";
	String auit_state = "";
	/**
	 * Per-slot audit values read only for status "12": "1" shows the post_success badge, "2" shows
	 * the failure badge and clears that slot's stored image.
	 */
	String auit_state_A = "";
	String auit_state_B = "";
	String auit_state_C = "";
	String auit_state_D = "";
	private boolean is_id_back_ok = false;
	private boolean is_id_front_ok = false;

	/**
	 * Set only by a successful getTBank. Once set, tapping slot D no longer offers the card
	 * change, and PostDataPic adds CARDNO.
	 */
	private boolean isSuccUpdateBankCard = false;// 是否修改了结算卡
	/**
	 * Buffer overwritten by each picToBase64 call with the whole file contents.
	 */
	byte[] fbyte = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_photo_activity);
		if (null != getActionBar())
			getActionBar().hide();
		((TextView) findViewById(R.id.title)).setText("实名认证");
		mScuessImage_A = (ImageView) findViewById(R.id.post_success_A);
		mScuessImage_B = (ImageView) findViewById(R.id.post_success_B);
		mScuessImage_C = (ImageView) findViewById(R.id.post_success_C);
		mScuessImage_D = (ImageView) findViewById(R.id.post_success_D);

		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);
		Card_D_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv4);

		btn = (Button) findViewById(R.id.realname_photo_activity_bt1);
		tv_show_photo = (TextView) findViewById(R.id.show_photo);
		mReason_tv = (TextView) findViewById(R.id.reason_tv);
		// 删除旧的证件图片文件
		initAllFile();

		staues = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// replaceFirst removes only the leading data-URI prefix, leaving the bare payload that
		// GenerateImage decodes; an image stored without the prefix passes through unchanged.
		A_Base = PaperworkPicture.getInstance().getID_FRONT().replaceFirst("data:image/jpg;base64,", "");
		B_Base = PaperworkPicture.getInstance().getID_BACK().replaceFirst("data:image/jpg;base64,", "");
		C_Base = PaperworkPicture.getInstance().getHAND_IDCARD().replaceFirst("data:image/jpg;base64,", "");
		D_Base = PaperworkPicture.getInstance().getBANK_FRONT().replaceFirst("data:image/jpg;base64,", "");

		// Status "12" gives submit type "3", shows the server's reason text if present, and sets
		// each slot's badge from its audit value.
		if (staues.equals("12")) {
			type = "3";
			auit_state_A = PaperworkPicture.getInstance().getID_FRONT_AUDIT();
			auit_state_B = PaperworkPicture.getInstance().getID_BACK_AUDIT();
			auit_state_C = PaperworkPicture.getInstance().getHAND_IDCARD_AUDIT();
			auit_state_D = PaperworkPicture.getInstance().getBANK_FRONT_AUDIT();
			String reason = PaperworkPicture.getInstance().getREASON();
			if (!TextUtils.isEmpty(reason)) {
				mReason_tv.setVisibility(View.VISIBLE);
				mReason_tv.setText(reason);
			} else {
				mReason_tv.setVisibility(View.GONE);
			}

			if ("1".equals(auit_state_A)) {
				mScuessImage_A.setVisibility(View.VISIBLE);
				mScuessImage_A.setImageResource(R.drawable.post_success);
			} else if ("2".equals(auit_state_A)) {
				mScuessImage_A.setVisibility(View.VISIBLE);
				mScuessImage_A.setImageResource(R.drawable.post_success_fail);
				// A failed slot's stored image is blanked in the singleton, so onDone refuses to
				// submit until that slot is retaken, even though its old file is still restored
				// and shown below.
				PaperworkPicture.getInstance().setID_FRONT("");
			} else {
				mScuessImage_A.setVisibility(View.GONE);
			}
			if ("1".equals(auit_state_B)) {
				mScuessImage_B.setVisibility(View.VISIBLE);
				mScuessImage_B.setImageResource(R.drawable.post_success);
			} else if ("2".equals(auit_state_B)) {
				mScuessImage_B.setVisibility(View.VISIBLE);
				mScuessImage_B.setImageResource(R.drawable.post_success_fail);
				PaperworkPicture.getInstance().setID_BACK("");
			} else {
				mScuessImage_B.setVisibility(View.GONE);
			}
			if ("1".equals(auit_state_C)) {
				mScuessImage_C.setVisibility(View.VISIBLE);
				mScuessImage_C.setImageResource(R.drawable.post_success);
			} else if ("2".equals(auit_state_C)) {
				mScuessImage_C.setVisibility(View.VISIBLE);
				mScuessImage_C.setImageResource(R.drawable.post_success_fail);
				PaperworkPicture.getInstance().setHAND_IDCARD("");
			} else {
				mScuessImage_C.setVisibility(View.GONE);
			}
			if ("1".equals(auit_state_D)) {
				mScuessImage_D.setVisibility(View.VISIBLE);
				mScuessImage_D.setImageResource(R.drawable.post_success);
			} else if ("2".equals(auit_state_D)) {
				mScuessImage_D.setVisibility(View.VISIBLE);
				mScuessImage_D.setImageResource(R.drawable.post_success_fail);
				PaperworkPicture.getInstance().setBANK_FRONT("");
			} else {
				mScuessImage_D.setVisibility(View.GONE);
			}
		} else {
			type = "1";
			mReason_tv.setVisibility(View.GONE);

		}

		// 把已保存的证件图片还原为文件并显示缩略图
		if (ImageUtil.GenerateImage(A_Base, Constants.local_file + "A.JPG")) {
			images_url.put("A", Constants.local_file + "A.JPG");
			write_bmp(images_url.get("A"), "AS", 125, 75);
			images_url.put("AS", Constants.local_file + "AS.JPG");
			Card_A_IMG.setImageURI(Uri.fromFile(new File(images_url.get("AS"))));

		}

		if (ImageUtil.GenerateImage(B_Base, Constants.local_file + "B.JPG")) {
			images_url.put("B", Constants.local_file + "B.JPG");
			write_bmp(images_url.get("B"), "BS", 125, 75);
			images_url.put("BS", Constants.local_file + "BS.JPG");
			Card_B_IMG.setImageURI(Uri.fromFile(new File(images_url.get("BS"))));
		}

		if (ImageUtil.GenerateImage(C_Base, Constants.local_file + "C.JPG")) {
			images_url.put("C", Constants.local_file + "C.JPG");
			write_bmp(images_url.get("C"), "CS", 125, 75);
			images_url.put("CS", Constants.local_file + "CS.JPG");
			Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url.get("CS"))));
		}

		if (ImageUtil.GenerateImage(D_Base, Constants.local_file + "D.JPG")) {
			images_url.put("D", Constants.local_file + "D.JPG");
			write_bmp(images_url.get("D"), "DS", 125, 75);
			images_url.put("DS", Constants.local_file + "DS.JPG");
			Card_D_IMG.setImageURI(Uri.fromFile(new File(images_url.get("DS"))));
		}
		// Full-screen preview dialog built once here and reused by showPhoto; its window width is
		// forced to the display width below.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.realname_show_photo, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// successDialog is assigned only after a successful submit, so coming back to the
		// foreground shows the confirmation again until its button is pressed.
		if (null != successDialog)
			successDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * 删除照片文件夹下旧的证件图片
	 */
	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");
		initFile(Constants.local_file + "D.JPG");

	}

	/**
	 * Null or empty paths are ignored, which lets clearCashFiles pass keys that were never put
	 * into images_url.
	 */
	private void initFile(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file_a = new File(filePath);
			if (file_a.exists()) {
				file_a.delete();
			}
		}
	}

	/**
	 * 清除缓存的所有图片
	 */
	private void clearCashFiles() {
		// A slot that was never restored or captured has no keys, and the null paths fall through
		// initFile without effect.
		initFile(images_url.get("A"));
		initFile(images_url.get("AS"));
		initFile(images_url.get("A0"));

		initFile(images_url.get("B"));
		initFile(images_url.get("BS"));
		initFile(images_url.get("B0"));

		initFile(images_url.get("C"));
		initFile(images_url.get("CS"));
		initFile(images_url.get("C0"));

		initFile(images_url.get("D"));
		initFile(images_url.get("DS"));
		initFile(images_url.get("D0"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the card-change flag and deletes every cached image file, so a new instance
		// starts from the singleton's Base64 data.
		isSuccUpdateBankCard = false;
		clearCashFiles();
	}

	/**
	 * Dispatches on the clicked view's id. A slot that already has a full-size image gets the
	 * view/retake dialog; a slot without one opens the camera directly.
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
				lookOrNew(images_url.get("C"), REQUESTCODE_C);
			} else {
				goToCamera(REQUESTCODE_C);
			}
		} else if (v.getId() == R.id.realname_photo_activity_iv4) {
			// For status "12", the first tap on slot D asks whether to change the settlement card.
			// Cancel continues with the photo dialog or camera, and confirm opens card entry.
			// After a successful change the prompt is skipped.
			if (staues.equals("12") && !isSuccUpdateBankCard) {
				CustomDialog dialog = new CustomDialog.Builder(this).setTitle("修改提现账号")
						.setMessage("您当前的结算卡号为" + Util.replaceCharInString(AccountManager.getInstance().bInfo.getCARDNO(), 6, 4, '*')+ "\n是否更改结算卡？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (images_url.get("D") != null) {
									lookOrNew(images_url.get("D"), REQUESTCODE_D);
								} else {
									goToCamera(REQUESTCODE_D);
								}
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UpdateBankCardNoNoti();
								dialog.dismiss();
							}
						}).create();
				dialog.show();

			} else {
				// Slot D tests for null instead of TextUtils.isEmpty, but images_url only ever
				// holds non-empty paths, so both tests behave alike.
				if (images_url.get("D") != null) {
					lookOrNew(images_url.get("D"), REQUESTCODE_D);
				} else {
					goToCamera(REQUESTCODE_D);
				}
			}

		} else if (v.getId() == R.id.ok_btn) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.d("ROWAN------------->" + resultCode);
		// Undoes the exclusion added by goToCamera or goToView. Returning from the preview uses
		// request code 0, matches no case, and stops here.
		AppForegroundStateManager.getInstance().removeExcludeActivity(RealnamePhoto.class);
		switch (requestCode) {
		case REQUESTCODE_A:

			// RESULT_CANCELED keeps the previous badge. Any other result means a new photo, so the
			// old audit state is cleared. lookOrNew then offers both view and
			// retake for this slot.
			if (resultCode == RESULT_CANCELED) {
				if (!TextUtils.isEmpty(PaperworkPicture.getInstance().getID_FRONT_AUDIT()))
					mScuessImage_A.setVisibility(View.VISIBLE);
			}

			else {
				PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
				mScuessImage_A.setVisibility(View.GONE);
			}
			// Both outputs are rebuilt from the raw capture "A0" even on cancel. goToCamera
			// deleted the old raw file before launching, so if nothing new was written, write_bmp
			// returns early and the slot keeps its previous files.
			write_bmp(images_url.get("A0"), "A", 800, 480);
			write_bmp(images_url.get("A0"), "AS", 125, 75);
			String newPath_a = images_url.get("AS");
			String newPath_A = images_url.get("A");
			// setImageURI(null) first because ImageView skips reloading when given the same Uri
			// again, and the thumbnail path never changes. The Base64 is taken from the full
			// 800x480 file, not the thumbnail.
			if (resultCode != RESULT_CANCELED && newPath_A != null) {
				Card_A_IMG.setImageURI(null);
				Card_A_IMG.setImageURI(Uri.fromFile(new File(newPath_a)));
				A_Base = picToBase64(newPath_A);
				PaperworkPicture.getInstance().setID_FRONT(A_Base);
			}
			break;
		case REQUESTCODE_B:

			// Same steps as slot A, using the ID_BACK audit value and image.
			if (resultCode == RESULT_CANCELED) {
				if (!TextUtils.isEmpty(PaperworkPicture.getInstance().getID_BACK_AUDIT()))
					mScuessImage_B.setVisibility(View.VISIBLE);
			}
			else {
				PaperworkPicture.getInstance().setID_BACK_AUDIT("");
				mScuessImage_B.setVisibility(View.GONE);
			}
			write_bmp(images_url.get("B0"), "B", 800, 480);
			write_bmp(images_url.get("B0"), "BS", 125, 75);
			String newPath_B = images_url.get("B");
			String newPath_b = images_url.get("BS");
			if (resultCode != RESULT_CANCELED && newPath_B != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(newPath_b)));
				B_Base = picToBase64(newPath_B);
				PaperworkPicture.getInstance().setID_BACK(B_Base);
			}
			break;
		case REQUESTCODE_C:

			// Same steps as slot A, using the HAND_IDCARD audit value and image.
			if (resultCode == RESULT_CANCELED) {
				if (!TextUtils.isEmpty(PaperworkPicture.getInstance().getHAND_IDCARD_AUDIT()))
					mScuessImage_C.setVisibility(View.VISIBLE);
			}

			else {
				PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT("");
				mScuessImage_C.setVisibility(View.GONE);
			}

			write_bmp(images_url.get("C0"), "C", 800, 480);
			write_bmp(images_url.get("C0"), "CS", 125, 75);
			String newPath_C = images_url.get("C");
			String newPath_c = images_url.get("CS");
			if (resultCode != RESULT_CANCELED && newPath_C != null) {
				Card_C_IMG.setImageURI(null);
				Card_C_IMG.setImageURI(Uri.fromFile(new File(newPath_c)));
				C_Base = picToBase64(newPath_C);
				PaperworkPicture.getInstance().setHAND_IDCARD(C_Base);
			}
			break;
		case REQUESTCODE_D:

			// Same steps as slot A, using the BANK_FRONT audit value and image.
			if (resultCode == RESULT_CANCELED) {
				if (!TextUtils.isEmpty(PaperworkPicture.getInstance().getBANK_FRONT_AUDIT()))
					mScuessImage_D.setVisibility(View.VISIBLE);
			}

			else {
				PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
				mScuessImage_D.setVisibility(View.GONE);
			}
			write_bmp(images_url.get("D0"), "D", 800, 480);
			write_bmp(images_url.get("D0"), "DS", 125, 75);
			String newPath_D = images_url.get("D");
			String newPath_d = images_url.get("DS");
			if (resultCode != RESULT_CANCELED && newPath_D != null) {
				Card_D_IMG.setImageURI(null);
				Card_D_IMG.setImageURI(Uri.fromFile(new File(newPath_d)));
				D_Base = picToBase64(newPath_D);
				PaperworkPicture.getInstance().setBANK_FRONT(D_Base);
			}
			break;

		}
	}

	/**
	 * Reads the whole file into a buffer sized from File.length(), then encodes it with
	 * Base64.DEFAULT, which wraps lines. A file that cannot be opened or read yields "", which
	 * onDone then rejects as a missing photo.
	 */
	private String picToBase64(String Url) {
		File readFile = new File(Url);
		Long ll = readFile.length();
		fbyte = new byte[ll.intValue()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(readFile);
			fis.read(fbyte);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
			return "";
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}
		return Base64.encodeToString(fbyte, Base64.DEFAULT);

	}

	/**
	 * Scales the source with ImageUtil.compWithSize to the given size and saves it as JPEG at
	 * quality 85 in Constants.local_file/newName.JPG, replacing any old file. For example
	 * ("…/1112_1.JPG", "A", 800, 480) writes "…/A.JPG" under key "A". The key is updated only
	 * after compress runs, and the bitmap is recycled in every case.
	 */
	private void write_bmp(String image_uri, String newName, float width, float height) {
		// A null, empty, missing or zero-length source leaves the target file and images_url
		// untouched.
		if (null == image_uri || "".equals(image_uri) || !new File(image_uri).exists() || new File(image_uri).length() <= 0){
			return;
		}
		FileOutputStream out = null;
		Bitmap bp = null;
		try {
			bp = ImageUtil.compWithSize(image_uri, width, height);
			if (null == bp) {
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			File f = new File(Constants.local_file, newName + ".JPG");
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			out = new FileOutputStream(f);
			bp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			images_url.put(newName, f.getPath());
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (null != out) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			if (null != bp)
				bp.recycle();
		}

	}

	/**
	 * 跳转到拍照
	 * 
	 * @param requestCode
	 */
	private void goToCamera(int requestCode) {
		// Excludes this activity from foreground tracking while the camera is open;
		// onActivityResult removes the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(RealnamePhoto.class);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String current_path = null;
		if (requestCode == REQUESTCODE_A)
			current_path = "1112_1";

		else if (requestCode == REQUESTCODE_B)
			current_path = "1112_2";
		else if (requestCode == REQUESTCODE_C)
			current_path = "1112_3";
		else if (requestCode == REQUESTCODE_D)
			current_path = "1112_4";
		
		// Each slot gets a fixed raw file, e.g. slot A writes Constants.local_file + "1112_1.JPG".
		String jpg_name = Constants.local_file + current_path + ".JPG";
		File file = new File(jpg_name);
		// 如果有此文件先删除，否则创建所在目录
		if (!file.exists())  {
			File vDirPath = file.getParentFile(); 
			vDirPath.mkdirs();
		} else {
			file.delete();
		}
		Uri imageUri = Uri.fromFile(file);

		// The raw path is stored under the slot's "0" key, which onActivityResult reads to build
		// the full image and the thumbnail.
		if (requestCode == REQUESTCODE_A) {
			images_url.put("A0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_B) {
			images_url.put("B0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_C) {
			images_url.put("C0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_D) {
			images_url.put("D0", imageUri.getPath());
		}

		// With EXTRA_OUTPUT the camera writes the full-resolution image to this file instead of
		// returning a small bitmap in the result Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * 当前照片已拍摄过，跳转到图片预览
	 * 
	 * @param path 图片路径
	 */
	private void goToView(String path) {
		// Request code 0 matches no slot in onActivityResult, so returning from the preview
		// changes no image.
		AppForegroundStateManager.getInstance().addExcludeActivity(RealnamePhoto.class);
		Intent intent = new Intent(this, ZoomActivity.class);
		intent.putExtra("imge_url", path);
		startActivityForResult(intent, 0);

	}

	/**
	 * 用于看or 重拍
	 * 
	 * @param url
	 *            图片路径
	 * @param REQUESTCODE
	 *            拍照请求码
	 */
	private void lookOrNew(final String url, final int REQUESTCODE) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("证件照");

		if (REQUESTCODE == REQUESTCODE_A) {
			// auit_state is shared scratch space and is overwritten on every call.
			auit_state = PaperworkPicture.getInstance().getID_FRONT_AUDIT();
			if ("1".equals(auit_state)) {
				builder.setMessage("查看图片");
				builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
			} else if ("2".equals(auit_state)) {
				builder.setMessage("重新拍照");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			} else {
				builder.setMessage("查看图片或重新拍照");
				builder.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			}
		} else if (REQUESTCODE == REQUESTCODE_B) {
			// Same three cases as slot A, read from the ID_BACK audit value.
			auit_state = PaperworkPicture.getInstance().getID_BACK_AUDIT();
			if ("1".equals(auit_state)) {
				builder.setMessage("查看图片");
				builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
			} else if ("2".equals(auit_state)) {
				builder.setMessage("重新拍照");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			} else {
				builder.setMessage("查看图片或重新拍照");
				builder.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			}
		} else if (REQUESTCODE == REQUESTCODE_C) {
			// Same three cases as slot A, read from the HAND_IDCARD audit value.
			auit_state = PaperworkPicture.getInstance().getHAND_IDCARD_AUDIT();
			if ("1".equals(auit_state)) {
				builder.setMessage("查看图片");
				builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
			} else if ("2".equals(auit_state)) {
				builder.setMessage("重新拍照");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			} else {
				builder.setMessage("查看图片或重新拍照");
				builder.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			}
		} else if (REQUESTCODE == REQUESTCODE_D) {
			// Same three cases as slot A, read from the BANK_FRONT audit value.
			auit_state = PaperworkPicture.getInstance().getBANK_FRONT_AUDIT();
			if ("1".equals(auit_state)) {
				builder.setMessage("查看图片");
				builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
			} else if ("2".equals(auit_state)) {
				builder.setMessage("重新拍照");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			} else {
				builder.setMessage("查看图片或重新拍照");
				builder.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goToCamera(REQUESTCODE);
					}
				});
			}
		}
		builder.create().show();
	}

	/**
	 * 装配提交照片数据
	 * 
	 * @param isBankRec
	 *            未使用
	 * @param type
	 *            提交类型
	 * @return
	 */
	private JSONObject PostDataPic(String isBankRec, String type) {
		JSONObject json = new JSONObject();

		try {
			// 加载号码
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// Images come from the singleton, not the local fields; onDone has already checked
			// that none is empty.
			json.put("ID_FRONT", IMAGE_TITLE + PaperworkPicture.getInstance().getID_FRONT());
			json.put("ID_BACK", IMAGE_TITLE + PaperworkPicture.getInstance().getID_BACK());

			json.put("BANK_FRONT", IMAGE_TITLE + PaperworkPicture.getInstance().getBANK_FRONT());
			json.put("HAND_IDCARD", IMAGE_TITLE + PaperworkPicture.getInstance().getHAND_IDCARD());

			json.put("ID_FRONT_OCR", "0");// 证件正面ocr
			json.put("ID_FRONT_OCR", "0");
			json.put("BANK_FRONT_OCR", "0");// 银行卡ocr
			json.put("TYPE", type);
			// The card number is sent only after getTBank accepted a new card in this activity.
			if (isSuccUpdateBankCard) {
				json.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());
			}

		} catch (JSONException e) {
			AppLogger.e(e.toString());
			// On a JSONException the method returns null, and that null is handed to
			// WebJsonHelper.webJson unchanged.
			json = null;
		}
		return json;
	}

	/**
	 * 装配提交资料数据
	 * 
	 * @param type
	 *            提交类型
	 * @return
	 */
	private JSONObject PostData(String type) {
		JSONObject json = new JSONObject();
		try {
			// 加载号码
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("USERNAME", PaperworkPicture.getInstance().getUSER_NAME());
			json.put("IDCARDNO", AccountManager.getInstance().bInfo.getIDCARDNO());

			json.put("ID_FRONT", IMAGE_TITLE + PaperworkPicture.getInstance().getID_FRONT());
			json.put("ID_BACK", IMAGE_TITLE + PaperworkPicture.getInstance().getID_BACK());
			json.put("BANK_FRONT", IMAGE_TITLE + PaperworkPicture.getInstance().getBANK_FRONT());
			json.put("HAND_IDCARD", IMAGE_TITLE + PaperworkPicture.getInstance().getHAND_IDCARD());
			json.put("BANKCODE", AccountManager.getInstance().bInfo.getBANKCODE());// 银行代码
			json.put("BRANCHNAME", AccountManager.getInstance().bInfo.getBRANCHNAME());// 支行名
			json.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());// 银行帐号

			json.put("ID_FRONT_OCR", "0");// 证件正面ocr
			json.put("ID_FRONT_OCR", "0");
			json.put("BANK_FRONT_OCR", "0");// 银行卡ocr
			json.put("TYPE", type);
			
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			json = null;
		}
		return json;
	}

	@Override
	public void onBack(View v) {
		// Re-enables the submit button that onDone disabled, in case a request was still pending
		// when leaving.
		btn.setEnabled(true);
		super.onBack(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLogger.e("---------------->onKeyDown");
		// The back key likewise re-enables a submit button that onDone disabled.
		if (keyCode == KeyEvent.KEYCODE_BACK && !btn.isEnabled()) {
			btn.setEnabled(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 放大预览图片
	 * 
	 * @param v
	 */
	public void showPhoto(View v) {
		// The isShowing check keeps the dialog from being shown twice; the close listener is
		// attached again on each show.
		if (!dialog.isShowing()) {
			dialog.show();
			ImageView ivPhoto = (ImageView) dialog.getWindow().findViewById(R.id.realname_photo_close);
			ivPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 点击完成按键
	 * 
	 * @param v
	 */
	public void onDone(View v) {

		// Reads the prefix-less Base64 images from the singleton; any slot blanked by a failed
		// audit or an unreadable file stops the submit with a toast.
		A_Base = PaperworkPicture.getInstance().getID_FRONT();
		B_Base = PaperworkPicture.getInstance().getID_BACK();
		C_Base = PaperworkPicture.getInstance().getHAND_IDCARD();
		D_Base = PaperworkPicture.getInstance().getBANK_FRONT();

		if (A_Base.equals("") || B_Base.equals("") || C_Base.equals("") || D_Base.equals("")) {
			Toast.makeText(BaseApp.mContext, "请填写正确的资料", Toast.LENGTH_LONG).show();
			return;
		}
		// Disabled until a response callback, the error dialog or leaving the screen enables it
		// again, which blocks a second submit while one is in flight.
		btn.setEnabled(false);
		// USER_STATUS is re-read because an earlier response in this session may have changed it,
		// though type still holds the value set in onCreate.
		staues = AccountManager.getInstance().bInfo.getUSER_STATUS();

		if (staues.equals("12")) {
			postDataPicServe();
		} else {
			postDataToServe();
		}
	}

	private void postDataPicServe() {
		JSONObject readyData = PostDataPic(null, type);
		JSONObject entity = null;

		entity = WebJsonHelper.webJson(CommandBean.NEW_MER_REG, readyData);

		showProgress(RealnamePhoto.this);
		// Request with a 30-second timeout (30 * 1000 ms); the progress dialog is dismissed first
		// thing in both callbacks.
		VolleyHelper.getInstance().addSSLTask(30 * 1000, entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				// Clearing all four audit values means lookOrNew then offers view and retake for
				// every slot, and a cancelled capture no longer restores a badge.
				PaperworkPicture.getInstance().setID_BACK_AUDIT("");
				PaperworkPicture.getInstance().setID_FRONT_AUDIT("");
				PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT("");
				PaperworkPicture.getInstance().setBANK_FRONT_AUDIT("");
				CustomDialog dialog = new CustomDialog.Builder(RealnamePhoto.this).setTitle("出错了哦").setMessage(ErrorMsg)
						.setNegativeButton("回去重试", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								btn.setEnabled(true);
								dialog.cancel();
							}
						}).setPositiveButton("暂不提交", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Giving up removes the three real-name activities by name and
								// moves to another page through switchPage.
								RemoveActivity("RealnameBase");
								RemoveActivity("RealnameCardActivity");
								RemoveActivity("RealnamePhoto");
								switchPage();
							}
						}).create();
				dialog.show();
			}

			@Override
			public void onResponse_Body(final int CommandID, final String TokenID, JSONObject body)
					throws JSONException {
				dismissProgress();
				AppLogger.d("ROWAN", body.toString());

				try {
					String USER_STATUS = body.optString("USER_STATUS");
					// An empty USER_STATUS in the reply is stored as "13".
					if (TextUtils.isEmpty(USER_STATUS)) {
						AccountManager.getInstance().bInfo.setUSER_STATUS("13");
					} else {
						AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);
					}
					body.optString("MESSAGE");
					// Kept in the field so onStart can show it again;
					// setCanceledOnTouchOutside(false) means only its button closes it.
					successDialog = new CustomDialog.Builder(RealnamePhoto.this).setTitle("提交成功")
							.setMessage("非常感谢您的支持，您的实名认证信息已修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									successDialog.dismiss();
									RemoveActivity("RealnameBase");
									RemoveActivity("RealnameCardActivity");
									RemoveActivity("RealnamePhoto");
								}
							}).create();
					successDialog.setCanceledOnTouchOutside(false);
					successDialog.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					// Runs after both success and a parse failure, so the button is always
					// re-enabled once a body arrives.
					btn.setEnabled(true);
				}

			}
		});

	}

	/**
	 * Full submission for any status other than "12", built by PostData with the same endpoint and
	 * timeout as the picture-only path.
	 */
	private void postDataToServe() {
		JSONObject readyData = PostData(type);
		JSONObject entity = null;
		entity = WebJsonHelper.webJson(CommandBean.NEW_MER_REG, readyData);
		showProgress(RealnamePhoto.this);
		VolleyHelper.getInstance().addSSLTask(30 * 1000, entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				CustomDialog dialog = new CustomDialog.Builder(RealnamePhoto.this).setTitle("出错了哦").setMessage(ErrorMsg)
						.setNegativeButton("回去重试", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setPositiveButton("暂不提交", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								RemoveActivity("RealnameBase");
								RemoveActivity("RealnameCardActivity");
								RemoveActivity("RealnamePhoto");
								switchPage();
							}
						}).create();
				dialog.show();
				// Here the button is re-enabled as soon as the error dialog appears, whereas the
				// picture-only path waits for "回去重试".
				btn.setEnabled(true);

			}

			@Override
			public void onResponse_Body(final int CommandID, final String TokenID, JSONObject body)
					throws JSONException {
				dismissProgress();
				AppLogger.d("ROWAN", body.toString());

				try {
					// CUSTOMER_ID and NAME are copied into bInfo only when the reply has a
					// non-empty NAME.
					if (!TextUtils.isEmpty(body.optString("NAME"))) {
						AccountManager.getInstance().bInfo.setCUSTOMER_ID(body.optString("CUSTOMER_ID"));
						AccountManager.getInstance().bInfo.setUSERNAME(body.optString("NAME"));
					}
					String USER_STATUS = body.optString("USER_STATUS");
					if (TextUtils.isEmpty(USER_STATUS)) {
						AccountManager.getInstance().bInfo.setUSER_STATUS("13");
					} else {
						AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);
					}

					String customerId = body.optString("CUSTOMER_ID");
					// A non-empty CUSTOMER_ID counts as success. USER_STATUS "02" shows the
					// auditing text from resources, any other status shows the passed message, and
					// no CUSTOMER_ID gives just a toast.
					if (!"".equals(customerId) && customerId != null) {
						CustomDialog.Builder builder = new CustomDialog.Builder(RealnamePhoto.this);
						builder.setTitle("提交成功");
						String message = null;
						if ("02".equals(USER_STATUS)) {
							message = getString(R.string.user_realinfo_auditing);
						} else {
							message = "非常感谢您的支持,您的实名认证已通过";
						}
						builder.setMessage(message);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								successDialog.dismiss();
								RemoveActivity("RealnameBase");
								RemoveActivity("RealnameCardActivity");
								RemoveActivity("RealnamePhoto");
							}
						});
						successDialog = builder.create();
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.show();
					} else {
						toastShort("资料上传");
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					btn.setEnabled(true);
				}

			}
		});
	}

	private void UpdateBankCardNoNoti() {
		// The confirm button does not dismiss the dialog. It stays open for corrections and is
		// closed by getTBank only when the card is accepted.
		customdialog = new CustomEditTextDialog.Builder(this).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The card input is looked up in the dialog's window by R.id.dialog_bankcard_ed
				// each time confirm is pressed.
				EditText editText = (EditText) customdialog.getWindow().findViewById(R.id.dialog_bankcard_ed);
				checkBanCard(editText);
			}
		}).create();
		customdialog.show();

	}

	/**
	 * Empty input shows a toast. Otherwise the spaces are removed and the number is checked with
	 * CheckBankNumber.luhmCheck, which returns the string "true" or a message; any message is
	 * shown and the text turns red.
	 */
	private void checkBanCard(final EditText cardEd) {
		String cardNo = cardEd.getText().toString();
		if (TextUtils.isEmpty(cardNo)) {
			toastLong("银行卡号不能为空");
		} else {
			String cardNumber = cardNo.replaceAll(" ", "");
			String res = CheckBankNumber.luhmCheck(cardNumber);
			if (!"true".equals(res)) {
				toastShort(res);
				cardEd.setTextColor(getResources().getColor(R.color.red));
			} else {

				// The number without spaces is passed on for the server check and is
				// later stored as CARDNO.
				getTBank(cardNumber, cardEd);
			}
		}

	}

	/**
	 * Asks the server about the card through CHECKBANK_AUTH_CHECKBANK, sending the card number
	 * with the user's phone account and name.
	 */
	private void getTBank(final String cardNo, final EditText cardEd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CARDNO", cardNo);
			jsonObject.put("USERMP", AccountManager.getInstance().getUserName());
			jsonObject.put("USERNAME", AccountManager.getInstance().bInfo.getUSERNAME());
		} catch (JSONException e) {
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were put.
			e.printStackTrace();
		}
		final JSONObject entity;
		entity = WebJsonHelper.webJson(CommandBean.CHECKBANK_AUTH_CHECKBANK, jsonObject);
		showProgress(RealnamePhoto.this);
		VolleyHelper.getInstance().addSSLTask(30 * 1000, entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				toastLong(ErrorMsg);
				cardEd.setTextColor(getResources().getColor(R.color.red));
			}

			@Override
			public void onResponse_Body(final int CommandID, final String TokenID, JSONObject body)
					throws JSONException {
				dismissProgress();
				try {
					AppLogger.d(body.toString());
					String BRANCHNAME = body.optString("BRANCHNAME");
					String CARDTYPE = body.optString("CARDTYPE");
					String BANKCODE = body.optString("BANKCODE");
					String SUPPORT = body.optString("SUPPORT");
					// optString gives "" for missing fields, so a reply without CARDTYPE or
					// SUPPORT is accepted. Only CARDTYPE "信用卡" or SUPPORT "0" rejects the card.
					if ("信用卡".equals(CARDTYPE)) {
						toastLong("系统暂不支持信用卡作为提现卡");
						cardEd.setTextColor(getResources().getColor(R.color.red));
					} else if ("0".equals(SUPPORT)) {
						toastShort("系统暂不支持此卡作为提现卡");
						cardEd.setTextColor(getResources().getColor(R.color.red));
					} else {
						// Accepting the card overwrites BRANCHNAME, BANKCODE and CARDNO in bInfo,
						// which PostDataPic and PostData read later, and sets
						// isSuccUpdateBankCard.
						AccountManager.getInstance().bInfo.setBRANCHNAME(BRANCHNAME);
						AccountManager.getInstance().bInfo.setBANKCODE(BANKCODE);
						AccountManager.getInstance().bInfo.setCARDNO(cardNo);
						isSuccUpdateBankCard = true;
						toastShort("成功修改结算卡");
						customdialog.dismiss();
					}

				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				}
			}
		});

	}
}
