/*
 * Extends the support-library pager so that swiping between pages can be switched off at runtime.
 * When the view is inflated from XML, the separator between pages can also be sized and coloured
 * through attributes.
 */
package sk.quavania.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import sk.quavania.library.R;

public class ViewPager extends android.support.v4.view.ViewPager {
	/**
	 * When true, both touch callbacks return false, so drags no longer change the page.
	 */
	private boolean swipePagingDisabled;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs);
	}

	private void parseAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPager);

		int separatorWidth = values.getDimensionPixelSize(R.styleable.ViewPager_separatorWidth, 0);
		setPageMargin(separatorWidth);

		int separatorColor = values.getColor(R.styleable.ViewPager_separatorColor, 0);
		setPageMarginDrawable(new ColorDrawable(separatorColor));

		values.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipePagingDisabled) {
			return false;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves touches to the child views instead of starting a page drag.
		if (swipePagingDisabled) {
			return false;
		}

		return super.onInterceptTouchEvent(event);
	}

	public void setSwipePagingDisabled(boolean value) {
		swipePagingDisabled = value;
	}
}
