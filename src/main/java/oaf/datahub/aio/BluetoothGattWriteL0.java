/*
 * Writes outgoing bytes to a device through a BLE GATT characteristic, as the GATT implementation
 * of WriteL0. setWriteChara and setBluetoothGatt must both be called before setData, write or
 * resetMpos, because each of those uses the stored characteristic or gatt. setData only stages the
 * bytes on the characteristic, and write sends them. If the gatt refuses the write, L0WriteFail is
 * posted, and WriteL1 treats that as a failed try.
 */
package oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;

import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothGattWriteL0 implements WriteL0 {
    private BluetoothGattCharacteristic mWriteChara;
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());

    public BluetoothGattWriteL0() {
    }

    public void setWriteChara(BluetoothGattCharacteristic mWriteChara) {
        this.mWriteChara = mWriteChara;
    }

    private BluetoothGatt mBluetoothGatt;

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void setData(byte[] data) {
        mWriteChara.setValue(data);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean write() {
        // A true result only means the write was accepted for sending. No L0WriteDone is posted
        // here, so WriteL1 finishes this attempt only when that event comes from elsewhere or its
        // 1000 ms timeout fires.
        boolean result = mBluetoothGatt.writeCharacteristic(mWriteChara);
        if(!result) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetMpos(byte[] instruction) {
        log.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(instruction));
        // Nothing happens unless the first two bytes match CMD_DEVICE_RESET_MPOS, so instruction
        // must hold at least two bytes. On a match, a new thread writes fixed request bytes
        // straight to the characteristic, replacing anything staged by setData. It reports
        // L2WriteDone of TYPE.Data itself, outside the WriteL1/WriteL2 chain.
        if (instruction[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] && instruction[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] requestByte = new byte[]{0x04,0x04,0x04,0x00,0x02,0x00,0x00,0x04,0x00,0x02,0x1D,0x08,0x03,0x75,0x6B};
                        mWriteChara.setValue(requestByte);
                        log.debug("send data: \n{}",
                                ByteUtils.byteArray2HexStringWithSpace(requestByte));

                        if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
                            EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        } else {
                            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                        }

                    } catch (Exception e) {
                        log.error("write data fail");
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }
}
