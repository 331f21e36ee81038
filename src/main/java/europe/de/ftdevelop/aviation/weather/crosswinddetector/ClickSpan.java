/*
 * Makes parts of a TextView's text clickable or highlighted for crosswind markers such as "(*1)".
 * A ClickSpan stores a listener, the wind text found before its marker and the marker itself. On a
 * click it passes the wind and the marker to OnSpanClickListener.onClick, provided a listener is
 * set. clickifyWind and SetSpannabl place such spans over text they find. clickifyWind2 finds
 * marker strings by pattern and passes each one to TString.Highlight_Pattern in the view's link
 * colour.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import europe.de.ftdevelop.toolbox.TString;

public class ClickSpan extends ClickableSpan{

    private OnSpanClickListener mSpanClickListener = null;
    private String mWind = "";
    private String mHint = "";

    public ClickSpan(OnSpanClickListener aSpanClickListener, String aWind, String aHint) {
        mSpanClickListener = aSpanClickListener;
        mWind = aWind;
        mHint = aHint;
    }

    /**
     * A null listener makes a click do nothing.
     */
    @Override
    public void onClick(View widget) {

        if (mSpanClickListener != null) {
            mSpanClickListener.onClick(mWind, mHint);
        }

    }

    /**
     * Spans every occurrence of TextToClick, scanning from left to right. A Spannable text gets
     * the spans in place; otherwise one SpannableString copy collects them and is set back on the
     * view after each span. LinkMovementMethod is installed because a ClickableSpan in a TextView
     * only receives clicks through it.
     */
    public static void clickifyWind(TextView view, String TextToClick, OnSpanClickListener SpanClickListener) {
        CharSequence text = view.getText();
        String string = text.toString();
        SpannableString spannableString = SpannableString.valueOf(text);

        int start = 0;
        do {
            start = string.indexOf(TextToClick, start);

            int end = start + TextToClick.length();

            // The loop ends here, once indexOf finds no further match.
            if (start == -1) return;

            // Wind runs from the last space before the match (or the text start) up to the match and
            // keeps that space, e.g. " 27015KT" for "METAR 27015KT(*1)".
            int StartWort = Math.max(string.lastIndexOf(' ', start), 0);
            String Wind = string.substring(StartWort, start);

            ClickSpan clickableSpan = new ClickSpan(SpanClickListener, Wind, TextToClick);      // Neuer Span erzeugen

            if (text instanceof Spannable) {
                ((Spannable) text).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {

                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spannableString);
            }

            MovementMethod movementMethod = view.getMovementMethod();
            if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The next search starts one character after the match: a match covering 6 to 13 (end
            // exclusive) resumes the search at 14.
            start = end;
        } while (++start > -1);
    }

    /**
     * Finds strings matching ClickPattern, such as "(*1)" or "(*12)", and highlights each through
     * Highlight_Pattern in the view's default link colour, setting the text again after each one.
     * Each indexOf search starts at the previous position, and the method returns at the first
     * string it cannot find.
     */
    public static void clickifyWind2(TextView view, OnSpanClickListener SpanClickListener) {

        CharSequence text = view.getText();
        String string = text.toString();

        String ClickPattern = "([(]{1})(\\*)([0-9!]*)([)]{1})";

        String[] TextArray = TString.FindStrings(string, ClickPattern);

        SpannableString spannableString = SpannableString.valueOf(text);

        int start = 0;
        for (int i = 0; i < TextArray.length; i++) {
            start = string.indexOf(TextArray[i], start);
            int end = start + TextArray[i].length();

            if (start == -1) return;
            TString.Highlight_Pattern(spannableString, TextArray[i], ClickPattern, view.getLinkTextColors().getDefaultColor());

            view.setText(spannableString);
        }
    }

    /**
     * Returns aName as a SpannableString with one ClickSpan over the first occurrence of aRange;
     * without an occurrence, the text comes back with no span. aName is a String, which is not
     * Spannable, so the else branch always sets the span.
     */
    public static SpannableString SetSpannabl(String aName, String aRange, OnSpanClickListener aSpanClickListener) {
        CharSequence text = aName;
        String string = text.toString();
        SpannableString spannableString = SpannableString.valueOf(aName);

        int start = string.indexOf(aRange);

        int end = start + aRange.length();

        if (start == -1) return spannableString;

        int StartWort = Math.max(string.lastIndexOf(' ', start), 0);
        String Wind = string.substring(StartWort, start);

        ClickSpan clickableSpan = new ClickSpan(aSpanClickListener, Wind, aRange);      // Neuer Span erzeugen

        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {

            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Wind is the text from the last space up to the marker, and Hint is the marker itself.
     */
    public interface OnSpanClickListener {

        void onClick(String Wind, String Hint);
    }

}
