/*
 * Routes the user to the right bank-card or real-name screen based on the account status code
 * stored in AccountManager's bInfo. AddBankCard and RealnameMethod act on the cached status code.
 * getStatus and getRealnameStatues first refresh it with a NEW_MER_INFO query, write the new code
 * back into bInfo, and then branch on it. Status "12" leads to getUserInfos, which fills the
 * shared bInfo and PaperworkPicture singletons before opening RealnamePhoto. Each request shows
 * the host's progress indicator and dismisses it in both callbacks, and the Context passed in must
 * be an Activity for the paths that cast it.
 */
package com.renvora.businessdeal.enterMoney;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnameInfo1Activity;
import com.renvora.realname.RealnamePhoto;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and status-code constants; all state shared between calls lives in the
 * AccountManager and PaperworkPicture singletons.
 */
public class CommonMethodOfEnterMoney {

    // 已认证
    public static final String REALNAME_PASSED = "01";
    // 审核中
    public static final String REALNAME_AUDITING = "02";
    // 未通过 可重试
    public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";
    // 未认证 客户需主动认证
    public static final String CUSTOMER_NEED_AUTHOR = "04";
    // 结算信息更新中
    public static final String SETTLEMENT_INFORMATION_UPDATE_AUDITING = "05";
    // 结算信息更新失败
    public static final String SETTLEMENT_INFORMATION_UPDATE_UNPASSED = "06";
    // 已认证待完善资料
    public static final String REALNAME_PASSED_COM = "11";
    // 已认证照片审核不通过
    public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
    // 已认证照片正在审核
    public static final String REALNAME_PASSED_PIC_AUDITING = "13";

