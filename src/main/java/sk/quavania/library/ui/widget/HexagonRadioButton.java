/*
 * A radio button whose button image is a hexagon recoloured by state. The unchecked hexagon is the
 * view background, and the tinted checked hexagon is the button drawable layered over it. The
 * colour list comes from the hexagonColor attribute. setColor replaces the list and rebuilds the
 * drawables.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import sk.quavania.library.R;

public class HexagonRadioButton extends RadioButton {

    private ColorStateList colorStateList;

    public HexagonRadioButton(Context context) {
        this(context, null, 0);
    }

    public HexagonRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttributes(context, attrs);
        initDrawable();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Reads the HexagonButton styleable, so this widget is styled with the same hexagonColor
        // attribute as HexagonButton.
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.HexagonButton);
        colorStateList = values.getColorStateList(R.styleable.HexagonButton_hexagonColor);
        values.recycle();
    }

    public void setColor(ColorStateList color) {
        colorStateList = color;
        initDrawable();
        invalidate();
    }

    private void initDrawable() {
        // The colour is required: a missing attribute fails in the constructor, and setColor(null)
        // fails here.
        if (colorStateList == null) {
            throw new IllegalStateException("HexagonButton has no `hexagonColor` set");
        }

        Drawable drawable = getResources().getDrawable(R.drawable.hexagon_radiobutton_on_tintable);
        FilterableStateListDrawable backgroundDrawable = new FilterableStateListDrawable();

        // pressed drawable
        int pressedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, Color.WHITE);
        // The state used here is checked, not selected, so the colour follows the radio selection.
        int checkedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_checked}, Color.WHITE);
        int normalColor = colorStateList.getColorForState(new int[]{}, Color.WHITE);
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable, new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
        backgroundDrawable.addState(new int[]{android.R.attr.state_checked}, drawable, new PorterDuffColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY));
        backgroundDrawable.addState(new int[]{}, drawable, new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));

        // The off image fills the background. The state list of the on image is drawn as the
        // button drawable on top of it.
        setBackgroundResource(R.drawable.hexagon_radiobutton_off);
        setButtonDrawable(backgroundDrawable);
    }
}
