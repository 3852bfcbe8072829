/*
 * Collects a cardholder's real name, an optional ID number and one card photo for the order
 * carried in a DeliverBean, then submits them as a certificate request. Depending on the reply it
 * opens a signature screen, a failure screen or a retry dialog. Name, ID number and the base64
 * photo are mirrored into the ThawFundPicture singleton, tagged with the order number, so
 * reopening the same order restores them and a different order clears them. Photos flow from
 * deal_pic to goToCamera or lookOrForScan, then to onActivityResult, which calls write_bmp and
 * picToBase64. Submission runs onClick, checkData, submitUnFreeze, then readyData.
 */
package com.renvora.thawfund;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the submit and clear buttons, and its own touch
 * listener for the two layouts.
 */
public class ThawFund1 extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private String userName;
	private String userNumber;
	private Button bt1 ;
	private ImageButton imgbtn1;
	private ImageButton imgbtn2;
	private EditText ed1;
	private EditText ed2;
	private LinearLayout layout;
	private LinearLayout layout1;
	private Dialog dialog;
	Bitmap bitmap;

	private LinearLayout ll_id_number;
	private ImageView Card_C_IMG;
	/**
	 * onActivityResult acts only on this request code; the image viewer is started with 0, which
	 * falls through to default.
	 */
	public static final int REQUESTCODE_C = 1114;
	private static String TAG1 = "JAMY";
	/**
	 * Data-URI prefix stripped from the cached photo before decoding, and prepended again in
	 * readyData for SIGNPIC.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	/**
	 * Keys in use: "C0" is the raw camera file, "C" is the 800x480 resize and "CS" is the 125x75
	 * thumbnail shown on screen.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();
	/**
	 * Base64 of the "C" image without the prefix; an empty string means no photo, and checkData
	 * rejects it.
	 */
	private String C_Base = "";
	private String bankCard = "";
	private DeliverBean bean;
	/**
	 * Counts FLAG == 0 replies for this activity instance only; it starts at zero again each time
	 * the screen is created.
	 */
	private int countFail = 0;
	private String amunt = "";
	private String trade_json_str = ""; // 交易流水
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thaw_fund1_activity);
		initViews();
		Intent intent = getIntent();
		if(null!=intent){
			// The bean supplies the order number, card number, trade JSON and OCR/AUDIT values
			// used later.
			bean = (DeliverBean) intent.getSerializableExtra("DeliverBean");		

			if (bean != null) {
				trade_json_str = bean.getTrade_json();
			}
			AppLogger.d(TAG1+trade_json_str);
			
			// Cached name, ID and photo are reused only when the singleton was last tagged with
			// this same order.
			if (bean.getOrder_no().equals(ThawFundPicture.getInstance().getOrderID())) {

				if (!TextUtils.isEmpty(ThawFundPicture.getInstance().getName())) {
					userName = ThawFundPicture.getInstance().getName();
					 ed1.setText(userName);
				}

				if (!TextUtils.isEmpty(ThawFundPicture.getInstance()
						.getIDNumber())) {
					userNumber = ThawFundPicture.getInstance().getIDNumber();
					 ed2.setText(userNumber);
				}

				// Removing the prefix gives the same raw base64 form that picToBase64 produces, so
				// C_Base has one format whichever path filled it.
				C_Base = ThawFundPicture.getInstance().getBANK_FRONT().replaceFirst(IMAGE_TITLE, "");

				// Decodes the cached base64 back into C.JPG, then rebuilds the CS thumbnail from
				// it so the preview matches.
				if (ImageUtil.GenerateImage(C_Base,
						Constants.local_file + "C.JPG")) {
					
					images_url.put("C", Constants.local_file + "C.JPG");
					write_bmp(images_url.get("C"), "CS", 125, 75);
					images_url.put("CS", Constants.local_file + "CS.JPG");

					Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url
							.get("CS"))));

				}
				
			} else {
				ThawFundPicture.getInstance().clear();
			}
		}
		// Tag the singleton with this order so the next open can compare against it.
		ThawFundPicture.getInstance().setOrderID(bean.getOrder_no());
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("刷卡");
		ed1 = (EditText) findViewById(R.id.realname_base_activity_ed1);
		ed2 = (EditText) findViewById(R.id.realname_base_activity_ed2);
		bt1 = (Button) findViewById(R.id.realname_base_activity_bt1);
		imgbtn1 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn1);
		imgbtn2 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn2);
		layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
		layout1 = (LinearLayout) findViewById(R.id.realname_base_activity_layout1);
		bt1.setOnClickListener(this);
		imgbtn1.setOnClickListener(this);
		imgbtn2.setOnClickListener(this);

		// Each edit is stored in the singleton at once, so the values survive leaving the screen.
		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		ed2.setOnFocusChangeListener(ed2_listener);
		// Touching the background hides the keyboard; onTouch returns false so the touch still
		// reaches the views.
		layout.setOnTouchListener(this);
		layout1.setOnTouchListener(this);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);
		ll_id_number = (LinearLayout) findViewById(R.id.ll_id_number);

	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideSKB();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_base_activity_imgbtn1:
			// Setting "" runs afterTextChanged, which stores the empty value and hides the clear
			// button.
			ed1.setText("");	
			break;
		case R.id.realname_base_activity_imgbtn2:
			ed2.setText("");
			break;

		case R.id.realname_base_activity_bt1:// 提交
			if (checkData()) {
				submitUnFreeze();

			}
			break;
		}
	}

	TextWatcher ed1_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Restores black text after checkData has turned the field red on a failed check.
			ed1.setTextColor(getResources().getColor(R.color.black));// 编辑时黑色字体
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ThawFundPicture.getInstance().setName(s.toString());
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn1.setVisibility(View.GONE);
			} else {
				imgbtn1.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnFocusChangeListener ed1_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field is focused and not empty.
			if (hasFocus) {
				if(!TextUtils.isEmpty(ed1.getText().toString())){
					imgbtn1.setVisibility(View.VISIBLE);
				}else{
					imgbtn1.setVisibility(View.GONE);
				}			
			}else{
				imgbtn1.setVisibility(View.GONE);
			}
		}
	};

	TextWatcher ed2_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed2.setTextColor(getResources().getColor(R.color.black));// 编辑时黑色字体
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ThawFundPicture.getInstance().setIDNumber(s.toString());
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn2.setVisibility(View.GONE);
			} else {
				imgbtn2.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnFocusChangeListener ed2_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if(!TextUtils.isEmpty(ed2.getText().toString())){
					imgbtn2.setVisibility(View.VISIBLE);
				}else{
					imgbtn2.setVisibility(View.GONE);
				}			
			}else{
				imgbtn2.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Checks the name, then the ID number (only if its row is visible), then the photo, and stops
	 * at the first failure with a toast. It also fills userName and userNumber, which readyData
	 * sends.
	 */
	private boolean checkData() {

		userName = ed1.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// The whole string must be 2–20 characters in U+4E00–U+9FA5, optionally followed by
			// groups of "·" plus 2–20 more. A two-character CJK name passes; one character or
			// Latin letters fail.
			String reg = "[\\u4E00-\\u9FA5]{2,20}(?:·[\\u4E00-\\u9FA5]{2,20})*";
			if (!Pattern.matches(reg, userName)) {
				toastLong("你输入姓名不合规则，请重新输入");
				ed1.setTextColor(getResources().getColor(R.color.red));// 输入有误时红色字体
				return false;
			}
		}	

		// readyData uses the same visibility test to decide whether IDCARD is sent.
		if (ll_id_number.getVisibility() == View.VISIBLE) {
			userNumber = ed2.getText().toString();
			if ("".equals(userNumber)) {
				Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
				return false;
			} else {
				if (!Util.isIdentifyId(userNumber)) {
					Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
					ed2.setTextColor(getResources().getColor(R.color.red));// 输入有误时红色字体
					return false;
				}

			}
		}		
		
		if (C_Base.equals("")) {
			toastShort("证件信息不全");
			return false;
		}
		return true;
	}

	/**
	 * getCurrentFocus returns null when nothing has focus; the catch absorbs the resulting
	 * exception.
	 */
	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Once a "C" image exists, the user chooses between viewing it and retaking it; otherwise the
	 * camera opens directly.
	 */
	public void deal_pic(View v) {
		switch (v.getId()) {
		case R.id.realname_photo_activity_iv3:
			if (!TextUtils.isEmpty(images_url.get("C"))) {
				lookOrForScan(images_url.get("C"), REQUESTCODE_C);
			} else {
				goToCamera(REQUESTCODE_C);
			}
			
			break;
		}
	}

	private void goToCamera(int requestcode) {
		// Excludes this activity from foreground tracking while the camera app is on top;
		// onActivityResult removes the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund1.class);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A timestamped name gives every capture a fresh file. Its path is kept under "C0" for
		// onActivityResult.
		String jpg_name = Constants.local_file + System.currentTimeMillis()
				+ ".JPG";
		File vPath = new File(jpg_name);
		// Creates the directory first so the camera app can write to EXTRA_OUTPUT.
		if (!vPath.exists()) {
			File vDirPath = vPath.getParentFile();
			vDirPath.mkdirs();
		}
		Uri imageUri = Uri.fromFile(vPath);
		images_url.put("C0", imageUri.getPath());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUESTCODE_C);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.d(TAG1, "onActivityResult");
		AppLogger.d("JAMY------------->" + resultCode);
		// Runs for every result, including a cancelled capture. In that case write_bmp finds no
		// "C0" file, or an empty one, and returns, so "C" and "CS" keep their earlier values.
		AppForegroundStateManager.getInstance().removeExcludeActivity(ThawFund1.class);

		switch (requestCode) {
		case REQUESTCODE_C:
			// Both sizes are derived from the raw capture: "C" at 800x480 for upload and "CS" at
			// 125x75 for the preview.
			write_bmp(images_url.get("C0"), "C", 800, 480);
			write_bmp(images_url.get("C0"), "CS", 125, 75);
			String newPath_C = images_url.get("C");
			String newPath_c = images_url.get("CS");
			if (newPath_C != null) {
				// The CS file path never changes, and ImageView skips reloading an equal URI, so
				// clearing it first forces the new thumbnail to load.
				Card_C_IMG.setImageURI(null);
				Card_C_IMG.setImageURI(Uri.fromFile(new File(newPath_c)));
				C_Base = picToBase64(newPath_C);// base64
				String OCR = "0";
				// Marks the photo as taken by camera; readyData sends this value as OCR.
				bean.setOCR(OCR);

				ThawFundPicture.getInstance().setBANK_FRONT(C_Base);
			}
			break;
		default:
			break;
		}
	}

	byte[] fbyte = null;

	/**
	 * Reads the file into fbyte, sized from File.length, and encodes it with Base64.DEFAULT, which
	 * inserts line breaks. On an I/O error it returns "", which checkData treats as a missing
	 * photo.
	 */
	private String picToBase64(String filepath) {
		FileInputStream fis = null;
		File vfile = new File(filepath);
		Long vlongth = vfile.length();
		fbyte = new byte[vlongth.intValue()];
		try {
			fis = new FileInputStream(vfile);
			fis.read(fbyte);
			return Base64.encodeToString(fbyte, Base64.DEFAULT);

		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}
		return "";
	}

	/**
	 * Returns early when the source path is null, empty, missing or zero-length. Otherwise it
	 * scales the image with ImageUtil.compWithSize and writes a quality-85 JPEG to
	 * Constants.local_file/newName.JPG, replacing any old file.
	 */
	private void write_bmp(String image_uri, String newName, float width,
			float height) {
		if (image_uri != null && !"".equals(image_uri)) {
			File f = new File(image_uri);
			if (f.exists() && f.length() > 0) {
			} else {
				return;
			}
		} else {
			return;
		}

		FileOutputStream fOut = null;
		Bitmap bmp = null;
		try {
			bmp = ImageUtil.compWithSize(image_uri, width, height);
			if (bmp == null) {
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			File myCaptureFile = new File(Constants.local_file, newName + ".JPG");
			if (myCaptureFile.exists()) {
				myCaptureFile.delete();
			}
			myCaptureFile.createNewFile();
			fOut = new FileOutputStream(myCaptureFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

			String vPath = myCaptureFile.getPath();
			// The key is registered only after a successful write, so a failed resize leaves the
			// previous entry in place.
			images_url.put(newName, vPath);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}

			}
			// The scaled bitmap is only needed for the file, so it is recycled whether or not
			// writing succeeded.
			if (bmp != null) {
				bmp.recycle();
			}
		}
	}

	/**
	 * Shows the image full-size in ZoomActivity; the foreground exclusion is removed when the
	 * result comes back.
	 */
	private void goToView(String path) {
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFund1.class);
		Intent zoom = new Intent(getApplicationContext(), ZoomActivity.class);
		zoom.putExtra("imge_url", path);
		startActivityForResult(zoom, 0);
	}

	/**
	 * The negative button views the image and the positive button retakes it; each handler
	 * dismisses the dialog.
	 */
	private void lookOrForScan(final String url, final int REQUESTCODE) {

		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("证件照")
				.setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						goToCamera(REQUESTCODE);
						dialogInterface.dismiss();
					}

				}).create();
		dialog.show();

	}

	/**
	 * Wraps the readyData payload as an MPOS_CERTIFICATE command and sends it with
	 * VolleyHelper.addSSLTask. Both callbacks dismiss the progress indicator before anything else.
	 */
	private void submitUnFreeze() {	
		JSONObject para = readyData();
		JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_CERTIFICATE,
				para);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				try {
					CustomDialog dialog = new CustomDialog.Builder(ThawFund1.this).setTitle("提示信息")
							.setMessage(ErrorMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
					dialog.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject resultObj) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d("---------------------->" + resultObj.toString());
					// FLAG and AUDITNUM default to -1 when absent. A non-numeric value makes
					// Integer.valueOf throw, which the outer catch logs and the screen stays as it
					// is.
					String message = resultObj.optString("MESSAGE");
					int flag = -1;
					int audit = -1;
					if (!TextUtils.isEmpty(resultObj.optString("FLAG"))) {
						flag = Integer.valueOf(resultObj.optString("FLAG"));
					}
					if (!TextUtils.isEmpty(resultObj.optString("AUDITNUM"))) {
						audit = Integer.valueOf(resultObj.optString("AUDITNUM"));
					}
					// AUDIT is copied onto the bean so it travels to the signature screen.
					if (!TextUtils.isEmpty(resultObj.optString("AUDIT"))) {
					 bean.setAUDIT(resultObj.optString("AUDIT"));
				  }
					// AUDITNUM == 1 ends the flow: it opens the failure screen and removes the
					// listed activities, this one included.
					if (audit == 1) {
						Intent intent = new Intent(ThawFund1.this,
								BizdealFailActivity.class);
						intent.putExtra("error_msg", "认证超过3次，请重新发起交易");
						intent.putExtra("error_code", "");
						startActivity(intent);
						RemoveActivity("AccountBalanceDetailActivity");
						RemoveActivity("AccountBalanceActivity");	
						RemoveActivity("ThawFund1");
						RemoveActivity("OrderConfirmActivity");
						RemoveActivity("IncomeStatementActivity");
					} else {
						// The amount comes from BIT4 in the trade JSON, decoded with
						// Util.stringDeBaseStr and formatted as currency; for example "150000"
						// becomes "1500.00" and total becomes 1500.0.
						JSONObject json_str = new JSONObject(trade_json_str);
						amunt = formatAmunt(Util.stringDeBaseStr(json_str
								.optString("BIT4")));

						Double total = Double.parseDouble(amunt);
						AppLogger.d(TAG1, total + "");
						// FLAG 0 is a rejection. Only at 3000.00 or more does the fourth rejection
						// go to the failure screen: with a total of 5000, rejections 1–3 show the
						// message and the 4th ends the flow. Below 3000 every rejection just shows
						// the message.
						if (flag == 0) {
							countFail++;
							if (total >= 3000.00) {
								if (countFail >= 4) {
									Intent intent = new Intent(ThawFund1.this,
											BizdealFailActivity.class);
									intent.putExtra("error_msg",
											"提交资料失败超过3次，请重新发起交易");
									intent.putExtra("error_code", "");
									startActivity(intent);
									RemoveActivity("AccountBalanceDetailActivity");
									RemoveActivity("AccountBalanceActivity");
									RemoveActivity("IncomeStatementActivity");
									RemoveActivity("ThawFund1");
									RemoveActivity("OrderConfirmActivity");
								} else {
									CustomDialog dialog = new CustomDialog.Builder(
											ThawFund1.this)
											.setTitle("提示信息")
											.setMessage(message)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).create();
									dialog.show();
								}
							} else {
								CustomDialog dialog = new CustomDialog.Builder(
										ThawFund1.this)
										.setTitle("提示信息")
										.setMessage(message)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
													}
												}).create();
								dialog.show();
							}
							
						} else {
							Intent intent = new Intent(ThawFund1.this,
									SignatureDealActivity.class);
							intent.putExtra("DeliverBean", bean);
							RemoveActivity("AccountBalanceDetailActivity");
							RemoveActivity("AccountBalanceActivity");
							RemoveActivity("IncomeStatementActivity");
							startActivity(intent);
						}

					}

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * The input is in hundredths: "12345" gives 123.45, formatted "123.45". Empty input gives
	 * "0.00". Locale.US keeps the dot separator that Double.parseDouble expects.
	 */
	private String formatAmunt(String vAmount) {
		String vStr = "0.00";
		if (TextUtils.isEmpty(vAmount)) {
			return vStr;
		}
		Double valule = Double.valueOf(vAmount) / 100;
		return String.format(Locale.US, "%.02f", valule);
	}

	/**
	 * Card number BIT2 is encoded with Util.strToBaseString, and the photo is sent as prefix plus
	 * C_Base. On a JSONException it returns null instead of a partial object.
	 */
	private JSONObject readyData() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("USERMP", AccountManager.getInstance().getUserName());			
			String bit2 = bean.getCard_no();
			jsonObj.put("BIT2", Util.strToBaseString(bit2));
			String order = bean.getOrder_no();
			jsonObj.put("ORDERID", order);			
			jsonObj.put("NAME", userName);
			jsonObj.put("SIGNPIC", IMAGE_TITLE + C_Base);
			jsonObj.put("OCR", bean.getOCR());
			if (ll_id_number.getVisibility() == View.VISIBLE) {
				jsonObj.put("IDCARD", userNumber);
			}
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return null;
		}
		return jsonObj;
	}

	/**
	 * Reuses the dialog field and binds its close button each time the dialog is shown.
	 */
	public void showPhoto(View v) {
		if (!dialog.isShowing()) {
			dialog.show();
			ImageView close = (ImageView) dialog.getWindow().findViewById(
					R.id.realname_photo_close);

			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Shows a single-button message dialog that just cancels itself.
	 */
	public void showDialog(String content) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示信息")
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops references to the photo data, the image paths and the bean when the activity is
		// destroyed.
		if (C_Base != null) {
		
			C_Base = null;
		}
		if (images_url != null || bean != null) {
			images_url.clear();
			bean = null;
		}
	}

	/**
	 * Acts only on a BitmapDrawable: it recycles a live bitmap, clears the view's image and
	 * detaches the drawable's callback. Other drawables are left alone and exceptions are ignored.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		try {
			Drawable drawable = imageView.getDrawable();
			if (drawable == null)
				return;
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bmp = bmpDrawable.getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				imageView.setImageBitmap(null);
				if (drawable != null) {
					drawable.setCallback(null);
				}
			}
		} catch (Exception e) {
	
		}
	}	

}
