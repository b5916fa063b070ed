/*
 * A compound hexagon button: inflates a layout with a background image, a foreground image and a
 * label. The background shows the off hexagon, and the foreground carries a state list of the on
 * hexagon with MULTIPLY colour filters per state taken from hexagonColor. The label's text and an
 * optional colour come from attributes. The public setters replace the hexagon colour or the text
 * colour after construction.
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
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import sk.quavania.library.R;

public class HexagonTextButton extends RelativeLayout {

    ImageView backgroundView;
    ImageView foregroundView;
    TextView textView;
    ColorStateList colorStateList;
    ColorStateList textColorStateList;
    /**
     * The empty default is replaced in parseAttributes, and it becomes null when the text
     * attribute is absent.
     */
    CharSequence text = "";

    public HexagonTextButton(Context context) {
        this(context, null, 0);
    }

    public HexagonTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The order matters: attributes are read before inflating, the child views are looked up
        // only after inflate has added them, and init needs both.
        parseAttributes(context, attrs);
        inflate(context, R.layout.hexagon_text_button, this);
        initViews();
        init();
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.hexagon_text_button_background);
        foregroundView = (ImageView) findViewById(R.id.hexagon_text_button_foreground);
        textView = (TextView) findViewById(R.id.hexagon_text_button_text);
    }

    private void init() {
        initDrawable();
        // Without hexagonTextColor the text keeps the layout's colour.
        if (textColorStateList != null) {
            textView.setTextColor(textColorStateList);
        }
        textView.setText(text);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.HexagonTextButton);
        colorStateList = values.getColorStateList(R.styleable.HexagonTextButton_hexagonColor);
        textColorStateList = values.getColorStateList(R.styleable.HexagonTextButton_hexagonTextColor);
        // TypedArray.getText returns null when the attribute is missing.
        text = values.getText(R.styleable.HexagonTextButton_text);
        values.recycle();
    }

    public void setHexagonColor(ColorStateList color) {
        colorStateList = color;
        initDrawable();
        invalidate();
    }

    /**
     * The colour is applied to the label at once; unlike the constructor, this path does not skip
     * a null value.
     */
    public void setTextColor(ColorStateList color) {
        textColorStateList = color;
        textView.setTextColor(textColorStateList);
        invalidate();
    }

    private void initDrawable() {
        if (colorStateList == null) {
            // The colour is required, so a missing attribute fails in the constructor and
            // setHexagonColor(null) fails here.
            throw new IllegalStateException("HexagonTextButton has no `hexagonColor` set");
        }

        Drawable drawable = getResources().getDrawable(R.drawable.hexagon_text_button_on);
        FilterableStateListDrawable backgroundDrawable = new FilterableStateListDrawable();

        // pressed drawable
        int pressedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, Color.WHITE);
        int selectedColor = colorStateList.getColorForState(new int[]{android.R.attr.state_selected}, Color.WHITE);
        int normalColor = colorStateList.getColorForState(new int[]{}, Color.WHITE);
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable, new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY));
        // selected drawable
        backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, drawable, new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        // normal drawable
        backgroundDrawable.addState(new int[]{}, drawable, new PorterDuffColorFilter(normalColor, PorterDuff.Mode.MULTIPLY));

        // The off hexagon goes on the background view, and the state-tinted on hexagon goes on the
        // foreground view.
        backgroundView.setBackgroundResource(R.drawable.hexagon_text_button_off);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            foregroundView.setBackground(backgroundDrawable);
        } else {
            foregroundView.setBackgroundDrawable(backgroundDrawable);
        }
    }
}
