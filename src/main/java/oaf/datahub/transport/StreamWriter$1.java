package oaf.datahub.transport;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;

/**
 * Writes a fixed frame to the writer's stream, ignoring any data set through setData.
 */
class StreamWriter$1 implements Runnable {
	StreamWriter$1(StreamWriter streamwriter) {
		writer = streamwriter;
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
			// Any exception, including an unset stream, becomes L0WriteFail.
			LogUtils.error("write data fail");
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
			e.printStackTrace();
		}
	}
	
	final StreamWriter writer;
}
