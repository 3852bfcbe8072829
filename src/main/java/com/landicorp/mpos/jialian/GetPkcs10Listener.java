/*
 * Callback receiving the PKCS#10 request data as a String; failures use the inherited error
 * callback.
 */
package com.landicorp.mpos.jialian;

import com.landicorp.mpos.readerBase.OnErrorListener;

public interface GetPkcs10Listener extends OnErrorListener {
	/**
	 * 
	 * @param pkcs10 ASN1格式数据
	 */
	public void onGetPkcs10Success(String pkcs10);

}
