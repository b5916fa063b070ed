/*
 * Supplies the View to show for a page position, built for the given container.
 */
package sk.quavania.library.ui.ViewPagerIndicator;

import android.view.View;
import android.view.ViewGroup;

public interface PagerAdapterInterface {
    View getIndicatorView(ViewGroup container, int position);
}
