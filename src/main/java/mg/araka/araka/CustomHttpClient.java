package mg.araka.araka;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Requêtes POST vers le serveur. Le cookie de session du serveur est gardé pour tout le processus
 * (CookieHandler par défaut, partagé aussi par Volley).
 */
public class CustomHttpClient {

    // Délais en ms
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static final CookieManager COOKIE_MANAGER = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static {
        CookieHandler.setDefault(COOKIE_MANAGER);
    }

    /**
     * POST des paramètres encodés (UTF-8) vers url ; retourne le corps de la réponse, "SocketTimeout" si
     * la réponse ne vient pas à temps, "ConnectionError" si le serveur est injoignable ou la connexion coupée.
     */
    public static String executeHttpPost(String url, ArrayList<? extends NameValuePair> postParameters) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : postParameters) {
            if (form.length() > 0)
                form.append('&');
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            try {
                conn.connect();
            } catch (IOException e) {
                return "ConnectionError";
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                result.write(buffer, 0, n);
            in.close();
            return result.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            return "SocketTimeout";
        } catch (IOException e) {
            return "ConnectionError";
        } finally {
            conn.disconnect();
        }
    }
}
