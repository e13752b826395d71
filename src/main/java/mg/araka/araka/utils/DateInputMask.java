package mg.araka.araka.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;


/**
 * Garde un champ de date sous la forme JJ/MM/AAAA pendant la saisie : les chiffres tapés
 * remplacent les lettres du masque dans l'ordre ("1203" donne "12/03/AAAA"), un champ sans
 * chiffre montre "JJ/MM/AAAA".
 */
public class DateInputMask implements TextWatcher {

    private static final String MASK = "JJMMAAAA";
    private final EditText input;
    private String current = "";
    private String digitsBefore = "";
    private int changeStart, removed, added;

    public DateInputMask(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        digitsBefore = digits(s.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        removed = before;
        added = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.equals(current)) {
            return;
        }
        String clean = digits(text);
        // Effacer un "/" ou une lettre du masque efface le chiffre qui le précède
        if (removed > added && clean.equals(digitsBefore) && !clean.isEmpty()) {
            int k = digits(text.substring(0, Math.min(changeStart, text.length()))).length();
            int drop = k > 0 ? k - 1 : clean.length() - 1;
            clean = clean.substring(0, drop) + clean.substring(drop + 1);
        }
        if (clean.length() > 8) {
            clean = clean.substring(0, 8);
        }
        int n = clean.length();
        String full = clean + MASK.substring(n);
        current = full.substring(0, 2) + "/" + full.substring(2, 4) + "/" + full.substring(4, 8);
        input.setText(current);
        int sel = n + (n >= 2 ? 1 : 0) + (n >= 4 ? 1 : 0);
        input.setSelection(Math.min(sel, current.length()));
    }

    private static String digits(String s) {
        return s.replaceAll("[^\\d]", "");
    }
}
