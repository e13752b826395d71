/*
 * Checks the vehicle list in DevicesFragment and the DatabaseHandler rules behind it. The server's
 * vehicle rows are live maps, so a test can change one and then advance the main looper clock to
 * let MainActivity reload the list into the database and the fragment re-read it. Rows are
 * compared with the server data field by field, and connection icons by their centre pixel once
 * Glide has loaded them. The last two tests feed JSON event lists straight into the database to
 * pin down replacement, skipping and per-device selection.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.EventData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The vehicle list (DevicesFragment) and the database rules it rests on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleListTest extends AppHarness {

    /**
     * The device ids of the three demo vehicles. They serve both to look up server rows and to
     * check stored events.
     */
    static final String CAMION = "358480081234561", PICKUP = "358480081234562", BERLINE = "358480081234563";

    /**
     * Returns the server's live map for that device, so a put changes what the server answers
     * next. An unknown id fails the test.
     */
    Map<String, String> vehicle(String devId) {
        for (Map<String, String> v : server.vehicles("demo")) if (v.get("devId").equals(devId)) return v;
        throw new AssertionError(devId);
    }

    /** The list laid out, once Glide has set every connection icon. */
    static RecyclerView rows(MainActivity main) throws InterruptedException {
        layout(main.getWindow().getDecorView());
        RecyclerView list = main.findViewById(R.id.recycler_view_device);
        // Makes at most 100 rounds of 50 ms sleep plus idle(), about 5 s. After that it returns
        // the list even if some icons are still empty.
        for (int i = 0; i < 100; i++) {
            boolean set = true;
            for (int r = 0; r < list.getChildCount(); r++)
                set &= ((ImageView) list.getChildAt(r).findViewById(R.id.icon_connect)).getDrawable() != null;
            if (set) break;
            Thread.sleep(50);
            idle();
        }
        return list;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The middle pixel, at (width / 2, height / 2), using integer division.
     */
    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void demoAccountListsEachVehicleByName() throws Exception {
        settings("demo", "admin", "demo123");
        MainActivity main = startMain().get();
        assertEquals("Liste des véhicules (3) - demo", text(main.getWindow().getDecorView(), R.id.header));
        RecyclerView list = rows(main);
        // The rows appear in name order: Berline, Camion, Pick-up.
        String[] ids = { BERLINE, CAMION, PICKUP };
        String[] speeds = { "0 km/h", "62 km/h", "0 km/h" }; // 0, 62 and 3 km/h
        int[] icons = { R.drawable.ic_wifi_grey, R.drawable.ic_wifi_green, R.drawable.ic_wifi_orange }; // cn 0, 2, 1
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            Map<String, String> v = vehicle(ids[i]);
            View row = list.getChildAt(i);
            assertEquals(v.get("plate"), text(row, R.id.deviceid));
            // Every row must start at the same left edge as the first.
            assertEquals(list.getChildAt(0).getLeft(), row.getLeft());
            assertEquals(v.get("lastUpdTime"), text(row, R.id.gpsdate));
            assertEquals(speeds[i], text(row, R.id.speed));
            assertEquals(v.get("status"), text(row, R.id.info));
            // The odometer is shown as Java's double text plus "km". For example "123456.7"
            // becomes "123456.7km" and "100" becomes "100.0km".
            assertEquals(Double.parseDouble(v.get("odometer")) + "km", text(row, R.id.odometre));
            BitmapDrawable cn = (BitmapDrawable) ((ImageView) row.findViewById(R.id.icon_connect)).getDrawable();
            assertEquals(centre(BitmapFactory.decodeResource(main.getResources(), icons[i])), centre(cn.getBitmap()));
        }
    }

    @Test
    public void accountWithoutVehicleSaysSo() {
        settings("autre", "admin", "autre123");
        MainActivity main = startMain().get();
        assertEquals("Ce compte n'a pas de véhicule.", text(main.getWindow().getDecorView(), R.id.header));
        // An account with no vehicle hides the list entirely.
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view_device).getVisibility());
    }

    @Test
    public void changedVehicleShowsAfterTheReload() throws Exception {
        settings("demo", "admin", "demo123");
        MainActivity main = startMain().get();
        Map<String, String> camion = vehicle(CAMION);
        // Changes the live server row. Speed 4, like 3 in the demo data, is expected to show as 0
        // km/h.
        camion.put("speed", "4");
        camion.put("status", "Arrêt");
        camion.put("lastUpdTime", "2024-05-14 08:20:02");
        // MainActivity reloads the list into the database, then the fragment re-reads it (every 10 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.POSITION_DELAY_CHECK + 10000));
        // Child 1 is still Camion because its name did not change.
        View row = rows(main).getChildAt(1);
        assertEquals("0 km/h", text(row, R.id.speed));
        assertEquals("Arrêt", text(row, R.id.info));
        assertEquals("2024-05-14 08:20:02", text(row, R.id.gpsdate));
    }

    @Test
    public void afterAPauseTheListStillFollowsTheDatabaseFromFilledToEmptyAndBack() throws Exception {
        settings("demo", "admin", "demo123");
        ActivityController<MainActivity> c = startMain();
        MainActivity main = c.get();
        // The pause and resume check that the periodic re-read survives them.
        c.pause().resume();
        // Empties the database behind the list, so the next re-read finds no vehicle.
        new DatabaseHandler(app).deleteAllEvent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the list re-reads the database
        View screen = main.getWindow().getDecorView();
        assertEquals("Ce compte n'a pas de véhicule.", text(screen, R.id.header));
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view_device).getVisibility());
        // MainActivity reloads the list into the database, then the fragment re-reads it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.POSITION_DELAY_CHECK));
        assertEquals("Liste des véhicules (3) - demo", text(screen, R.id.header));
        assertEquals(3, rows(main).getChildCount());
    }

    /**
     * Copies the vehicle's server row and overrides its GPS time, speed and odometer.
     */
    JSONObject event(String devId, String gpsTime, String speed) throws Exception {
        return new JSONObject(vehicle(devId)).put("lastGPSTime", gpsTime).put("speed", speed)
                .put("odometer", "123456.7");
    }

    @Test
    public void eventListReplacesTheStoredOneAndSkipsOlderOrUndatedItems() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        db.addListEvent(new JSONArray().put(event(CAMION, "2024-05-14 08:00:00", "10"))
                .put(event(PICKUP, "2024-05-14 08:00:00", "20")).toString());
        JSONObject undated = event(BERLINE, "", "30");
        undated.remove("lastGPSTime");
        // The result is a single Camion row with speed 40. The second list replaces the first, so
        // Pick-up is gone; Berline has no lastGPSTime and is skipped; Camion at 07:00 is older
        // than 09:00 and is skipped.
        db.addListEvent(new JSONArray().put(undated).put(event(CAMION, "2024-05-14 09:00:00", "40"))
                .put(event(CAMION, "2024-05-14 07:00:00", "50")).toString());
        List<EventData> all = db.getLastEvent(false);
        assertEquals(1, all.size());
        assertEquals(CAMION, all.get(0).getDeviceId());
        assertEquals(40, all.get(0).getSpeed());
        assertEquals(123456.7, all.get(0).getOdometer(), 0);
    }

    @Test
    public void deviceLastEventGivesTheNewestRowOfThatDeviceOnly() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        db.addListEvent(new JSONArray().put(event(CAMION, "2024-05-14 08:00:00", "10"))
                .put(event(CAMION, "2024-05-14 09:00:00", "40"))
                .put(event(PICKUP, "2024-05-14 10:00:00", "20")).toString());
        // With true, only Camion's 09:00 row comes back. With false, both of its rows come back.
        // getLastEvent(true) gives one row for each of the two devices, and the count is all three
        // stored rows.
        List<EventData> last = db.getDeviceLastEvent(Long.parseLong(CAMION), true);
        assertEquals(1, last.size());
        assertEquals(CAMION, last.get(0).getDeviceId());
        assertEquals(40, last.get(0).getSpeed());
        // The latitude comes from the copied server row.
        assertEquals(-18.907950, last.get(0).getLat(), 0);
        assertEquals(2, db.getDeviceLastEvent(Long.parseLong(CAMION), false).size());
        assertEquals(2, db.getLastEvent(true).size());
        assertEquals(3, db.getEventCount());
    }
}
