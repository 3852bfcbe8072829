/*
 * Sends a file to the device in response to its download-file replies, and reports the device's
 * download status back to a CallBackOtherInterface listener. A 24-byte reply with bytes 0 and 2
 * equal to 0x01 starts the transfer. The file from setFileBean is then split into 1024-byte
 * blocks, each given a five-byte header, and each block is posted over EventBus as a RequestData
 * with the download-file command. A reply whose first byte is 0x03 carries a status in byte 3,
 * which is passed to the listener. setFileBean must be called before the device replies, since the
 * handler reads the file length without a null check.
 */
package com.dorvovan.oaf.mpos;

import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.device.ResultVarL0;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class OtherAPICallBack {
    private CallBackOtherInterface callBackOtherInterface;
    /**
     * The file to send. Its length decides between a single-block and a multi-block transfer.
     */
    private FileBean fileBean;

    private void writeData(byte ins[], byte param[]) {
        EventBus.getDefault().post(new RequestData(ins, param));
    }


    public void setCallback(CallBackOtherInterface callBackOtherInterface) {
        this.callBackOtherInterface = callBackOtherInterface;
    }

    public void onEventMainThread(ResultVarL0 resultVar) {
        Log.i("UpdateCore result:", resultVar.getVar() + "");
        if (resultVar != null) {
            byte[] data = resultVar.getVar();
            // Replies of any other length are ignored entirely, status replies included.
            if (data.length == 24) {
                if (fileBean.getFileLength() <= 1024) {
                    if (data[0] == 0x01 && data[2] == 0x01) {
                        // Example: a 600-byte file becomes one 605-byte payload with type 0x03 and
                        // block number 0x0001. Type 0x03 is the same type the multi-block path
                        // gives its last block.
                        byte[] tmpData = new byte[fileBean.getFileLength() + 5];
                        int offset = 0;
                        byte[] tmpLen = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
                        byte[] content = FileOperation.readFileByByte(fileBean);
                        // Header: block type, block number (2 bytes), BCD length (2 bytes)
                        tmpData[offset++] = 0x03;
                        tmpData[offset++] = 0x00;
                        tmpData[offset++] = 0x01;
                        tmpData[offset++] = tmpLen[0];
                        tmpData[offset++] = tmpLen[1];

                        System.arraycopy(content, 0, tmpData, offset, fileBean.getFileLength());
                        byte[] instruction = PackageUtils.CMD_DOWNLOAD_FILE;
                        writeData(instruction, tmpData);
                    }
                } else {
                    // Example: a 2500-byte file gives count 3. Blocks 1 and 2 carry 1024 bytes
                    // with type 0x02, and block 3 carries the remaining 452 bytes with type 0x03.
                    // A length that is an exact multiple of 1024, such as 2048, also gives count 3
                    // and a final block of 0 bytes.
                    int count = fileBean.getFileLength() / 1024 + 1;
                    if (data[0] == 0x01 && data[2] == 0x01) {
                        // All blocks are posted one after another in this single loop, without
                        // waiting for a device reply between them.
                        for (int blockIndex = 1; blockIndex <= count; blockIndex++) {
                            int length = 1024;
                            if (blockIndex == count) {
                                int remainderLen = fileBean.getFileLength() - (blockIndex - 1) * length;
                                byte[] tmpData = new byte[remainderLen + 5];
                                int offset = 0;
                                byte[] countentLen = ByteUtils.int2BCDByteArray(remainderLen);
                                byte[] content = FileOperation.readFileByRandomAccess(fileBean, blockIndex, remainderLen);
                                // Block numbers are cast to short, so the two header bytes hold
                                // the 1-based block index.
                                byte[] countentNum = ByteUtils.short2ByteArrayHigh((short) blockIndex);

                                tmpData[offset++] = 0x03;
                                tmpData[offset++] = countentNum[0];
                                tmpData[offset++] = countentNum[1];
                                tmpData[offset++] = countentLen[0];
                                tmpData[offset++] = countentLen[1];

                                System.arraycopy(content, 0, tmpData, offset, remainderLen);
                                byte[] instruction = PackageUtils.CMD_DOWNLOAD_FILE;
                                writeData(instruction, tmpData);
                            } else {
                                byte[] tmpData = new byte[5 + length];
                                int offset = 0;
                                byte[] tmpLen = ByteUtils.int2BCDByteArray(length);
                                byte[] content = FileOperation.readFileByRandomAccess(fileBean, blockIndex, length);
                                byte[] countentNum = ByteUtils.short2ByteArrayHigh((short) blockIndex);
                                tmpData[offset++] = 0x02;
                                tmpData[offset++] = countentNum[0];
                                tmpData[offset++] = countentNum[1];

                                tmpData[offset++] = tmpLen[0];
                                tmpData[offset++] = tmpLen[1];
                                System.arraycopy(content, 0, tmpData, offset, length);
                                byte[] instruction = PackageUtils.CMD_DOWNLOAD_FILE;
                                writeData(instruction, tmpData);
                            }
                        }
                    }
                }
                if (data[0] == 0x03) {
                    if (data[3] == 0x00) {
                    } else if (data[3] == 0x01) {
                    } else if (data[3] == 0x02) {
                    } else if (data[3] == 0x03) {
                    } else if (data[3] == 0x04) {
                    }
                    // The device's status byte from position 3 is passed to the listener
                    // unchanged.
                    callBackOtherInterface.onReceiveDownloadFile(data[3]);
                }
            }
        } else {
            callBackOtherInterface.onReceiveDownloadFile(1);
        }
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }
}
