/*
 * Asks the server for the object list with a form POST and stores the JSON array through DataSave
 * under the "objectsListData" key. The request runs on a new thread, but the caller waits for that
 * thread to end, so the call blocks like a synchronous request.
 */
package mg.araka.araka;

import java.util.ArrayList;

import mg.araka.araka.app.DatabaseHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Chargement de la liste des objets dans la base locale
 */
public class DataLoad {

    /**
     * Demande la liste des objets au serveur et l'enregistre ; terminé au retour (thread joint).
     */
    public void dataLoad(final String url, final DataSave ds, final DatabaseHandler db) {

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(new BasicNameValuePair("page_cmd", "fn_objects"));
                    parameters.add(new BasicNameValuePair("cmd", "load_object_list_data"));

                    String result = CustomHttpClient.executeHttpPost(url, parameters);

                    // Replies such as "ConnectionError" or "SocketTimeout", and any other text not
                    // starting with "[", are dropped without calling saveSettings.
                    if (result != null && result.startsWith("[")) {
                        ds.saveSettings("objectsListData", new JSONArray(result), db);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

        try {
            // join makes dataLoad return only after the thread ends; if the caller is interrupted
            // it returns early while the thread may still be running.
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
