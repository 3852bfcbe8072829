/*
 * Formats a byte array as uppercase hex text, two digits per byte, optionally with a space after
 * every byte including the last. A null array gives null, and an empty one gives an empty string.
 */
package smit.sdk.libs;

public class HexStrings {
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
}
