/*
 * Extends the support CardView so that an optional cardViewBackgroundTint colour list recolours
 * the card's own background for each state. The constructors read the attribute first and then
 * build the drawable. The existing background is wrapped in a FilterableStateListDrawable, and
 * each entry in it has its own MULTIPLY colour filter for the pressed, selected or normal state.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import sk.quavania.library.R;

public class CardView extends android.support.v7.widget.CardView {

    /**
     * Null when the attribute is absent, in which case initDrawable leaves the inherited
     * background untouched.
     */
    private ColorStateList backgroundColorStateList;

    public CardView(@NonNull Context context) {
        this(context, null, 0);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseAttributes(context, attrs);
        initDrawable();
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.CardView);
        backgroundColorStateList = values.getColorStateList(R.styleable.CardView_cardViewBackgroundTint);
        values.recycle();
    }

    private void initDrawable() {
        if (backgroundColorStateList != null) {
            // The same background instance is added for all three states; only the colour filter
            // differs between the entries.
            Drawable backgroundDrawable = getBackground();
            FilterableStateListDrawable drawable = new FilterableStateListDrawable();
            int pressedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, Color.WHITE);
            int selectedColor = backgroundColorStateList.getColorForState(new int[]{android.R.attr.state_selected}, Color.WHITE);
            // The empty state set resolves to the list's default colour. Color.WHITE is used only
            // when no item matches. Under MULTIPLY, white leaves every pixel unchanged, because
            // each channel is multiplied by 255/255.
            int normalColor = backgroundColorStateList.getColorForState(new int[]{}, Color.WHITE);
            drawable.addState(new int[]{android.R.attr.state_pressed}, backgroundDrawable, new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
            drawable.addState(new int[]{android.R.attr.state_selected}, backgroundDrawable, new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
            drawable.addState(new int[]{}, backgroundDrawable, new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));

            // setBackground exists from API 16 onward, and older platforms need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                setBackgroundDrawable(drawable);
            }
        }
    }
}
