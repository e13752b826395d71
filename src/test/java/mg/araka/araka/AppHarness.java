package mg.araka.araka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.nio.file.Paths;

import mg.araka.araka.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import trackserver.TrackServer;

/** What the tests share: the server stand-in with its demo data, the settings, the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected TrackServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = TrackServer.start(0, Paths.get("stubs/server/demo-data.txt"));
        app = RuntimeEnvironment.getApplication();
        // The app's AsyncTasks run in turn, their results handed to the main looper as usual.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the settings a user types in the settings screen. */
    protected void settings(String account, String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("key_host_name", "127.0.0.1:" + server.port())
                .putString("key_compte_name", account)
                .putString("key_user_name", user)
                .putString("key_password", password)
                .commit();
    }

    /** Launches MainActivity as the launcher does and lets the loads finish. */
    protected ActivityController<MainActivity> startMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out the screen so that lists bind their rows. */
    protected static void layout(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
    }
}
