/*
 * A fixed-size round image button. It reads an optional tint for its image, a required colour list
 * for its circle and a size code from attributes. Its measured size is a square taken from the
 * size code. The image is tinted once, in the constructor. The circle background is a state list
 * of one circle drawable with MULTIPLY filters per state, and setColor rebuilds it.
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
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import sk.quavania.library.R;
import sk.quavania.library.utils.Utils;

public class CircleButton extends AppCompatImageButton {

    private ColorStateList drawableColorStateList;
    private ColorStateList backgroundColorStateList;
    /**
     * Size code from the size attribute: 1, 2 and 3 select preset diameters, and any other value,
     * including the default 0, selects 48 dp.
     */
    int size;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        // Passes the theme attribute circleButtonStyle as the default style, so a style set in the
        // theme applies when the layout XML gives none.
        this(context, attrs, R.attr.circleButtonStyle);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Parsing must come first, because both the tinting and the background steps read the
        // fields it fills.
        parseAttributes(context, attrs);

        tintCircleDrawable();
        initDrawable();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
        drawableColorStateList = array.getColorStateList(R.styleable.CircleButton_drawableTint);
        backgroundColorStateList = array.getColorStateList(R.styleable.CircleButton_backgroundColor);
        size = array.getInt(R.styleable.CircleButton_size, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored, so the button keeps its preset square size even when the
        // parent offers less room.
        int size = getSizeInPixels();
        setMeasuredDimension(size, size);
    }

    public void setColor(ColorStateList color) {
        backgroundColorStateList = color;
        initDrawable();
        invalidate();
    }

    private int getSizeInPixels() {
        // Example: size 2 gives 64 dp, 1 gives 40 dp and 3 gives 32 dp. An absent attribute (0)
        // falls through to 48 dp. Each value is converted to pixels by Utils.convertDpToPixel.
        if (size == 2) {
            return Utils.convertDpToPixel(getContext(), 64.0f);
        }

        if (size == 1) {
            return Utils.convertDpToPixel(getContext(), 40.0f);
        }

        if (size == 3) {
            return Utils.convertDpToPixel(getContext(), 32.0f);
        }

        return Utils.convertDpToPixel(getContext(), 48.0f);
    }

    private void tintCircleDrawable() {
        if (drawableColorStateList != null) {
            // Requires an image drawable to be set already when drawableTint is given, because
            // getDrawable() is mutated and wrapped directly.
            Drawable drawable = DrawableCompat.wrap(getDrawable().mutate());
            DrawableCompat.setTintList(drawable, drawableColorStateList);
            setImageDrawable(drawable);
        }
    }

    private void initDrawable() {
        if (backgroundColorStateList == null) {
            // The background colour is required, so a missing attribute fails in the constructor
            // and setColor(null) fails here as well.
            throw new IllegalStateException("HexagonButton has no `backgroundColor` set");
        }

        Drawable drawable = getResources().getDrawable(R.drawable.circle_button_circle);
        // mutate() gives this drawable its own state, so the colour filters do not spread to other
        // users of the same resource.
        drawable.mutate();

        FilterableStateListDrawable backgroundDrawable = new FilterableStateListDrawable();
        // pressed drawable
        int pressedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, Color.WHITE);
        int selectedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_selected}, Color.WHITE);
        int normalColor = backgroundColorStateList.getColorForState(new int[]{}, Color.WHITE);
        // Pressed, selected and default entries share one drawable. Each entry MULTIPLYs it by the
        // colour the list gives for that state.
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable, new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
        backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, drawable, new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        backgroundDrawable.addState(new int[]{}, drawable, new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }
    }
}
