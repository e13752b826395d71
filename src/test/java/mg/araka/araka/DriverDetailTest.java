/*
 * Opens a driver's detail page, through the drivers list, the add action or a hand-built fragment,
 * and checks what the page shows and what each action writes to the server's drivers table. open,
 * shown and tap keep the page field current: after every action the main looper is drained and the
 * window laid out again, so views rebuilt by that action are found on the next lookup. Edits
 * follow one pattern: tap an edit icon, type into EditText fields, then tap the matching save
 * icon. onServer then looks the driver up by name in the server's data. The list helpers come from
 * DriversTest as static imports.
 */
package mg.araka.araka;

import static mg.araka.araka.DriversTest.openDrivers;
import static mg.araka.araka.DriversTest.row;
import static mg.araka.araka.DriversTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Map;

import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.fragment.driverDetailFragment;
import mg.araka.araka.object.Drivers;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver's page, its edits, hire/dismiss, rating and photo, each reaching the server. */
public class DriverDetailTest extends AppHarness {

    /**
     * Set by open or by the test itself before any tap.
     */
    MainActivity main;
    /**
     * The activity window's decor view, reassigned by shown after every action; dialogs live in
     * their own windows and are reached through ShadowDialog instead.
     */
    View page;

    /** From the start: pop-up "Chauffeurs", then a tap on the driver's row. */
    void open(String name) {
        settings("demo", "admin", "demo123");
        main = startMain().get();
        // row throws AssertionError if no laid-out row carries that name.
        row(openDrivers(main), name).performClick();
        shown();
    }

    void shown() {
        idle();
        page = main.getWindow().getDecorView();
        // The layout pass makes the history RecyclerView bind its entries so getChildAt finds
        // them.
        layout(page);
    }

