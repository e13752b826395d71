package mg.araka.araka;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.HashSet;

import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.fragment.SettingFragment;

/**
 * Ecran des paramètres : serveur, compte, utilisateur, mot de passe, alertes et notifications.
 * En le quittant, MainActivity est relancée et se connecte avec les nouvelles valeurs.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);

        bindPreferenceSummaryToValue(findPreference("key_host_name"));
        bindPreferenceSummaryToValue(findPreference("key_compte_name"));
        bindPreferenceSummaryToValue(findPreference("key_user_name"));
        bindPreferenceSummaryToValue(findPreference("key_password"));
        bindPreferenceSummaryToValue(findPreference("key_alert_list"));
        bindPreferenceSummaryToValue(findPreference("key_user_email"));

        // Erreur transmise par MainActivity (connexion refusée, problème serveur)
        String error = getIntent().getStringExtra("error");
        if (error != null)
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // MainActivity s'est fermée en ouvrant les paramètres : la relancer
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    // Résumé de la préférence mis à jour à chaque changement, et tout de suite avec la valeur stockée
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(SettingFragment.sBindPreferenceSummaryToValueListener);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        Object value = preference instanceof MultiSelectListPreference
                ? new HashSet<String>(prefs.getStringSet(preference.getKey(), new HashSet<String>()))
                : prefs.getString(preference.getKey(), "");
        SettingFragment.sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, value);
    }
}
