/*
 * Draws a gauge value as rounded digits centred across the width, with the units string one line
 * below, both in the same colour. The owner must call onSizeChanged before draw, since width and
 * height start at 0 and would put the text at the top-left corner.
 */
package mg.araka.araka.painter.digital;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Valeur du gauge en chiffres, centrée, suivie de son unité en dessous.
 * textSize : taille des chiffres, unitsTextSize : taille de l'unité (en pixels).
 */
public class DigitalImp implements Digital {

    /**
     * Protected so subclasses can change how the text is drawn; DigitalBlurImp sets a blur mask on
     * both paints.
     */
    protected final Paint valuePaint;
    protected final Paint unitsPaint;
    private final String units;
    private int color;
    private float value;
    private int width;
    private int height;

    public DigitalImp(int color, Context context, float textSize, float unitsTextSize, String units) {
        this.units = units;
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(textSize);
        unitsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitsPaint.setTextAlign(Paint.Align.CENTER);
        unitsPaint.setTextSize(unitsTextSize);
        setColor(color);
    }

    @Override
    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        valuePaint.setColor(color);
        unitsPaint.setColor(color);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = width / 2f;
        // Lowering the vertical middle by a third of the text size roughly centres the digits;
        // height 200 and textSize 60 give a baseline of 120, and the units line sits
        // 1.2×unitsTextSize lower.
        float baseline = height / 2f + valuePaint.getTextSize() / 3f;
        // Math.round rounds halves up, so 59.5 shows "60" and 59.4 shows "59"; decimals are never
        // drawn.
        canvas.drawText(String.valueOf(Math.round(value)), centerX, baseline, valuePaint);
        canvas.drawText(units, centerX, baseline + unitsPaint.getTextSize() * 1.2f, unitsPaint);
    }

    /**
     * The arguments come height first, then width, and must be passed in that order.
     */
    @Override
    public void onSizeChanged(int h, int w) {
        this.height = h;
        this.width = w;
    }
}
