/*
 * Checks the push wiring. A register id stored in the ah_firebase preferences before start must
 * reach the server under the logged-in account. The local broadcasts registrationComplete and
 * pushNotification must subscribe the app to the global topic and show the title and message,
 * joined by a space, as a toast.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppHarness {

    @Test
    public void storedRegIdIsPostedToTheServer() {
        // commit() writes synchronously, so the id is stored before MainActivity starts.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("regId", "reg-4711").commit();
        settings("demo", "admin", "demo123");
        startMain();
        assertEquals("reg-4711", server.registerIds.get("demo"));
    }

    @Test
    public void registrationSubscribesToGlobalAndPushShowsItsText() {
        settings("demo", "admin", "demo123");
        startMain();
        LocalBroadcastManager push = LocalBroadcastManager.getInstance(app);
        push.sendBroadcast(new Intent("registrationComplete"));
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        push.sendBroadcast(new Intent("pushNotification").putExtra("title", "Araka").putExtra("message", "Excès de vitesse"));
        idle();
        assertEquals("Araka Excès de vitesse", ShadowToast.getTextOfLatestToast());
    }
}
