/*
 * Contract for drawable parts: color access, drawing onto a canvas, and resizing.
 */
package mg.araka.araka;

import android.graphics.Canvas;

public interface Painter {
    void setColor(int color);
    int getColor();
    void draw(Canvas canvas);
    void onSizeChanged(int h, int w);

}
