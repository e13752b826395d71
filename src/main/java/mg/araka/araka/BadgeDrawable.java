/*
 * Draws a count badge: a filled red disc in the top-right corner of its bounds, with the count
 * centred on it in bold white text. setCount stores the string and asks for a redraw, and draw
 * returns at once while the count is null or empty, so setting "" hides the badge.
 */
package mg.araka.araka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Pastille du nombre d'alertes : le compte dans un petit disque plein en haut à droite de l'icône,
 * rien quand le compte est vide.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();

    private String count = "";

    public BadgeDrawable(Context context) {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == null || count.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is the shorter side divided by 3.5, e.g. 70×70 bounds give 20px, so the disc
        // is 40px wide with its centre at (right-20, top+20).
        float radius = Math.min(bounds.width(), bounds.height()) / 3.5f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        // Counts of three or more characters get smaller text, 0.9×radius instead of 1.3×radius,
        // so "100" still fits; a radius of 20 gives 18px against 26px.
        textPaint.setTextSize(radius * (count.length() > 2 ? 0.9f : 1.3f));
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        // Adding half the measured glyph height to the disc centre lowers the baseline so the
        // digits sit vertically centred in the disc.
        canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
