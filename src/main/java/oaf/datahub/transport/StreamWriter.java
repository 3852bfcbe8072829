/*
 * Sends protocol bytes through an OutputStream set by setStream. send writes the whole array
 * stored by setData, and FixedFrameWrite writes a fixed 15-byte frame. Both post L0WriteDone once
 * write returns and L0WriteFail on failure.
 */
package oaf.datahub.transport;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import org.scf4a.EventWrite;

public class StreamWriter implements DataWriter {
	private OutputStream stream;
	private byte[] data;

	public void setStream(OutputStream stream) {
		this.stream = stream;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override public boolean send() {
		try {
			// No flush follows, so L0WriteDone means the stream accepted the bytes.
			stream.write(data);
			EventBus.getDefault().post(new EventWrite.L0WriteDone());
			return true;
		} catch (IOException e) {
			LogUtils.error("OutputStreamWriteL0", e);
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
			return false;
		}
	}

	// Accessor used by FixedFrameWrite
	static OutputStream getStream(StreamWriter writer) {
		return writer.stream;
	}

	static class FixedFrameWrite implements Runnable {
		FixedFrameWrite(StreamWriter writer) {
			this.writer = writer;
		}
	
		@Override
		public void run() {
			try {
				byte data[] = {
					4, 4, 4, 0, 2, 0, 0, 4, 0, 2, 29, 8, 3, 117, 107
				};
				StreamWriter.getStream(writer).write(data);
				EventBus.getDefault().post(new EventWrite.L0WriteDone());
			} catch (Exception e) {
				LogUtils.error("write data fail");
				EventBus.getDefault().post(new EventWrite.L0WriteFail());
				e.printStackTrace();
			}
		}
	
		final StreamWriter writer;
	}
}
