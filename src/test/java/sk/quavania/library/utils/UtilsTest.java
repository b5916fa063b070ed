/*
 * Checks the library's helpers: the Console log switch, colour parsing, density conversions,
 * timestamp formatting, asset and log-file output, bitmap cropping and scaling, and the text and
 * HTML tag helpers. Each test builds the library in setUp first, and most calls use Host.app() as
 * their context.
 */
package sk.quavania.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quavania.library.Console;
import sk.quavania.library.Host;
import sk.quavania.library.R;
import sk.quavania.library.ui.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() throws Exception {
        Host.createLibrary();
    }

    @Test
    public void consoleLogsOnlyWhileEnabled() {
        Console console = Console.get();
        // Logging starts disabled, so this entry is dropped.
        console.log("a", "dropped");
        assertTrue(console.getLogEntries().isEmpty());

        console.setLoggingEnabled(true);
        console.log("a", "one");
        console.log("b", "two");
        assertEquals(2, console.getLogEntries().size());
        assertEquals("two", console.getLogEntries("b").get(0).getText());
        // Tag lookup is case-sensitive: "b" has an entry but "B" has none.
        assertTrue(console.getLogEntries("B").isEmpty());
        console.clearLog();
        assertTrue(console.getLogEntries().isEmpty());
    }

    @Test
    public void colours() {
        // The three-digit form doubles each digit, so "#abc" reads as "#aabbcc"; both forms come
        // back fully opaque.
        assertEquals(0xFFAABBCC, Utils.getColorFromHtml("#abc"));
        assertEquals(0xFFAABBCC, Utils.getColorFromHtml("#aabbcc"));
        assertEquals(Color.RED, Utils.getColorFromHtml("red"));
        // Text that does not parse gives opaque black instead of an exception.
        assertEquals(0xFF000000, Utils.getColorFromHtml("#nothex"));
        assertEquals(0x80FF0000, Utils.parseColor("#80ff0000"));
        // parseColor keeps a given alpha and falls back to Color.BLACK for null or unparseable
        // text.
        assertEquals(Color.BLACK, Utils.parseColor(null));
        assertEquals(Color.BLACK, Utils.parseColor("bad"));
    }

    @Test
    public void conversionsFollowTheScreen() {
        // xhdpi means a density of 2, so 10 dp gives 20 px and a 360 dp wide screen gives 720 px.
        RuntimeEnvironment.setQualifiers("w360dp-xhdpi");
        assertEquals(20, Utils.convertDpToPixel(Host.app(), 10));
        // 21 px over a density of 2 is 10.5, yet the result is 10, so the conversion does not
        // round half up.
        assertEquals(10, Utils.convertPixelsToDp(Host.app(), 21));
        assertEquals(20f, Utils.convertSpToPixels(Host.app(), 10), 0.01);
        assertEquals(10f, Utils.convertPixelsToSp(Host.app(), 20), 0.01);
        assertEquals(720, Utils.getScreenWidth(Host.app()));
    }

    @Test
    public void timesAreShownInUtc() {
        assertEquals("14.7.2017 02:40", Utils.convertTimestamp(1500000000, Utils.DATE_TIME_FORMAT_READABLE));
        // A timestamp of 0 gives an empty string instead of a formatted date.
        assertEquals("", Utils.convertTimestamp(0, Utils.DATE_TIME_FORMAT_READABLE));
        assertTrue(Utils.isToday(new Date()));
        assertFalse(Utils.isToday(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)));
        // The two dates are 75250 ms apart, which is 1 minute, 15 seconds and 250 ms, written as
        // "01:15:250".
        assertEquals("01:15:250", LogToFile.getTimeInterval(new Date(1000), new Date(76250)));
    }

    @Test
    public void filesAndAssets() throws Exception {
        // A missing asset gives an empty string, not an exception.
        assertEquals("", Utils.getAssetFileContent(Host.app().getAssets(), "missing.txt"));
        // The font file is binary, so matching its leading bytes shows the content comes back byte
        // for byte.
        assertTrue(Utils.getAssetFileContent(Host.app().getAssets(), "fonts/Roboto-Regular.ttf").startsWith("\0\1\0\0"));
        assertTrue(new File(Utils.getApplicationFolder(Host.app())).isDirectory());

        File dir = new File(Environment.getExternalStorageDirectory(), "quavania_log");
        LogToFile.log("skipped", "nothing", false);
        // With false nothing is written, and the log folder is not even created.
        assertFalse(dir.exists());
        LogToFile.log("net", "response text", true);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The file name is a date-time stamp followed by the tag "net" and ".txt", and the file
        // holds exactly the text logged.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-net\\.txt"));
        assertEquals("response text", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }

    @Test
    public void bitmapSizes() {
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Both crops cut the 40 by 20 bitmap down to its short side, 20 by 20.
        assertEquals(20, Utils.getCircleBitmap(wide).getWidth());
        assertEquals(20, Utils.getCircleBitmap(wide).getHeight());
        assertEquals(20, Utils.getSquareBitmap(wide).getWidth());
        // Scaling keeps the aspect ratio: height 20 to 10 halves the width from 40 to 20.
        Bitmap resized = Utils.resizeBitmapToMaxHeight(wide, 10);
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        // A maximum above the current height of 20 gives null; the bitmap is never enlarged.
        assertNull(Utils.resizeBitmapToMaxHeight(wide, 30));
    }

    @Test
    public void clickablePartTakesTheLinkColour() {
        TextView view = new TextView(Host.app());
        view.setText("before");
        TextUtils.updateTextWithClickableText(Host.app(), view, R.string.dev_console_shaking, "phone", "device");
        Spanned text = (Spanned) view.getText();
        assertEquals("Shaking the phone opens", text.toString());
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // "Shaking the " has 12 characters, so the link covers "phone" from 12 to 17.
        assertEquals(12, text.getSpanStart(link));
        assertEquals(17, text.getSpanEnd(link));
        assertEquals(Host.app().getResources().getColor(R.color.text_link),
                text.getSpans(12, 17, ForegroundColorSpan.class)[0].getForegroundColor());

        view.setText("before");
        // With "absent" as the fourth argument the view keeps its earlier text unchanged.
        TextUtils.updateTextWithClickableText(Host.app(), view, R.string.dev_console_shaking, "phone", "absent");
        assertEquals("before", view.getText().toString());
    }

    @Test
    public void tagHandlerStylesItsTags() {
        Spanned html = Html.fromHtml("x<divv style=\"color: #00ff00; background-color: #0000ff\">box</divv>a<brr>b", null, new TextViewTagHandler());
        // The custom divv tag starts a new line before its content and brr breaks the line.
        assertEquals("x\nboxa\nb", html.toString().trim());
        assertEquals(0xFF00FF00, html.getSpans(0, html.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        BackgroundColorSpan background = html.getSpans(0, html.length(), BackgroundColorSpan.class)[0];
        assertEquals(0xFF0000FF, background.getBackgroundColor());
        assertEquals("box", html.subSequence(html.getSpanStart(background), html.getSpanEnd(background)).toString());

        // Html handles ul, li, s, strike and span itself since API 24, so these go to the handler
        // as older Android gave them.
        TextViewTagHandler handler = new TextViewTagHandler();
        Editable out = new SpannableStringBuilder("list");
        // Feeds open and close tags by hand, with an empty string standing for item text appended
        // between them.
        for (String tag : new String[]{"ul", "li", "", "/li", "li", "", "/li", "/ul"}) {
            if (tag.isEmpty()) {
                out.append("item");
            } else {
                handler.handleTag(!tag.startsWith("/"), tag.replace("/", ""), out, null);
            }
        }
        assertEquals("list\n\t• item\n\t• item\n", out.toString());

        out = new SpannableStringBuilder("a");
        handler.handleTag(false, "span", out, null);
        handler.handleTag(true, "strike", out, null);
        out.append("gone");
        handler.handleTag(false, "s", out, null);
        StrikethroughSpan strike = out.getSpans(0, out.length(), StrikethroughSpan.class)[0];
        // A span opened by "strike" is closed by "s", so the two tags share one mark; here it runs
        // over "gone", from 1 to 5.
        assertEquals(1, out.getSpanStart(strike));
        assertEquals(5, out.getSpanEnd(strike));
    }
}
