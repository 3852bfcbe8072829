/*
 * Rebuilds complete frames from raw L0ReadDone chunks and posts each frame that passes its CRC
 * check as L1ReadDone. Every chunk is appended to one 2048-byte buffer, and parseFrame scans that
 * buffer byte by byte through a state machine. It steps through a 3-byte STX, a 0/1 byte, two
 * bytes, a 2-byte length, a 0/1 frame type, the packet id, two more bytes, the payload, ETX and a
 * 2-byte CRC. It returns the first frame whose CRC matches.
 */
package oaf.datahub.transport;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import oaf.datahub.protocol.PackageUtils;

import org.scf4a.EventRead;

/**
 * Rebuilds frames from L0ReadDone chunks. Between calls the limit marks the end of the unparsed
 * bytes (0 while empty); appendData writes the next chunk from there.
 */
public class FrameReader {
	/**
	 * All position, limit and flip calls go through Buffer, whose methods return Buffer on every
	 * Java version.
	 */
	private final ByteBuffer buffer = (ByteBuffer) ((Buffer) ByteBuffer.allocate(2048)).limit(0);

	/**
	 * At most one frame is posted per chunk. After a frame, compact and flip drop the parsed bytes
	 * and leave the rest readable from 0. When no frame completes, the bytes stay, and the next
	 * chunk's parse rescans them from the start.
	 */
	public void onEventBackgroundThread(EventRead.L0ReadDone event) {
		if (event.getData() != null) {
			LogUtils.info("receive data {}",ByteUtils.byteArray2HexStringWithSpace(event.getData()));
			appendData(event.getData());
			byte[] frame = parseFrame(buffer);
			if (frame != null) {
				buffer.compact();
				((Buffer) buffer).flip();
				LogUtils.info("after parse data {}",ByteUtils.byteArray2HexStringWithSpace(frame));
				EventBus.getDefault().post(new EventRead.L1ReadDone(frame));
			}
		}
	}

	/**
	 * All unparsed bytes must fit in 2048; otherwise put throws BufferOverflowException. After
	 * flip, position is 0 and limit is the end of the new bytes.
	 */
	private void appendData(byte[] data) {
		((Buffer) buffer).position(buffer.limit());
		((Buffer) buffer).limit(buffer.capacity());
		buffer.put(data);
		((Buffer) buffer).flip();
	}

	/**
	 * Returns the first frame whose CRC matches, leaving the buffer position just after it, or
	 * null when the bytes run out. compact at a mismatch also discards the mismatching byte, which
	 * get has already consumed.
	 */
	private byte[] parseFrame(ByteBuffer buffer) {
		// Byte-wise state machine; on a malformed frame the consumed bytes are dropped and parsing restarts
		AutoIncreaseBuffer autoIncreaseBuffer = new AutoIncreaseBuffer(64);
		// state
		int state = 0;
		// byte index within the current field
		int pos = 0;
		// length field
		byte[] lens = new byte[2];
		byte[] crcBytes = new byte[2];
		while (buffer.hasRemaining()) {
			byte b = buffer.get();
			switch (state) {
				case 0: // STX
					if (b == PackageUtils.STX[0]) {
						autoIncreaseBuffer.write(b);
						state = 1;
						continue;
					}
					break;
				case 1: // STX
					if (b == PackageUtils.STX[1]) {
						autoIncreaseBuffer.write(b);
						state = 2;
						continue;
					} else {
						autoIncreaseBuffer.reset();
						buffer.compact();
						((Buffer) buffer).flip();
						state = 0;
						continue;
					}

				case 2: {
					// STX
					if (b == PackageUtils.STX[2]) {
						autoIncreaseBuffer.write(b);
						state = 3;
						continue;
					} else {
						autoIncreaseBuffer.reset();
						buffer.compact();
						((Buffer) buffer).flip();
						state = 0;
						continue;
					}
				}
				case 3:
					// The fourth byte must be 0 or 1.
					if (b == 1 || b == 0) {
						autoIncreaseBuffer.write(b);
						state = 4;
					} else {
						// Drops only the first STX byte, so a frame that starts one byte later,
						// after a stray STX byte, is still found.
						autoIncreaseBuffer.reset();
						((Buffer) buffer).position(buffer.position() - 3);
						buffer.compact();
						((Buffer) buffer).flip();
						state = 0;
						continue;
					}

					break;
				case 4:
					// These two bytes are copied without any check.
					autoIncreaseBuffer.write(b);
					pos++;
					if (pos == 2) {
						state = 5;
						pos = 0;
						continue;
					}
					break;

				case 5: // length
					lens[pos++] = b;
					autoIncreaseBuffer.write(b);
					if (pos == 2) {
						pos = 0;
						state = 6;
					} else {
						continue;
					}
					break;
				case 6: // frame type
					if (b == 1 || b == 0) {
						autoIncreaseBuffer.write(b);
						state = 7;
					} else {
						autoIncreaseBuffer.reset();
						buffer.compact();
						((Buffer) buffer).flip();
						state = 0;
						continue;
					}

					break;
				case 7: // packet id
					autoIncreaseBuffer.write(b);
					state = 8;
					break;
				case 8:
					autoIncreaseBuffer.write(b);
					pos++;
					// The length counts the frame type, packet id and these two bytes, so 4 means
					// no payload. For example, a length of 6 reads two payload bytes and ends when
					// 4+pos reaches 6.
					if (pos == 2) {
						pos = 0;
						// a length of 4 means there is no payload
						if (4 == ByteUtils.byte2int(lens[0], lens[1])) {
							state = 10;
						} else {
							state = 9;
						}
					}
					break;
				case 9: // payload
					autoIncreaseBuffer.write(b);
					pos++;
					if ((4 + pos) == ByteUtils.byte2int(lens[0], lens[1])) {
						state = 10;
						pos = 0;
					}
					break;
				case 10: // ETX
					if (b == PackageUtils.ETX[0]) {
						autoIncreaseBuffer.write(b);
						state = 11;
					} else {
						LogUtils.error("ETX位不正确,position {},data {}", buffer.position(),
										String.format(Locale.getDefault(), "0x%02X", b));
						autoIncreaseBuffer.reset();
						buffer.compact();
						((Buffer) buffer).flip();
						state = 0;
						continue;
					}
					break;
				case 11: // crc16
					crcBytes[pos++] = b;
					autoIncreaseBuffer.write(b);
					if (pos == 2) {
						byte[] data = autoIncreaseBuffer.toByteArray();
						// The CRC covers everything after the 3-byte STX up to and including ETX,
						// excluding the two CRC bytes.
						byte[] map = Arrays.copyOfRange(data, 3, data.length - 2);
						if (PackageUtils.checkCRC(map, crcBytes)) {
							return autoIncreaseBuffer.toByteArray();
						} else {
							LogUtils.error("crc16校验失败");
							autoIncreaseBuffer.reset();
							buffer.compact();
							((Buffer) buffer).flip();
							state = 0;
							pos = 0;
							continue;
						}
					}

					break;

			}
		}
		return null;
	}
}
