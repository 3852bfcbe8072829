/*
 * Sends outgoing bytes to a USB device with a bulk transfer on the out endpoint, as a WriteL0
 * implementation. setConnection and setOutEndpoint must both be set first, and setData stages the
 * array that write sends in full.
 */
package oaf.datahub.aio;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class USBWriteL0 implements WriteL0 {
    private UsbEndpoint outEndpoint = null;
    private UsbDeviceConnection connection = null;
    private byte[] data;
    /**
     * Uses the same logger name as OutputStreamWriteL0.
     */
    private Logger log = LoggerFactory.getLogger("aio.write.l0.stream");

    @Override
    public void setData(byte[] data) {
        this.data = data;
        log.info("post data = {} ", ByteUtils.byteArray2HexString(data));
    }

    @Override
    public boolean write() {
        boolean result = false;
        // A missing connection or endpoint fails at once with L0WriteFail instead of throwing, so
        // WriteL1 counts it as one of its tries.
        if (connection == null || outEndpoint == null) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            return result;
        }

        try {
            // Bulk transfer with a 50 ms timeout. A failed transfer posts L0WriteFail, which lets
            // WriteL1 retry; a short transfer still posts L0WriteDone.
            int out = connection.bulkTransfer(outEndpoint, this.data, this.data.length, 50);
            log.info("out length = {} ", out);
            if (out < 0) {
                EventBus.getDefault().post(new EventWrite.L0WriteFail());
                return result;
            }
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
            result = true;
        } catch (Exception e) {
            log.error("USBWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return result;
    }

    public void setConnection(UsbDeviceConnection connection) {
        this.connection = connection;
        log.info("connection = {} ", connection);
    }

    public void setOutEndpoint(UsbEndpoint outEndpoint) {
        this.outEndpoint = outEndpoint;
        log.info("outEndpoint = {} ",outEndpoint);
    }
}
