/*
 * Drives the alerts tab of MainActivity against the TrackServer started by AppHarness, logged in
 * as the demo account. Each check reads back what the rows, the tab badge, the header and the
 * server's alert table hold. The UI tests must call openAlerts first, since it sets the main field
 * that list, rows, badge, swipe and deleteAll all read. Timed reloads are reached by advancing the
 * main looper's clock with idleFor rather than by waiting. One test works on DatabaseHandler
 * directly and never starts the activity.
 */
package mg.araka.araka;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.app.DatabaseHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AlertsTest extends AppHarness {

    /**
     * Set by openAlerts or by a test itself; every helper below dereferences it, so calling one
     * before it is set throws NullPointerException.
     */
    private MainActivity main;

    /** Logs in as demo with the given alert types chosen (none: no choice stored), opens the alerts tab. */
    private void openAlerts(String... types) {
        // Stored before startMain launches the activity, so the host, account and credentials are
        // already in place for its first load.
        settings("demo", "admin", "demo123");
        // With no types given nothing is written and key_alert_list keeps the empty state
        // Robolectric gives each test, which is what the tests expecting all three groups rely on.
        if (types.length > 0)
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putStringSet("key_alert_list", new HashSet<>(asList(types))).commit();
        main = startMain().get();
        // Switches the bottom navigation to alerts; idle then runs the queued main-looper work,
        // including AsyncTask results, which the executor set in AppHarness runs inline.
        main.findViewById(R.id.navigation_alerts).performClick();
        idle();
    }

    private RecyclerView list() {
        // Measuring and laying out the whole window makes the RecyclerView bind its rows; without
        // it findViewHolderForAdapterPosition returns null for positions that are not bound.
        layout(main.getWindow().getDecorView());
        return main.findViewById(R.id.recycler_view_device);
    }

    /** Description and speed of each row shown, in list order. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> out = new ArrayList<>();
        // Walks adapter positions rather than child views, so every item must fit in the 480x800
        // layout; a position left off screen has no view holder and throws NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            out.add(((TextView) row.findViewById(R.id.alertDesc)).getText() + " "
                    + ((TextView) row.findViewById(R.id.alertSpeed)).getText());
        }
        return out;
    }

    /** The count drawn in the ic_badge layer of the alerts tab's icon ("" when none). */
    private String badge() {
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // The tab icon must be a LayerDrawable, or the cast throws ClassCastException; the badge
        // is looked up as its ic_badge layer.
        Drawable b = ((LayerDrawable) nav.getMenu().findItem(R.id.navigation_alerts).getIcon())
                .findDrawableByLayerId(R.id.ic_badge);
        // Reads the private count field by reflection; when that layer is not a BadgeDrawable the
        // result is the empty string, which longPressConfirmedDeletesAll expects once every alert
        // is gone.
        return b instanceof BadgeDrawable ? ReflectionHelpers.getField(b, "count") : "";
    }

    /** Swipes a row away: the ItemTouchHelper hands it to RecyclerItemTouchHelper.onSwiped. */
    private void swipe(int position) {
        RecyclerView list = list();
        // ItemTouchHelper attaches itself as an item decoration, so the decorations are scanned
        // for it and its callback is read from the private mCallback field.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            Object deco = list.getItemDecorationAt(i);
            Object callback = deco instanceof ItemTouchHelper ? ReflectionHelpers.getField(deco, "mCallback") : null;
            // onSwiped is called directly with LEFT instead of simulating a drag; if no
            // RecyclerItemTouchHelper callback is attached, nothing happens and only the later
            // assertions fail.
            if (callback instanceof RecyclerItemTouchHelper)
                ((RecyclerItemTouchHelper) callback).onSwiped(list.findViewHolderForAdapterPosition(position),
                        ItemTouchHelper.LEFT);
        }
        // Lets the delete request's result reach the main thread before the caller checks the list
        // and the server.
        idle();
    }

    /** Long press on the first row, then the confirm dialog's positive button. */
    private void deleteAll() {
        // Needs at least one bound row; the long press is expected to open a confirmation
        // AlertDialog, and its positive button is clicked next.
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> serverEventIds() {
        List<String> ids = new ArrayList<>();
        // The event_id of each alert the server still holds for demo, in table order.
        for (Map<String, String> a : server.alerts("demo")) ids.add(a.get("event_id"));
        return ids;
    }

    @Test
    public void newestAlertOfEachGroupShowsWithBadgeCount() {
        // No type choice is stored, so every group is expected to show its newest alert: three
        // rows in this order, with the badge and the header count both at 3.
        openAlerts();
        assertEquals(asList("Moteur coupé 0 km/h", "Sortie de zone 35 km/h", "Excès de vitesse 102 km/h"), rows());
        assertEquals("3", badge());
        assertEquals("Liste des Alertes (3)", ((TextView) main.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void alertAddedOnTheServerShowsAfterTheReload() {
        openAlerts();
        // Copies the fourth server alert so its other columns stay valid, then gives it a new
        // event id, group 4, its own description and a later tracker time.
        Map<String, String> a = new LinkedHashMap<>(server.alerts("demo").get(3));
        a.put("event_id", "105");
        a.put("group", "4");
        a.put("event_desc", "Batterie faible");
        a.put("dt_tracker", "2024-05-14 09:00:00");
        server.table("alerts").add(a);
        // Moving the clock past AppConfig.ALERT_DELAY_CHECK plus ten seconds lets the periodic
        // check fire and its reload finish; the new group is expected as the fourth row and the
        // badge rises to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.ALERT_DELAY_CHECK + 10000));
        assertEquals("Batterie faible 0 km/h", rows().get(3));
        assertEquals("4", badge());
    }

    @Test
    public void alertsThatArriveAfterAnEmptyOpeningShowEvenAfterAPause() {
        settings("demo", "admin", "demo123");
        ActivityController<MainActivity> c = startMain();
        main = c.get();
        // Empties the local alert table after launch, so the alerts screen opens with no data and
        // its list is expected to be hidden.
        new DatabaseHandler(app).deleteAllAlert();
        main.findViewById(R.id.navigation_alerts).performClick();
        idle();
        assertEquals(View.GONE, list().getVisibility());
        c.pause().resume();
        // MainActivity loads the alerts again from index 0, then the list re-reads the database
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.ALERT_DELAY_CHECK + 10000));
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(3, rows().size());
        assertEquals("Liste des Alertes (3)", ((TextView) main.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void tiedNewestAlertsKeepTheirGroupAndABadFieldEndsTheBatch() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // Two copies of the first server alert share group 9 and one dt_tracker, so they tie as
        // newest; after the batch, getAlertCount is expected to be 1 and the first alert to be
        // event 202.
        JSONObject a = new JSONObject(server.alerts("demo").get(0)).put("group", "9").put("dt_tracker", "2024-05-14 10:00:00");
        db.addListAlert(new JSONArray().put(new JSONObject(a.toString()).put("event_id", "201"))
                .put(new JSONObject(a.toString()).put("event_id", "202")).toString());
        assertEquals(1, db.getAlertCount());
        assertEquals(202, db.getAllAlert().get(0).getEventID());
        // The speed "vite" is not a number, so this batch is expected to fail; no transaction may
        // stay open on the writable database, and group 9 keeps the two rows of the first batch.
        db.addListAlert(new JSONArray().put(new JSONObject(a.toString()).put("event_id", "203").put("speed", "vite")).toString());
        assertFalse(db.getWritableDatabase().inTransaction());
        assertEquals(2, db.getAllAlertInGroup(9).size());
    }

    @Test
    public void alertTypeChoiceFilters() {
        // Only the type "61722" is chosen, so just the speeding row is expected and the badge
        // drops to 1.
        openAlerts("61722");
        assertEquals(asList("Excès de vitesse 102 km/h"), rows());
        assertEquals("1", badge());
    }

    @Test
    public void choiceZeroMeansAllTypes() {
        // "0" among the choices is expected to lift the filter, so all three groups show even
        // though "61722" is chosen too.
        openAlerts("0", "61722");
        assertEquals(3, rows().size());
    }

    @Test
    public void swipeDeletesTheGroup() {
        openAlerts();
        // Position 2 is the third row, "Excès de vitesse"; afterwards the server is expected to
        // keep only events 103 and 104, so the whole group goes, not just the alert shown.
        swipe(2);
        assertEquals(asList("103", "104"), serverEventIds());
        assertEquals(asList("Moteur coupé 0 km/h", "Sortie de zone 35 km/h"), rows());
        assertEquals("2", badge());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the list re-reads the database
        // The timed re-read of the database must not bring the swiped group back.
        assertEquals(2, rows().size());
    }

    @Test
    public void longPressConfirmedDeletesAll() {
        openAlerts();
        deleteAll();
        // After the confirmed long press, the server holds no alerts for demo, the list is empty
        // and the badge is cleared; after the refresh the header shows the no-data text.
        assertTrue(server.alerts("demo").isEmpty());
        assertEquals(0, rows().size());
        assertEquals("", badge());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the list re-reads the database
        assertEquals("Aucune donnée", ((TextView) main.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void withoutOkFromTheServerAnErrorShowsAndNothingIsRemoved() {
        openAlerts();
        server.sessions.clear(); // the server no longer knows the session: it answers its login page
        // With no session on the server, both deletes are expected to fail with their own error
        // dialogs, and the four server alerts, three rows and badge of 3 stay as they were.
        swipe(2);
        assertEquals("Problème de suppression de la ligne.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        deleteAll();
        assertEquals("Problème de suppression des alertes.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the list re-reads the database
        assertEquals(4, server.alerts("demo").size());
        assertEquals(3, rows().size());
        assertEquals("3", badge());
    }
}
