/*
 * Exercises parts of the app outside the main tabs: LoadDataActivity's vehicle load into the local
 * database, DisplayMessageActivity and NotificationReceiver, GaugeView's drawing, the bottom
 * sheet, two list adapters and LoadingTask's progress bar. Each test builds what it needs itself,
 * either an activity through Robolectric or a view on the application context. It then drains the
 * main looper with idle before checking.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import mg.araka.araka.activity.DisplayMessageActivity;
import mg.araka.araka.activity.LoadDataActivity;
import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.adapter.CustomListViewAdapter;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.AlertData;
import mg.araka.araka.object.AlertDataAdapter;
import mg.araka.araka.object.BottomSheetFragment;
import mg.araka.araka.object.RowItem;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** The other entry points and parts. */
public class EntryPointsTest extends AppHarness {

    @Test
    public void loadDataActivitySavesTheVehiclesOfTheSession() throws Exception {
        settings("demo", "admin", "demo123");
        startMain();
        DatabaseHandler db = new DatabaseHandler(app);
        // Emptying the events first lets the polling loop below tell when the load has written
        // something.
        db.deleteAllEvent();
        Robolectric.buildActivity(LoadDataActivity.class).setup();
        // Volley sends on its own threads and answers through the main looper
        for (int i = 0; i < 100 && db.getLastEvent(true).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(3, db.getLastEvent(true).size());
    }

    @Test
    public void messageIsShownAndTheGivenNotificationCancelled() {
        // The message travels under MainActivity.EXTRA_MESSAGE and is expected in textView2.
        Intent show = new Intent(app, DisplayMessageActivity.class).putExtra(MainActivity.EXTRA_MESSAGE, "Bonjour");
        DisplayMessageActivity screen = Robolectric.buildActivity(DisplayMessageActivity.class, show).setup().get();
        assertEquals("Bonjour", text(screen.getWindow().getDecorView(), R.id.textView2));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.ic_logo).build();
        nm.notify(1, n);
        nm.notify(2, n);
        // The broadcast names notification 1, so only that one is expected to be cancelled while 2
        // stays posted.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("notificationId", 1));
        idle();
        assertNull(shadowOf(nm).getNotification(1));
        assertNotNull(shadowOf(nm).getNotification(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void gaugeDrawsItsValueInTheColoursAndMaximumItIsGiven() {
        // Blur colour blue, number colour red and a maximum of 200, given as XML attributes.
        GaugeView gauge = new GaugeView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.digitalNumberBlurColor, "#0000FF")
                .addAttribute(R.attr.digitalNumberColor, "#FF0000")
                .addAttribute(R.attr.max, "200").build());
        gauge.setValue(150, false); // above the default maximum of 100
        layout(gauge);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        gauge.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Text events 0 and 2 are both "150", the first in the blur colour and the third in the
        // number colour, so a value above 100 is drawn as given once the maximum is 200.
        assertEquals("150", drawn.getDrawnTextEvent(0).text);
        assertEquals(Color.BLUE, drawn.getDrawnTextEvent(0).paint.getColor());
        assertEquals("150", drawn.getDrawnTextEvent(2).text);
        assertEquals(Color.RED, drawn.getDrawnTextEvent(2).paint.getColor());
    }

    @Test
    public void bottomSheetAndAdaptersShowTheirLayouts() {
        DisplayMessageActivity host = Robolectric.buildActivity(DisplayMessageActivity.class).setup().get();
        BottomSheetFragment sheet = new BottomSheetFragment();
        sheet.show(host.getSupportFragmentManager(), "sheet");
        idle();
        // The sheet shows as a dialog, and its view sits in that dialog's window.
        assertTrue(sheet.getDialog().isShowing());
        assertSame(sheet.getDialog().getWindow().getDecorView(), sheet.getView().getRootView());

        RecyclerView alerts = new RecyclerView(host);
        alerts.setLayoutManager(new LinearLayoutManager(host));
        // Only the name, description, speed and coordinates of this single item are checked: speed
        // 95 shows as "95 km/h", and -18.9 and 47.5 as "-18.9°/47.5°".
        alerts.setAdapter(new AlertDataAdapter(Arrays.asList(new AlertData(7, "admin", "Excès de vitesse",
                "358480081234561", "2024-05-14 08:15:30", -18.9, 47.5, 1280, 90, 95, "Camion", 1, 0, 0, 0))));
        layout(alerts);
        View row = alerts.getChildAt(0);
        assertEquals("Camion", text(row, R.id.name));
        assertEquals("Excès de vitesse", text(row, R.id.description));
        assertEquals("95 km/h", text(row, R.id.speed));
        assertEquals("-18.9°/47.5°", text(row, R.id.latlon));

        ListView devices = new ListView(host);
        // One RowItem bound through fragment_devices; only its vehicle id, info and speed texts
        // are checked.
        devices.setAdapter(new CustomListViewAdapter(host, R.layout.fragment_devices, Arrays.asList(new RowItem(
                R.drawable.ic_logo, "1234TAA", "2024-05-14 08:15:30", "En marche", "45210 km", R.drawable.ic_wifi_green,
                "62 km/h"))));
        layout(devices);
        View line = devices.getChildAt(0);
        assertEquals("1234TAA", text(line, R.id.vehicule_id));
        assertEquals("En marche", text(line, R.id.info));
        assertEquals("62 km/h", text(line, R.id.speed));
    }

    @Test
    public void loadingTaskMovesItsBarThenTellsItsListener() {
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        // A one-element array lets the lambda record the bar's progress; -1 stays if the listener
        // never runs.
        int[] atEnd = { -1 };
        // With "2000" passed in, the bar is expected at 50 when the listener runs; the executor
        // set in AppHarness runs the task inline, and idle delivers its result.
        new LoadingTask(bar, () -> atEnd[0] = bar.getProgress()).execute("2000");
        idle();
        assertEquals(50, atEnd[0]);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
