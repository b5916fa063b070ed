/*
 * Smoke test that DevConsoleActivity, started after a fresh library, inflates its devel switch,
 * environment holder and production radio button.
 */
package sk.quavania.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.library.dev.DevConsoleActivity;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        Host.createLibrary();
    }

    @Test
    public void consoleScreenStartsWithItsViews() {
        // setup drives the activity through create, start and resume before the views are looked
        // up.
        DevConsoleActivity activity = Robolectric.buildActivity(DevConsoleActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.devel_mode_switch));
        assertNotNull(activity.findViewById(R.id.environments_holder));
        // The production button's label is expected to read exactly "production".
        assertEquals("production", ((android.widget.RadioButton) activity.findViewById(R.id.radio_production)).getText().toString());
    }
}
