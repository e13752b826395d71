package mg.araka.araka.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    /**
     * Convertit une taille en dp en pixels pour l'écran du contexte.
     */
    public static float getSizeInPixels(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