    void tap(int id) {
        // Lookup goes through the whole window, so the id must belong to whatever screen the last
        // action left showing.
        page.findViewById(id).performClick();
        shown();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    void type(int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    Map<String, String> onServer(String name) {
        // Exact, case-sensitive name match, or null when absent, so a caller's get then throws
        // NullPointerException; the tests read the returned map after later saves and expect the
        // new values in it.
        for (Map<String, String> d : server.drivers()) if (d.get("name").equals(name)) return d;
        return null;
    }

    @Test
    public void aDriversPageShowsIdentityContactAndHistory() {
        open("RAKOTO");
        // The id card and license views carry their "CI " and "Permis " prefixes, while the
        // server's licenseNumber is stored bare, as the next test shows.
        assertEquals("RAKOTO Jean Jeannot 12/03/1985 CI 101211045678 Permis B-4521", text(page, R.id.driver_name) + " "
                + text(page, R.id.driver_lastname) + " " + text(page, R.id.driver_surname) + " "
                + text(page, R.id.driver_birthdate) + " " + text(page, R.id.driver_idcard) + " " + text(page, R.id.driver_license));
        assertEquals("Lot II A 45 Analakely 0341234567", text(page, R.id.driver_address) + " " + text(page, R.id.driver_phone));
        // The first laid-out entry of the history list, which exists only because shown laid the
        // page out.
        View entry = ((RecyclerView) page.findViewById(R.id.history_list)).getChildAt(0);
        assertEquals("demo 02-04-2024 4 Conducteur ponctuel et prudent", text(entry, R.id.company) + " "
                + text(entry, R.id.histodate) + " " + text(entry, R.id.number_star) + " " + text(entry, R.id.comments));
    }

    @Test
    public void savedIdentityAndContactShowAndTheServerHoldsThem() {
        open("RAKOTO");
        tap(R.id.actioneditname);
        type(R.id.input_surname, "Jojo");
        type(R.id.input_birthcity, "Toliara");
        type(R.id.input_license, "B-9999");
        tap(R.id.actionsavename);
        tap(R.id.actioneditaddress);
        type(R.id.input_address, "Rue Pasteur");
        type(R.id.input_phone, "0320001122");
        tap(R.id.actionsaveaddress);
        assertEquals("Jojo Toliara Permis B-9999 Rue Pasteur 0320001122", text(page, R.id.driver_surname) + " "
                + text(page, R.id.driver_birthcity) + " " + text(page, R.id.driver_license) + " "
                + text(page, R.id.driver_address) + " " + text(page, R.id.driver_phone));
        Map<String, String> d = onServer("RAKOTO");
        // birthdate is still expected as 12/03/1985, so saving the name form keeps fields the form
        // did not change.
        assertEquals("Jojo Toliara B-9999 Rue Pasteur 0320001122 12/03/1985", d.get("surnom") + " " + d.get("birthcity") + " "
                + d.get("licenseNumber") + " " + d.get("address") + " " + d.get("contactPhone") + " " + d.get("birthdate"));
    }

    /**
     * The current content of an EditText on the page.
     */
    String field(int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    @Test
    public void whatIsSavedStaysForTheNextFormAndWhatIsNotTouchedIsKept() {
        open("RAKOTO");
        tap(R.id.actioneditname);
        type(R.id.input_surname, "Jojo");
        tap(R.id.actionsavename);
        tap(R.id.actioneditname);
        // Reopening the name form is expected to fill it from the last save: the new surname
        // together with the untouched birth city and license.
        assertEquals("Jojo Antananarivo B-4521", field(R.id.input_surname) + " " + field(R.id.input_birthcity) + " "
                + field(R.id.input_license));
        assertEquals("Antananarivo Permis B-4521", text(page, R.id.driver_birthcity) + " " + text(page, R.id.driver_license));
        Map<String, String> d = onServer("RAKOTO");
        assertEquals("Jojo Antananarivo B-4521", d.get("surnom") + " " + d.get("birthcity") + " " + d.get("licenseNumber"));
        tap(R.id.actioneditaddress);
        type(R.id.input_address, "Rue Pasteur");
        tap(R.id.actionsaveaddress);
        tap(R.id.actioneditaddress);
        type(R.id.input_phone, "0320001122");
        tap(R.id.actionsaveaddress);
        // Address and phone were saved in two separate forms; both being on the server shows the
        // second save kept the first save's address.
        assertEquals("Rue Pasteur 0320001122", d.get("address") + " " + d.get("contactPhone"));
    }

    @Test
    public void aNewDriverWithoutNameOrAlreadyKnownIsRefusedThenSavedGetsTheServersId() {
        settings("demo", "admin", "demo123");
        main = startMain().get();
        openDrivers(main);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The add action opens an empty detail page, which is laid out before its edit icon is
        // tapped.
        shown();
        tap(R.id.actioneditname);
        type(R.id.input_lastname, "Fara");
        tap(R.id.actionsavename);
        // A save with only the last name is refused with a toast, and the server still lists three
        // drivers.
        assertEquals("Nom ou Prénom doivent être non vide", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.drivers().size());

        tap(R.id.actioneditname);
        type(R.id.input_name, "Randria");
        type(R.id.input_lastname, "Nirina");
        tap(R.id.actionsavename);
        // Randria Nirina matches a driver already known, so the save is refused with a dialog and
        // nothing is added.
        assertEquals("Ce chauffeur existe déjà dans la base", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, server.drivers().size());

        tap(R.id.actioneditname);
        type(R.id.input_name, "Rasoa");
        type(R.id.input_lastname, "Fara");
        // Eight typed digits are expected back on the server as 01/02/1990, so the field is read
        // as day, month, year.
        type(R.id.input_birthdate, "01021990");
        tap(R.id.actionsavename);
        // The name was typed as "Rasoa" but is looked up as "RASOA", so it is expected to be
        // stored upper-cased.
        Map<String, String> d = onServer("RASOA");
        assertEquals("RASOA CI " + d.get("driverId"), text(page, R.id.driver_name) + " " + text(page, R.id.driver_idcard));
        // The id card view shows the id the server assigned, which starts with DRV.
        assertTrue(d.get("driverId").startsWith("DRV"));
        // then its contact: the identity saved before stays on the server
        tap(R.id.actioneditaddress);
        type(R.id.input_phone, "0345556677");
        tap(R.id.actionsaveaddress);
        // The contact save must not lose the earlier identity, and the new driver is expected to
        // belong to demo and be active.
        assertEquals("Fara 01/02/1990 0345556677 demo true", d.get("prenom") + " " + d.get("birthdate") + " "
                + d.get("contactPhone") + " " + d.get("accountID") + " " + d.get("isActive"));
    }

    /**
     * Taps an icon that is expected to open a confirmation AlertDialog, then presses its positive
     * button; the cast fails if the latest dialog is another kind.
     */
    void confirm(int icon) {
        tap(icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown();
    }

    @Test
    public void hireAndDismissSwitchTheIconsAndTheServersState() {
        open("RANDRIA");
        // Hiring swaps the icons, shows the demo account on the page and makes the server hold
        // isActive true and accountID demo, with the surname kept.
        confirm(R.id.active);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.active).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.notactive).getVisibility());
        assertEquals("demo", text(page, R.id.stename));
        assertEquals("true demo Nini", onServer("RANDRIA").get("isActive") + " " + onServer("RANDRIA").get("accountID")
                + " " + onServer("RANDRIA").get("surnom"));
        confirm(R.id.notactive);
        assertEquals(View.VISIBLE, page.findViewById(R.id.active).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.notactive).getVisibility());
        // After dismissal the accountID is empty, which is why the expected string has two spaces:
        // "false", "", "Nini".
        assertEquals("false  Nini", onServer("RANDRIA").get("isActive") + " " + onServer("RANDRIA").get("accountID")
                + " " + onServer("RANDRIA").get("surnom"));
    }

