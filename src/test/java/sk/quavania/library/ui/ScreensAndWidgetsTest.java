/*
 * Drives the library's base screens, dialogs, widgets and toasts under Robolectric and checks what
 * they show and do. Each test starts from setUp, which builds the library and one started Screen.
 * Dialogs are then looked up by fragment tag through shown, which first runs pending main-looper
 * work, so a check sees a dialog only after its show or dismissal has gone through. Widgets are
 * built straight from attribute sets, and their colours, sizes, fonts and drawables are read back.
 */
package sk.quavania.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sk.quavania.library.Host;
import sk.quavania.library.R;
import sk.quavania.library.app.SimpleActivity;
import sk.quavania.library.app.SimpleDialogActivity;
import sk.quavania.library.app.SimpleFragment;
import sk.quavania.library.ui.CustomFont.CustomFont;
import sk.quavania.library.ui.dialog.ConfirmDialog;
import sk.quavania.library.ui.dialog.DialogBase;
import sk.quavania.library.ui.dialog.SimpleDialog;
import sk.quavania.library.ui.widget.CardView;
import sk.quavania.library.ui.widget.CircleButton;
import sk.quavania.library.ui.widget.FilterableStateListDrawable;
import sk.quavania.library.ui.widget.HexagonButton;
import sk.quavania.library.ui.widget.HexagonRadioButton;
import sk.quavania.library.ui.widget.HexagonTextButton;
import sk.quavania.library.ui.widget.RadioButton;
import sk.quavania.library.ui.widget.TextView;
import sk.quavania.library.ui.widget.Toast;

