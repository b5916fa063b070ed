/*
 * An AppCompatImageView that reads a bounding width, a bounding height and a bounding mode from
 * attributes and exposes them through getters and setters. The attribute values are stored only;
 * nothing here changes how the view is measured.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import sk.quavania.library.R;

public class ImageView extends AppCompatImageView {

    /**
     * The boundingBy attribute integer is used as an index into values(), so the attribute values
     * 0–4 map to these constants in declaration order.
     */
    public enum BoundingBy {
        none,
        width,
        height,
        fit,
        fitShortSide
    }

    private int boundingWidth;
    private int boundingHeight;
    private BoundingBy boundingBy;

    /**
     * Without attributes, boundingBy stays null and both sizes stay 0.
     */
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.ImageView);
        try {
            // Dimensions are converted to whole pixels, and 0 is used when the attribute is
            // absent.
            boundingWidth = values.getDimensionPixelSize(R.styleable.ImageView_boundingWidth, 0);
            boundingHeight = values.getDimensionPixelSize(R.styleable.ImageView_boundingHeight, 0);
            int value = values.getInt(R.styleable.ImageView_boundingBy, 0);
            // An absent attribute gives 0, which is none. Any integer outside 0–4 throws
            // ArrayIndexOutOfBoundsException.
            boundingBy = BoundingBy.values()[value];
        } finally {
            // The finally block recycles the TypedArray even when the enum lookup throws.
            values.recycle();
        }
    }

    public int getBoundingWidth() {
        return boundingWidth;
    }

    public void setBoundingWidth(int boundingWidth) {
        this.boundingWidth = boundingWidth;
    }

    public int getBoundingHeight() {
        return boundingHeight;
    }

    public void setBoundingHeight(int boundingHeight) {
        this.boundingHeight = boundingHeight;
    }

    public BoundingBy getBoundingBy() {
        return boundingBy;
    }

    public void setBoundingBy(BoundingBy boundingBy) {
        this.boundingBy = boundingBy;
    }
}
