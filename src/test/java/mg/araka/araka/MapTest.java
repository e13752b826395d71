/*
 * Checks the map screen that MainActivity puts in its content slot. The tests log in to the demo
 * account and reach the map in three ways: the map tab shows every vehicle, a tapped vehicle row
 * shows only that vehicle, and a tapped alert shows only the alert. Each test reads the markers
 * straight from the MapView overlays. It compares their positions with the server's rows or with
 * fixed coordinates, and their icons by one pixel.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.fragment.DevicesFragment;
import mg.araka.araka.fragment.MapFragment;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.annotation.GraphicsMode;

/** The map of all vehicles, of a tapped vehicle, of a tapped alert. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppHarness {

    /**
     * Runs pending work first, so the fragment transaction started by a click is committed before
     * the lookup. The fragment's root view must itself be the MapView, or the cast fails.
     */
    static MapView map(MainActivity main) {
        idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof MapFragment);
        return (MapView) shown.getView();
    }

    /**
     * Keeps only the Marker overlays, in overlay order, and drops every other overlay.
     */
    static List<Marker> markers(MapView map) {
        List<Marker> l = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) l.add((Marker) o);
        return l;
    }

    /**
     * A delta of 0 demands exact equality of the stored doubles.
     */
    static void assertAt(double lat, double lon, GeoPoint p, double delta) {
        assertEquals(lat, p.getLatitude(), delta);
        assertEquals(lon, p.getLongitude(), delta);
    }

    /**
     * Uses the demo account (account demo, user admin, password demo123) and returns the running
     * activity.
     */
    MainActivity startDemo() {
        settings("demo", "admin", "demo123");
        return startMain().get();
    }

    @Test
    public void mapTabShowsAMarkerAtEachVehicle() {
        MainActivity main = startDemo();
        main.findViewById(R.id.navigation_map).performClick();
        List<Marker> markers = markers(map(main));
        // With three markers, the loop below still allows two vehicles to match the same marker.
        // Only the count keeps that in check.
        assertEquals(3, markers.size());
        for (Map<String, String> v : server.vehicles("demo")) {
            boolean found = false;
            // The |= collects a match over all markers without stopping early. The 1e-9 tolerance
            // only absorbs parsing of the server's text coordinates.
            for (Marker m : markers)
                found |= Math.abs(m.getPosition().getLatitude() - Double.parseDouble(v.get("lat"))) < 1e-9
                        && Math.abs(m.getPosition().getLongitude() - Double.parseDouble(v.get("lon"))) < 1e-9;
            // The message names the vehicle that has no marker.
            assertTrue(v.get("devId"), found);
        }
    }

    @Test
    public void tappedVehicleOpensItsMapAlone() throws Exception {
        MainActivity main = startDemo();
        // rows by name: Berline Toamasina, Camion Analakely, Pick-up Ivato
        RecyclerView list = VehicleListTest.rows(main);
        list.getAdapter().notifyDataSetChanged(); // a tap while the list refreshes does nothing
        list.getChildAt(1).performClick();
        idle();
        // The tap made during the refresh must leave the vehicle list in place.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof DevicesFragment);
        // The rows are fetched again after the refresh, and child 1 is Camion in the name order.
        VehicleListTest.rows(main).getChildAt(1).performClick();
        MapView map = map(main);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(VehicleListTest.CAMION, shown.getArguments().getString("objectId"));
        List<Marker> markers = markers(map);
        assertEquals(1, markers.size());
        // The marker must sit exactly at the vehicle's point, and the map must be centred on it.
        assertAt(-18.907950, 47.525660, markers.get(0).getPosition(), 0);
        assertAt(-18.907950, 47.525660, (GeoPoint) map.getMapCenter(), 1e-4); // within a pixel
    }

    @Test
    public void tappedAlertShowsItsMarkerIconAndText() {
        MainActivity main = startDemo();
        main.findViewById(R.id.navigation_alerts).performClick();
        idle();
        // Lays out the window so the alert list has child views to click.
        layout(main.getWindow().getDecorView());
        // newest alert of each group, oldest first: 104, 103, then 102 (speed alert)
        ((RecyclerView) main.findViewById(R.id.recycler_view_device)).getChildAt(2).performClick();
        List<Marker> markers = markers(map(main));
        assertEquals(1, markers.size());
        Marker m = markers.get(0);
        assertAt(-18.907951, 47.521387, m.getPosition(), 0);
        assertEquals("Excès de vitesse", m.getTitle());
        assertEquals("2024-05-14 08:05:44 - 102 km/h", m.getSnippet());
        // Only the centre pixel is compared, so a scaled copy of the same drawable still matches.
        assertEquals(VehicleListTest.centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_speed_limit)),
                VehicleListTest.centre(((BitmapDrawable) m.getIcon()).getBitmap()));
    }
}
