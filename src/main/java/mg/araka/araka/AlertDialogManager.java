package mg.araka.araka;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Boîte de dialogue d'information avec un bouton OK
 */
public class AlertDialogManager {

    /**
     * @param status = true : succès (icône logo), false : erreur (icône avertissement)
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(status ? R.drawable.ic_logo : R.drawable.ic_warning2);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
