package smit.app.lib;

/**
 * Constants of the SDK.
 */
public class SmitConstant {
    /** The name this SDK gives itself to the serial service; results for it carry the same name. */
    public static String packageName = "smit.app.lib";
}
