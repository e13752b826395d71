/*
 * Square custom view that shows a number as digital text painted twice, a blur layer under a sharp
 * one. Styled attributes set the colors and max at construction. setValue either pushes the value
 * straight into both painters or runs a value animator from the last shown value to the new one.
 * The animator's update listener feeds each frame's value to the painters. Painter sizes follow
 * the view size through onSizeChanged.
 */
package mg.araka.araka;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import mg.araka.araka.painter.digital.Digital;
import mg.araka.araka.painter.digital.DigitalBlurImp;
import mg.araka.araka.painter.digital.DigitalImp;
import mg.araka.araka.utils.DimensionUtils;

public class GaugeView extends View {

    private Digital digitalPainter; // Peindre le digital
    private Digital digitalBlurPainter; // Peindre la valeur en digital

    //Couleurs
    private int digitalNumberColor = Color.GRAY;
    private int digitalNumberBlurColor = Color.GRAY;

    //Animations
    private ValueAnimator needleValueAnimator;
    private ValueAnimator progressValueAnimator;
    /**
     * Animation length in milliseconds, applied each time animateProgressValue starts.
     */
    private int duration = 1000;

    /**
     * Accepted range for setValue; max can come from XML or setMax, while min stays 0 here.
     */
    private int max = 100;
    private int min = 0;

    private float value;
    /**
     * Start point of the next animation; it moves with every applied frame, so a new setValue
     * animates from wherever the display currently is.
     */
    private float needleLastValue = min;

    private String units = "%";

    /**
     * Both constructors need an AttributeSet and run the same initialize.
     */
    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private Paint arcPaint;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller measured side for both dimensions, e.g. 400x300 becomes 300x300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int size = (width > height) ? height : width;

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is passed to both painters in (h, w) order.
        super.onSizeChanged(w, h, oldw, oldh);
     // Taille des calibrage
        digitalPainter.onSizeChanged(h, w);
        digitalBlurPainter.onSizeChanged(h, w);
    }
    //region Initialization

    /**
     * Initialisation générale du gauge
     *
     * @param context
     * @param attrs
     */
    private void initialize(Context context, AttributeSet attrs) {
        // Attributes are read first so the colors and max are set before the painters below are
        // built with them.
        initAttributes(context.obtainStyledAttributes(attrs, R.styleable.GaugeView));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The animator exists before any setValue call can reach it; animateProgressValue also
        // checks it for null.
        initValueAnimator();

        // Calibrage des digitals
        digitalPainter = new DigitalImp(digitalNumberColor, getContext(),
                DimensionUtils.getSizeInPixels(45f, context)
                , DimensionUtils.getSizeInPixels(25f, context), units);

        // Both painters get the same text sizes (45 and 25 converted to pixels) and units, and
        // differ only in color and implementation.
        digitalBlurPainter = new DigitalBlurImp(digitalNumberBlurColor, getContext(),
                DimensionUtils.getSizeInPixels(45f, context)
                , DimensionUtils.getSizeInPixels(25f, context), units);


        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
    }

    /**
     * Initialisation attributs du gauges
     *
     * @param array
     */
    private void initAttributes(TypedArray array) {
        digitalNumberColor = array.getColor(R.styleable.GaugeView_digitalNumberColor, digitalNumberColor);
        digitalNumberBlurColor = array.getColor(R.styleable.GaugeView_digitalNumberBlurColor, digitalNumberBlurColor);
        max = array.getInt(R.styleable.GaugeView_max, max);
        // Recycled after the last read; the TypedArray must not be used afterwards.
        array.recycle();
    }

    /**
     * Initialiser l'animation du gauge
     */
    private void initValueAnimator() {

        needleValueAnimator = new ValueAnimator();
        needleValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        needleValueAnimator.addUpdateListener(new NeedleAnimatorListenerImp());
    }
    //endregion

    //region Getters & Setters

    /**
     * Définir la valeur du gauge
     *
     * @param value
     */
    public void setValue(float value) {
        // The value is stored even when out of range, but nothing is shown; with max 100,
        // setValue(150) leaves the display unchanged.
        this.value = value;
        if (value <= max && value >= min)
            animateProgressValue();
    }

    /**
     * Definir la valeur du gauge avec option d'animation
     *
     * @param value
     * @param animated
     */
    public void setValue(float value, boolean animated) {
        this.value = value;
        if (value <= max && value >= min) {
            // Without animation the painters jump straight to the value, and needleLastValue moves
            // with it.
            if (!animated)
                updateValueNeedle(value);
            else
                animateProgressValue();
        }
    }

    /**
     * Animer le gauge
     */
    private void animateProgressValue() {

        if (needleValueAnimator != null) {
            // Animates from the last shown value, e.g. from 20 to 80 over 1000 ms; start()
            // restarts a running animation from that point.
            needleValueAnimator.setFloatValues(needleLastValue, value);
            needleValueAnimator.setDuration(duration);
            needleValueAnimator.start();
        }
    }

    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Obtenir la  valeur en digital
        digitalBlurPainter.draw(canvas);
        // The blur layer is drawn first, so the sharp digits end up on top.
        digitalPainter.draw(canvas);

        // Requests another frame after every draw, so the view redraws continuously.
        invalidate();
    }

    /**
     * Obtenir la valeur maximale
     *
     * @return
     */
    public float getMax() {
        return max;
    }

    /**
     * Definir la valeur maximale
     *
     * @param max
     */
    public void setMax(int max) {
        // Only changes the range check for later setValue calls; the current display stays as it
        // is.
        this.max = max;
    }

    /**
     * Mettre a jour la valeur du gauge
     *
     * @param value
     */
    private void updateValueNeedle(float value) {

        digitalPainter.setValue(value);
        digitalBlurPainter.setValue(value);
        // Keeps the shown value as the origin of the next animation.
        needleLastValue = value;
    }

    /**
     * Animateur du gauge
     */
    private class NeedleAnimatorListenerImp implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator was given float values, so the animated value is a Float.
            Float value = (Float) animation.getAnimatedValue();
            updateValueNeedle(value);
        }
    }
}
