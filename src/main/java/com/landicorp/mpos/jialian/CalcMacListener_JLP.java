package com.landicorp.mpos.jialian;

import com.landicorp.mpos.readerBase.OnErrorListener;

/**
 * Both strings are built from the raw value bytes of tags FF0E and FF3E.
 */
public interface CalcMacListener_JLP extends OnErrorListener {
	/**
	 * 
	 * @param mac MAC
	 * @param RsaMac RSA的Mac
	 */
	public void onCalMacSuccess(String mac, String RsaMac);
}
