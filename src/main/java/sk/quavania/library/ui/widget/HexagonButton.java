/*
 * An image button drawn over a hexagon background. The image can be tinted from
 * hexagonDrawableTint, and the hexagon is recoloured for each state from hexagonColor. The hexagon
 * background is built with or without a shadow, depending on a flag. setColor and
 * setDoNotUseShadow change the colour list or the flag and then rebuild the background. The image
 * tint is applied only once, in the constructor.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import sk.quavania.library.R;

public class HexagonButton extends ImageView {

    private ColorStateList drawableColorStateList;
    private ColorStateList backgroundColorStateList;

    /**
     * False until setDoNotUseShadow is called, so the constructor always builds the shadowed
     * hexagon.
     */
    private boolean doNotUseShadow;

    public HexagonButton(Context context) {
        this(context, null, 0);
    }

    public HexagonButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Parsing fills both colour lists before the tinting and background steps read them.
        parseAttributes(context, attrs);

        tintImageDrawable();
        initDrawable();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.HexagonButton);
        drawableColorStateList = values.getColorStateList(R.styleable.HexagonButton_hexagonDrawableTint);
        backgroundColorStateList = values.getColorStateList(R.styleable.HexagonButton_hexagonColor);
        values.recycle();
    }

    public void setColor(ColorStateList color) {
        backgroundColorStateList = color;
        initDrawable();
        invalidate();
    }

    private void tintImageDrawable() {
        if (drawableColorStateList != null) {
            // When a tint is given, an image drawable must already be set, because getDrawable()
            // is mutated and wrapped without a check.
            Drawable drawable = DrawableCompat.wrap(getDrawable().mutate());
            DrawableCompat.setTintList(drawable, drawableColorStateList);
            setImageDrawable(drawable);
        }
    }

    private void initDrawable() {
        // Unlike the circle button, a missing hexagonColor does not throw; the current background
        // stays as it is.
        if (backgroundColorStateList != null) {
            Drawable drawable = null;
            if (doNotUseShadow) {
                drawable = getResources().getDrawable(R.drawable.hexagon_image_no_shadow);
            } else {
                drawable = getResources().getDrawable(R.drawable.hexagon_image_with_shadow);
            }

            // A fresh, mutated drawable is used on each rebuild, so the filters below apply only
            // to this button's copy.
            drawable.mutate();
            FilterableStateListDrawable backgroundDrawable = new FilterableStateListDrawable();

            // pressed drawable
            int pressedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, Color.WHITE);
            int selectedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_selected}, Color.WHITE);
            int normalColor = backgroundColorStateList.getColorForState(new int[]{}, Color.WHITE);
            backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable, new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
            backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, drawable, new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
            // The empty state set takes the list's default colour; Color.WHITE is the fallback,
            // which under MULTIPLY leaves the hexagon unchanged.
            backgroundDrawable.addState(new int[]{}, drawable, new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Changing the flag takes effect at once only when a colour list is set, because initDrawable
     * does nothing without one.
     */
    public void setDoNotUseShadow(boolean doNotUseShadow) {
        this.doNotUseShadow = doNotUseShadow;
        initDrawable();
        invalidate();
    }
}
