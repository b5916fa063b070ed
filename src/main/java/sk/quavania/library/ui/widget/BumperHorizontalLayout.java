/*
 * Lays out exactly two children in one row: the first child (the bumper) is measured at its
 * natural width, and the second child (the content) gets at most the width that remains. The
 * content is then placed at the left edge and the bumper directly after it. The row is as tall as
 * the taller child. The widths found in onMeasure are kept in fields for onLayout to use.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BumperHorizontalLayout extends ViewGroup {

    int bumperWidth;
    /**
     * Set in onMeasure and read in onLayout, so a layout pass relies on an earlier measure pass
     * having stored it.
     */
    int contentWidth;

    public BumperHorizontalLayout(Context context) {
        super(context);
    }

    public BumperHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BumperHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken whatever the spec mode is, so the row always claims that full
        // width.
        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (getChildCount() != 2) {
            Log.e("BumperHorizontalLayout", "There must be exactly 2 children. Now there is " + getChildCount());
            return;
        }

        View bumperView = getChildAt(0);
        View restView = getChildAt(1);

        bumperView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        bumperWidth = bumperView.getMeasuredWidth();

        // Example: a 300 px row with a 40 px bumper offers the content at most 260 px.
        int contentAvailableWidth = layoutWidth - bumperWidth;
        restView.measure(MeasureSpec.makeMeasureSpec(contentAvailableWidth,MeasureSpec.AT_MOST),heightMeasureSpec);
        contentWidth = restView.getMeasuredWidth();

        int height = Math.max(bumperView.getMeasuredHeight(), restView.getMeasuredHeight());
        setMeasuredDimension(layoutWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View bumperView = getChildAt(0);
        View restView = getChildAt(1);

        // second child (content) on the left, first child (bumper) right after it
        restView.layout(0, 0, contentWidth, getMeasuredHeight());
        // The bumper's frame runs from the end of the content to the right edge. With a 300 px row
        // and 100 px of content it spans 100–300, which is wider than its 40 px measure. With 260
        // px of content it spans 260–300.
        bumperView.layout(contentWidth, 0, getMeasuredWidth(), getMeasuredHeight());
    }

}
