/*
 * A screen of buttons, bound through ButterKnife @OnClick, that exercises app features: download
 * and upload with a progress dialog, location permission, QR scanning that opens an H5 page or
 * shows a dialog, clearing the Weex cache, and opening a Weex page. Download and both upload
 * buttons first check WRITE_EXTERNAL_STORAGE and only request it when it is missing. The
 * permission result callback just toasts a denial, so after granting, the user must tap the button
 * again. The upload buttons decode the embedded Base64 image into a local file, pass that path to
 * HttpClient, and report the outcome by dismissing the dialog and showing a toast. Scanning chains
 * RxPermissions with RxActivityResult, while startScan and onActivityResult form a separate
 * callback-based route to the same H5 page.
 */
package com.renvora.mpos.http.test;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.google.zxing.client.android.CaptureActivity;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseActivity;
import com.renvora.mpos.bean.response.JlcardPicResponse;
import com.renvora.mpos.bean.response.UploadResponse;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.consumer.CommonOriginalObserver;
import com.renvora.mpos.util.FileUtils;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.webview.H5Activity;
import com.renvora.mpos.weex.WXPageActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx_activity_result2.RxActivityResult;

public class TestHttpActivity extends BaseActivity {

    /**
     * Request code for the location request issued in checkPermission; onRequestPermissionsResult
     * compares against it to pick the denial toast.
     */
    private static final int CAMERA_PERMISSION_LOCTATION = 9;
    /**
     * Request code shared by the storage permission requests of the download button and both
     * upload buttons.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 129;
    int nowProgress = 0;
    /**
     * Base64 image content that both upload buttons decode into test.png under
     * Constant.LOCAL_FILE_PATH before sending that file.
     */
    String testPicBase64 = "iVBORw0KGgoAAAANSUhEUgAAADAAAAA6CAYAAAD2mdrhAAAJ8WlDQ1BJQ0MgUHJvZmlsZQAASImVlndQVFcbxs+92xttl96W3nsH6b1JkS4Kyy4d1mXpiA0JRiCiiIiAImioCkZDkaAiolgIAkqxZpEgoMRgoSgq30WSmExmvm++Z+ad85v3nHnuKX/cBwCSIYPDSYAFAEhkp3B9ne3oQcEhdNwEwAIIEIAmwDKYyRxbb28PgOjP8Z9aHEXWIrqnteb17/n/KkFWZDITAMgb4TBWMjMR4XMI05kcbgrCgwgrpKdw1vgdwjQuskEAYPwaR6+z1BpHrLPulzV+vvYIOwCAJzMY3GgAiGv+9DRmNOJD5CCsy2bFshE+ibAVM4bBQpiHsGZi4jaESWSEVSP+5hP9D8+IvzwZjOi/eP0sX4RhsFmZ/+dd/E8lJqT+6b924+SsGPuNyIhGSirRMYebEpmRsjZpv42TyY2Njkmh2yIvEkl3ZTO1Nen6unomAKy977rFO9f1d1umfO2lI50NqYj97a+90HsAtCM9YbuvPQVkHVkEgC45Zio3bb2H/nJuQAT8gAbEgQxQAKpAC+gDY2ABbIAjcANewA8Eg62ACWJAIuCCdJAN9oA8UAAOgiOgHFSBU6AenAXnQTvoAlfBDXAHDIIR8AjwwBR4CebBIliBIAgHUSAqJA7JQkqQBqQPmUJWkCPkAflCwVA4FA2xoVQoG9oLFUDFUDlUDTVAP0AXoavQLWgIegBNQLPQG+gDjILJMA2WhpVhHdgUtoXdYT94CxwNJ8FZcC58AC6Da+AzcBt8Fb4Dj8A8+CW8gAIoEkoEJYfSQpmi7FFeqBBUFIqL2onKR5WialDNqE5UH+oeioeaQ71HY9FUNB2thbZAu6D90Ux0EnonuhBdjq5Ht6F70ffQE+h59GcMBSOF0cCYY1wxQZhoTDomD1OKqcW0Yq5jRjBTmEUsFiuCVcGaYF2wwdg47HZsIfY4tgXbjR3CTmIXcDicOE4DZ4nzwjFwKbg83DHcGdwV3DBuCreMJ+Fl8fp4J3wIno3PwZfiG/GX8cP4afwKQYCgRDAneBFYhExCEeE0oZNwlzBFWCEKElWIlkQ/YhxxD7GM2Ey8TnxMfEsikeRJZiQfUixpN6mMdI50kzRBek8WIquT7cmh5FTyAXIduZv8gPyWQqEoU2woIZQUygFKA+Ua5SllmY/Kp83nysfi28VXwdfGN8z3ip/Ar8Rvy7+VP4u/lP8C/13+OQGCgLKAvQBDYKdAhcBFgTGBBUGqoJ6gl2CiYKFgo+AtwRkhnJCykKMQSyhX6JTQNaFJKoqqQLWnMql7qaep16lTNCxNheZKi6MV0M7SBmjzwkLChsIBwhnCFcKXhHkiKBFlEVeRBJEikfMioyIfRKVFbUUjRfeLNosOiy6JSYrZiEWK5Yu1iI2IfRCnizuKx4sfEm8XfyKBllCX8JFIlzghcV1iTpImaSHJlMyXPC/5UAqWUpfyldoudUqqX2pBWkbaWZojfUz6mvScjIiMjUycTInMZZlZWaqslWysbInsFdkXdGG6LT2BXkbvpc/LScm5yKXKVcsNyK3Iq8j7y+fIt8g/USAqmCpEKZQo9CjMK8oqeipmKzYpPlQiKJkqxSgdVepTWlJWUQ5U3qfcrjyjIqbiqpKl0qTyWJWiaq2apFqjel8Nq2aqFq92XG1QHVY3Uo9Rr1C/qwFrGGvEahzXGNLEaJppsjVrNMe0yFq2WmlaTVoT2iLaHto52u3ar3QUdUJ0Dun06XzWNdJN0D2t+0hPSM9NL0evU++Nvro+U79C/74BxcDJYJdBh8FrQw3DSMMThuNGVCNPo31GPUafjE2MucbNxrMmiibhJpUmY6Y0U2/TQtObZhgzO7NdZl1m782NzVPMz5v/bqFlEW/RaDGzQWVD5IbTGyYt5S0ZltWWPCu6VbjVSSuetZw1w7rG+pmNgg3LptZm2lbNNs72jO0rO107rl2r3ZK9uf0O+24HlIOzQ77DgKOQo79jueNTJ3mnaKcmp3lnI+ftzt0uGBd3l0MuY67SrkzXBtd5NxO3HW697mT3Te7l7s881D24Hp2esKeb52HPxxuVNrI3tnsBL1evw15PvFW8k7x/8sH6ePtU+Dz31fPN9u3bRN0Utqlx06KfnV+R3yN/Vf9U/54A/oDQgIaApUCHwOJAXpBO0I6gO8ESwbHBHSG4kICQ2pCFzY6bj2yeCjUKzQsd3aKyJWPLra0SWxO2XgrjD2OEXQjHhAeGN4Z/ZHgxahgLEa4RlRHzTHvmUeZLlg2rhDUbaRlZHDkdZRlVHDUTbRl9OHo2xjqmNGYu1j62PPZ1nEtcVdxSvFd8XfxqQmBCSyI+MTzxIluIHc/u3SazLWPbEEeDk8fhJZknHUma57pza5Oh5C3JHSk05Efan6qa+k3qRJpVWkXacnpA+oUMwQx2Rn+meub+zOksp6zvt6O3M7f3ZMtl78me2GG7o3ontDNiZ88uhV25u6Z2O++u30PcE7/n5xzdnOKcd3sD93bmSufuzp38xvmbpjy+PG7e2D6LfVXfor+N/XZgv8H+Y/s/57PybxfoFpQWfCxkFt7+Tu+7su9WD0QdGCgyLjpxEHuQfXD0kPWh+mLB4qziycOeh9tK6CX5Je+OhB25VWpYWnWUeDT1KK/Mo6zjmOKxg8c+lseUj1TYVbRUSlXur1w6zjo+fMLmRHOVdFVB1YeTsSfHq52r22qUa0pPYU+lnXp+OuB03/em3zfUStQW1H6qY9fx6n3rextMGhoapRqLmuCm1KbZM6FnBs86nO1o1mqubhFpKTgHzqWee/FD+A+j593P91wwvdD8o9KPla3U1vw2qC2zbb49pp3XEdwxdNHtYk+nRWfrT9o/1XXJdVVcEr5UdJl4Offy6pWsKwvdnO65q9FXJ3vCeh5dC7p2v9end+C6+/WbN5xuXOuz7bty0/Jm1y3zWxdvm95uv2N8p63fqL/1Z6OfWweMB9rumtztGDQb7BzaMHR52Hr46j2Hezfuu96/M7JxZGjUf3R8LHSMN84an3mQ8OD1w7SHK492P8Y8zn8i8KT0qdTTml/UfmnhGfMuTThM9D/b9OzRJHPy5a/Jv36cyn1OeV46LTvdMKM/0zXrNDv4YvOLqZeclytzeb8J/lb5SvXVj7/b/N4/HzQ/9Zr7evVN4Vvxt3XvDN/1LHgvPF1MXFxZyl8WX65/b/q+70Pgh+mV9I+4j2Wf1D51fnb//Hg1cXWVw+AyvkQBFFJwVBQAb+oAoAQDQEVyHJFvPX/9kV+gvyWZPxkstn7l2fH1jPZFxgDU2QDgvxsAj24ATiClhDAZGdeil58NgA0M/qo/lBxloL/+DSySHVGZq6vLRkhOQbLMZ6/V1U+hq6ufi5CNbgFg/Lf13LcmLJKGT6qt0UA/8V8Z7D+VbLYbX6XBhAAAAAlwSFlzAAAWJQAAFiUBSVIk8AAABGxJREFUaAXtGcsrPVH4u5fyKPIuSnkUCyKyEiUhrETJRjaSEHYIfwAbESF5LiTCwlIUCQt5REjZsEHyKm+5P9/pN9PM3DPunHPupFtzappzvvne3znfOfMdm+OngQc3uwfrTlS3DPjrCFoRsCIg6AFrCgk6UJjcisDs7CzwbuYLCwvw9fUlFAXhCFxdXcHy8jKzEhcXF7CysgLe3t7MtCoCPAuJtKenJ0dlZaXj8/PTic37+7vj+fnZCY6AlpYWx9HREfUbC1DQfICAgAAoKCiAubk5SElJIV7d3t6G6+treHx8JM7y9/eH8PBwSEtLg9zcXPD19SXwpKQklTN5Bja0lodQSbOxsQHNzc1KkMt+TU0N4CPahAx4e3uDvr4+4n0eP2RmZkJnZyeJDq8h3Aa8vLxAdXU1nJ2d8comdMHBwTA2NgbR0dFcfLiy0Pf3N7S2tsrK2+12SEhIAJvNZkiJ2NhY8PPzI7j39/fQ1NQEP8nAEK0WicuAgYEB2NzclHlVVFTA9PQ0FBcXyzC9TkxMDJlyHR0dMgqm1Pb2dnnM0mE2AD02MzOjkrG7uwtra2tweHiogtMGmJ0w/6+urqo+b21twf7+vgpmZMC8BgYHB2F0dNQIb2ac7Oxs6OnpYaJjjsDS0hKTABZkTMcYYZbGZMDr6yvc3Nyw8GfCxVR8eXnJRMNkACtzJk3+I+OCZmm6awBT5fn5OeEVHx8PmCox1Z2enrLwZ8bF/SAyMpLQYcRvb29/3SOoZyHcpBobG+WsgGeY3t5ecrYZHh5mVoqFoKqqihiAO/z8/Dz8HAYhPT2d7DtxcXFOrKgGjI+Py8ojxd7eHkxMTEBeXh4cHBw4MXEnAD2+vr4OU1NTMltM093d3TA0NCTDpA51DRwfH0vf5ffJyYncN7tDk0WDoR5UA2h/STSYWYbQZNFgugaYpZgZfKkRMEOQWTwtA8zyrFG+VgSMesosPCsCZnnWKF8rAkY9ZRYeNQJhYWFO8txRRXNiqgOgyafBkJxqQFlZGTn/S/zxX6C0tFQamv7Oz8+HoKAglZzy8nLVWBpQj9N4/sZz/+LiIsErKSmBqKgouQ4kEZv1DgkJIcfpyclJeHh4gJycHCgqKqKKoxqAmPgTg89fNXRYW1ubS/HUKaRHpQ2rHp4InFUGkwERERGQmpoqot+vtDh1MjIyfsXRfmQyAIm7urrInJRq/FqGPGMvLy9ITk4mle7AwEAmFrpVCVdcsIaDlYudnR2or693Qsf6qeRNrC7gQtS2uro6wJ94LApjpuNpuovYFTMUip7Tu+NChfA7Numt5Snx0MJZxnxmKyQYLakrSNzaFTbArdpwMBM2wOMj4PEG4B0XrSk3JB8fH/lqVYmrxFHCWfrCUwiLsdqTKt6XYUFYapiRCgsLpSF54/1yVlaWCsYz4N4HlMLu7u6gv7+fVK4TExOhoaEBQkNDlSjw8fEBIyMjgFdJuKPX1taSi0EVEsfALQZwyHUbifAUcpsmnIw83oB/mEISxT19Nm0AAAAASUVORK5CYII=";

