/*
 * Sends form-encoded POST requests to a tracking server and returns the raw response as a string.
 * The URL comes from the "key_host_name" preference, or from AppConfig.TEST_SERVER when that is
 * empty. Each request runs on a new thread, and the calling thread blocks in join until it ends.
 * Both request methods send "page_cmd" plus the given map; the multipart one also adds a bitmap as
 * Base64 JPEG.
 */
package mg.araka.araka;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.message.BasicNameValuePair;

/**
 * Envoie de DATA au serveur
 *
 */
public class SendData {

    public String getUrl(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String host_name = prefs.getString("key_host_name", "");

        // An empty or absent preference selects the test server.
        if (host_name.isEmpty())
            return AppConfig.TEST_SERVER;
        else {
            if (host_name.indexOf("://") > -1) {
                return host_name + "/track/Track";
            } else {
                return "http://" + host_name + "/track/Track";
            }
        }
    }

    public String execRequestMultipart(final Context context, final String page_cmd, final HashMap<String, String> params, final Bitmap bm)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the worker thread hand its result back, since captured locals
        // must be final.
        final String[] strValue = new String[1];

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // MULTIPART HTTP
                try{

                    String url = getUrl(context);

                    ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(new BasicNameValuePair("page_cmd", page_cmd));
                    for (Map.Entry<String, String> entry: params.entrySet())
                    {
                        parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Full-quality JPEG, then Base64 with the default flags, which insert line
                    // breaks; the text is sent as the "file" field.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    parameters.add(new BasicNameValuePair("file", imageEncoded));

                    // The response or null; null skips the log and is returned as it is.
                    String result  = CustomHttpClient.executeHttpPost(url, parameters);
                    if (result != null)
                        SendData.requestReturn(result);

                    strValue[0] = result;
                    latch.countDown(); // notify the counting lock latch released

                }catch(Exception e){
                    // Any exception, such as a null map or bitmap, makes the method return
                    // "ConnectionError".
                    strValue[0] = "ConnectionError";
                    e.printStackTrace();
                }
            }
        });
        th.start();

        try {
            // Blocks the caller until the request thread ends, so strValue[0] is set before it is
            // read.
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Null when the server gave null or the join was interrupted first.
        return strValue[0];

    }

    public String executeRequest(final Context context, final String page_cmd, final HashMap<String, String> params) {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] strValue = new String[1];

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = getUrl(context);

                    ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                    parameters.add(new BasicNameValuePair("page_cmd", page_cmd));
                    // Pairs follow HashMap iteration order after "page_cmd"; a "page_cmd" key in
                    // the map adds a second pair of that name.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    String result = CustomHttpClient.executeHttpPost(url, parameters);

                    if (result != null)
                        requestReturn(result);

                    strValue[0] = result;
                    latch.countDown(); // notify the counting lock latch released
                } catch (Exception e) {
                    strValue[0] = "ConnectionError";
                    e.printStackTrace();
                }
            }
        });
        th.start();

        try {
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return strValue[0];
    }

    public static void requestReturn(String result)
    {
        // Only logs the response at debug level.
        Log.d("executeRequest: ", "" + result);
    }
}
