/*
 * Displays the user's invitation QR code together with their head photo and name. onCreate looks
 * up the views, then setViews fills the title, head image and name from AccountManager's cached
 * account info and starts a network request for the invitation link. When the server replies with
 * a non-empty URL, createQRImage encodes it into a black-and-white bitmap for the QR image view;
 * server errors are shown in a dialog.
 */
package com.renvora.friends.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.PhoneNoUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请码
 *
 */
public class MyInvitationCodeActivity extends BaseActivity {

    private static final String TAG = MyInvitationCodeActivity.class.getSimpleName();
    private String USERMP = AccountManager.getInstance().getUserName();
    private ImageView qrcode;
    private CircleImageView civ_head;
    private TextView tv_name;
    /**
     * Holds the last QR bitmap built by createQRImage and is overwritten on each successful
     * encode.
     */
    private Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_my_invitationcode);
        findViews();
        setViews();
    }

    private void findViews() {
        qrcode = (ImageView) findViewById(R.id.qrcode);
        civ_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
    }

    private void setViews() {
        initTitle();
        setHeadImage();
        setName();
        getInvitation();
    }

    private void setName() {
        // The nickname takes priority; when it is null or empty, the login user name is passed
        // through PhoneNoUtils.hidePhoneNo and shown instead.
        String name = AccountManager.getInstance().bInfo.getNICKNAME();
        if (TextUtils.isEmpty(name)) {
            name = PhoneNoUtils.hidePhoneNo(USERMP);
        }
        tv_name.setText(name);
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText("我的二维码");
    }

    private void setHeadImage() {
        // The data-URI prefix is stripped so only the Base64 payload is handed to
        // ImageUtil.GenerateImage together with the head photo path.
        String photo = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
        try {
            // The saved file is decoded only when the payload is non-empty and GenerateImage
            // reports success; otherwise the bundled default avatar is used, and any exception is
            // only logged.
            if (!TextUtils.isEmpty(photo) && ImageUtil.GenerateImage(photo, Constants.headPhotoPath)) {
                civ_head.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
            } else {
                civ_head.setImageResource(R.drawable.touxiang);
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
    }

    public Bitmap createQRImage(String content) {
        if (TextUtils.isEmpty(content))
            return null;
        // The 240 dp square is converted to pixels for the current screen, e.g. 720 x 720 at
        // density 3.0, so the code has the same physical size on every device.
        int QR_WIDTH = dip2px(240);
        int QR_HEIGHT = dip2px(240);
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // One int per pixel in row-major order at index y * QR_WIDTH + x, so on a
            // 720-pixel-wide bitmap the point (5, 2) lands at 1445.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and unset ones opaque white, matching
                        // the ARGB_8888 layout used below.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            bmp = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

        } catch (WriterException e) {
            // An encoding failure yields null, as does empty content, so the caller gets a null
            // bitmap instead of an exception.
            e.printStackTrace();
            return null;
        }
        return bmp;
    }

    private void getInvitation() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.INVITE_URL, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        // The progress indicator shown just before is dismissed as the first step of both
        // callbacks.
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);

                CustomDialog dialog = new CustomDialog.Builder(MyInvitationCodeActivity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                // The dialog is shown only while the activity is not finishing, so a reply
                // arriving after the user left does not open it on a closing window.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // optString gives an empty string when URL is absent, and the QR view is then
                    // left untouched.
                    String URL = body.optString("URL");
                    if (!TextUtils.isEmpty(URL)) {
                        qrcode.setImageBitmap(createQRImage(URL));
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 1.75 gives 17.5 + 0.5, truncated to 18.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Same rounding in the other direction, e.g. 100 px at density 3.0 gives 33.3 + 0.5,
        // truncated to 33.
        return (int) (pxValue / scale + 0.5f);
    }

}
