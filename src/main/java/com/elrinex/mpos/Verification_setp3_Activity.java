/*
 * Shows four document photos (slots A to D, stored in PaperworkPicture as ID front, ID back, bank
 * card front and hand-held ID), lets the user retake them, and submits them with the account
 * details. On start, any stored base64 image is written to a local JPG and shown. Tapping a slot
 * opens the camera, or a view/retake dialog if the slot has an image. The camera result is
 * recompressed into the slot's fixed file, shown, re-encoded to base64 and saved back. onDone
 * sends everything once all four slots hold data.
 */
package com.elrinex.mpos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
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
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Verification_setp3_Activity extends BaseActivity {

	private ImageView Card_A_IMG;
	private ImageView Card_B_IMG;
	private ImageView Card_C_IMG;
	private ImageView Card_D_IMG;

	public static final String IMAGE_A = "A.JPG";//img保存名称
	public static final String IMAGE_B = "B.JPG";//img保存名称
	public static final String IMAGE_C = "C.JPG";//img保存名称
	public static final String IMAGE_D = "D.JPG";//img保存名称

	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	/**
	 * Request codes carry the slot through the camera round trip, so onActivityResult knows which
	 * key, view and PaperworkPicture setter to update.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	public static final int REQUESTCODE_C = 1114;
	public static final int REQUESTCODE_D = 1115;
	public static final String ACTION_CAMERA = "ACTION_CAMERA";
	public static final int REQUEST_CAMERA = 1111;

	/**
	 * Keys "A" to "D" hold the processed fixed-name JPG paths, and "A0" to "D0" the raw camera
	 * output paths. A non-null "A" entry is what makes a tap offer view/retake instead of going
	 * straight to the camera.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();//生成路径文件缓存
	/**
	 * Base64 text without the data-URI prefix; an empty string marks a missing slot, and onDone
	 * refuses to submit while any of the four is empty.
	 */
	private String A_Base = "";
	private String B_Base = "";
	private String C_Base = "";
	private String D_Base = "";

	/**
	 * Taken from the "Second" intent extra; onDone uses it to choose between the SUBMIT_AUDIT and
	 * REAL_NAME_AUTH commands.
	 */
	private boolean isTwo = false;
        /**
         * Reused by picToBase64 as its read buffer, so it keeps the bytes of the last file
         * encoded.
         */
        byte[] fbyte = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verified_setp3);
		if (getIntent() != null) {
			isTwo = getIntent().getBooleanExtra("Second", false);
		}
		if (isTwo){

		}

		if (getActionBar() != null) {
			getActionBar().hide();
		}
		((TextView)findViewById(R.id.title)).setText("证件照");
		Card_A_IMG = (ImageView) findViewById(R.id.Card_A_IMG);
		Card_B_IMG = (ImageView) findViewById(R.id.Card_B_IMG);
		Card_C_IMG = (ImageView) findViewById(R.id.Card_C_IMG);
		Card_D_IMG = (ImageView) findViewById(R.id.Card_D_IMG);

		// Old A to D files are deleted first, so a slot whose stored data fails to decode shows no
		// leftover image from an earlier run.
		initAllFile();
		// replaceFirst matches the prefix literally, since it has no regex metacharacters. For
		// example, "data:image/jpg;base64,XYZ" becomes "XYZ", and text without the prefix passes
		// through unchanged.
		A_Base = PaperworkPicture.getInstance().getID_FRONT().replaceFirst(IMAGE_TITLE,"");
		B_Base = PaperworkPicture.getInstance().getID_BACK().replaceFirst(IMAGE_TITLE,"");
		C_Base = PaperworkPicture.getInstance().getBANK_FRONT().replaceFirst(IMAGE_TITLE,"");
		D_Base = PaperworkPicture.getInstance().getHAND_IDCARD().replaceFirst(IMAGE_TITLE,"");

		// The path is recorded and shown only when GenerateImage reports success. A_Base keeps the
		// stored text either way, so onDone's check still sees it.
		if (ImageUtil.GenerateImage(A_Base, Constants.local_file + IMAGE_A)) {
			images_url.put("A", Constants.local_file + IMAGE_A);
			Card_A_IMG.setImageURI(Uri.fromFile(new File(images_url.get("A"))));
		}
		if (ImageUtil.GenerateImage(B_Base, Constants.local_file + IMAGE_B)) {
			images_url.put("B", Constants.local_file + IMAGE_B);
			Card_B_IMG.setImageURI(Uri.fromFile(new File(images_url.get("B"))));
		}
		if (ImageUtil.GenerateImage(C_Base, Constants.local_file + IMAGE_C)) {
			images_url.put("C", Constants.local_file + IMAGE_C);
			Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url.get("C"))));
		}
		if (ImageUtil.GenerateImage(D_Base, Constants.local_file + IMAGE_D)) {
			images_url.put("D", Constants.local_file + IMAGE_D);
			Card_D_IMG.setImageURI(Uri.fromFile(new File(images_url.get("D"))));
		}
	}

	private void initAllFile() {
		initFile(Constants.local_file + IMAGE_A);
		initFile(Constants.local_file + IMAGE_B);
		initFile(Constants.local_file + IMAGE_C);
		initFile(Constants.local_file + IMAGE_D);
	}

	private void initFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Click handler for the four image views. An existing processed path opens the view/retake
	 * dialog; otherwise the camera starts directly for that slot.
	 */
	public void deal_pic(View v) {
		if (v.getId() == R.id.Card_A_IMG) {
			if (images_url.get("A") != null) {
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			} else {
				goToCamera(REQUESTCODE_A);
			}
		}else if (v.getId() == R.id.Card_B_IMG) {
			if (images_url.get("B") != null) {
				lookOrNew(images_url.get("B"), REQUESTCODE_B);
			} else {
				goToCamera(REQUESTCODE_B);
			}
		}else if (v.getId() == R.id.Card_C_IMG) {
			if (images_url.get("C") != null) {
				lookOrNew(images_url.get("C"), REQUESTCODE_C);
			} else {
				goToCamera(REQUESTCODE_C);
			}
		}else if (v.getId() == R.id.Card_D_IMG) {
			if (images_url.get("D") != null) {
				lookOrNew(images_url.get("D"), REQUESTCODE_D);
			} else {
				goToCamera(REQUESTCODE_D);
			}
		}else if (v.getId() == R.id.ok_btn) {

		}
	}

	/**
	 * Overriding without calling super makes the back key do nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. After a cancelled capture, write_bmp skips the missing or
		// empty raw file, and an earlier image for the slot is simply shown and re-encoded again.
		switch (requestCode) {
			case REQUESTCODE_A:
				write_bmp(images_url.get("A0"), "A");
				String newPath_A = images_url.get("A");
				if (newPath_A != null) {
					// The processed file keeps the same name on every capture, so the URI is
					// cleared first to make the ImageView reload the new content.
					Card_A_IMG.setImageURI(null);
					Card_A_IMG.setImageURI(Uri.fromFile(new File(newPath_A)));
					A_Base = picToBase64(newPath_A);
					// The raw base64 without prefix is stored back; readyData adds the prefix when
					// building the request.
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
                    PaperworkPicture.getInstance().setBANK_FRONT(C_Base);
				}
				break;

			case REQUESTCODE_D:

				write_bmp(images_url.get("D0"), "D");
				String newPath_D = images_url.get("D");
				if (newPath_D != null) {
					Card_D_IMG.setImageURI(null);
					Card_D_IMG.setImageURI(Uri.fromFile(new File(newPath_D)));
					D_Base = picToBase64(newPath_D);
                    PaperworkPicture.getInstance().setHAND_IDCARD(D_Base);
				}
				break;
		}

	}

	/**
	 * Reads the whole file into a buffer sized from File.length() with a single read call, then
	 * encodes it with Base64.DEFAULT, which inserts line breaks. Any open or read failure returns
	 * "", which onDone treats as a missing slot.
	 */
	private String picToBase64(String filepath) {
		File readFile = new File(filepath);
		Long filelength = readFile.length();
		fbyte = new byte[filelength.intValue()];
        FileInputStream is = null;
        try {
            try {
                is = new FileInputStream(readFile);
                is.read(fbyte);
                return Base64.encodeToString(fbyte, Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                AppLogger.e(e.toString());
                return "";
            } catch (IOException e1) {
                AppLogger.e(e1.toString());
                return "";
            }
        } finally {
            if (is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    AppLogger.e(e.toString());
                }
            }
            // Runs after the stream is closed on both the success and error paths.
            System.gc();
        }
	}


    /**
     * Only acts on a raw capture that exists and is non-empty. It decodes the capture through
     * ImageUtil.comp, writes the result as newName + ".JPG" at JPEG quality 100, and records that
     * path under newName. If the bitmap is null or writing fails, the map is left as it was.
     */
    private void write_bmp(String image_uri, String newName) {
        if(image_uri != null && !"".equals(image_uri) && new File(image_uri).exists()
                && new File(image_uri).length()>0){
            FileOutputStream out = null;
            Bitmap bitmap = null;
            try {
                bitmap = ImageUtil.comp(image_uri);
                if (bitmap == null) {
                    AppLogger.e("/////////////////图片处理中丢失");
                    return;
                }
                File tmpFile = new File(Constants.local_file, newName + ".JPG");
                // Any existing file of the same name is replaced, so each slot keeps exactly one
                // processed file.
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                tmpFile.createNewFile();
                out = new FileOutputStream(tmpFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                images_url.put(newName, tmpFile.getPath());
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
                // Recycled in finally so the decoded bitmap's memory is freed whether or not
                // writing succeeded.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

    }

	/**
	 * Each capture gets a new file named by the current milliseconds, for example
	 * 1700000000000.JPG under Constants.local_file. Its path is stored under the slot key plus
	 * "0", so REQUESTCODE_B stores it as "B0", for write_bmp to pick up in onActivityResult.
	 */
	private void goToCamera(int requestCode) {
		//如果无法使用系统相机
		if(!BaseApp.isAbleUserSystemCamer()){
			toastLong("无法调用系统相机，清使用其他手机进行相关操作");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String jpgName = Constants.local_file + System.currentTimeMillis() + ".JPG";
		File file = new File(jpgName);
		// The timestamped file is new, so this always ensures the parent directory exists before
		// the camera writes into it.
		if (!file.exists()) {
			File vDirPath = file.getParentFile();
			vDirPath.mkdirs();
		}
		Uri imageUri = Uri.fromFile(file);
		if (requestCode == REQUESTCODE_A) {
			images_url.put("A0", imageUri.getPath());
		}else if (requestCode == REQUESTCODE_B) {
			images_url.put("B0", imageUri.getPath());
		}else if (requestCode == REQUESTCODE_C) {
			images_url.put("C0", imageUri.getPath());
		}else if (requestCode == REQUESTCODE_D) {
			images_url.put("D0", imageUri.getPath());
		}
		// EXTRA_OUTPUT tells the camera app to write the full-size photo to this file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}

	private void goToView(String path) {
		Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
		// The extra key "imge_url" is used as written and is the name ZoomActivity gets the path
		// under.
		intent.putExtra("imge_url", path);
		startActivity(intent);
	}

	/**
	 * The positive button retakes the photo for the same request code, and the neutral button
	 * opens the full-screen viewer for the existing file.
	 */
	private void lookOrNew(final String url, final int requestCode) {
		new AlertDialog.Builder(this)
				.setTitle("证件照")
				.setMessage("查看图片或重新拍照")
				.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(requestCode);
						dialog.dismiss();
					}
				})
				.setNeutralButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				})
				.show();
	}


 

	/**
	 * Merges the logged-in user name and bInfo fields from AccountManager with the four images,
	 * each re-prefixed with IMAGE_TITLE. Returns null if any put throws JSONException.
	 */
	private JSONObject readyData() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("USERNAME", AccountManager.getInstance().bInfo.getUSERNAME());
			json.put("IDTYPECOD", AccountManager.getInstance().bInfo.getIDTYPECOD());
			json.put("IDCARDNO", AccountManager.getInstance().bInfo.getIDCARDNO());
			json.put("USERAREAID",AccountManager.getInstance().bInfo.getUSERAREAID());
			json.put("USERADDRESS",AccountManager.getInstance().bInfo.getUSERADDRESS());
			json.put("CERT_TYPE",AccountManager.getInstance().bInfo.getCERT_TYPE());
			json.put("ID_FRONT", IMAGE_TITLE+PaperworkPicture.getInstance().getID_FRONT());
			json.put("ID_BACK",IMAGE_TITLE+PaperworkPicture.getInstance().getID_BACK());
			json.put("BANK_FRONT",IMAGE_TITLE+PaperworkPicture.getInstance().getBANK_FRONT());
			json.put("HAND_IDCARD",IMAGE_TITLE+PaperworkPicture.getInstance().getHAND_IDCARD());
			json.put("BANKCODE", AccountManager.getInstance().bInfo.getBANKCODE());
			json.put("PROVINCE", AccountManager.getInstance().bInfo.getPROVINCE());
			json.put("CITY", AccountManager.getInstance().bInfo.getCITY());
			json.put("BRANCHNAME", AccountManager.getInstance().bInfo.getBRANCHNAME());
			json.put("CARDNO", AccountManager.getInstance().bInfo.getCARDNO());
			json.put("UPLOADTYPE", AccountManager.getInstance().bInfo.getUPLOADTYPE());
			json.put("SUBBANKCODE", AccountManager.getInstance().bInfo.getSUBBANKCODE());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return null;
		}

		return json;
	}

	public void onDone(View v){
		// Checks only the in-memory base64 fields, which are filled from PaperworkPicture at start
		// or by a successful capture and encoding.
		if(A_Base.equals("")||B_Base.equals("")||C_Base.equals("")||D_Base.equals("")){
			Toast.makeText(BaseApp.mContext,"证件信息不全",Toast.LENGTH_LONG).show();
			return;
		}
		JSONObject data=readyData();
		StringEntity se;
		if (isTwo){
			se = WebJsonHelper.webJsonString(CommandBean.SUBMIT_AUDIT, data);
		}else{
			se = WebJsonHelper.webJsonString(CommandBean.REAL_NAME_AUTH, data);
		}
		asyClient.postAsyncHttpClient(se, new MyAsyncHttpResponseHandler(this){

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
				try {
					AccountManager.getInstance().bInfo.setCUSTOMER_ID(body.optString("CUSTOMER_ID"));
					AccountManager.getInstance().bInfo.setUSERNAME(body.optString("NAME"));
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}finally {
					RemoveActivity("Verification_setp1_Activity");
					RemoveActivity("Verification_setp2_Activity");
					RemoveActivity("Verification_setp3_Activity");
					RemoveActivity("BusinessInfoActivity");
				}
			}

		});
	
	
	
	}

	private void postData(int Command) {

		
	}
	

}
