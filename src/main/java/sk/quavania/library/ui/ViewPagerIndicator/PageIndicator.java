/*
 * Contract for a widget that follows a ViewPager. It receives page-change callbacks itself and
 * takes one further listener through setOnPageChangeListener.
 */
package sk.quavania.library.ui.ViewPagerIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void notifyDataSetChanged();

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
