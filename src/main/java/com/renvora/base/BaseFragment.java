/*
 * Gives fragments one replaceable progress dialog. showProgress cancels the previous dialog, then
 * creates and shows a new one from the given context. dismissProgress hides the current dialog.
 * Failures in either method are logged, not thrown.
 */
package com.renvora.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.renvora.businessdeal.CustomProgressDialog;

public class BaseFragment extends Fragment {
	private CustomProgressDialog progressDialog = null;
	public void showProgress(Context context) {
		showProgress(null,context);
	}

	public void showProgress(String msg,Context context)
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.cancel();
			}
			progressDialog=CustomProgressDialog.createNetworkCustomProgressDialog(context,
					msg);
			progressDialog.show();
		}catch(Exception e)
		{
			Log.e("showProgress", e.toString());
		}
	}

	public void dismissProgress()
	{
		try
		{
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
		}catch(Exception e)
		{
			Log.e("dismissProgress", e.toString());
		}
	}
}
