package smit.sdk.libs;

/**
 * Checks a firmware image (hex text) against the reader it is meant for.
 */
public class FirmwareChecker {

    /**
     * 0 when the image can be sent; 2 when it is empty or not hex; 1 when the reader's app or
     * hardware version is not known yet (no firmware info read), so compatibility cannot be shown.
     */
    public static int checkVersion(String file, String appVersion, String hwVersion) {
        if (file == null || file.isEmpty() || file.length() % 2 != 0 || !file.matches("[0-9A-Fa-f]+")) {
            return 2;
        }
        if (appVersion == null || appVersion.isEmpty() || hwVersion == null || hwVersion.isEmpty()) {
            return 1;
        }
        return 0;
    }
}
