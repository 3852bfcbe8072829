/*
 * Collects four photos for a small-merchant application and submits them, with the name, address
 * and scope passed in the intent, to the server. Tapping a photo slot opens the camera, or, if the
 * slot already has an image, offers to view it or take it again. The camera writes to a
 * timestamped file whose path is kept under a key such as "A0". onActivityResult recompresses that
 * capture into a fixed file such as A.JPG, keeps its path under "A", shows it, and stores its
 * Base64 text both in a field and in the PaperworkPicture singleton. onDone builds the request
 * from those singleton values, and httpFlag blocks back navigation until a server callback clears
 * it.
 */
package com.renvora.miner;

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
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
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

public class MimerApplyActivity2 extends BaseActivity {

	/**
	 * Filled from the NAME, ADDRESS and SCOPE extras and sent as MER_NAME, ADDRESS and MCCCODE.
	 */
	private String name, address, scope;
	/**
	 * Full-width dialog built once in onCreate and opened by showPhoto.
	 */
	private Dialog dialog;
	private TextView tv_show_photo;
	// 图片标识
	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	// 四个请求返回码
	public static final int REQUESTCODE_A = 1112, REQUESTCODE_B = 1113, REQUESTCODE_C = 1114, REQUESTCODE_D = 1115;

	// 拍照完成后图片路径缓存
	private HashMap<String, String> images_url = new HashMap<String, String>();

	// 显示拍照的控件初始化
	private ImageView Card_A_IMG;
	private ImageView Card_B_IMG;
	private ImageView Card_C_IMG;
	private ImageView Card_D_IMG;

	private Button btn;

