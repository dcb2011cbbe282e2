/*
 * Toggles bold text on a TextView by swapping typefaces, and on a TabLayout tab by wrapping its
 * text in a StyleSpan.
 */
package app.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class ViewStyles {
    public static void setTextBold(TextView textView, boolean bold) {
        if(textView == null) {
            return;
        }
        Typeface typeface;

        if(bold) {
            // Replaces the whole typeface with a default one, so any custom font family on the
            // view is lost.
            typeface = Typeface.DEFAULT_BOLD;
        }else {
            typeface = Typeface.DEFAULT;
        }
        textView.setTypeface(typeface);
        textView.invalidate();
    }

    public static void setTabTextBold(final TabLayout.Tab tab, final boolean bold) {
        if(tab == null) {
            return;
        }
        // The tab text is trimmed before styling, so leading or trailing spaces are removed from
        // the tab label.
        final String originalText = tab.getText().toString().trim();
        final int length = originalText.length();

        int bolding=bold?Typeface.BOLD:Typeface.NORMAL;

        SpannableString stringBuilder = new SpannableString(originalText);
        stringBuilder.setSpan(new StyleSpan(bolding), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tab.setText(stringBuilder);
    }
}
