/*
 * Runs the whole app once in Robolectric with native graphics. It starts a local TrackServer on
 * demo data, writes the server address and demo login into the default preferences, then builds
 * MainActivity from the launcher intent. After the main looper is drained, the window is laid out
 * at 480×800, the title, header and the texts of each shown vehicle row are printed, and the
 * screen is saved as a PNG. The server is stopped in finally whether or not the run succeeds.
 */
package mg.araka.araka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import mg.araka.araka.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import trackserver.TrackServer;

/**
 * Starts the app in its host, Robolectric: the tracking-server stand-in on a free loopback port, the
 * settings a user would type (its demo account), then MainActivity as the launcher starts it. Prints
 * the screen's title and the vehicle list, and draws the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port is read back through server.port() below, so the preferences point at whichever
        // port the server actually bound.
        TrackServer server = TrackServer.start(0, Paths.get("stubs/server/demo-data.txt"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the values are stored before MainActivity is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("key_host_name", "127.0.0.1:" + server.port())
                    .putString("key_compte_name", "demo")
                    .putString("key_user_name", "admin")
                    .putString("key_password", "demo123")
                    .commit();
            // The app's AsyncTasks run in turn, their results handed to the main looper as usual.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup drives the activity through create, start, resume and visible; idling the main
            // looper then runs the work posted meanwhile, including AsyncTask results.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // An exact 480×800 measure and layout gives the views sizes to draw at, matching the
            // bitmap drawn below.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println(((TextView) activity.findViewById(R.id.header)).getText());
            RecyclerView list = activity.findViewById(R.id.recycler_view_device);
            // Only rows the RecyclerView has laid out are child views, so rows below the 800-pixel
            // height are not printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + texts(list.getChildAt(i), new StringBuilder()));
            }

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // try-with-resources closes the file even when compressing fails; the target directory
            // must exist or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by " | ", so a row
     * with a name and a plate gives "Name | Plate | ".
     */
    private static StringBuilder texts(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
        return line;
    }
}
