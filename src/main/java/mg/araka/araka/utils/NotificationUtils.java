package mg.araka.araka.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Outils de notification
 */
public class NotificationUtils {

    // Efface toutes les notifications de l'application
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
