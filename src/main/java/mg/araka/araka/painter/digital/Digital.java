/*
 * A Painter that also takes the number it should show.
 */
package mg.araka.araka.painter.digital;

import mg.araka.araka.Painter;

public interface Digital extends Painter {
    void setValue(float value);
}
