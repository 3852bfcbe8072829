/*
 * Static helpers that send pay and login outcomes, and account login and logout, to the Tencent
 * stat service using the application context. Login timing depends on reportLoginStart being
 * called before reportLoginResult, through the shared loginStartTime. Success is sent as result
 * type 0 and failure as 2. The account type follows the stored login type: QQ, Alipay or WeChat,
 * and CUSTOM for anything else, including null.
 */
package com.renvora.mpos.analyse;

import android.text.TextUtils;

import com.renvora.mpos.WXApplication;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.ui.login.LoginHelper;
import com.renvora.mpos.util.LogUtil;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatMultiAccount;
import com.tencent.stat.StatService;

public class ProductReporter {

    private static final String INTERFACE_PAY   = "pay";
    private static final String INTERFACE_LOGIN = "loginapi";
    /**
     * Stays 0 if reportLoginStart was never called, so the reported duration is then the whole
     * current epoch time in milliseconds. A new start overwrites any earlier one.
     */
    private static long loginStartTime;


    public static void reportPayReuslt(boolean success) {
        StatAppMonitor payMonitor = new StatAppMonitor(INTERFACE_PAY);
        payMonitor.setInterfaceName(INTERFACE_PAY);
        if(success) {
            payMonitor.setResultType(0);
            LogUtil.d("上报交易成功信息...");
        }else{
            payMonitor.setResultType(2);
            LogUtil.d("上报交易失败信息...");
        }
        StatService.reportAppMonitorStat(WXApplication.getAppContext(), payMonitor);
    }

    public static void reportLoginStart() {
        loginStartTime = System.currentTimeMillis();
    }
    public static void reportLoginResult(boolean success) {
        // Elapsed milliseconds since the last start. For example, a start at 1000 and a result at
        // 1800 report 800.
        long time = System.currentTimeMillis() - loginStartTime;
        StatAppMonitor loginMonitor = new StatAppMonitor(INTERFACE_LOGIN);
        loginMonitor.setInterfaceName(INTERFACE_LOGIN);
        loginMonitor.setMillisecondsConsume(time);
        if(success) {
            loginMonitor.setResultType(0);
            LogUtil.d("上报登录成功...");

        }else{
            loginMonitor.setResultType(2);
            LogUtil.d("上报登录失败...");
        }
        StatService.reportAppMonitorStat(WXApplication.getAppContext(), loginMonitor);
    }

    public static void reportUserAccountLogin() {
        // Any exception is swallowed, so a failed report never reaches the caller.
        try {
            UserInfo userInfo = Repository.getInstance().getUserInfo();
            if (userInfo == null) return;
            // Nothing is reported without a user or with an empty customer id.
            if (TextUtils.isEmpty(userInfo.getCustomer_id())) return;
            StatMultiAccount.AccountType accountType = StatMultiAccount.AccountType.CUSTOM;
            // The comparison is called on the constant, so a null login type matches nothing and
            // keeps CUSTOM.
            if (LoginHelper.LOGIN_TYPE_QQ.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_QQ;
            } else if (LoginHelper.LOGIN_TYPE_ALIPAY.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_ALIPAY;
            } else if (LoginHelper.LOGIN_TYPE_WECHAT.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_WEIXIN;
            }
            // The account is keyed by the Repository user id, not by the customer id that was
            // checked above.
            StatMultiAccount statMultiAccount = new StatMultiAccount(accountType, Repository.getInstance().getUserId());
            long lastLoginTime = System.currentTimeMillis() / 1000;
            statMultiAccount.setLastTimeSec(lastLoginTime);
            // The expiry is set 24 * 60 = 1440 seconds after the last login. For example, 1000
            // becomes 2440.
            statMultiAccount.setExpireTimeSec(lastLoginTime + 24 * 60);
            StatService.reportMultiAccount(WXApplication.getAppContext(), statMultiAccount);
            LogUtil.d("上报登录活跃--->" + userInfo.getCustomer_id());
        } catch (Exception e) {
            //ignore
        }
    }

    public static void reportUserAccountLogut() {
        try {
            UserInfo userInfo = Repository.getInstance().getUserInfo();
            // Unlike login, there is no customer id check. The account is removed by type alone.
            if (userInfo == null) return;
            StatMultiAccount.AccountType accountType = StatMultiAccount.AccountType.CUSTOM;
            if (LoginHelper.LOGIN_TYPE_QQ.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_QQ;
            } else if (LoginHelper.LOGIN_TYPE_ALIPAY.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_ALIPAY;
            } else if (LoginHelper.LOGIN_TYPE_WECHAT.equals(userInfo.getLogintype())) {
                accountType = StatMultiAccount.AccountType.OPEN_WEIXIN;
            }
            StatService.removeMultiAccount(WXApplication.getAppContext(), accountType);
            LogUtil.d("上报退出登录活跃--->" + userInfo.getCustomer_id() + "登录类型-->" + accountType);
        } catch (Exception e) {
            //ignore
        }
    }
}
