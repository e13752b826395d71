/*
 * Shows a blocking progress dialog while it POSTs a fixed command to the tracking server, then
 * stores a JSON array reply in the local database through DataSave. onCreate builds the dialog,
 * preferences, database handler and DataSave, then calls loadObjectListData. That method hands the
 * command parameters to loadDataByPost, which sends a Volley string request to the URL built by
 * getHost. On a reply it hides the dialog and saves the array or shows the parsing error; on a
 * failure it shows the error. onStop dismisses the dialog.
 */
package mg.araka.araka.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.AppConfig;
import mg.araka.araka.DataSave;
import mg.araka.araka.R;
import mg.araka.araka.SessionManager;
import mg.araka.araka.app.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class LoadDataActivity extends Activity {

    private static final String TAG = "LoadDataActivity";
    /**
     * Created in onCreate and set to null in onStop.
     */
    private ProgressDialog pDialog;
    private DatabaseHandler db;
    private SessionManager session;
    private SharedPreferences sharedPref;
    private DataSave ds;
    AlertDialogManager alert;

    String urlAdress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        pDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot close it before the request finishes.
        pDialog.setCancelable(false);
        alert = new AlertDialogManager();
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ds = new DataSave();
        // Must run last, because the request uses pDialog, ds, db and sharedPref (through
        // getHost), and all of them are set above.
        loadObjectListData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    public void loadObjectListData() {
        HashMap<String, String> prm = new HashMap<String, String>();
        prm.put("page_cmd", "fn_objects");
        prm.put("cmd", "load_object_list_data");
        // The type string is passed unchanged to ds.saveSettings together with the parsed array.
        loadDataByPost("objectsListData", prm);

    }

    // Request data
    private void loadDataByPost(final String type, final HashMap prms) {
        pDialog.setMessage("Loading ...");
        showDialog();

        // getHost is read when each request is built, so a changed host preference applies to the
        // next request.
        StringRequest strReq = new StringRequest(Request.Method.POST, getHost(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();
                        JSONArray jsonArray;
                        try {
                            // nextValue reads only the first JSON value to learn its kind. Only an
                            // array reply is saved; an object or any other value is dropped
                            // without a message. The full string is then parsed again as an array.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONArray) {
                                jsonArray = new JSONArray(response);
                                ds.saveSettings(type, jsonArray, db);
                            }
                        } catch (JSONException e) {
                            // A malformed reply only shows a toast with the parser's message; the
                            // dialog has already been hidden above.
                            e.printStackTrace();
                            Toast.makeText(LoadDataActivity.this,
                                    "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is logged, shown as a toast, and then shown again in a
                // modal alert after the dialog is hidden.
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
                alert.showAlertDialog(LoadDataActivity.this, "Problème de connexion..",
                        error.getMessage(), false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs into the POST body, here page_cmd and cmd.
                return prms;
            }

        };
        // A new request queue is created for every call.
        Volley.newRequestQueue(this).add(strReq);
    }

    private void showDialog() {
        // These checks keep the dialog from being shown twice or dismissed when it is not showing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public String getHost(){
        String host = sharedPref.getString("key_host_name", "");
        if (host.isEmpty())
            host = AppConfig.TEST_SERVER;
        else if (host.indexOf("://") > -1)
            host = host +"/track/Track";
        else
            host = "http://"+host +"/track/Track";
        return host;
    }

}
