/*
 * Lets the user review and resubmit withdrawal card details: it shows the bank name, card type and
 * card number, turns the cached ID and bank card photos into local JPEG files with thumbnails,
 * lets the user view a photo or take a new one, and sends the bank card photo to the server. Photo
 * paths pass between methods through images_url: "A0"/"B0" hold raw camera output, "A"/"B" hold
 * re-encoded full images, and "AS"/"BS" hold thumbnails. The bank card photo also travels as
 * base64 through B_Base and PaperworkPicture, where readyData reads it. httpFlag is set when a
 * submit starts, which blocks back navigation, and the Volley callbacks clear it.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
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

public class RealnameInfoModify3Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes given to the camera intent and to lookOrNew; onActivityResult only reacts to
	 * REQUESTCODE_B.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	private Button btn1;
	/**
	 * Sent with the request envelope in postDateToServe; overwritten by the "TokenID" extra, which
	 * may be null.
	 */
	private String tokenID = "";
	/**
	 * Kept as a field so that onStart shows the success dialog again when the screen comes back to
	 * the foreground.
	 */
	CustomDialog successDialog = null;
	/**
	 * True from onDone until either Volley callback finishes; while true, onBack and onKeyDown
	 * swallow back presses.
	 */
	private boolean httpFlag = false;
	/**
	 * Data-URI prefix that is stripped before decoding the cached photos and added again to
	 * BANK_FRONT in readyData.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private HashMap<String, String> images_url = new HashMap<String, String>();
	/**
	 * Base64 photo data with no prefix; the submit button refuses to continue while B_Base is
	 * empty.
	 */
	private String A_Base = "";
	private String B_Base = "";
	/**
	 * File names that initAllFile decodes the cached ID and bank card photos into.
	 */
	private String sPic = "xgd_idcard.jpg";
	private String bPic = "xgd_bankcard.jpg";
	private ImageView iv1;
	private ImageView iv2;
	private String imagePath_A = null;
	private String imagePath_B = null;
	private String bankCard = "";
	private String cardNo;
	private String cardType;
	private String bankName;
	/**
	 * Sent as the TYPE field of the request body.
	 */
	String type = "2";
	private String IdNo = "";
	private Boolean is_id_front_cash_ok = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_info_modify3_activity);

		Intent intent = getIntent();
		if (intent != null) {
			cardType = intent.getStringExtra("CARDTYPE");
			cardNo = intent.getStringExtra("cardNO");
			tokenID = intent.getStringExtra("TokenID");
			bankName = AccountManager.getInstance().bInfo.getBRANCHNAME();
			IdNo = AccountManager.getInstance().bInfo.getIDCARDNO();

		}

		AppLogger.d("cardType:" + cardType + "  cardNo:" + cardNo
				+ "  bankName" + bankName);
		// Views must be bound first, because initAllFile sets images on iv1 and iv2.
		inintViews();
		initAllFile();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// successDialog is only assigned after a successful submit, so this shows that result
		// again after the screen was hidden, for example by the camera.
		if (successDialog != null) {
			successDialog.show();
		}
	}

	private void inintViews() {
		((TextView) findViewById(R.id.title)).setText("提现信息修改");
		TextView tv1 = (TextView) this
				.findViewById(R.id.realname_info_modify3_tv1);
		TextView tv2 = (TextView) this
				.findViewById(R.id.realname_info_modify3_tv2);
		TextView tv3 = (TextView) this
				.findViewById(R.id.realname_info_modify3_tv3);
		btn1 = (Button) this.findViewById(R.id.realname_info_modify3_btn1);
		iv1 = (ImageView) findViewById(R.id.realname_info_modify3_iv1);
		iv2 = (ImageView) findViewById(R.id.realname_info_modify3_iv2);
		btn1.setOnClickListener(this);
		// Values come from the intent extras and AccountManager read in onCreate.
		tv1.setText(bankName);
		tv2.setText(cardType);
		tv3.setText(cardNo);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
	}

	// 删除旧缓存，并由缓存的证件照数据生成本地图片
	private void initAllFile() {
		// Old decoded files are deleted first, so a failed decode below cannot leave an image from
		// an earlier visit on screen.
		initFile(Constants.local_file + sPic);
		initFile(Constants.local_file + bPic);

		// replaceFirst treats the prefix as a regex, but it contains no metacharacters, so it
		// matches literally.
		A_Base = PaperworkPicture.getInstance().getID_FRONT()
				.replaceFirst(IMAGE_TITLE, "");
		B_Base = PaperworkPicture.getInstance().getBANK_FRONT()
				.replaceFirst(IMAGE_TITLE, "");
		// On a successful decode the file is re-encoded to A.JPG (which stores the "A" path), then
		// shrunk from that copy to a 125 by 75 thumbnail AS.JPG that fills the ImageView.
		if (ImageUtil.GenerateImage(A_Base, Constants.local_file + sPic)) {
			write_bmp(Constants.local_file + sPic, "A");
			write_bmp(images_url.get("A"), "AS", 125f, 75f);
			images_url.put("AS", Constants.local_file + "AS.JPG");
			iv1.setImageURI(Uri.fromFile(new File(images_url.get("AS"))));
		}
		if (ImageUtil.GenerateImage(B_Base, Constants.local_file + bPic)) {
			write_bmp(Constants.local_file + bPic, "B");
			write_bmp(images_url.get("B"), "BS", 125f, 75f);
			images_url.put("BS", Constants.local_file + "BS.JPG");
			iv2.setImageURI(Uri.fromFile(new File(images_url.get("BS"))));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_info_modify3_iv1:
			// If a full image exists, the user chooses between viewing and retaking; otherwise the
			// camera opens directly.
			if (images_url.get("A") != null) {
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			} else {
				this.goToCamera(REQUESTCODE_A);
			}
			break;
		case R.id.realname_info_modify3_iv2:
			if (images_url.get("B") != null) {
				this.lookOrNew(images_url.get("B"), REQUESTCODE_B);
			} else {
				this.goToCamera(REQUESTCODE_B);
			}
			break;
		case R.id.realname_info_modify3_btn1:
			// Only the bank card photo is checked, because readyData sends only BANK_FRONT.
			if(TextUtils.isEmpty(B_Base)){
				toastShort("照片信息不全，请拍照");
				return;
			}
			onDone();
			break;
		default:
			break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Undoes the exclusion added in goToCamera or goToView, so foreground tracking applies to
		// this screen again.
		AppForegroundStateManager.getInstance().removeExcludeActivity(
				RealnameInfoModify3Activity.class);
		// resultCode is not checked, so a cancelled shot reaches this point too; write_bmp then
		// returns early when the B0 file is missing or empty, and "B" keeps its earlier path.
		switch (requestCode) {
		case REQUESTCODE_B:
			// Re-encodes the raw camera file into B.JPG and replaces the "B" path.
			write_bmp(images_url.get("B0"), "B");
			String newPath_B = images_url.get("B");
			if (null != newPath_B) {
				// Clearing first makes the ImageView reload, since it skips setImageURI when given
				// the same URI again.
				iv2.setImageURI(null);
				iv2.setImageURI(Uri.fromFile(new File(newPath_B)));
				// Updates both the submit check and the copy that readyData reads; the stored
				// value has no data-URI prefix.
				B_Base = ImageUtil.picToBase64(newPath_B);
				PaperworkPicture.getInstance().setCacheIsBANK_FRONT_REC("1");
				PaperworkPicture.getInstance().setBANK_FRONT(B_Base);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns without writing for a null, empty, missing or zero-length source; in that case
	 * images_url keeps whatever path it held for newName.
	 */
	private void write_bmp(String image_uri, String newName, float width,
			float height) {
		if (image_uri == null || "".equals(image_uri)
				|| !(new File(image_uri)).exists()
				|| (new File(image_uri)).length() <= 0) {
			return;
		}
		Bitmap bp = null;
		FileOutputStream out = null;
		try {
			// Scales to the requested width and height; a null bitmap is logged and nothing is
			// written.
			bp = ImageUtil.compWithSize(image_uri, width, height);
			if (bp == null) {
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
			// The path is recorded only after compress has run, so the map never points at a file
			// that was never written.
			images_url.put(newName, f.getPath());

		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			// The bitmap is recycled here because it is written once and never reused.
			if (bp != null) {
				bp.recycle();
			}
		}
	}

	/**
	 * Same steps as the sized overload, but uses ImageUtil.comp and JPEG quality 100 for the
	 * full-size copy.
	 */
	private void write_bmp(String image_uri, String newName) {
		if (image_uri == null || "".equals(image_uri)
				|| !(new File(image_uri)).exists()
				|| (new File(image_uri)).length() <= 0) {
			return;
		}
		Bitmap bp = null;
		FileOutputStream out = null;
		try {
			bp = ImageUtil.comp(image_uri);
			if (bp == null) {
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			File f = new File(Constants.local_file, newName + ".JPG");
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();

			out = new FileOutputStream(f);
			bp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			images_url.put(newName, f.getPath());

		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			if (bp != null) {
				bp.recycle();
			}
		}
	}

	/**
	 * Buffer sized to the file length on each picToBase64 call and replaced on every call.
	 */
	byte[] fbyte;

	/**
	 * Reads the whole file with one read into a buffer sized from File.length and returns "" on
	 * any read error; Base64.DEFAULT inserts line breaks into the output.
	 */
	private String picToBase64(String filepath) {
		File readFile = new File(filepath);
		Long ll = readFile.length();
		fbyte = new byte[ll.intValue()];
		FileInputStream fis = null;
		try {
			// create FileInputStream which obtains input bytes
			// from a file in a file system
			// FileInputStream is meant for reading streams of raw bytes
			// such as image data. For reading streams of characters,
			// consider using FileReader.
			fis = new FileInputStream(readFile);

			fis.read(fbyte);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
			return "";
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			// close the InputStream
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			// Runs on every path, including the error returns.
			System.gc();
		}
		return Base64.encodeToString(fbyte, Base64.DEFAULT);

	}

	// 启动摄像头
	private void goToCamera(int requestCode) {
		// Tells the foreground tracker to ignore this screen while the camera app is in front;
		// onActivityResult removes the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(
				RealnameInfoModify3Activity.class);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name gives every shot its own file.
		String jpg_name = Constants.local_file + System.currentTimeMillis()
				+ ".JPG";
		File file = new File(jpg_name);
		// Creates the directory so the camera app has somewhere to write.
		if (!file.exists()) {
			File parentDir = file.getParentFile();
			parentDir.mkdirs();
		}

		Uri imageUri = Uri.fromFile(file);
		if (requestCode == REQUESTCODE_A) {
			// The raw output path is stored under "A0" or "B0" so that onActivityResult can find
			// it.
			images_url.put("A0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_B) {
			images_url.put("B0", imageUri.getPath());
		}
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
		// thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);

	}

	// 启动查看imageview
	private void goToView(String path) {
		AppForegroundStateManager.getInstance().addExcludeActivity(
				RealnameInfoModify3Activity.class);
		Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
		intent.putExtra("imge_url", path);
		// Request code 0 falls to the default branch in onActivityResult, which only removes the
		// foreground exclusion.
		startActivityForResult(intent, 0);
	}

	// 弹出看或拍照选择器
	private void lookOrNew(final String url, final int requestCode) {
		// The negative button opens the zoom viewer and the positive button opens the camera with
		// the same request code.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (requestCode == REQUESTCODE_A) {
							goToCamera(requestCode);
						} else if (requestCode == REQUESTCODE_B) {
							goToCamera(requestCode);
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// ///////////////////////////联网提交部分///////////////////////////////////////

	/**
	 * 封装提交上服务器的数据
	 * 
	 * @return
	 */
	private JSONObject readyData() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());
			// Both OCR flags are sent as "0".
			json.put("ID_FRONT_OCR", "0");
			json.put("BANK_FRONT_OCR", "0");
			// The prefix is added again because PaperworkPicture stores the bank photo without it.
			json.put("BANK_FRONT", IMAGE_TITLE
					+ PaperworkPicture.getInstance().getBANK_FRONT());
			json.put("TYPE", type);
		} catch (JSONException je) {
			// On a JSON error the method returns null, and postDateToServe passes that to
			// webJsonObject.
			json = null;
			AppLogger.e(je.toString());
		}
		return json;
	}

	@Override
	public void onBack(View v) {
		// Back is refused while a submit is in progress, matching onKeyDown.
		if (httpFlag) {
			Toast.makeText(this, "正在提交数据中，请稍后...", Toast.LENGTH_SHORT).show();
		} else {
			super.onBack(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && httpFlag) {
			Toast.makeText(this, "正在提交数据中，请稍后...", Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 完成，联网提交银行卡照片及修改信息
	 */
	private void onDone() {
		// The flag is set and the button disabled before the request, so a second tap cannot send
		// it twice.
		httpFlag = true;
		btn1.setEnabled(false);
		IdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
		PaperworkPicture.getInstance().getCacheIdNo();
		postDateToServe();
	}

	private void postDateToServe() {
		JSONObject readyData = readyData();

		int CMDID = CommandBean.NEW_MER_REG;
		JSONObject entity = WebJsonHelper.webJsonObject(CMDID, tokenID,
				readyData, "");
		showProgress(this);
		// Sent as an SSL task with a 30000 ms timeout.
		VolleyHelper.getInstance().addSSLTask(30000, entity,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						btn1.setEnabled(true);
						// This local variable hides the field, so onStart does not show the error
						// dialog again.
						CustomDialog successDialog = new CustomDialog.Builder(
								RealnameInfoModify3Activity.this)
								.setTitle(
										getResources().getString(
												R.string.realname_wenxin_tishi))
								.setMessage(ErrorMsg)
								.setNegativeButton("回去重试",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// "Retry" only closes the dialog and leaves the user
												// on this screen with the button enabled.
												dialog.cancel();
											}
										}).setPositiveButton("暂不提交",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// "Not now" closes the three screens of the modify
												// flow and then calls switchPage.
												RemoveActivity("RealnameInfo2Activity");
												RemoveActivity("RealnameInfoModify2Activity");
												RemoveActivity("RealnameInfoModify3Activity");
												switchPage();
											}
										}).create();
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.show();
						btn1.setEnabled(true);
						httpFlag = false;
					}

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) throws JSONException {
						dismissProgress();
						try {
							String message = body.optString("MESSAGE");
							AppLogger.d("返回的信息：" + message);
							btn1.setEnabled(true);
							// Assigned to the field so that onStart can show it again.
							successDialog = new CustomDialog.Builder(
									RealnameInfoModify3Activity.this)
									.setTitle("提交成功")
									.setMessage("非常感谢您的支持，您的提现信息已修改成功")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											RemoveActivity("RealnameInfo2Activity");
											RemoveActivity("RealnameInfoModify2Activity");
											RemoveActivity("RealnameInfoModify3Activity");
											switchPage();
										}
									}).create();
							successDialog.setCanceledOnTouchOutside(false);
							successDialog.show();
						} catch (Exception e) {
							AppLogger.e(e.toString());
						} finally {
							btn1.setEnabled(true);
							httpFlag = false;
						}

					}
				});
	}

	// 初始化文件用
	private void initFile(String filePath) {
		// Null and empty paths are ignored, so map keys that were never set can be passed safely.
		if (!TextUtils.isEmpty(filePath)) {
			File file_a = new File(filePath);
			if (file_a.exists()) {
				file_a.delete();
			}
		}
	}

	/**
	 * Deletes the bank card working files: the re-encoded copy, its thumbnail and the raw camera
	 * shot.
	 */
	private void clearCashFiles() {
		initFile(images_url.get("B"));
		initFile(images_url.get("BS"));
		initFile(images_url.get("B0"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