// Native graphics measure text as a screen does, so a long dialog message wraps.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ScreensAndWidgetsTest {

    /**
     * Empty subclasses give Robolectric concrete activity and fragment classes to start, so the
     * behaviour under test is all inherited from the library's base classes.
     */
    public static class Screen extends SimpleActivity {
    }

    public static class DialogScreen extends SimpleDialogActivity {
    }

    public static class Part extends SimpleFragment {
    }

    /**
     * Kept beside the activity so a test can recreate the screen as a rotation would; after
     * recreate, screen must be fetched again from controller.get().
     */
    private ActivityController<Screen> controller;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // The library is built before any screen starts, because the screen is created through
        // Host right after.
        Host.createLibrary();
        controller = Host.start(Screen.class);
        screen = controller.get();
    }

    /**
     * Returns null unless a dialog fragment with this tag exists and its dialog is on screen, so
     * both a missing dialog and a dismissed one read as null.
     */
    private DialogBase shown(FragmentManager manager, String tag) {
        // Idling the main looper runs queued fragment transactions and dismissals; without it a
        // dialog just shown or clicked away would not yet be in its new state.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment fragment =
                (android.support.v4.app.DialogFragment) manager.findFragmentByTag(tag);
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        // The cast assumes every tagged dialog in these tests is a DialogBase; any other dialog
        // type would throw ClassCastException here.
        return (DialogBase) fragment.getDialog();
    }

    /**
     * Finds a text view inside the dialog by id and returns its text as a plain String.
     */
    private static String text(DialogBase dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showErrorFinishesTheScreenOnlyWhenAsked() {
        String message = "Ticket #17 for Saturday's concert will be removed from your account.";
        screen.showError("Oops", message, true);
        // Errors are shown under the fixed tag "errorDialog" in the screen's support fragment
        // manager.
        DialogBase dialog = shown(screen.getSupportFragmentManager(), "errorDialog");
        assertEquals("Oops", text(dialog, R.id.title));
        assertEquals(message, text(dialog, R.id.message));
        // The wrapped message leaves the button its full height, and a second error keeps the first.
        assertTrue(dialog.getPrimaryButton().getHeight() >= dialog.getPrimaryButton().getMinimumHeight());
        screen.showError("Again", "second error", true);
        // Same instance: the second call did not replace the dialog already showing.
        assertSame(dialog, shown(screen.getSupportFragmentManager(), "errorDialog"));

        // A dialog restored after a rotation still finishes the screen, in both base screens.
        controller.recreate();
        screen = controller.get();
        // The restored dialog is taken from the recreated screen's manager; it is clicked only
        // further down, after the DialogScreen checks.
        dialog = shown(screen.getSupportFragmentManager(), "errorDialog");
        ActivityController<DialogScreen> dialogScreen = Host.start(DialogScreen.class);
        dialogScreen.get().showError("Oops", message, true);
        shown(dialogScreen.get().getSupportFragmentManager(), "errorDialog");
        dialogScreen.recreate();
        // The click goes to the dialog restored after recreate, so the finish request has to
        // survive the rotation.
        shown(dialogScreen.get().getSupportFragmentManager(), "errorDialog").getPrimaryButton().performClick();
        assertNull(shown(dialogScreen.get().getSupportFragmentManager(), "errorDialog"));
        assertTrue(dialogScreen.get().isFinishing());

        // Clicking the restored dialog of the plain screen both dismisses it and finishes the
        // screen, because showError was called with true.
        dialog.getPrimaryButton().performClick();
        assertEquals(null, shown(screen.getSupportFragmentManager(), "errorDialog"));
        assertTrue(screen.isFinishing());

        Screen other = Host.start(Screen.class).get();
        // With false the dialog only dismisses, and the screen keeps running.
        other.showError("Note", "Just so you know", false);
        shown(other.getSupportFragmentManager(), "errorDialog").getPrimaryButton().performClick();
        assertEquals(null, shown(other.getSupportFragmentManager(), "errorDialog"));
        assertFalse(other.isFinishing());
    }

    @Test
    public void fragmentShowsErrorInItsChildManager() {
        Part part = new Part();
        screen.getSupportFragmentManager().beginTransaction().add(part, "part").commitNow();
        part.showError("Fragment", "From a fragment");
        // The dialog lives in the fragment's child manager, so looking it up in the activity's
        // manager would give null.
        DialogBase dialog = shown(part.getChildFragmentManager(), "errorDialog");
        assertEquals("Fragment", text(dialog, R.id.title));
        assertEquals("From a fragment", text(dialog, R.id.message));
        dialog.getPrimaryButton().performClick();
        assertEquals(null, shown(part.getChildFragmentManager(), "errorDialog"));
    }

    @Test
    public void confirmDialogUsesDefaultTextsAndCallsItsListener() {
        final ArrayList<String> calls = new ArrayList<>();
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // One fresh ConfirmDialog per pass; the first pass clicks the primary button and the
        // second the second button, sharing one listener.
        for (String button : new String[]{"confirm", "cancel"}) {
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setConfirmDialogListener(listener);
            confirm.show(screen.getSupportFragmentManager());
            DialogBase dialog = shown(screen.getSupportFragmentManager(), ConfirmDialog.TAG);
            // No texts were set, so the title and both buttons come from the library's string
            // resources.
            assertEquals(screen.getString(R.string.dialog_confirm_dialog_title), text(dialog, R.id.title));
            assertEquals(screen.getString(R.string.dialog_confirm_button_confirm), dialog.getPrimaryButton().getText().toString());
            assertEquals(screen.getString(R.string.dialog_confirm_button_cancel), dialog.getSecondButton().getText().toString());
            (button.equals("confirm") ? dialog.getPrimaryButton() : dialog.getSecondButton()).performClick();
            assertEquals(null, shown(screen.getSupportFragmentManager(), ConfirmDialog.TAG));
        }
        // The order shows the primary button maps to onConfirm and the second to onCancel, each
        // called once.
        assertEquals("[confirm, cancel]", calls.toString());
    }

    @Test
    public void builderPutsItsContentViewInEachDialogItCreates() {
        View content = new View(screen);
        DialogBase.Builder builder = new DialogBase.Builder(screen).setContentView(content);
        // The first create has already placed the content view in a dialog.
        builder.create();
        // A view has at most one parent, so this passes only if the second create moves the same
        // view into its own content container.
        assertSame(builder.create().findViewById(R.id.content), content.getParent());
    }

    @Test
    public void simpleDialogTellsItsDismissal() {
        final boolean[] dismissed = {false};
        SimpleDialog dialog = new SimpleDialog();
        dialog.setTitle("Hello");
        dialog.setMessage("World");
        dialog.setButtonText("Fine");
        dialog.setSimpleDialogDismissListener(new SimpleDialog.SimpleDialogDismissListener() {
            @Override
            public void onSimpleDialogDismiss() {
                dismissed[0] = true;
            }
        });
        dialog.show(screen.getSupportFragmentManager());
        DialogBase base = shown(screen.getSupportFragmentManager(), SimpleDialog.TAG);
        assertEquals("World", text(base, R.id.message));
        base.getPrimaryButton().performClick();
        // Dismissal is posted to the main looper, so the listener flag is set only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void widgetsTakeTheirAttributes() {
        AttributeSet circle = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundColor, "#ff0000")
                .addAttribute(R.attr.drawableTint, "#00ff00")
                .addAttribute(android.R.attr.src, "@drawable/toast_icon_warning")
                .addAttribute(R.attr.size, "2").build();
        CircleButton button = new CircleButton(screen, circle);
        Drawable background = button.getBackground();
        button.setPressed(true);
        // The background colour comes back as a MULTIPLY filter on the state drawable that is
        // current while pressed.
        assertEquals(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY), background.getCurrent().getColorFilter());
        button.setPressed(false);
        button.measure(0, 0);
        // The size attribute 2 measures as 64 dp, compared in pixels through the display density
        // with a one-pixel tolerance.
        assertEquals(64 * screen.getResources().getDisplayMetrics().density, button.getMeasuredWidth(), 1);

        // The list gives blue for the pressed state and red otherwise.
        button.setColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{0xff0000ff, 0xffff0000}));
        // The background is fetched again because setColor may install a new drawable.
        background = button.getBackground();
        button.setPressed(true);
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.MULTIPLY), background.getCurrent().getColorFilter());
        button.setPressed(false);
        assertEquals(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY), background.getCurrent().getColorFilter());

        AttributeSet hexagon = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hexagonColor, "#00ff00")
                .addAttribute(R.attr.hexagonDrawableTint, "#00ff00")
                .addAttribute(android.R.attr.src, "@drawable/toast_icon_info")
                .addAttribute(R.attr.hexagonTextColor, "#0000ff")
                .addAttribute(R.attr.text, "Go").build();
        HexagonTextButton textButton = new HexagonTextButton(screen, hexagon);
        android.widget.TextView label = (android.widget.TextView) textButton.findViewById(R.id.hexagon_text_button_text);
        assertEquals("Go", label.getText().toString());
        assertEquals(0xff0000ff, label.getCurrentTextColor());
        // The text colour may be left out.
        new HexagonTextButton(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.hexagonColor, "#00ff00").build());
        assertNotNull(new HexagonButton(screen, hexagon).getBackground());
        assertNotNull(new HexagonRadioButton(screen, hexagon).getBackground());
        // The icons' tints stay on the buttons, off the shared resources.
        assertNull(ReflectionHelpers.getField(screen.getResources().getDrawable(R.drawable.toast_icon_warning).getConstantState(), "mTint"));
        assertNull(ReflectionHelpers.getField(screen.getResources().getDrawable(R.drawable.toast_icon_info).getConstantState(), "mTint"));

        AttributeSet font = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "bold").build();
        // Same instance, so the "bold" attribute value maps to CustomFont.FONT_BOLD and its
        // typeface is reused rather than built again.
        assertSame(CustomFont.obtaintTypeface(screen, CustomFont.FONT_BOLD), new TextView(screen, font).getTypeface());
        assertSame(CustomFont.obtaintTypeface(screen, CustomFont.FONT_BOLD), new RadioButton(screen, font).getTypeface());

        sk.quavania.library.ui.widget.ImageView image = new sk.quavania.library.ui.widget.ImageView(screen,
                Robolectric.buildAttributeSet().addAttribute(R.attr.boundingBy, "fitShortSide")
                        .addAttribute(R.attr.boundingWidth, "10px").build());
        assertEquals(sk.quavania.library.ui.widget.ImageView.BoundingBy.fitShortSide, image.getBoundingBy());
        // A value given in px is taken as is, so 10px gives 10.
        assertEquals(10, image.getBoundingWidth());
        CardView card = new CardView(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cardViewBackgroundTint, "#ff0000").build());
        // Setting a card tint makes the background a FilterableStateListDrawable.
        assertTrue(card.getBackground() instanceof FilterableStateListDrawable);
    }

    @Test
    public void widgetsWithoutTheirColourThrow() {
        Context context = screen;
        // The index picks the widget: 0 CircleButton, 1 HexagonRadioButton, 2 HexagonTextButton,
        // each built without attributes.
        for (int i = 0; i < 3; i++) {
            try {
                View view = i == 0 ? new CircleButton(context) : i == 1 ? new HexagonRadioButton(context) : new HexagonTextButton(context);
                // fail throws AssertionError, which the IllegalStateException catch below lets
                // through, so a widget built without a throw fails the test.
                fail("no colour, yet made " + view);
            } catch (IllegalStateException expected) {
                // the colour is required
            }
        }
    }

    @Test
    public void toastsShowTextWithTheirIcon() {
        Toast.makeWarningText(screen, "Careful").show();
        // Robolectric's ShadowToast keeps the last toast shown, and its custom view holds the text
        // and the icon.
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Careful", ((android.widget.TextView) view.findViewById(R.id.text)).getText().toString());
        // The icon is checked by the drawable resource it was made from, one per toast kind.
        assertEquals(R.drawable.toast_icon_warning,
                shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        Toast.makeInfoText(screen, "Saved").show();
        view = ShadowToast.getLatestToast().getView();
        assertEquals("Saved", ((android.widget.TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.toast_icon_info,
                shadowOf(((ImageView) view.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }
}
