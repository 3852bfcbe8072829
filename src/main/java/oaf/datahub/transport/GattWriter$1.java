package oaf.datahub.transport;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;

/**
 * Writes a fixed frame through the writer's characteristic, replacing any value set through
 * setData, and reports the result on the event bus.
 */
class GattWriter$1 implements Runnable {
	GattWriter$1(GattWriter gattwriter) {
		writer = gattwriter;
	}
	
	@Override
	public void run() {
		try {
			byte data[] = {
				4, 4, 4, 0, 2, 0, 0, 4, 0, 2, 29, 8, 3, 117, 107
			};
			GattWriter.getCharacteristic(writer).setValue(data);
			boolean result = GattWriter.getGatt(writer).writeCharacteristic(GattWriter.getCharacteristic(writer));
			// Unlike GattWriter.send, success here also posts L2WriteDone of type Data.
			if (!result)
				EventBus.getDefault().post(new EventWrite.L0WriteFail());
			else
				EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
		} catch (Exception e) {
			// Any exception, including an unset gatt or characteristic, is reported as
			// L0WriteFail.
			LogUtils.error("write data fail");
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
			e.printStackTrace();
		}
	}
	
	final GattWriter writer;
}
