package mg.araka.araka;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    // Nom de la preference
    private static final String PREF_NAME = "AndroidArakaPref";

    SharedPreferences pref;

    // Editeur
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Mode PRIVé
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String KEY_NAME = "name";

    public static final String KEY_ACCOUNT = "account";

    private static final String KEY_IS_LOGGED_IN = "IsLoggedIn";

    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * Créer la session de LOGIN
     */
    public void createLoginSession(String name, String account, boolean connected){
        // Stocker les valeurs de la session
        editor.putBoolean(KEY_IS_LOGGED_IN, connected);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_ACCOUNT, account);

        // Commettre les changements
        editor.commit();
    }

    /**
     *  Vérifier la connection
     */
    public Boolean checkLogin(){
        // Vérifier la connection
        if(!this.isLoggedIn()){
            // L'utilisateur est non connecté, redirection vers l'écran de connection
            Intent i = new Intent(_context, SettingsActivity.class);
            // ferme l'activité précendentes
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Ajouter le nouveau flag pour qu'il ne revienne plus sur l'activité
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Démarrer l'activité depuis le context
            _context.startActivity(i);

            return false;
        }

        return true;
    }

    public HashMap<String, String> getUserDetails(){

        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_ACCOUNT, pref.getString(KEY_ACCOUNT, null));

        return user;
    }

    /**
     * Effacer les informations du session
     */
    public void logoutUser(){
        // Effacement de données
        editor.clear();
        editor.commit();
    }

    public boolean isLoggedIn(){
        // TRUE si connecté
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
