/*
 * Makes one phrase inside a string resource clickable and coloured, then puts the result into a
 * text view. The shorter overloads only fill in defaults and pass on until the last overload does
 * the work. Those defaults are the phrase from a resource id, a click span that does nothing, and
 * the link colour from resources.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import sk.quavania.library.R;
import sk.quavania.library.ui.widget.TextView;

public class TextUtils {
	public static void updateTextWithClickableText(Context context, TextView textView, int wholeTextId, int partTextId, String partTextPlaceholder) {
		String partText = context.getString(partTextId);
		updateTextWithClickableText(context, textView, wholeTextId, partText, partTextPlaceholder);
	}

	public static void updateTextWithClickableText(Context context, TextView textView, int wholeTextId, String partText, String partTextPlaceholder) {
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override public void onClick(View widget) {}
		};
		updateTextWithClickableText(context, textView, wholeTextId, partText, partTextPlaceholder, clickableSpan);
	}

	public static void updateTextWithClickableText(Context context, TextView textView, int wholeTextId, int partTextId, String partTextPlaceholder, ClickableSpan clickableSpan) {
		String partText = context.getString(partTextId);
		updateTextWithClickableText(context, textView, wholeTextId, partText, partTextPlaceholder, clickableSpan);
	}

	public static void updateTextWithClickableText(Context context, TextView textView, int wholeTextId, String partText, String partTextPlaceholder, ClickableSpan clickableSpan) {
		int color = context.getResources().getColor(R.color.text_link);
		updateTextWithClickableText(context, textView, wholeTextId, partText, partTextPlaceholder, clickableSpan, color);
	}

	public static void updateTextWithClickableText(Context context, TextView textView, int wholeTextId, String partText, String partTextPlaceholder, ClickableSpan clickableSpan, int color) {
		String text = context.getString(wholeTextId);
		// Example: whole text "Read the %s", placeholder "%s" and part "terms" give "Read the
		// terms", and the spans then cover indices 9 to 14.
		text = text.replace(partTextPlaceholder, partText);
		SpannableString ss = new SpannableString(text);

		// Only the first occurrence is linked; if the phrase is not found, the text view is left
		// unchanged.
		int startInd = text.indexOf(partText);
		if (startInd < 0) {
			return;
		}
		int endInd = startInd + partText.length();

		// set spannable text
		ss.setSpan(clickableSpan, startInd, endInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// color
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		ss.setSpan(colorSpan, startInd, endInd, 0);
		// set text
		textView.setText(ss);
		// Without a link movement method, taps on the clickable span would not reach its onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
