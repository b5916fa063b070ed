/*
 * Checks library widgets and fonts. It covers how BumperHorizontalLayout splits width between its
 * text and a trailing bumper, how ViewPager reads its separator attributes and can refuse swipes,
 * and how EditText.focusOnView scrolls its ScrollView. It also covers how CustomFont caches
 * typefaces and defers to a CustomFontable set on the library.
 */
package sk.quavania.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.library.Host;
import sk.quavania.library.QuavaniaLibrary;
import sk.quavania.library.R;
import sk.quavania.library.ui.CustomFont.CustomFont;
import sk.quavania.library.ui.CustomFont.CustomFontable;
import sk.quavania.library.ui.widget.BumperHorizontalLayout;
import sk.quavania.library.ui.widget.EditText;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class LayoutsAndFontsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.createLibrary();
        // CustomFont keeps typefaces in a static SparseArray, which is cleared so values cached by
        // an earlier test cannot satisfy the identity checks.
        Field cache = CustomFont.class.getDeclaredField("mTypefaces");
        cache.setAccessible(true);
        ((SparseArray<?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bumperFollowsTheContent() {
        // A two-letter text and a 400-character one, the second far wider than the 220 pixels left
        // beside the bumper.
        for (String content : new String[]{"Hi", new String(new char[400]).replace('\0', 'x')}) {
            BumperHorizontalLayout layout = new BumperHorizontalLayout(activity);
            View bumper = new View(activity);
            bumper.setMinimumWidth(80);
            TextView text = new TextView(activity);
            text.setText(content);
            layout.addView(bumper);
            layout.addView(text);
            // Exactly 300 pixels wide and at most 100 high; the bumper's 80-pixel minimum leaves
            // at most 300 − 80 = 220 for the text.
            layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
            layout.layout(0, 0, 300, layout.getMeasuredHeight());

            assertEquals(0, text.getLeft());
            assertTrue(text.getRight() <= 220);
            // The bumper starts where the text ends and runs to the right edge, so it takes
            // whatever width the text leaves.
            assertEquals(text.getRight(), bumper.getLeft());
            assertEquals(300, bumper.getRight());
            // Only the long text fills its full 220 pixels; the short one ends earlier and pulls
            // the bumper left.
            assertEquals(content.length() > 2, text.getRight() == 220);
        }
    }

    @Test
    public void viewPagerTakesItsSeparatorAndCanStopPaging() {
        // Attributes are given as an AttributeSet, as layout inflation would pass them, and 8px
        // becomes a page margin of 8.
        ViewPager pager = new ViewPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.separatorWidth, "8px").addAttribute(R.attr.separatorColor, "#ff0000").build());
        assertEquals(8, pager.getPageMargin());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setSwipePagingDisabled(true);
        // With paging disabled, both touch handling and interception return false for the down
        // event.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        pager.setSwipePagingDisabled(false);
        // Enabled again, the same event is consumed.
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void focusOnViewScrollsToTheField() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View spacer = new View(activity);
        // A 1000-pixel spacer puts the field's top at 1000 inside a 400-pixel viewport, well out
        // of view.
        column.addView(spacer, new LinearLayout.LayoutParams(100, 1000));
        EditText field = new EditText(activity);
        column.addView(field);
        column.addView(new View(activity), new LinearLayout.LayoutParams(100, 1000));
        scroll.addView(column);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(200, 400));
        // Idles so layout runs and the field has a position before focusOnView.
        shadowOf(Looper.getMainLooper()).idle();

        field.focusOnView();
        shadowOf(Looper.getMainLooper()).idle();
        // computeScroll advances the scroller, and running the looper for a second lets the smooth
        // scroll finish before the final step.
        scroll.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        scroll.computeScroll();
        // The scroll is expected to end with the field's top at the viewport's top.
        assertEquals(1000, scroll.getScrollY());
    }

    @Test
    public void typefacesAreCachedAndComeFromTheLibrarysFont() {
        // Values 0 to 16 must each give a typeface, and the same object on the second call, which
        // shows the cache is used.
        for (int value = 0; value <= 16; value++) {
            Typeface typeface = CustomFont.obtaintTypeface(activity, value);
            assertNotNull(typeface);
            assertSame(typeface, CustomFont.obtaintTypeface(activity, value));
        }
        assertNotSame(CustomFont.obtaintTypeface(activity, CustomFont.FONT_BOLD), CustomFont.obtaintTypeface(activity, CustomFont.FONT_REGULAR));

        // Once a CustomFontable is set, its typeface is returned even for -1, outside the range
        // checked above.
        final Typeface own = Typeface.create("serif", Typeface.ITALIC);
        QuavaniaLibrary.get().setCustomFontable(new CustomFontable() {
            @Override
            public Typeface obtainTypeface(Context c, int typefaceValue) {
                return own;
            }
        });
        assertSame(own, CustomFont.obtaintTypeface(activity, -1));
    }
}
