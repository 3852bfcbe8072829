package oaf.datahub.transport;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import org.scf4a.EventWrite;

/**
 * setStream and setData must both be called before send.
 */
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
			// Blocking write. An IOException posts L0WriteFail and returns false; other exceptions
			// propagate to the caller.
			stream.write(data);
			EventBus.getDefault().post(new EventWrite.L0WriteDone());
			return true;
		} catch (IOException e) {
			LogUtils.error("OutputStreamWriteL0", e);
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
			return false;
		}
	}

	// Accessor used by StreamWriter$1
	static OutputStream getStream(StreamWriter writer) {
		return writer.stream;
	}
}
