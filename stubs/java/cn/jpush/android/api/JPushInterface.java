// Stand-in for the JPush client's broadcast names (not served by any registry; a push service, so a plain stand-in): the actions and
// extras its receiver reads; a tester sends such a broadcast to deliver a push.
package cn.jpush.android.api;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "jpush.standin.ACTION_REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "jpush.standin.ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "jpush.standin.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "jpush.standin.ACTION_NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "jpush.standin.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "jpush.standin.ACTION_CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = "jpush.standin.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "jpush.standin.EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = "jpush.standin.EXTRA_EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "jpush.standin.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "jpush.standin.EXTRA_CONNECTION_CHANGE";
}
