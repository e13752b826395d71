/*
 * Opens the drivers list from the profile tab's pop-up and checks its rows, the photo fallback,
 * search filtering, reloading on resume and the add action. The static helpers are shared with
 * DriverDetailTest. Every read goes through shown, which lays the window out first so the
 * RecyclerView has children to read. Rows are read from laid-out children, so only rows that fit
 * the 480x800 layout count.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mg.araka.araka.activity.MainActivity;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The drivers list opened from the profile pop-up, its search and "+". */
public class DriversTest extends AppHarness {

    /** Taps the profile tab, then "Chauffeurs" in the pop-up; answers the drivers list. */
    static RecyclerView openDrivers(MainActivity main) {
        main.findViewById(R.id.navigation_profile).performClick();
        idle();
        // The latest PopupWindow on the application is taken to be the profile menu; its ListView
        // items are matched by their string form.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks each item reading "Chauffeurs"; if none matches, the drivers list is never opened
        // and the later lookups fail.
        for (int i = 0; i < popup.getCount(); i++)
            if ("Chauffeurs".equals(popup.getItemAtPosition(i).toString())) popup.performItemClick(null, i, i);
        idle();
        return shown(main);
    }

    static RecyclerView shown(MainActivity main) {
        layout(main.getWindow().getDecorView());
        return main.findViewById(R.id.driver_list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row as "name prénom *stars shown*". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Only VISIBLE star icons count, so INVISIBLE and GONE both read as missing; "RANDRIA
            // Nirina 0" means no star is shown.
            int stars = 0;
            for (int s : new int[] { R.id.icon_start_1, R.id.icon_start_2, R.id.icon_start_3, R.id.icon_start_4, R.id.icon_start_5 })
                if (r.findViewById(s).getVisibility() == View.VISIBLE) stars++;
            rows.add(text(r, R.id.name) + " " + text(r, R.id.prenom) + " " + stars);
        }
        return rows;
    }

    /**
     * Matches the name view exactly against laid-out children only; AssertionError when none
     * matches.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.name).equals(name)) return list.getChildAt(i);
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void chauffeursListsTheAccountsAndTheFreeDriversWithTheirStars() {
        settings("demo", "admin", "demo123");
        server.drivers().get(0).put("icon", "drv_absent.jpg"); // RAKOTO's photo is missing on the server
        RecyclerView list = openDrivers(startMain().get());
        // RAKOTO is expected with four stars and RANDRIA with none, and RAKOTO's missing photo
        // falls back to ic_driver_default.
        assertEquals(List.of("RAKOTO Jean 4", "RANDRIA Nirina 0"), rows(list));
        Drawable photo = ((ImageView) row(list, "RAKOTO").findViewById(R.id.icon)).getDrawable();
        assertEquals(R.drawable.ic_driver_default, shadowOf(photo).getCreatedFromResId());
        // Both rows start at the same left edge, so they are laid out as one aligned column.
        assertEquals(list.getChildAt(0).getLeft(), list.getChildAt(1).getLeft());
    }

    /** Types into the search field, then waits until the list shows the expected number of rows. */
    static List<String> search(MainActivity main, String query, int expected) throws InterruptedException {
        SearchView field = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        field.setQuery(query, false);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, because filtering may
        // finish off the main thread; the rows are returned whatever the count, so a timeout shows
        // up as a failed comparison.
        for (int i = 0; i < 500 && shown(main).getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(10);
            idle();
        }
        return rows(shown(main));
    }

    Map<String, String> driver(String name) {
        for (Map<String, String> d : server.drivers()) if (d.get("name").equals(name)) return d;
        throw new AssertionError(name);
    }

    @Test
    public void searchKeepsTheMatchingNamePrenomOrAccountAndEmptyShowsAll() throws Exception {
        settings("demo", "admin", "demo123");
        driver("RANDRIA").remove("accountID"); // a free driver without account
        MainActivity main = startMain().get();
        openDrivers(main);
        // "ndri" matches the name RANDRIA, "JEA" matches the prénom Jean regardless of case, and
        // "dem" matches RAKOTO's account; RANDRIA has no account, so "dem" leaves it out.
        assertEquals(List.of("RANDRIA Nirina 0"), search(main, "ndri", 1));
        assertEquals(List.of("RAKOTO Jean 4"), search(main, "JEA", 1));
        assertEquals(List.of("RAKOTO Jean 4"), search(main, "dem", 1));
        assertEquals(List.of(), search(main, "zz", 0));
        assertEquals(List.of("RAKOTO Jean 4", "RANDRIA Nirina 0"), search(main, "", 2));
    }

    @Test
    public void aReloadAfterASearchShowsTheServersData() throws Exception {
        settings("demo", "admin", "demo123");
        ActivityController<MainActivity> c = startMain();
        MainActivity main = c.get();
        openDrivers(main);
        search(main, "JEA", 1);
        search(main, "", 2);
        // The server is changed after the searches, so the resumed list must show server data
        // rather than the earlier rows.
        driver("RAKOTO").put("name", "RAKOTOBE");
        c.pause().resume(); // the list is loaded again on resume
        idle();
        assertEquals(List.of("RAKOTOBE Jean 4", "RANDRIA Nirina 0"), rows(shown(main)));
    }

    @Test
    public void addOpensADetailPageWithTheNewDriverPlaceholders() {
        settings("demo", "admin", "demo123");
        MainActivity main = startMain().get();
        openDrivers(main);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        idle();
        View page = main.getWindow().getDecorView();
        // A new driver's page is expected to show placeholder texts for name, prénom, birthdate
        // and address, and a temporary id card.
        assertEquals("Nom Prénom A modifier A modifier CI temporaire", text(page, R.id.driver_name) + " "
                + text(page, R.id.driver_lastname) + " " + text(page, R.id.driver_birthdate) + " "
                + text(page, R.id.driver_address) + " " + text(page, R.id.driver_idcard));
        // The hire icon is shown for a new driver.
        assertEquals(View.VISIBLE, page.findViewById(R.id.active).getVisibility());
    }
}
