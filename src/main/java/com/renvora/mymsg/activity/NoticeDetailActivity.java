/*
 * Shows one notice's title, date, body and optional picture, fetched from the server by the id
 * passed in the launching Intent. onCreate builds the views first, then initData reads the id and
 * calls getDetail. getDetail posts a request built by WebJsonHelper and fills the views from the
 * response callback. The picture arrives as a base64 string, which setBitmap writes to a temp file
 * and decodes back into a bitmap.
 */
package com.renvora.mymsg.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

    private String TAG = NoticeDetailActivity.class.getSimpleName();

    TextView tv_notice_title, tv_notice_date, tv_notice_content;
    ImageView im_notice_detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_msg_notice_detail);

        // initViews must run before initData, because the response callback writes into the view
        // fields that initViews assigns.
        initViews();
        initData();
    }

    private void initData() {
        String id = getIntent().getStringExtra("id");
        // A missing or empty id sends no request, so the screen keeps its empty text views and
        // hidden image.
        if (id != null && !TextUtils.isEmpty(id)) {
            getDetail(id);
        }
    }

    private void initViews() {
        initTitle();
        tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
        tv_notice_date = (TextView) findViewById(R.id.tv_notice_date);
        tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
        im_notice_detail = (ImageView) findViewById(R.id.im_notice_detail);
        // The image stays hidden unless a response carries an IMG field.
        im_notice_detail.setVisibility(View.GONE);

    }

    private void initTitle() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_noti_detail);

        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 获取消息公告栏的详单
     */
    public void getDetail(String id) {

        JSONObject json = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were put before it.
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName()); // 用户手机号
            json.put("ID", id);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        LogUtil.d(TAG, "请求参数:");
        LogUtil.debugJson(TAG, json);
        // Wraps the parameters with the JPUSH_GETDETAIL command before sending them through
        // addSSLTask.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.JPUSH_GETDETAIL, json);
        // The dialog shown here is dismissed in both the error and body callbacks, so each
        // response path needs its dismissProgress call.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                    throws JSONException {
                dismissProgress();
                LogUtil.d(TAG, "返回参数：");
                LogUtil.debugJson(TAG, body);

                try {
                    // NOTI and its CONTENT, NOTI_DATE and NOTI_TITLE fields are required:
                    // getJSONObject or getString throws if any is missing, and the catch below
                    // then leaves every view unchanged because no view is touched before these
                    // reads.
                    JSONObject obj = body.getJSONObject("NOTI");
                    String content = obj.getString("CONTENT");
                    String date = obj.getString("NOTI_DATE");
                    String title = obj.getString("NOTI_TITLE");

                    // IMG is optional; when present, the image view is made visible after
                    // setBitmap returns, whether or not a bitmap was decoded.
                    if (obj.has("IMG")) {
                        String img = obj.getString("IMG");
                        setBitmap(im_notice_detail, img);
                        im_notice_detail.setVisibility(View.VISIBLE);
                    }

                    tv_notice_title.setText(title);
                    tv_notice_date.setText(date);
                    tv_notice_content.setText(content);

                    LogUtil.d(TAG, "content--->" + content + "  date--->" + date + " title -->" + title);

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, e.getMessage());
                }

            }
        });

    }

    /**
     * Each call writes to the same temp0.jpg under Constants.local_file, so a later image
     * overwrites the earlier file before it is read back. String.replace removes every occurrence
     * of each prefix: a value beginning with data:image/png;base64, keeps only the text after that
     * comma.
     */
    public void setBitmap(ImageView im, String pic) {
        // Strip the data URI prefix so only the base64 payload remains
        String photo = pic.replace("data:image/jpg;base64,", "")
                .replace("data:image/png;base64,", "")
                .replace("data:image/jpeg;base64,", "");

        String path = Constants.local_file + "temp0.jpg";
        LogUtil.e("photo", "" + photo);

        // An empty payload, a write that GenerateImage reports as failed, or a null decode result
        // each leave the ImageView as it was.
        if (!TextUtils.isEmpty(photo)) {
            if (ImageUtil.GenerateImage(photo, path)) {
                Bitmap bitmap = ImageUtil.getimage(new File(path).getPath());
                if (bitmap != null) {
                    im.setImageBitmap(bitmap);
                }
            }
        }
    }

}
