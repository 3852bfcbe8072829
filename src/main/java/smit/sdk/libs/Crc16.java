/*
 * Computes a CRC-16 over hex text with the reflected polynomial 0xA001 and start value 0xFFFF, the
 * Modbus parameters, and formats it as four lowercase hex digits, low byte first.
 */
package smit.sdk.libs;

public class Crc16 {
    public static String toCrc16Hex(String strSMH) {
        // Spaces are removed first. The result is split into high and low bytes, so 0x1234 becomes
        // "3412".
        int I_temp = (int) crc16(strSMH.replace(" ", ""));
        int Hi_temp = I_temp / 256;
        int Low_temp = I_temp % 256;

        String strR = "";

        if (Integer.toHexString(Low_temp).length() < 2) {
            strR = "0" + Integer.toHexString(Low_temp);
        }else{
            strR = Integer.toHexString(Low_temp);
        }

        if (Integer.toHexString(Hi_temp).length() < 2) {
            strR += "0" + Integer.toHexString(Hi_temp);
        }else{
            strR += Integer.toHexString(Hi_temp);
        }
        return strR;
    }

    private static int[] hexToBytes(String sHex) {
        String sNewHex = sHex.replace(" ", "");
        String sByte = "";
        int Hi;
        String sTemp1 = sNewHex;
        if (sTemp1.length() % 2 != 0) {
            sTemp1 += " ";
        }
        int[] Bytes = new int[sTemp1.length() / 2];
        for (int i = 0; i < Bytes.length; i++) {
            sByte = sTemp1.substring(0 + i * 2, 0 + i * 2 + 2);

            Hi = Integer.parseInt(sByte, 16) & 0xff;
            Bytes[i] = Hi;
        }
        return Bytes;
    }

    public static long crc16(String sHex) {
        long i, j;
        long G_POLY = 0xA001;
        int[] bt = hexToBytes(sHex);
        long wcrc = 0xFFFF;
        for (i = 0; i <= bt.length - 1; i++) {
            // The left side of ^ rebuilds wcrc unchanged, so this XORs the next byte into the low
            // eight bits.
            wcrc = (wcrc / 256) * 256 + (wcrc % 256) ^ bt[(int) i];
            for (j = 0; j <= 7; j++) {
                if ((wcrc & 0x01) == 1) {
                    // Dividing by 2 is a right shift because wcrc stays non-negative; when a 1 bit
                    // is shifted out, the polynomial is applied.
                    wcrc /= 2;
                    wcrc = wcrc ^ G_POLY;
                } else {
                    wcrc /= 2;
                }
            }
        }
        return (wcrc % 65536);
    }
}
