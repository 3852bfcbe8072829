/*
 * Serves as the base reply handler for the app's async HTTP posts. When built from an object, it
 * delivers callbacks on the app's main looper, and while the request runs it shows one static
 * progress dialog if that object is an Activity. Each JSON reply gets one of three outcomes. A
 * reply whose CommandID is CommandBean.NACK_RESP, or whose RetCode is not "0", never reaches
 * onResponse_Body; it may call onResponse_Error and trigger app-wide handling for codes 10, 11 and
 * 12. Any other reply hands CommandID, TokenID and Body to the subclass. onFinish hides the
 * dialog, drops the object and resets the shared client timeout.
 */
package com.elrinex.mpos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.login.LoginActivity;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义异步Http响应处理类<br/>
 * 实例化时传入Activity以便获取上下文弹出转场进度条,也可通过单参构造函数传入Looper让Handler运行指定线程<br/>
 */
public abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Used only by reSession, which cancels any earlier instance before making a new one, so at
     * most one session dialog is tracked.
     */
    private static CustomDialog customDialog = null;

    /**
     * The caller's context; only an Activity gets a progress dialog. Set to null in onFinish so
     * the handler stops referencing it after the request.
     */
    private Object obj;
    /**
     * Static and shared by every handler. showProgress cancels the old dialog before replacing it,
     * so overlapping requests share one dialog, and the first to finish dismisses it.
     */
    private static CustomProgressDialog progressDialog;

    public <T> MyAsyncHttpResponseHandler(T obj) {
        // Binding to the main looper lets subclass callbacks update views directly.
        super(BaseApp.getInstance().getMainLooper());
        this.obj = obj;
    }

    /**
     * Leaves obj null, so no progress dialog is shown and onFinish skips all its cleanup,
     * including the timeout reset.
     */
    public MyAsyncHttpResponseHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (obj != null && obj instanceof Activity) {
            showProgress((Activity) obj);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            AppLogger.e("rece <--" + new String(responseBody, "utf-8"));
            // A malformed reply throws JSONException here and is reported through the catch block
            // as code "-1".
            JSONObject jsb = new JSONObject(new String(responseBody));
            // NACK replies never reach onResponse_Body, even with RetCode "0"; in that case the
            // only effect is clearing BaseApp.LOGIN_OUT below.
            if (CommandBean.NACK_RESP == jsb.optInt("CommandID")) {
                if (!"0".equals(jsb.optString("RetCode"))) {
                    if (!TextUtils.isEmpty(jsb.optString("ErrorMsg"))) {
                        onResponse_Error(jsb.optString("RetCode"), jsb.optString("ErrorMsg"));
                    }
                    // Code 11 starts a version check, but only while some activity is on top.
                    if ("11".equals(jsb.optString("RetCode"))) {
                        if (BaseActivity.GetTopActivity() != null) {
                            BaseApp.checkAppVersion(BaseApp.mContext, true, false);
                        }
                    }
                }
                // Code 12 shows a dialog that cannot be cancelled. Its button clears the stored
                // password, opens LoginActivity in a new task and closes every tracked activity.
                if ("12".equals(jsb.optString("RetCode"))) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(BaseActivity.GetTopActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage(jsb.optString("ErrorMsg"));
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            AccountManager.getInstance().setUserPwd("");
                            Intent intent = new Intent(BaseApp.mContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseApp.mContext.startActivity(intent);
                            BaseActivity.RemoveAll();
                        }
                    });
                    try {
                        CustomDialog ad = builder.create();
                        ad.setCancelable(false);
                        ad.show();
                    } catch (Exception e) {
                        // Creating or showing the dialog can throw when the top activity is gone
                        // or null; the failure is only logged.
                        AppLogger.e("PersonalInformationActivity已退出");
                    }

                }

                // BaseApp.LOGIN_OUT guards repeated code 10 replies. The first sets it and calls
                // loginFromBackground. A later 10, while it is still set and the top screen is
                // missing or not LoginActivity, clears it, closes all activities and opens
                // LoginActivity. For example, one 10 leads to a background login, and a second 10
                // on the main page leads to the login screen.
                if ("10".equals(jsb.optString("RetCode"))) {
                    if (!BaseApp.LOGIN_OUT) {// 重复登录标识，BaseApp.LOGIN_OUT=true时表示已在处理，防止多次弹出
                        BaseApp.LOGIN_OUT = true;
                        BaseApp.loginFromBackground(BaseApp.mContext, false, false);
                    } else if (BaseApp.LOGIN_OUT && (BaseActivity.GetTopActivity() == null || !BaseActivity.GetTopActivity()
                            .getClass()
                            .getSimpleName()
                            .equals(LoginActivity.class.getSimpleName())))// 如果页面不是在登陆页
                    {
                        BaseApp.LOGIN_OUT = false;
                        BaseActivity.RemoveAll();// 清空当前所有的活动页面
                        Intent intent = new Intent(BaseApp.mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApp.mContext.startActivity(intent);
                    }
                } else {
                    // Any other NACK code resets the guard, so the next 10 starts again from the
                    // background login.
                    BaseApp.LOGIN_OUT = false;
                }
            }
            else if(!"0".equals(jsb.optString("RetCode"))){
                if (!TextUtils.isEmpty(jsb.optString("ErrorMsg"))) {
                    onResponse_Error(jsb.optString("RetCode"), jsb.optString("ErrorMsg"));
                }
                if ("11".equals(jsb.optString("RetCode"))) {
                    BaseApp.checkAppVersion(BaseApp.mContext,true,false);
                }
            }
            else {
                // Body comes from optJSONObject and is null when the reply has none.
                onResponse_Body(jsb.optInt("CommandID"), jsb.optString("TokenID"), jsb.optJSONObject("Body"));
            }
        } catch (Exception e) {
            // Both failures use code "-1". JSON problems, including a JSONException thrown by
            // onResponse_Body, read "服务器数据异常"; any other exception reads "数据处理异常".
            if (e instanceof JSONException) {
                onResponse_Error("-1", "服务器数据异常");
            } else {
                onResponse_Error("-1", "数据处理异常");
            }
            AppLogger.e("" + e.toString());
            toastError();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Network failures only show a toast, posted through this handler's looper;
        // onResponse_Error is not called, so subclasses get no failure callback.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApp.mContext, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void toastError() {
    }

    public void onResponse_DAT_VER(Object DAT_VER) {
    }

    public void onResponse_DAT_STAT(String DAT_STAT, String TokenID, JSONObject body) {
    }

    /**
     * The only required override, called just for a successful non-NACK reply with RetCode "0".
     */
    public abstract void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException;

    /**
     * 服务器返回错误时回调,RetCode:错误码,ErrorMsg:错误信息
     */
    public void onResponse_Error(String RetCode, String ErrorMsg) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Only handlers built with an object run this cleanup. The shared client's timeout is set
        // back to VolleyHelper.TIMEOUT, and any exception from that is ignored.
        if (obj != null) {
            if (obj instanceof Activity) {
                dismissProgress();
            }
            obj = null;
            try {
                AsyncHttpClientHelper.getInstance(BaseApp.mContext).setTimeout(VolleyHelper.TIMEOUT);
            } catch (Exception e) {
            }
        }
    }

    private void reSession() {
        if (obj != null && obj instanceof Activity) {
            if (customDialog != null) {
                customDialog.cancel();
                customDialog = null;
            }

            CustomDialog.Builder builder = new CustomDialog.Builder((BaseActivity) obj);
            builder.setTitle("温馨提示");
            builder.setMessage("会话已过期，需要重新登录才能继续操作！！");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (BaseApp.mContext != null) {
                        BaseApp.mContext.startActivity(new Intent(BaseApp.mContext, LoginActivity.class));
                    }
                    dialog.dismiss();
                }
            });
            customDialog = builder.create();
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
    }

    public static void showProgress(Context context) {
        showProgress(null, context);
    }

    public static void showProgress(String content, Context context) {
        try {
            // Replacing the dialog cancels the previous one first, so two spinners never show at
            // once.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new CustomProgressDialog(context, content);// 显示进度条
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // Any exception while setting up or showing the dialog, for example on a finished
            // context, is logged rather than passed to the caller.
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * Public and static, so code outside the handler can hide the shared dialog too; a null dialog
     * is skipped.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }
}