    /** With the server gone after the login, hire and "delete all alerts" show the app's own errors. */
    @Test
    public void serverOutOfReachShowsTheErrorsAndTheScreensKeepTheirData() {
        open("RANDRIA");
        // Stopping the server after the page has loaded makes every later request fail.
        server.stop();
        confirm(R.id.active);
        assertEquals("Problème de mise à jour.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed hire, the hire icon stays visible and the page keeps its driver.
        assertEquals(View.VISIBLE, page.findViewById(R.id.active).getVisibility());
        assertEquals("RANDRIA", text(page, R.id.driver_name));
        main.findViewById(R.id.navigation_alerts).performClick();
        shown();
        RecyclerView alerts = main.findViewById(R.id.recycler_view_device);
        // The first laid-out alert row; its long press opens the delete-all confirmation.
        alerts.getChildAt(0).performLongClick();
        shown();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown();
        assertEquals("Problème de suppression des alertes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Three alert rows remain after the failed delete.
        assertEquals(3, alerts.getAdapter().getItemCount());
    }

    /**
     * Types a comment, saves it, then in the star dialog taps the given star view and the valide
     * button; star is a view id such as R.id.icon_start_2.
     */
    void rate(String comment, int star) {
        tap(R.id.actionedithisto);
        type(R.id.input_history, comment);
        tap(R.id.actionsavehisto);
        android.app.Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(star).performClick();
        stars.findViewById(R.id.valide).performClick();
        shown();
    }

    @Test
    public void aRatingWithACommentOfMoreThanFiveCharactersJoinsTheHistory() {
        open("RAKOTO");
        // "Bien." has exactly five characters, so it is expected not to join the history, which
        // keeps its single seeded entry.
        rate("Bien.", R.id.icon_start_2);
        RecyclerView history = page.findViewById(R.id.history_list);
        assertEquals(1, history.getChildCount());
        rate("Très prudent", R.id.icon_start_5);
        assertEquals(2, history.getChildCount());
        assertEquals("5 Très prudent", text(history.getChildAt(1), R.id.number_star) + " " + text(history.getChildAt(1), R.id.comments));
        // The server is expected to store the comment inside the notes JSON with "è" written as
        // the HTML entity "&egrave;".
        assertTrue(onServer("RAKOTO").get("notes").contains("\"quote\":5,\"comments\":\"Tr&egrave;s prudent\""));
    }

    @Test
    public void aCameraResultIsUploadedAndBecomesThePhoto() {
        open("RAKOTO");
        // The fab is expected to start ACTION_IMAGE_CAPTURE for a result.
        tap(R.id.fab);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Hands back a 32x32 bitmap under the "data" extra, where the camera app puts its
        // thumbnail.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtras(bundle(photo)));
        shown();
        String icon = onServer("RAKOTO").get("icon");
        // The icon must change from the seeded file name, and the server must hold non-empty bytes
        // under the new name; the icon name is the failure message.
        assertTrue(icon, !icon.equals("drv_101211045678.jpg") && server.photos.get(icon).length > 0);
        // The very bitmap returned by the camera, not a copy, is expected in the photo view.
        assertSame(photo, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_drv)).getDrawable()).getBitmap());
    }

    /**
     * Wraps the bitmap under the "data" key read from an image-capture result.
     */
    static Bundle bundle(Bitmap data) {
        Bundle b = new Bundle();
        b.putParcelable("data", data);
        return b;
    }

    @Test
    public void aDriverActiveForAnotherAccountCannotBeEdited() {
        settings("demo", "admin", "demo123");
        main = startMain().get();
        // A driver built in memory, active for account "autre" rather than the logged-in demo, and
        // handed to the fragment as a Serializable argument under ARG_ITEM_ID.
        Drivers rabe = new Drivers();
        rabe.setAccountID("autre");
        rabe.setName("RABE");
        rabe.setPrenom("Hery");
        rabe.setDriverId("501011022334");
        rabe.setIsActive(true);
        Bundle args = new Bundle();
        args.putSerializable(driverDetailFragment.ARG_ITEM_ID, rabe);
        driverDetailFragment detail = new driverDetailFragment();
        detail.setArguments(args);
        // Replaces the content area and adds the transaction to the back stack, opening the page
        // without going through the drivers list.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, detail).addToBackStack(null).commit();
        shown();
        tap(R.id.actioneditname);
        // The edit form stays invisible and a refusal dialog appears instead.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.input_layout_name).getVisibility());
        assertEquals("Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(R.id.notactive);
        assertEquals("Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server's RABE entry keeps isActive true and account "autre", so the refused
        // dismissal sent nothing.
        assertEquals("true autre", onServer("RABE").get("isActive") + " " + onServer("RABE").get("accountID"));
    }
}
