/*
 * Stand-in for com.landicorp.android.mpos.customer.LandiCustomer, the LD reader implementation
 * that runs command cells on the device. Backed by the shared test reader: command FF8A/P1 30
 * answers the reader's certificate request (FF3F, Base64 of the PKCS#10 DER), the MAC command
 * FF8E answers the MAC under the MAC key (FF0E, 8 ASCII hex characters) and the reader's RSA
 * signature of data and MAC (FF3E, hex). The master key load answers at once (the caller waits
 * for it); command answers come on the main looper.
 */
package com.landicorp.android.mpos.customer;

import android.content.Context;
import android.util.Base64;

import com.landicorp.mpos.readerBase.BaseCommandCell;
import com.landicorp.mpos.readerBase.BasicReader;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.mpos.readerBase.basicCommand.DOLType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testreader.TestReader;

public class LandiCustomer implements BasicReader {
    private final TestReader reader = TestReader.get();
    private List<String> onlineDol = new ArrayList<>();

    public LandiCustomer(Context context) {
    }

    @Override
    public void configDOL(DOLType dolType, List<String> tags, final BasicReaderListeners.ConfigDolListener listener) {
        onlineDol = new ArrayList<>(tags);
        reader.post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigDolSucc();
            }
        });
    }

    /** The IC data arranged as the online DOL asks: its tags in order, those the card gives. */
    public byte[] onlineData(byte[] icData) {
        if (onlineDol.isEmpty()) return icData;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String tag : onlineDol) {
            String value = TestReader.tlvValue(icData, tag);
            if (value != null) TestReader.tlv(out, tag, TestReader.unhex(value));
        }
        return out.toByteArray();
    }

    public void loadMasterKey(byte index, byte[] key, BasicReaderListeners.LoadMasterKeyListener listener) {
        if (reader.isConnected(TestReader.Family.LD) && reader.loadMasterKey(key, null)) {
            listener.onLoadMasterKeySucc();
        } else {
            listener.onError(-1, "master key refused");
        }
    }

    public void execCommand(final BaseCommandCell cell) {
        final byte[] command = cell.toBytes();
        reader.post(new Runnable() {
            @Override
            public void run() {
                cell.onResponse(answer(command));
            }
        });
    }

    private byte[] answer(byte[] command) {
        if (!reader.isConnected(TestReader.Family.LD)) return TestReader.unhex("6F00");
        String code = TestReader.hex(Arrays.copyOf(command, 2));
        int length = ((command[4] & 0xFF) << 8) | (command[5] & 0xFF);
        byte[] data = Arrays.copyOfRange(command, 6, 6 + length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("FF8A".equals(code) && command[2] == 0x30) {
            byte[] csr = Base64.encode(reader.certificateRequest(TestReader.Family.LD), Base64.NO_WRAP);
            TestReader.tlv(out, "FF3F", csr);
        } else if ("FF8E".equals(code)) {
            byte[] mac = reader.mac(data);
            if (mac == null) return TestReader.unhex("6985");
            TestReader.tlv(out, "FF0E", mac);
            TestReader.tlv(out, "FF3E", TestReader.hex(reader.sign(TestReader.concat(data, mac))).getBytes());
        } else {
            return TestReader.unhex("6D00");
        }
        return TestReader.concat(out.toByteArray(), TestReader.unhex("9000"));
    }
}
