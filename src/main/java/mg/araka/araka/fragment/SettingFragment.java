/*
 * Opens SettingsActivity whenever this fragment's view is created, and tells the host the page
 * title "settings" on each resume. The host must implement OnFragmentInteractionListener, since
 * onResume calls it. The static sBindPreferenceSummaryToValueListener turns a new preference value
 * into that preference's summary: entry labels for list types, the raw text or a mask for text
 * fields, and a check on the email key. Returning false from it rejects the change. The fragment's
 * own onPreferenceChange accepts every value.
 */
package mg.araka.araka.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

import mg.araka.araka.R;
import mg.araka.araka.SettingsActivity;

/**
 * {@link SettingFragment}: La classe est une fragment qui ouvre l'activité de modification des preferences.
 */
public class SettingFragment extends Fragment implements Preference.OnPreferenceChangeListener  {

    /** Interface de la fragment. Toutes les activités contenant cette fragment doit implementer cette interface **/
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String pageTitle);
    }

    /** Factory **/
    public static SettingFragment newInstance(String param1, String param2) {
        // The arguments bundle stays empty; the factory's parameters are not stored.
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stays null when the host does not implement the interface, and onResume then fails.
     */
    private OnFragmentInteractionListener mListener;

    public SettingFragment() {
        // Requis vide constructeur public
    }
    BottomNavigationView navigationView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Gonflez cette mise en page pour ce fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // A new SettingsActivity starts each time this view is created, for example on each return
        // to this fragment through a replace.
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        return view;
    }


    @Override
    public void onResume(){
        super.onResume();

        // Called on every resume, including the return from SettingsActivity.
        mListener.onFragmentInteraction("settings");

    }

    //** Methode pour verifier si le mEcouteur est apply **//
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Static, so it holds no fragment state and can be attached to preferences of any screen.
     * Returning false tells the framework not to store the new value.
     */
    public static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // For multi-select preferences o is a set; its text form is not used in that branch.
            String stringValue = o.toString();

            if (preference instanceof MultiSelectListPreference) {

                MultiSelectListPreference multiPref = (MultiSelectListPreference) preference;
                CharSequence[] entries =multiPref.getEntries();


                // Prepares to show the selected items in summary.
                StringBuilder selection = new StringBuilder();

                // Adds "checked" values only in the Set of values.
                HashSet<String> selectedValues = (HashSet<String>)o;
                // Iterates the HashSet, so the summary follows set order, not entry order. For the
                // values {"a", "c"} at entry indexes 0 and 2, the summary joins those two labels
                // with ", ". Values missing from the entries get index -1 and are skipped.
                for (String newValue : selectedValues) {

                    // Finds index of checked value in preference's entry values
                    int index = multiPref.findIndexOfValue(newValue);

                    // Appends selection to string for summary.
                    if (index >= 0) { // Checks for a bad index.
                        if (selection.length() != 0) {
                            // Adds a comma if there is already a selection
                            selection.append(", ");
                        }
                        selection.append(entries[index]);
                    }
                }

                // An empty selection leaves an empty summary.
                preference.setSummary(selection);

            } else if (preference instanceof ListPreference) {

                ListPreference listPreference = (ListPreference) preference;
                // Maps the stored value to its visible label; an unknown value clears the summary.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    preference.setSummary(listPreference.getEntries()[prefIndex]);
                } else {
                    preference.setSummary(null);
                }

            } else if (preference instanceof EditTextPreference) {

                // Of the text fields, only the listed keys get a summary; any other key keeps its
                // old summary and is still accepted.
                if(preference.getKey().equals("key_host_name")){
                    preference.setSummary(stringValue);
                }

                if(preference.getKey().equals("key_compte_name")){
                    preference.setSummary(stringValue);
                }

                if(preference.getKey().equals("key_user_name")){
                    preference.setSummary(stringValue);
                }

                if(preference.getKey().equals("key_password")) {
                    // The summary shows one "*" per character, so "abc" shows "***" and an empty
                    // password shows nothing.
                    if (stringValue.length() > 0) {
                        String star_password="";
                        for(int i=0;i<stringValue.length();i++){
                            star_password = star_password +"*";
                        }
                        preference.setSummary(star_password);
                    } else {
                        preference.setSummary("");
                    }
                }

                if(preference.getKey().equals("key_user_email")){

                    if (stringValue.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")){
                        preference.setSummary(stringValue);
                    }else{
                        // Rejects the change, so neither the stored value nor the summary is
                        // updated.
                        return false;
                    }
                }



            } else {
                // Any other preference type shows the value's text form.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Accepts every change without touching the summary.
        return true;
    }
}
