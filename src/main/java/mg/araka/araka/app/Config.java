/*
 * Holds the constants shared by push-notification handling: the preferences file name, broadcast
 * action names, the global topic, notification ids and a channel id.
 */
package mg.araka.araka.app;

public class Config {
    public static final String SHARED_PREF = "ah_firebase";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOPIC_GLOBAL = "global";

    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    /**
     * Differs from NOTIFICATION_ID so that a big-image notification does not replace the plain one
     * in the tray.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String NOTIFICATION_PUSH_ID = "channel_id_02";
}
