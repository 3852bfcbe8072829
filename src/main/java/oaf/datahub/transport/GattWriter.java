/*
 * Sends protocol bytes through a Bluetooth GATT characteristic. setGatt and setCharacteristic must
 * be called before setData or send. setData stores the bytes as the characteristic value, and send
 * writes them without a response. FixedFrameWrite writes a fixed 15-byte frame through the same
 * characteristic.
 */
package oaf.datahub.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;

public class GattWriter implements DataWriter {
	private BluetoothGatt gatt;
	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}
	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}
	private BluetoothGattCharacteristic characteristic;
	private int machineId;
	public void setMachineId(int machineId){
		LogUtils.debug("connect to machine is : {}",machineId);
		this.machineId=machineId;
	}
	@Override public void setData(byte[] data) {
		  characteristic.setValue(data);
	}

	@Override public boolean send() {
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		boolean result = gatt.writeCharacteristic(characteristic);
		// Only a refused write is reported here; an accepted write posts no L0WriteDone.
		if (!result) {
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
		}
		return result;
	}

	// Accessors used by FixedFrameWrite
	static BluetoothGattCharacteristic getCharacteristic(GattWriter writer) {
		return writer.characteristic;
	}

	static BluetoothGatt getGatt(GattWriter writer) {
		return writer.gatt;
	}
	
	static class FixedFrameWrite implements Runnable {
		FixedFrameWrite(GattWriter writer) {
			this.writer = writer;
		}
	
		@Override
		public void run() {
			try {
				byte data[] = {
					4, 4, 4, 0, 2, 0, 0, 4, 0, 2, 29, 8, 3, 117, 107
				};
				GattWriter.getCharacteristic(writer).setValue(data);
				boolean result = GattWriter.getGatt(writer).writeCharacteristic(GattWriter.getCharacteristic(writer));
				// On success it posts L2WriteDone of type Data directly, which RequestSession
				// treats as a completed data write.
				if (!result)
					EventBus.getDefault().post(new EventWrite.L0WriteFail());
				else
					EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
			} catch (Exception e) {
				LogUtils.error("write data fail");
				EventBus.getDefault().post(new EventWrite.L0WriteFail());
				e.printStackTrace();
			}
		}
	
		final GattWriter writer;
	}
}
