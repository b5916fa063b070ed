/*
 * Checks core library behaviour on Robolectric. It covers that the singleton is created once and
 * fetched only after creation, and that the active user survives a restart through
 * ComplexPreferences. It also checks that images load over HTTP and scale to their bounding width,
 * that TextViewTagHandler turns an inline style into size and colour spans, and that
 * DimensionConverter turns unit strings into pixels. A restart is simulated by nulling
 * QuavaniaLibrary.singleton and calling create again, so state must be read back from storage.
 */
package sk.quavania.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.quavania.library.ui.widget.ImageView;
import sk.quavania.library.utils.DimensionConverter;
import sk.quavania.library.utils.TextViewTagHandler;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private QuavaniaLibrary library;

    @Before
    public void setUp() throws Exception {
        library = Host.createLibrary();
    }

    @Test
    public void createTwiceAndGetBeforeCreateThrow() {
        try {
            // setUp already created the library, so a second create must throw
            // LibraryAlreadyCreated.
            QuavaniaLibrary.create(Host.app(), new Locality());
            fail();
        } catch (QuavaniaException e) {
            assertEquals(QuavaniaException.ErrorCode.LibraryAlreadyCreated, e.getErrorCode());
        }
        // With the singleton cleared, get has nothing to return and must throw LibraryNotCreated.
        QuavaniaLibrary.singleton = null;
        try {
            QuavaniaLibrary.get();
            fail();
        } catch (QuavaniaException e) {
            assertEquals(QuavaniaException.ErrorCode.LibraryNotCreated, e.getErrorCode());
        }
    }

    @Test
    public void activeUserIsStoredAndRestored() {
        // Records the listener callbacks in order, so the test can check that set came before
        // remove and that each fired once.
        final ArrayList<String> calls = new ArrayList<>();
        library.setActiveUserListener(new QuavaniaLibrary.ActiveUserListener() {
            @Override
            public void onSet(ActiveAppUser user) {
                calls.add("set");
            }

            @Override
            public void onRemove(ActiveAppUser user) {
                calls.add("remove");
            }
        });
        library.setActiveAppUser(new ActiveAppUser());
        // Dropping the singleton and creating again makes the new instance read the user back from
        // stored preferences rather than from memory.
        QuavaniaLibrary.singleton = null;
        QuavaniaLibrary.create(Host.app(), new Locality());
        assertTrue(QuavaniaLibrary.get().isActiveAppUser());

        // This is called on the old instance, which still holds the listener; removal must also
        // clear the stored flag, as the next restart shows.
        library.removeActiveAppUser();
        assertEquals("[set, remove]", calls.toString());
        QuavaniaLibrary.singleton = null;
        QuavaniaLibrary.create(Host.app(), new Locality());
        assertFalse(QuavaniaLibrary.get().isActiveAppUser());

        // A stored value that is no user is wiped on the next start.
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(Host.app(),
                QuavaniaLibrary.KEY_APP_PREFERENCES, Context.MODE_PRIVATE);
        // Writes a true flag next to a value that cannot be read as an ActiveAppUser, the case the
        // start-up check has to clean up.
        preferences.putObject("isAppUser", true);
        preferences.putObject("appUser", "not a user");
        preferences.commit();
        QuavaniaLibrary.singleton = null;
        QuavaniaLibrary.create(Host.app(), new Locality());
        assertFalse(QuavaniaLibrary.get().isActiveAppUser());
        // Both keys are reset, the flag to false and the user to nothing, so the bad value does
        // not come back on a later start.
        assertEquals(Boolean.FALSE, preferences.getObject("isAppUser", Boolean.class));
        assertNull(preferences.getObject("appUser", ActiveAppUser.class));
    }

    @Test
    public void imageIsLoadedAndSizedByItsBounding() throws Exception {
        // A 40 by 20 PNG is served as the image; with the width bounded to 80 it should come back
        // at 80 by 40, keeping the 2:1 ratio.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int[] calls = {0};
        server.createContext("/", exchange -> {
            // The first request gets a 503 with no body and later ones get the PNG, so one test
            // covers both failure and success.
            if (calls[0]++ == 0) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();
        try {
            final ImageView view = new ImageView(Host.app());
            view.setBoundingBy(ImageView.BoundingBy.width);
            view.setBoundingWidth(80);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            // The first answer is 503: the view is left with no drawable, so the next call loads it.
            view.setImageDrawable(new ColorDrawable());
            library.loadImage(url, view);
            // Waits until the first load is done with the view, then expects it empty rather than
            // still holding the ColorDrawable.
            Host.runUntil(() -> !(view.getDrawable() instanceof ColorDrawable));
            assertNull(view.getDrawable());
            library.loadImage(url, view, url);
            Host.runUntil(() -> view.getDrawable() != null);
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(80, bitmap.getWidth());
            assertEquals(40, bitmap.getHeight());

            // A null URL empties the view at once, with no looper run needed.
            library.loadImage(null, view);
            assertNull(view.getDrawable());
        } finally {
            server.stop(0);
        }
    }

    // Html handles <span> itself since API 24 and hands the handler only tags it does not know,
    // so the style goes through the handler's divv, the same style parsing as its span.
    @Test
    public void styleGivesSizeAndColourSpans() {
        // The divv tag reaches the handler, which must put a 12px size span and a red colour span
        // over exactly the three characters of "red", from its index to that index plus 3.
        Spanned html = Html.fromHtml("a <divv style=\"font-size:12px;color:#ff0000\">red</divv>", null, new TextViewTagHandler());
        int start = html.toString().indexOf("red");
        AbsoluteSizeSpan size = html.getSpans(0, html.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(12, size.getSize());
        assertEquals(start, html.getSpanStart(size));
        assertEquals(start + 3, html.getSpanEnd(size));
        ForegroundColorSpan colour = html.getSpans(0, html.length(), ForegroundColorSpan.class)[0];
        // #ff0000 comes back as an opaque colour, with alpha 0xff added above the red bits.
        assertEquals(0xffff0000, colour.getForegroundColor());
        assertEquals(start, html.getSpanStart(colour));

        // A keyword size such as large is not a unit dimension, so only the size span is dropped
        // and the colour still applies.
        html = Html.fromHtml("<divv style=\"font-size:large;color:#ff0000\">red</divv>", null, new TextViewTagHandler());
        assertEquals(0, html.getSpans(0, html.length(), AbsoluteSizeSpan.class).length);
        assertEquals(1, html.getSpans(0, html.length(), ForegroundColorSpan.class).length);

        // A size that fails to parse leaves its closing tag nothing to close.
        html = Html.fromHtml("<divv style=\"font-size:1.2rem\">red</divv>", null, new TextViewTagHandler());
        // The result is just the text, and parsing it throws nothing.
        assertEquals("red", html.toString());
    }

    @Test
    public void dimensionsConvertToPixels() {
        // With density 2, scaledDensity 3 and xdpi 160, each unit has its own factor: dp times 2,
        // sp times 3, pt times 160/72, in times 160 and mm times 160/25.4.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2;
        metrics.scaledDensity = 3;
        metrics.xdpi = 160;
        assertEquals(12f, DimensionConverter.stringToDimension("12px", metrics), 0.01);
        assertEquals(20f, DimensionConverter.stringToDimension("10dp", metrics), 0.01);
        assertEquals(20f, DimensionConverter.stringToDimension("10dip", metrics), 0.01);
        assertEquals(42f, DimensionConverter.stringToDimension("14sp", metrics), 0.01);
        // 9 pt at 160 dpi is 9 × 160 / 72 = 20 pixels.
        assertEquals(20f, DimensionConverter.stringToDimension("9pt", metrics), 0.01);
        assertEquals(160f, DimensionConverter.stringToDimension("1in", metrics), 0.01);
        // 5 mm at 160 dpi is 5 × 160 / 25.4 ≈ 31.496, inside the 0.01 tolerance of 31.5.
        assertEquals(31.5f, DimensionConverter.stringToDimension("5mm", metrics), 0.01);
        // A bare number, a bare unit, an unknown unit and a keyword must each throw
        // NumberFormatException rather than return a value.
        for (String bad : new String[]{"12", "px", "12 furlongs", "large"}) {
            try {
                DimensionConverter.stringToDimension(bad, metrics);
                fail(bad);
            } catch (NumberFormatException expected) {
                // not a dimension
            }
        }
    }
}
