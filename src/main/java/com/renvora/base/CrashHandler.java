/*
 * Acts as an uncaught-exception handler that, before passing a crash on, re-applies the account's
 * stored root URL to the HTTP helper when one is set. The constructor keeps whatever default
 * handler was registered at the moment it runs, and that handler then receives every crash. The
 * process is killed directly only when no handler was registered.
 */
package com.renvora.base;

import android.app.Application;
import android.text.TextUtils;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.myDevice.LogUtils.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String TAG = "CatchExcep";
	
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	Application application;
	
	public CrashHandler(Application application){
		//获取系统默认的UncaughtExceptionHandler
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so this branch runs just when
		// ex is null and a default handler exists; every other case goes to the else branch.
		if (!handleException(ex) && mDefaultHandler != null) {
			//如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}else{
			LogUtil.e("uncaughtException", "---uncaughtException----");
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				// With no earlier handler to delegate to, the process ends itself instead of
				// continuing after the crash.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
	}
	
	/**
	 * 自定义错误处理,收集错误信息
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// Only a non-empty root URL is pushed to the helper; the method reports the exception as
		// handled either way.
		if(!TextUtils.isEmpty(AccountManager.getInstance().getRootUrl())){
			AsyncHttpClientHelper.setInitUrl(AccountManager.getInstance().getRootUrl());
			LogUtil.e("handleException", "---InitUrl----");
		}
		return true;
	}
	
}