    @Override
    public int getResourceId() {
        return R.layout.activity_test;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @OnClick(R.id.test_login_common)
    public void testLoginCommon() {

    }

    @OnClick(R.id.test_download)
    public void testDownload() {
        // If storage write permission is missing, this tap only issues the request and nothing
        // else happens; the user has to tap again once permission is granted.
        if (ContextCompat.checkSelfPermission(TestHttpActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(TestHttpActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
        } else {
            // With permission already held, this path only opens the progress dialog.
            showProgressDialog("正在下载");
        }
    }

    @OnClick(R.id.test_location)
    public void testLocation() {
        // When fine location is not yet granted, checkPermission issues the permission request
        // itself and returns false; the outcome arrives in onRequestPermissionsResult.
        if (checkPermission()) {
        }
    }

    @OnClick(R.id.test_h5)
    public void testH5() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        // Requests CAMERA, then launches CaptureActivity through RxActivityResult only when the
        // permission is granted, so the scan result reaches the subscribe callback rather than
        // onActivityResult.
        rxPermissions.request(Manifest.permission.CAMERA).flatMap(
                granted -> {
                    if (!granted) {
                        // Throwing inside flatMap turns a denial into an error signal, which the
                        // error consumer below shows as a toast with this message.
                        throw new Exception("相机权限被拒绝!");
                    }
                    Intent intent = new Intent(TestHttpActivity.this, CaptureActivity.class);
                    return RxActivityResult.on(this).startIntent(intent);
                })
                .subscribe(result -> {
                            Intent data = result.data();
                            // A cancelled or failed scan is also thrown; RxJava routes an
                            // exception thrown in the success consumer to the error consumer,
                            // which toasts it.
                            if (result.resultCode() != RESULT_OK) {
                                throw new Exception("扫码取消");
                            } else {// 扫码返回url
                                Intent intent = new Intent(TestHttpActivity.this, H5Activity.class);
                                // The scanner returns its text under the "data" extra, and
                                // H5Activity receives that text unchanged as its "url" extra.
                                intent.putExtra("url", data.getStringExtra("data"));
                                startActivity(intent);
                            }
                        }
                        , e -> ToastUtils.showToast(e.getMessage()));
    }

    /**
     * 启动二维码扫描
     */
    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // This uses request code 1, but onActivityResult does not check the request code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that comes back with RESULT_OK is treated as a scan and opened in
        // H5Activity; results that are not OK are ignored.
        if (resultCode == RESULT_OK) {
            String url = data.getStringExtra("data");
            Intent intent = new Intent(TestHttpActivity.this, H5Activity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @OnClick(R.id.test_clear_cache)
    public void clearCache() {
        // Success is judged by whether the Weex cache path still exists after the delete call, not
        // by any value that deleteFile returns.
        FileUtils.deleteFile(new File(Constant.APP_CAHCE_WEEX));
        if(!new File(Constant.APP_CAHCE_WEEX).exists()){
            toast("清除成功");
        }else{
            toast("清除失败");
        }
    }

    /**
     * Remote Weex demo page whose _wx_tpl query parameter holds the percent-encoded address of the
     * page's script bundle.
     */
    public final String ALI_WEEX_DEMO_URL = "https://h5.m.taobao.com/trip/weex-ui/index.html?_wx_tpl=https%3A%2F%2Fh5.m.taobao.com%2Ftrip%2Fweex-ui%2Fdemo%2Findex.native-min.js";


    @OnClick(R.id.test_cache_weex)
    public void testCacheWeex() {
        // Opens the demo URL above through WXPageActivity.newInstance.
        WXPageActivity.newInstance(this, ALI_WEEX_DEMO_URL);
    }

    @OnClick(R.id.test_scan)
    public void scan() {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        // Same permission-then-scanner chain as testH5, but the scanned text is shown in a dialog
        // instead of being opened as a page.
        rxPermissions.request(Manifest.permission.CAMERA).flatMap(
                granted -> {
                    if (!granted) {
                        throw new Exception("相机权限被拒绝!");
                    }
                    Intent intent = new Intent(TestHttpActivity.this, CaptureActivity.class);
                    return RxActivityResult.on(this).startIntent(intent);
                })
                .subscribe(result -> {
                            Intent data = result.data();
                            if (result.resultCode() != RESULT_OK) {
                                throw new Exception("扫码取消");
                            } else {
                                String code = data.getStringExtra("data");
                                // Concatenating with an empty string turns a missing extra into
                                // the text "null" instead of passing null to setMessage.
                                new AlertDialog.Builder(this).setMessage("" + code)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                        }
                        , e -> ToastUtils.showToast(e.getMessage()));
    }

    @OnClick(R.id.test_jlcard)
    public void testJlcard() {
        try {
            // Builds a JSON object with an api path and a nested biz_content object that carries a
            // customerId.
            JSONObject json = new JSONObject();
            json.put("api", "api/customerProductQueryService/");
            JSONObject biz = new JSONObject();
            biz.put("customerId", "1324432422");
            json.put("biz_content", biz);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btn_test_jlacrd_upload)
    public void testUpload() {
        // Same storage permission gate as testDownload: when permission is missing, the tap only
        // requests it and the upload does not run.
        if (ContextCompat.checkSelfPermission(TestHttpActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(TestHttpActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
        } else {
            showProgressDialog("图片上传中");
            // The decoded image is written to this fixed path, and the same path string is then
            // passed to the upload call.
            String path = Constant.LOCAL_FILE_PATH + "test.png";
            // A decode failure closes the dialog and skips the upload.
            try {
                FileUtils.decoderBase64File(testPicBase64, path);
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                toast("上传失败" + e.getMessage());
                return;
            }
            // Both observer callbacks dismiss the dialog that was opened before decoding, so it
            // closes whether the upload succeeds or fails.
            HttpClient.jlcardUpload(path).subscribe(new CommonOriginalObserver<JlcardPicResponse>() {
                @Override
                public void onSuccess(JlcardPicResponse result) {
                    dismissProgressDialog();
                    // The toast shows the file ID of the first entry in the returned file list.
                    ToastUtils.showToast("上传成功" + result.getResponse().getFileList().get(0).getFileID());
                }

                @Override
                public void onError(String errorMessage, String errorCode) {
                    dismissProgressDialog();
                    toast("上传失败" + errorMessage);
                }
            });
        }
    }

    @OnClick(R.id.test_upload)
    public void testupload() {
        // Same storage permission gate as the other upload button.
        if (ContextCompat.checkSelfPermission(TestHttpActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(TestHttpActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_EXTERNAL_STORAGE);
        } else {
            showProgressDialog("图片上传中");
            String path = Constant.LOCAL_FILE_PATH + "test.png";
            // Unlike testUpload, a decode failure here is only logged: the dialog stays open and
            // the upload is still attempted with the same path.
            try {
                FileUtils.decoderBase64File(testPicBase64, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path and the literal "1" are passed as they are to HttpClient.upload; the dialog
            // is dismissed in both callbacks.
            HttpClient.upload(path,"1").subscribe(new CommonOriginalObserver<UploadResponse>() {
                @Override
                public void onSuccess(UploadResponse data) {
                    dismissProgressDialog();
                    toast("上传成功" + data.getPic_path());
                }

                @Override
                public void onError(String msg, String code) {
                    dismissProgressDialog();
                    // The failure text puts the message and the error code on separate lines; for
                    // example, message "timeout" with code "500" shows the prefix, then "timeout",
                    // then the code label followed by 500.
                    toast("上传失败:\n" +msg +" \n错误码:"+code);
                }
            });
        }
    }

    /**
     * Returns false at the first entry that is not PERMISSION_GRANTED; an empty array never enters
     * the loop and yields true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public boolean checkPermission() {
        // Only ACCESS_FINE_LOCATION is checked here, although the request below asks for both fine
        // and coarse location.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Returning false right after issuing the request means callers cannot act on the
            // permission yet; the decision is delivered later through onRequestPermissionsResult
            // with this request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, CAMERA_PERMISSION_LOCTATION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the location request, a denial of the first permission or an empty result array
        // shows a toast; Android delivers an empty array when the request is interrupted. Only
        // grantResults[0] is read, so the coarse location result is never checked.
        if (requestCode == CAMERA_PERMISSION_LOCTATION && (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(TestHttpActivity.this, "相机权限被拒绝", Toast.LENGTH_SHORT).show();
        }
        // A storage denial from any of the three buttons lands here; a grant shows no toast and
        // does not restart the action that was interrupted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(TestHttpActivity.this, "存储权限被拒绝", Toast.LENGTH_SHORT).show();
        }

    }
}