    /**
     * Chooses the add-card path from the cached status. For "02" the status is re-fetched through
     * getStatus, because the cached value may be stale. For "03" or "04" the user is asked to
     * start real-name verification. Every other value opens CreditCardAuth1Activity directly.
     */
    public static void AddBankCard(Context mContext) {
        // A null or unknown status fails every equals check, because the constant is the receiver,
        // so it falls through to the direct card-adding branch.
        String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        if (REALNAME_AUDITING.equals(status)) {
            getStatus(mContext);
        } else if (REALNAME_UNPASSED_TRY_AGAIN.equals(status)
                || CUSTOMER_NEED_AUTHOR.equals(status)) {
            CustomDialog dialog = new CustomDialog.Builder(mContext)
                    .setTitle("温馨提示")
                    .setMessage("您还没通过实名认证，是否去实名认证？")
                    .setNegativeButton("暂不认证",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton("实名认证",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This branch opens RealnameBase without calling switchPage,
                                    // so the default transition is used here.
                                    Intent intent = new Intent(mContext, RealnameBase.class);
                                    mContext.startActivity(intent);
                                    dialog.cancel();
                                }
                            }).create();
            dialog.show();
        } else {
            Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
            mContext.startActivity(intent);
            // switchPage runs right after startActivity so that overridePendingTransition applies
            // to the activity just started.
            switchPage(mContext);
        }
    }

    /**
     * 添加银行卡，获取用户状态的方法
     */
    public static void getStatus(final Context mContext) {
        // Builds the same NEW_MER_INFO user query as getRealnameStatues; only the response
        // handling differs.
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                WebJsonHelper.QUERY_USERINFO("1"));
        // The progress indicator appears only when the context is one of these two base classes;
        // for any other context the request still runs, with no indicator.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        }
        // The response is handled in the callbacks below, so all branching on the fresh status
        // happens there and not when getStatus returns.
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                // On error the method only dismisses progress: no message is shown, no screen
                // opens, and the cached status stays as it was.
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                    throws JSONException {
                try {
                    if (mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).dismissProgress();
                    } else if (mContext instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) mContext).dismissProgress();
                    }

                    // optString returns "" when USER_STATUS is absent. Such a response is stored
                    // as empty and reaches the final else branch, which opens
                    // CreditCardAuth1Activity.
                    String status = body.optString("USER_STATUS");
                    // Writing the refreshed code back lets later AddBankCard or RealnameMethod
                    // calls branch on it without another request.
                    AccountManager.getInstance().bInfo.setUSER_STATUS(status);

                    // A status still at "02" gets an information dialog with a single dismiss
                    // button and no navigation.
                    if (REALNAME_AUDITING.equals(status)) {
                        CustomDialog dialog = new CustomDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage("您的实名信息正在审核中，审核通过后方可添加授权卡！")
                                .setPositiveButton("确定",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).create();
                        dialog.show();
                    } else if (REALNAME_UNPASSED_TRY_AGAIN.equals(status)
                            || CUSTOMER_NEED_AUTHOR.equals(status)) {
                        CustomDialog dialog = new CustomDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage("您还没通过实名认证，是否去实名认证？")
                                .setNegativeButton("暂不认证",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("实名认证",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(mContext,
                                                        RealnameBase.class);
                                                ((Activity) mContext).overridePendingTransition(
                                                        R.anim.push_left_in, R.anim.push_left_out);
                                                mContext.startActivity(intent);
                                                dialog.cancel();
                                            }
                                        }).create();
                        dialog.show();
                    } else {
                        // Any other status, for example "01" or "11", proceeds to card
                        // authorisation with the slide transition.
                        Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                } catch (Exception e) {
                    // Failures inside this handler, including a failed Activity cast, are logged
                    // and swallowed; progress has already been dismissed at that point.
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Refreshes the status from the server, then hands the decision to RealnameMethod, so the
     * real-name screen choice always uses the latest code.
     */
    public static void getRealnameStatues(final Context mContext) {
        JSONObject requestJson = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                WebJsonHelper.QUERY_USERINFO("1"));
        if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        }
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body)
                    throws JSONException {
                // Progress is dismissed before the try block, so it closes even if reading the
                // body throws.
                if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                }
                try {
                    String status = body.optString("USER_STATUS");
                    AccountManager.getInstance().bInfo.setUSER_STATUS(status);

                    // RealnameMethod reads the status from bInfo, so the store on the line above
                    // must happen first.
                    RealnameMethod(mContext);

                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * Maps the cached status to a real-name screen. "02" and "13" show information dialogs only.
     * "03" offers resubmission through RealnameBase, and "04" opens RealnameBase directly. "12"
     * fetches photo data first. "01", "05", "06", "11" and any other value, including empty, open
     * RealnameInfo1Activity.
     */
    public static void RealnameMethod(final Context mContext) {
        //实名认证页面跳转判断
        String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        Intent intent;
        // A switch on a String compares case labels with equals, so each constant must match the
        // server code exactly.
        switch (status) {
            case REALNAME_AUDITING://审核中
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.noti_info));
                builder.setMessage(mContext.getResources().getString(
                        R.string.user_realinfo_auditing));
                builder.setPositiveButton(
                        mContext.getResources().getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                // Showing the dialog can fail if the host activity is no longer alive; the failure
                // is logged and the dialog is skipped.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case REALNAME_UNPASSED_TRY_AGAIN://审核未通过,可重新提交
                builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(
                        R.string.noti_info));
                builder.setMessage(mContext.getResources().getString(
                        R.string.user_realinfo_audit_unpassed));
                builder.setNegativeButton(
                        mContext.getResources().getString(
                                R.string.unsubmiti_now),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                builder.setPositiveButton(mContext.getResources()
                                .getString(R.string.resubmit),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(mContext,
                                        RealnameBase.class);
                                mContext.startActivity(intent);
                                dialog.cancel();
                                // switchPage follows startActivity so the slide animation applies
                                // to RealnameBase.
                                switchPage(mContext);
                            }
                        });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case REALNAME_PASSED_PIC_AUDITING://照片重新认证中
                builder = new CustomDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(
                        R.string.noti_info));
                builder.setMessage("您的实名认证照片审核中,请耐心等待!");
                builder.setPositiveButton(
                        mContext.getResources().getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;

            // The photo-rejected state needs the stored photos and audit results before
            // RealnamePhoto can open, so a second request is made through getUserInfos.
            case REALNAME_PASSED_PIC_UNPASSED://照片重新认证
                getUserInfos(mContext);
                break;

            // The cases from here to the default all open RealnameInfo1Activity except "04", which
            // goes to RealnameBase.
            case REALNAME_PASSED://已认证
                intent = new Intent(mContext,
                        RealnameInfo1Activity.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
            case SETTLEMENT_INFORMATION_UPDATE_AUDITING://结算商户信息更新中
                intent = new Intent(mContext,
                        RealnameInfo1Activity.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
            case SETTLEMENT_INFORMATION_UPDATE_UNPASSED://结算商户信息更新未通过
                intent = new Intent(mContext,
                        RealnameInfo1Activity.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
            case REALNAME_PASSED_COM://已认证待完善资料
                intent = new Intent(mContext,
                        RealnameInfo1Activity.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
            case CUSTOMER_NEED_AUTHOR://未认证
                intent = new Intent(mContext,
                        RealnameBase.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
            // Unlisted codes, and the empty string stored when the field was missing, fall back to
            // the information screen.
            default:
                intent = new Intent(mContext,
                        RealnameInfo1Activity.class);
                mContext.startActivity(intent);
                switchPage(mContext);
                break;
        }
    }

    /**
     * The cast means a non-Activity context throws ClassCastException here. The call must follow
     * startActivity so the push-left animation pair applies to that launch.
     */
    private static void switchPage(Context mContext) {
        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }


    /**
     * 获取个人详细信息
     */
    private synchronized static void getUserInfos(final Context mContext) {
        // usermp is only logged; the request body reads the user name again on its own.
        String usermp = AccountManager.getInstance().getUserName();
        AppLogger.d("用户手机号usermp: " + usermp);
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            // This request is built by hand with TYPE "2" rather than through QUERY_USERINFO,
            // which the other queries in this class call with "1".
            json.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject requestJson1 = WebJsonHelper.webJson(
                CommandBean.NEW_MER_INFO, json);
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showProgress(mContext);
        } else if (mContext instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mContext).showProgress(mContext);
        }
        VolleyHelper.getInstance().addSSLTask(requestJson1, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
                // Unlike the other queries here, an error is shown to the user as a short toast,
                // placed at the bottom and raised by 80 pixels.
                Toast toast = Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 80);
                toast.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissProgress();
                } else if (mContext instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mContext).dismissProgress();
                }
                try {
                    // Each field is overwritten from the response; optString turns any missing
                    // field into "", replacing the earlier value.
                    AccountManager.getInstance().bInfo.setUSERID(body.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(body.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(body.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(body.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(body.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(body.optString("BANKCODE"));

                    // Strips the data-URI prefix so that only the base64 payload is stored; for
                    // example "data:image/jpg;base64,AbC=" becomes "AbC=". Values carrying any
                    // other prefix are kept unchanged.
                    PaperworkPicture.getInstance().setID_FRONT(body.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,",""));
                    PaperworkPicture.getInstance().setID_BACK(
                            body.optString("ID_BACK").replaceFirst("data:image/jpg;base64,",""));
                    PaperworkPicture.getInstance().setHAND_IDCARD(
                            body.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,",""));
                    PaperworkPicture.getInstance().setBANK_FRONT(
                            body.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,",""));

                    // Audit results and REASON are copied as received, with no prefix handling.
                    PaperworkPicture.getInstance().setID_FRONT_AUDIT(body.optString("ID_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setID_BACK_AUDIT(
                            body.optString("ID_BACK_AUDIT"));
                    PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(
                            body.optString("HAND_IDCARD_AUDIT"));
                    PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(
                            body.optString("BANK_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setREASON(body.optString("REASON"));
                    // RealnamePhoto is opened only after both singletons are filled, so it can
                    // read these values as soon as it starts.
                    Intent intent_to_pic = new Intent(mContext, RealnamePhoto.class);
                    mContext.startActivity(intent_to_pic);
                    switchPage(mContext);
                } catch (Exception e) {
                    // Any exception while filling the singletons is logged, and the photo screen
                    // is then not opened.
                    AppLogger.e(e.toString());
                }
            }
        }
        );
    }
}