	// 传递的Base64的字符
	private String A_Base = "", B_Base = "", C_Base = "", D_Base = "";
	private LinearLayout realname_photo_activity_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_business_photo_activity);
		// 隐藏标题栏
		if (getActionBar() != null)
			getActionBar().hide();

		// finish() does not return, so onCreate still binds the views after this branch.
		if (getIntent().getExtras() != null) {
			initData(getIntent().getExtras());
		} else {
			finish();
		}

		realname_photo_activity_layout = (LinearLayout) this.findViewById(R.id.realname_photo_activity_layout);
		((TextView) findViewById(R.id.title)).setText("小微商户申请");

		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);
		Card_D_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv4);
		btn = (Button) findViewById(R.id.realname_photo_activity_bt1);
		tv_show_photo = (TextView) findViewById(R.id.show_photo);
		// Deletes any A–D.JPG left from before. A slot's key and preview are set only when
		// GenerateImage reports that it wrote that slot's file from the current Base64 field.
		initAllFile();
		if (ImageUtil.GenerateImage(A_Base, Constants.local_file + "A.JPG")) {
			images_url.put("A", Constants.local_file + "A.JPG");
			Card_A_IMG.setImageURI(Uri.fromFile(new File(images_url.get("A"))));
		}
		if (ImageUtil.GenerateImage(B_Base, Constants.local_file + "B.JPG")) {
			images_url.put("B", Constants.local_file + "B.JPG");
			Card_B_IMG.setImageURI(Uri.fromFile(new File(images_url.get("B"))));
		}

		if (ImageUtil.GenerateImage(C_Base, Constants.local_file + "C.JPG")) {
			images_url.put("C", Constants.local_file + "C.JPG");
			Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url.get("C"))));
		}

		if (ImageUtil.GenerateImage(D_Base, Constants.local_file + "D.JPG")) {
			images_url.put("D", Constants.local_file + "D.JPG");
			Card_D_IMG.setImageURI(Uri.fromFile(new File(images_url.get("D"))));
		}

		// The dialog window's width is set to the display width, so it spans the screen
		// horizontally.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View v = getLayoutInflater().inflate(R.layout.realname_show_photo, null);
		dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 设置窗口宽度为充满全屏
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
		// successDialog is set only after a successful submit and is never cleared. From then on,
		// every onStart shows it again.
		if (successDialog != null) {
			successDialog.show();

		}
	}

	/**
	 * 初始化intent传递的数据
	 **/
	private void initData(Bundle intent) {
		try {
			// Bundle.getString returns null for a missing key. JSONObject.put with a null value
			// leaves that key out of the request.
			name = intent.getString("NAME");
			address = intent.getString("ADDRESS");
			scope = intent.getString("SCOPE");
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");
		initFile(Constants.local_file + "D.JPG");
	}

	// 初始化遍历每一个文件，删除每一个文件
	private void initFile(String path) {
		// A missing file is ignored, so calling this on a fresh start has no effect.
		File file_a = new File(path);
		if (file_a.exists())
			file_a.delete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void deal_pic(View v) {
		// Each slot first checks whether a compressed image path is stored under its letter. If
		// so, it offers view or retake; otherwise it opens the camera with that slot's request
		// code.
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
			if (images_url.get("D") != null) {
				lookOrNew(images_url.get("D"), REQUESTCODE_D);
			} else {
				goToCamera(REQUESTCODE_D);
			}
		} else if (v.getId() == R.id.ok_btn) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The exclusion added in goToCamera or goToView is undone here, whatever the result.
		AppForegroundStateManager.getInstance().removeExcludeActivity(MimerApplyActivity2.class);

		// Slot mapping: A→ID_FRONT, B→ID_BACK, C→HAND_IDCARD, D→BANK_FRONT. Request code 0 from
		// goToView matches no case, so viewing only removes the exclusion. If write_bmp returns
		// early, for example after a cancelled retake, the letter key keeps its earlier path, and
		// that file is shown and encoded again.
		switch (requestCode) {
		case REQUESTCODE_A:
			write_bmp(images_url.get("A0"), "A");
			String newPath_A = images_url.get("A");
			if (newPath_A != null) {
				// The slot's path is always the same file, such as A.JPG. Clearing the URI first
				// makes ImageView reload it, because it skips a URI equal to the one it already
				// shows.
				Card_A_IMG.setImageURI(null);
				Card_A_IMG.setImageURI(Uri.fromFile(new File(newPath_A)));
				A_Base = picToBase64(newPath_A);

				PaperworkPicture.getInstance().setID_FRONT(A_Base);

			}
			break;
		case REQUESTCODE_B:
			write_bmp(images_url.get("B0"), "B");
			String newPath_B = images_url.get("B");
			if (newPath_B != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(newPath_B)));
				B_Base = picToBase64(newPath_B);

				PaperworkPicture.getInstance().setID_BACK(B_Base);
			}
			break;
		case REQUESTCODE_C:
			write_bmp(images_url.get("C0"), "C");
			String newPath_C = images_url.get("C");
			if (newPath_C != null) {
				Card_C_IMG.setImageURI(null);
				Card_C_IMG.setImageURI(Uri.fromFile(new File(newPath_C)));
				C_Base = picToBase64(newPath_C);

				PaperworkPicture.getInstance().setHAND_IDCARD(C_Base);
			}
			break;
		case REQUESTCODE_D:
			write_bmp(images_url.get("D0"), "D");
			String newPath_D = images_url.get("D");
			if (newPath_D != null) {
				Card_D_IMG.setImageURI(null);
				Card_D_IMG.setImageURI(Uri.fromFile(new File(newPath_D)));
				D_Base = picToBase64(newPath_D);

				PaperworkPicture.getInstance().setBANK_FRONT(D_Base);
			}
			break;
		}
	}

	// 将图片进行Base64的转化
	byte[] fbyte = null;

	/**
	 * Reads the whole file into the shared fbyte buffer, sized from file.length() cut to int.
	 * Base64.DEFAULT adds line breaks to the output. Any read failure returns "", which onDone
	 * treats as a missing picture.
	 */
	private String picToBase64(String newPath_a) {
		File file = new File(newPath_a);

		Long filelength = file.length();

		fbyte = new byte[filelength.intValue()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(fbyte);

			return Base64.encodeToString(fbyte, Base64.DEFAULT);

		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			// 建议进行主动化回收系统垃圾
			System.gc();
		}

		return "";
	}

	@SuppressWarnings("resource")
	private void write_bmp(String uri, String imgName) {

		// Returns early when no capture path was stored, the file is missing, or the file is
		// empty. In each of these cases the slot keeps its previous value.
		if (TextUtils.isEmpty(uri) || !new File(uri).exists() || new File(uri).length() <= 0) {
			return;
		}

		FileOutputStream fileOutputStream = null;

		Bitmap bit = null;
		try {
			// A null bitmap is logged and leaves the slot unchanged. The finally block still runs.
			bit = ImageUtil.comp(uri);
			if (bit == null) {
				AppLogger.e("/////////////////图片处理中丢失");
				return;
			}
			// Each slot writes to one fixed name such as B.JPG under Constants.local_file,
			// replacing the previous file. The path is recorded only after compress has run
			// without throwing.
			File file = new File(Constants.local_file, imgName + ".JPG");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			bit.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			images_url.put(imgName, file.getPath());
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}

			// Frees the bitmap's pixels once the file is written.
			if (bit != null) { // 及时回收图片
				bit.recycle();
			}
		}
	}

	private void goToCamera(int requestCode) {

		// Registers this activity as excluded from the foreground manager while the camera is
		// open. onActivityResult removes the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(MimerApplyActivity2.class);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The name comes from the current time in milliseconds; for example, 1234567 ms gives
		// 1234567.JPG. Parent directories are created so the camera can write there.
		String jpg_name = Constants.local_file + (System.currentTimeMillis()) + ".JPG";
		File file = new File(jpg_name);
		if (!file.exists()) {
			File vDirPath = file.getParentFile(); // 获取父目录
			// 如果路径中的文件不存在则创建。
			vDirPath.mkdirs();
		}
		Uri imageUri = Uri.fromFile(file);

		// The raw capture path goes under the letter plus "0" (A0–D0), where onActivityResult
		// looks for it.
		if (requestCode == REQUESTCODE_A) {
			images_url.put("A0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_B) {
			images_url.put("B0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_C) {
			images_url.put("C0", imageUri.getPath());
		} else if (requestCode == REQUESTCODE_D) {
			images_url.put("D0", imageUri.getPath());
		}

		// EXTRA_OUTPUT tells the camera to write the full image to this file instead of returning
		// a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 查看图片
	 */

	private void goToView(String url) {
		// Uses request code 0, which onActivityResult handles only by removing the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(MimerApplyActivity2.class);
		Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
		intent.putExtra("imge_url", url);
		startActivityForResult(intent, 0);
	}

	private void lookOrNew(final String url, final int requestCode) {

		// The negative button opens the viewer, and the positive button retakes with the slot's
		// own request code.
		new CustomDialog.Builder(this).setTitle("证件照").setMessage("查看图片或重新拍照").setNegativeButton("查看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToView(url);
				dialog.dismiss();
			}
		}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToCamera(requestCode);
				dialog.dismiss();
			}
		}).create().show();

	}

	/** 预备提交数据 **/
	private JSONObject readyData() {
		// Each picture is prefixed with the data-URI header. The stored A, B, D and C images go to
		// DOOR_PIC, ROOM_PIC, TABLE_PIC and LICENSE, in that order. A JSONException returns null.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("MER_NAME", name);
			json.put("ADDRESS", address);
			json.put("MCCCODE", scope);
			json.put("DOOR_PIC", IMAGE_TITLE + PaperworkPicture.getInstance().getID_FRONT());
			json.put("ROOM_PIC", IMAGE_TITLE + PaperworkPicture.getInstance().getID_BACK());
			json.put("TABLE_PIC", IMAGE_TITLE + PaperworkPicture.getInstance().getBANK_FRONT());
			json.put("LICENSE", IMAGE_TITLE + PaperworkPicture.getInstance().getHAND_IDCARD());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			json = null;
		}

		return json;

	}

	/**
	 * Set in onDone and cleared in the finally block of either server callback.
	 */
	private boolean httpFlag = false;

	@Override
	public void onBack(View view) {
		// The on-screen back control is ignored, with a toast, while a submit is pending.
		if (httpFlag) {
			Toast.makeText(this, "正在提交数据中，请稍后...", Toast.LENGTH_SHORT).show();
		} else
			super.onBack(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the hardware back key during a submit so the request is not left without its
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (httpFlag) {
				Toast.makeText(this, "正在提交数据中，请稍后...", Toast.LENGTH_SHORT).show();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	public void showPhoto(View V) {
		// The close-icon listener is attached again each time the dialog opens. It only dismisses
		// the dialog.
		if (!dialog.isShowing()) {
			dialog.show();

			ImageView closeView = (ImageView) dialog.getWindow().findViewById(R.id.realname_photo_close);
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
	}

	CustomDialog successDialog = null;

	public void onDone(View v) {

		// Only slots A, B and C are required; D_Base may still be empty.
		if (A_Base.equals("") || B_Base.equals("") || C_Base.equals("")) {
			Toast.makeText(BaseApp.mContext, "证件信息不全", Toast.LENGTH_LONG).show();
		} else {// 发送请求
			// Disables submitting and slot D until a callback finishes, so the request cannot be
			// sent twice.
			Card_D_IMG.setEnabled(false);
			btn.setEnabled(false);
			httpFlag = true;

			JSONObject data = readyData();

			// Wraps the payload with the MIMER_APPLY command before the network helper sends it.
			JSONObject json_send = WebJsonHelper.webJson(CommandBean.MIMER_APPLY, data);
			showProgress(MimerApplyActivity2.this);
			VolleyHelper.getInstance().addSSLTask(json_send, new VolleyCallBack() {

				@Override
				public void onResponse_Error(String RetCode, String ErrorMsg) {

					// "回去重试" only cancels the dialog, leaving the user on this page with the
					// photos. "暂不提交" removes both application activities and calls switchPage.
					try {

						dismissProgress();
						CustomDialog d = new CustomDialog.Builder(MimerApplyActivity2.this).setTitle("出错了哦").setMessage(ErrorMsg)
								.setNegativeButton("回去重试", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).setPositiveButton("暂不提交", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										RemoveActivity("MimerApplyActivity1");
										RemoveActivity("MimerApplyActivity2");
										switchPage();
									}
								}).create();

						d.show();

					} catch (Exception e) {
						AppLogger.e(e.toString());
					} finally {
						// Runs even if building the dialog throws, so the page never stays locked.
						httpFlag = false;
						btn.setEnabled(true);
						Card_D_IMG.setEnabled(true);
					}
				}

				@Override
				public void onResponse_Body(int CommandID, String TokenID, JSONObject json) throws JSONException {
					dismissProgress();
					// 处理提交成功的回复
					try {

						// Marks the local account as under review (status "3") without fetching it
						// again from the server.
						AccountManager.getInstance().bInfo.setMIMER_STATUS("3");
						AccountManager.getInstance().bInfo.setMIMER_STATUS_INFO("小微信息审核中");

						String message = json.optString("MESSAGE");
						// 申请结束
						successDialog = new CustomDialog.Builder(MimerApplyActivity2.this).setTitle("提交成功").setMessage(message)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Removes both application activities. successDialog keeps
										// its reference.
										successDialog.dismiss();
										RemoveActivity("MimerApplyActivity1");
										RemoveActivity("MimerApplyActivity2");
									}
								}).create();
						// Touching outside cannot dismiss it, so the only way out is the confirm
						// button.
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.show();
					} catch (Exception e) {
						AppLogger.e(e.toString());
					} finally {
						httpFlag = false;
						btn.setEnabled(true);
						Card_D_IMG.setEnabled(true);
					}
				}
			});
		}
	}
}
