/*
 * Converts bytes to uppercase hex text, two digits per byte, for one byte or for a whole array
 * with an optional space after each byte, and converts between int and byte through the low eight
 * bits.
 */
package smit.sdk.libs;

public class ByteUtils2 {
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, false);
    }

    public static String toHexString(byte[] bytes, boolean mixBlank) {
        if (bytes == null) {
            return null;
        }

        String strValue;

        String strReturn = "";

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes a negative byte such as -1 read as 255, so it prints as FF
            // and not FFFFFFFF.
            strValue = Integer.toHexString(0x000000FF & bytes[i]);
            if (strValue.length() == 1)
                strValue = "0" + strValue;

            if (mixBlank) {
                strReturn += strValue.toUpperCase() + " ";
            } else {
                strReturn += strValue.toUpperCase();
            }
        }

        return strReturn;
    }

    public static String toHexString(byte value) {
        String strValue = Integer.toHexString(0x000000FF & value);
        return ((strValue.length() == 1) ? "0" + strValue : strValue).toUpperCase();
    }

    public static byte intToByte(int value) {
        return (byte)(value & 0xFF);
    }

    public static int byteToUnsigned(byte b) {
        return (b & 0xFF);
    }
}
