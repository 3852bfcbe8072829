/*
 * Connection contract: open, check, close, and exchange byte commands for a Response.
 */
package com.symedex.framework.swiper.nfc;

import java.io.IOException;

public interface Transfer {

	/*
	 * 判断连接是否可靠
	 */
	boolean isConnect();

	void connect() throws IOException;

	void close() throws IOException;

	Response transceive(byte[] cmd) throws IOException;

}
