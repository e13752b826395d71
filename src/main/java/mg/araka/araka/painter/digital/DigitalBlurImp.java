package mg.araka.araka.painter.digital;

import android.content.Context;
import android.graphics.BlurMaskFilter;

/**
 * Même affichage que DigitalImp, flouté (halo dessiné sous les chiffres nets).
 */
public class DigitalBlurImp extends DigitalImp {

    public DigitalBlurImp(int color, Context context, float textSize, float unitsTextSize, String units) {
        super(color, context, textSize, unitsTextSize, units);
        BlurMaskFilter blur = new BlurMaskFilter(textSize / 8f, BlurMaskFilter.Blur.NORMAL);
        valuePaint.setMaskFilter(blur);
        unitsPaint.setMaskFilter(blur);
    }
}
