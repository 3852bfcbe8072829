package oaf.datahub.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvovan.common.LogUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;

/**
 * Writes frames to a BLE characteristic. setGatt and setCharacteristic must be called before
 * setData or send, or these calls throw NullPointerException.
 */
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
		// With write-without-response, a true result only means the write was started. So no
		// write-done event is posted here; only a false result is reported, as L0WriteFail.
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		boolean result = gatt.writeCharacteristic(characteristic);
		if (!result) {
			EventBus.getDefault().post(new EventWrite.L0WriteFail());
		}
		return result;
	}

	// Accessors used by GattWriter$1
	static BluetoothGattCharacteristic getCharacteristic(GattWriter writer) {
		return writer.characteristic;
	}

	static BluetoothGatt getGatt(GattWriter writer) {
		return writer.gatt;
	}
	
}
