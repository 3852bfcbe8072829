/*
 * Writes outgoing bytes to an OutputStream as a WriteL0 implementation. setOut must supply the
 * stream before write or resetMpos is called. Unlike the GATT writer, a successful write posts
 * L0WriteDone itself, on the calling thread, so WriteL1 completes as soon as out.write returns.
 */
package oaf.datahub.aio;

import com.dorvovan.common.ByteUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

import oaf.datahub.protocol.PackageUtils;

import org.scf4a.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputStreamWriteL0 implements WriteL0 {
    private OutputStream out;
    private Logger log = LoggerFactory.getLogger("aio.write.l0.stream");
    private byte[] data;

    public void setOut(OutputStream out) {
        this.out = out;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
        log.info("post data:" + ByteUtils.byteArray2HexString(data));
    }

    @Override
    public boolean write() {
        // The whole staged array goes out in one call, and only an IOException is turned into
        // L0WriteFail.
        boolean result = false;
        try {
            out.write(data);
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
            result = true;
        } catch (IOException e) {
            log.error("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            result = false;
        }
        return result;
    }

    public void resetMpos(byte[] instruction){
        log.info("reset Mpos instruction {} ",ByteUtils.byteArray2HexStringWithSpace(instruction));
        // Nothing happens unless the first two bytes match CMD_DEVICE_RESET_MPOS. On a match,
        // fixed request bytes are written on a new thread, which then posts L0WriteDone or
        // L0WriteFail; this differs from the L2WriteDone that the GATT writer posts.
        if (instruction[0] == PackageUtils.CMD_DEVICE_RESET_MPOS[0] &&
                instruction[1] == PackageUtils.CMD_DEVICE_RESET_MPOS[1]){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] requestByte = new byte[]{0x04,0x04,0x04,0x00,0x02,0x00,0x00,0x04,0x00,0x02,0x1D,0x08,0x03,0x75,0x6B};
                        log.debug("send data: \n{}",
                                ByteUtils.byteArray2HexStringWithSpace(requestByte));
                        out.write(requestByte);
                        EventBus.getDefault().post(new EventWrite.L0WriteDone());
                    } catch (Exception e){
                        log.error("write data fail");
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }
}
