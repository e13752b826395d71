/*
 * Broadcast receiver that cancels the notification whose id arrives in the intent's
 * "notificationId" extra.
 */
package mg.araka.araka;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Surveiller la notification
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Récevoire le service
        int notificationId = intent.getIntExtra("notificationId", 0);
        // Without that extra the id defaults to 0, so notification 0 is cancelled.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
