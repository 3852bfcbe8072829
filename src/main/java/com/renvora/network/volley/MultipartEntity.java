/*
 * Accumulates form parts in a byte buffer. Each addFilePart writes a boundary line, headers naming
 * the field and file, the file's bytes and a line break. getBody copies those parts and appends
 * the closing boundary. The boundary is fixed per instance, so getContentType and the body always
 * agree, and repeated getBody calls return the same bytes.
 */
package com.renvora.network.volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A multipart/form-data body built in memory, one part per added file.
 */
public class MultipartEntity {

	private static final String CRLF = "\r\n";
	/**
	 * Built from the creation time in milliseconds; the same string must not occur inside any
	 * file's bytes.
	 */
	private final String boundary = "----mpos" + System.currentTimeMillis();
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	public void addFilePart(String name, File file) {
		try {
			write("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF);
			// A path that is not a regular file, such as a missing file or a directory, still gets
			// a part, with an empty body.
			if (file.isFile()) {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buffer)) > 0; ) {
						parts.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			write(CRLF);
		} catch (IOException e) {
			// Read errors surface as an unchecked exception, so callers need no throws clause.
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] head = parts.toByteArray();
		body.write(head, 0, head.length);
		// The closing boundary ends with two dashes; its characters are ASCII, so the platform
		// default charset yields the same bytes as UTF-8.
		byte[] end = ("--" + boundary + "--" + CRLF).getBytes();
		body.write(end, 0, end.length);
		return body.toByteArray();
	}

	private void write(String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		parts.write(bytes, 0, bytes.length);
	}
}
