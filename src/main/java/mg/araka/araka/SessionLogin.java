/*
 * Logs a user in or out against a server and mirrors the result in a SessionManager. checkSession
 * posts a session check through SendData. The SessionLogin method shows a progress dialog and
 * posts the credentials on a worker thread. It parses the JSON reply, clears or creates the stored
 * session, and returns an error string while the caller waits in join. SessionLogout clears the
 * session first and then notifies the server in the background. LoginAsync performs the same login
 * asynchronously and shows failures in an alert.
 */
package mg.araka.araka;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mg.araka.araka.object.ObjectData;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de session de connection
 */
public class SessionLogin {

    //Context
    Context _context;
    // Session manager
    SessionManager _session;
    // Ceci est afficher lors de l'attentte de la connection
    Handler handler;

    /**
     * Created and shown on the calling thread, dismissed from the worker thread.
     */
    ProgressDialog progressDialog;

    AlertDialogManager alert = new AlertDialogManager();
    // erreur
    private String strError = "inconue";
    private static final String TAG = "CustomHttpClient"; // Pour le Log

    /**
     * Vérifier la session de connection
     *
     * @param _context = Context
     */
    public boolean checkSession(Context _context) {

            // Execute HTTP Post Request
            // Envoi de requête d'action
            SendData sendData = new SendData();
            // Les paramettres envoyeés
            HashMap<String, String> params = new HashMap<String, String>();
            // Sent with page_cmd "fn_connect"; the session counts as valid when the reply contains
            // "true" anywhere, while null or "ConnectionError" give false.
            params.put("cmd", "session_check");
            String result = sendData.executeRequest(_context, "fn_connect", params);
            return result != null && result.indexOf("true") > -1;
    }
    // Démarrer la connection au background
    public String SessionLogin(final Context context, final String urlAdress, final String account, final String user, final String pwd, final SessionManager session) {

        _context = context;
        _session = session;

        final CountDownLatch latch = new CountDownLatch(1); // Avec Compteur de lock pour ne pas terminer le Thread avant la recuperation de la valeur
        final String[] strValue = new String[1];
        // Pour message d'attente de chargement de page
        handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this method needs such a thread;
        // runnables posted to it run only after the join below returns.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading..."); // setting message
        progressDialog.show(); // showing progress dialog
        // Thread
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    // the dialog belongs to the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() { updateUI(); }
                    });

                    ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(new BasicNameValuePair("account", account));
                    parameters.add(new BasicNameValuePair("user", user));
                    parameters.add(new BasicNameValuePair("password", pwd));
                    parameters.add(new BasicNameValuePair("appType", "Android"));

                    // Retour
                    String result  = CustomHttpClient.executeHttpPost(urlAdress, parameters);

                    // Null, the two client error strings and HTML pages skip JSON parsing.
                    if (result != null && result != "ConnectTimeout" && result != "ConnectionError" && result.indexOf("DOCTYPE html") < 0){

                        if (result != null && result.length() > 0) {
                            try {
                                JSONObject mRes = new JSONObject(result);
                                // "StatusID", "AccountID" and "Error" must all be present; a
                                // missing one throws JSONException and sets the connection
                                // message.
                                String statusId = mRes.getString("StatusID");
                                String account = mRes.getString("AccountID");

                                strError = mRes.getString("Error");

                                // StatusID "1" clears the stored session; any other value creates
                                // a logged-in session for the returned AccountID, with an empty
                                // user saved as "admin".
                                if (statusId.equals("1")) {
                                    session.logoutUser();
                                }
                                else
                                {
                                    // La valeur de parametre envoyant par l'android faudrait etre en db dans "account"
                                    String user_ = user.equals("") ? "admin" :  user;
                                    // Session de connection
                                    session.createLoginSession(user_, account, true);
                                }
                            } catch (JSONException e) {
                                strError = "Problème de connexion.";
                                e.printStackTrace();
                            }

                        }
                    }
                    else{

                        // A non-HTML client string such as "ConnectTimeout" becomes the error
                        // itself; an HTML page or null gives the generic message.
                        if (result != null && result.indexOf("DOCTYPE html") <  0)
                            strError = result;
                        else
                            strError = "Problème de connexion.";

                        // Every reply that is not parsed leaves the user logged out.
                        session.logoutUser();
                    }

                    progressDialog.dismiss(); //dismiss and get ready to spawn next dialog

                    // strError is returned on success too, carrying the server's "Error" field, so
                    // success shows in the session, not in this string.
                    strValue[0] = strError; // here is your server output/response
                    latch.countDown(); // notify the counting lock latch released

                }catch(ConnectTimeoutException e) {
                    // Both catch paths clear the session and return the connection message without
                    // changing strError.
                    session.logoutUser();
                    progressDialog.dismiss();
                    strValue[0] = "Problème de connexion.";
                }
                catch(Exception e){
                    session.logoutUser();
                    progressDialog.dismiss();
                    strValue[0] = "Problème de connexion.";
                    e.printStackTrace();
                }
            }
        });
        th.start();

        try {
            // Waits for the worker; strValue[0] stays null only if this join is interrupted.
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return strValue[0];
    }

    /**
     * Runs on the handler's thread and replaces the initial "loading..." text.
     */
    private void updateUI() { progressDialog.setMessage("Connection à votre compte..."); } // setting message

    // Déconnection de l'utilisateur
    public void SessionLogout(final SessionManager session, final String urlAdress) {

        // Rénitialiser le session
        session.logoutUser();

        // Post sur le le serveur comme deconnecté
        // Response in other thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The local session is already cleared, so a failed post still leaves the user
                // logged out.
                try {
                    ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    // Only the "page" field is sent; no account or user goes in the body.
                    parameters.add(new BasicNameValuePair("page", "login"));

                    String result  = CustomHttpClient.executeHttpPost(urlAdress, parameters);
                    // Any exception is only printed; nothing is reported to the caller.
                    Log.i("SessionLogout ", result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // getLoginError String
    public String GetErrorLogin() {
        // Error left by the most recent login attempt on either path.
        return strError;
    }

    /**
     * Expects execute(url, account, user, password); fewer arguments throw inside doInBackground,
     * are caught, and give a null result.
     */
    public class LoginAsync extends AsyncTask<String, String, String> {
        String resultServer;
        List<ObjectData> items;
        ObjectMapper mapper = new ObjectMapper();
        String user;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // params comes from the execute() call: params[0] is the url.
            try {

                ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                parameters.add(new BasicNameValuePair("account", arg0[1])); // Codification a faire par l'utilisateur
                parameters.add(new BasicNameValuePair("user", arg0[2]));
                parameters.add(new BasicNameValuePair("password", arg0[3]));
                parameters.add(new BasicNameValuePair("appType", "Android"));

                user = arg0[2];
                // resultServer stays null if the post throws, so onPostExecute returns early.
                resultServer = CustomHttpClient.executeHttpPost(arg0[0], parameters);

                if (resultServer == null) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultServer;
        }


        @Override
        protected void onPostExecute(String result) {
            // Pas de réponse du serveur
            if (result == null) {
                // No message is shown when the server gave no response.
                return;
            }
            try {

                JSONObject mRes = new JSONObject(result);
                String statusId = mRes.getString("StatusID");
                String account = mRes.getString("AccountID");
                strError = mRes.getString("Error");

                // Uses _context and _session, which only the SessionLogin method sets, so that
                // method must have run on this instance first; StatusID "1" shows the server's
                // Error text.
                if (statusId.equals("1")) {
                    alert.showAlertDialog(_context, "Problème de connection..", strError, false);
                }
                else
                {
                    String user_ = user.equals("") ? "admin" :  user;
                    _session.createLoginSession(user_, account, true);
                }
            } catch (JSONException e) {
                // A malformed reply is only printed, with no alert and no session change.
                e.printStackTrace();
            }
        }
    }
}
