package mg.araka.araka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import mg.araka.araka.activity.MainActivity;
import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void withoutAccountAndPasswordTheSettingsOpen() {
        settings("", "", "");
        MainActivity main = startMain().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withSettingsTheVehicleListShows() {
        settings("demo", "admin", "demo123");
        MainActivity main = startMain().get();
        assertEquals("Liste des véhicules (3) - demo", ((TextView) main.findViewById(R.id.header)).getText().toString());
    }
}
