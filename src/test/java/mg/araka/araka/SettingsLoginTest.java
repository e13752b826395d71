/*
 * Drives settings, login and logout through real activities. The server's session table is the
 * evidence for each result. Started activities are taken one at a time from Robolectric's record
 * with next(), which asserts their class, and then built from that intent. Logout after stop or
 * Quitter happens in the background, so sessionAlive polls before asking the server. Settings are
 * typed through each preference's own dialog, and Quitter's System.exit is turned into an
 * exception so the test JVM survives.
 */
package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;
import java.util.List;

import mg.araka.araka.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, login, logout. */
public class SettingsLoginTest extends AppHarness {

    @Test
    public void settingsTypedOnFirstStartLogInAndShowTheVehicles() {
        settings("", "", ""); // no account yet; the address already points away from AppConfig.TEST_SERVER
        startMain();
        // MainActivity with no account sends the user to settings, and this builds the activity
        // from that very intent.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup().get();
        type(s, "key_host_name", "127.0.0.1:" + server.port());
        type(s, "key_compte_name", "demo");
        type(s, "key_user_name", "admin");
        type(s, "key_password", "demo123");
        // Going back from settings launches MainActivity again, which next() asserts.
        s.onBackPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        idle();
        assertEquals("Liste des véhicules (3) - demo", header(main));
    }

    @Test
    public void passwordShowsAsStarsAndABadEmailIsRefused() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        type(s, "key_password", "demo123");
        // Seven characters give seven stars in the summary.
        assertEquals("*******", s.findPreference("key_password").getSummary().toString());
        type(s, "key_user_email", "pas une adresse");
        // The rejected address leaves the key unset, and the null default tells a missing value
        // from an empty one.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("key_user_email", null));
        type(s, "key_user_email", "jean@araka.mg");
        assertEquals("jean@araka.mg", s.findPreference("key_user_email").getSummary());
    }

    @Test
    public void wrongPasswordBringsTheSettingsBackWithTheError() {
        settings("demo", "admin", "faux");
        startMain();
        // The failed login reopens settings, and the toast carries the error.
        Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup();
        assertEquals("Compte inconnu ou inactif", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginTaskSendsTheAccountAndOpensTheSession() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SessionManager session = new SessionManager(s);
        SessionLogin login = new SessionLogin();
        String url = "http://127.0.0.1:" + server.port() + "/track/Track";
        login.SessionLogin(s, url, "demo", "admin", "faux", session); // the task answers through this login's screen and session
        // The call with the wrong password leaves the session closed. The inner LoginAsync of the
        // same instance then logs in with the right one, and idle() runs its completion.
        assertFalse(session.isLoggedIn());
        login.new LoginAsync().execute(url, "demo", "admin", "demo123");
        idle();
        assertTrue(session.isLoggedIn());
    }

    @Test
    public void leavingTheAppEndsTheSession() throws Exception {
        settings("demo", "admin", "demo123");
        ActivityController<MainActivity> main = startMain();
        assertTrue(new SessionLogin().checkSession(app));
        // Stopping the activity starts the logout, and sessionAlive waits for it.
        main.pause().stop();
        assertFalse(sessionAlive());
    }

    @Test
    public void quitterEndsTheSessionAndTheProcess() throws Exception {
        settings("demo", "admin", "demo123");
        startMain().get().findViewById(R.id.navigation_profile).performClick();
        idle();
        // Reads WindowManagerGlobal's private list of window roots by reflection. The last one is
        // the popup menu opened by the profile tab.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView popup = list(windows.get(windows.size() - 1));
        // Finds the position of the opt2 (Quitter) item, which must be present in the menu.
        int quit = 0;
        while (((MenuItem) popup.getItemAtPosition(quit)).getItemId() != R.id.opt2) quit++;
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException, so the test
        // process keeps running. The previous manager comes back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            popup.performItemClick(null, quit, 0);
            // Reaching this line means no exit was attempted.
            fail("Quitter ends the process");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(sessionAlive());
    }

    @Test
    public void recreatedWithSavedStateTheListShowsAgain() throws Exception {
        settings("demo", "admin", "demo123");
        Bundle saved = new Bundle();
        startMain().pause().stop().saveInstanceState(saved).destroy();
        // Called only for its wait, so the logout from stop ends before the activity is recreated
        // from the saved bundle.
        sessionAlive();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle();
        assertEquals("Liste des véhicules (3) - demo", header(again));
    }

    @Test
    public void checkLoginSendsALoggedOutUserToTheSettings() {
        SessionManager session = new SessionManager(app);
        // Without a session, checkLogin answers false and starts SettingsActivity, which next()
        // consumes. After createLoginSession no further activity may start.
        assertFalse(session.checkLogin());
        next(SettingsActivity.class);
        session.createLoginSession("admin", "demo", true);
        assertTrue(session.checkLogin());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens a setting's dialog from the list, types the value and presses OK, as a user does. */
    private static void type(SettingsActivity s, String key, String value) {
        EditTextPreference p = (EditTextPreference) s.findPreference(key);
        // Uses the preference's order as its list position, which holds only while no other items
        // come before it.
        s.getListView().performItemClick(null, p.getOrder(), 0);
        p.getEditText().setText(value);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the logout posted in the background, then asks the server about this session. */
    private boolean sessionAlive() throws InterruptedException {
        // Polls at most 100 × 50 ms, about 5 s, until the server holds no session. After that the
        // server's answer decides regardless.
        for (int i = 0; i < 100 && !server.sessions.isEmpty(); i++)
            Thread.sleep(50);
        return new SessionLogin().checkSession(app);
    }

    private static Intent next(Class<?> activity) {
        // Consumes the next recorded start. When no activity was started this is null, and the
        // next line fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.header)).getText().toString();
    }

    /**
     * Searches depth first and returns the first ListView found, or null. The loop condition also
     * stops at views that are not groups.
     */
    private static ListView list(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null)
                return l;
        }
        return null;
    }
}
