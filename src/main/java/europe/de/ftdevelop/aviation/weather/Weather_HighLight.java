/*
 * Turns METAR, TAF and NOTAM text into SpannableStrings with coloured spans on notable codes; each
 * kind can be switched off by its static flag. ParseMetar and ParseNotam apply a fixed sequence of
 * patterns through TString. ParseNotamQCode marks Q-codes with a colour and a clickable span whose
 * tap calls ShowQCode. It also stores the Context in a static field that ShowQCode later uses for
 * the dialog, so it must be called before any such tap.
 */
package europe.de.ftdevelop.aviation.weather;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import europe.de.ftdevelop.aviation.weather.Notam.NotamQCodes;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.TString;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Weather_HighLight {

    public static boolean mMetar_HighLight = true;
    public static boolean mTAF_HighLight = true;
    public static boolean mNotam_HighLight = true;

    private static Context mContext = null;

    public static SpannableString ParseMetar(String Metar, Weather_HighLight.WeatherFormat Format) {
        SpannableString nString = new SpannableString(Metar);
        // A null Format matches neither check, so the text is always highlighted.
        if ((Format == WeatherFormat.Metar) && !mMetar_HighLight) {
            return nString;
        }
        if ((Format == WeatherFormat.TAF) && !mTAF_HighLight) {
            return nString;
        }
        // The passes run in order on the same string: red marks severe weather, yellow lesser
        // weather, and green the no-significant-change and good-visibility groups.
        nString = TString.Highlight_Pattern(nString, Metar, "(FG|SN|RA|VA|DU|SA|HZ|IC|GR|SG|BC)", 0xffffff00);
        nString = TString.Highlight_Pattern(nString, Metar, "(TS|WS|SQ|FC|SS|DS|FU|FZRA)", 0xffff0000);
        nString = TString.Highlight(nString, Metar, "NOSIG", 0xff00ff00);
        nString = TString.Highlight(nString, Metar, "NSC", 0xff00ff00);
        nString = TString.Highlight(nString, Metar, "NSW", 0xff00ff00);
        nString = TString.Highlight(nString, Metar, "CAVOK", 0xff00ff00);
        nString = TString.Highlight(nString, Metar, "P6SM", 0xff00ff00);
        nString = TString.Highlight(nString, Metar, "10SM", 0xff00ff00);
        // Matches runway state groups such as R27/290095 or R27/CLRD//.
        nString = TString.Highlight_Pattern(nString, Metar, "((R)([0-9A-Z]{2,3})(/)([0-9/]{6}))|((R)([0-9A-Z]{2,3})(/CLRD//))", 0xffff00ff);
        // Colours only a TCU or CB that directly follows a cloud group, such as the CB in
        // BKN030CB.
        nString = TString.Highlight_Pattern(
                nString, Metar, "(?<=(FEW|SCT|BKN|OVC)[0-9]{3})(TCU|CB)", 0xffff0000);
        // Layers at 300 to 900 ft, such as BKN004, go yellow; layers at 000 to 200, such as
        // OVC002, go red.
        nString = TString.Highlight_Pattern(nString, Metar, "((FEW|SCT|BKN|OVC)(00)([3-9]{1}))", 0xffffff00);
        nString = TString.Highlight_Pattern(nString, Metar, "((FEW|SCT|BKN|OVC)(00)([0-2]{1}))", 0xffff0000);
        // Colours only the gust part of a wind group: in 27015G25KT, the G25KT.
        nString = TString.Highlight_Pattern(
                nString, Metar, "(?<=[0-9]{5})(G[0-9]{2}KT)", 0xffff0000);
        nString = TString.Highlight_Pattern(nString, Metar, "(\\+[A-Z]{2,6})", 0xffff0000);
        nString = TString.Highlight_Pattern(nString, Metar, "( VV[0-9]{3} )", 0xffff0000);
        // Matches four-digit visibilities with spaces on both sides: 1000 to 1200 and 0700 to 0900
        // go yellow, 0000 to 0600 red.
        nString = TString.Highlight_Pattern(nString, Metar, "( 1[0-2]{1}00 )", 0xffffff00);
        nString = TString.Highlight_Pattern(nString, Metar, "( 0[7-9]{1}00 )", 0xffffff00);
        nString = TString.Highlight_Pattern(nString, Metar, "( 0[0-6]{1}00 )", 0xffff0000);
        // Matches the station code at the start of the text, after a line break, or after TAF, TAF
        // COR or TAF AMD.
        return TString.Highlight_Pattern(
                nString,
                Metar,
                "(^[A-Z]{4} )|(\n[A-Z]{4} )|(TAF [A-Z]{4} )|(TAF COR [A-Z]{4} )|(TAF AMD [A-Z]{4} )",
                0xff00ff00);
    }

    public static SpannableString ParseNotam(String Notam) {
        SpannableString nString = new SpannableString(Notam);

        if (!mNotam_HighLight) {
            return nString;
        }

        nString = TString.Highlight_Pattern(nString, Notam, "([ \\n]{1}[A-Z]\\))", 0xffffff00);
        // Matches everything between "A)" and "B)", across line breaks, taking the shortest match.
        return TString.Highlight_Pattern(
                nString, Notam, "((?<=A\\))([\\W\\w\\S+]*?)(?=B\\)))", 0xffff00ff);
    }

    public static SpannableString ParseNotamQCode(SpannableString nString, Context oContext, String NotamRaw) {
        // The Context is stored even when highlighting is off, so ShowQCode always has one after
        // this call.
        mContext = oContext;

        if (!mNotam_HighLight) {
            return nString;
        }

        return Highlight_Link(nString, NotamRaw, "(?<=/)(Q[A-Z]{4})(?=/)", 0xffffff00);
    }

    // Colours every match and makes it clickable to show the Q-code explanation
    public static SpannableString Highlight_Link(SpannableString nstring, String Raw, String Regex, int Color) {
        // Matching runs on the spannable, but the code text is cut from Raw at the same offsets,
        // so Raw must hold the same characters as nstring.
        Matcher m = Pattern.compile(Regex).matcher(nstring);

        while (m.find()) {
            int Start = m.start();
            int ende = m.end();
            String ZeileSTR = Raw.substring(m.start(), m.end());
            nstring.setSpan(new ForegroundColorSpan(Color), Start, ende, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nstring.setSpan(new mClickAbleSpann(ZeileSTR), Start, ende, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return nstring;
    }

    private static void ShowQCode(String QCode) {
        String CodePart1, CodePart2;

        // For QMRLC, dropping Q leaves MR for the first lookup and LC for the second.
        QCode = QCode.substring(1);

        CodePart1 = QCode.substring(0, 2);
        CodePart2 = QCode.substring(2);
        // If either lookup comes back empty, the method ends quietly with no dialog. A found entry
        // must hold at least two strings, since [0] and [1] are read.
        String Section1[] = NotamQCodes.getCodes(CodePart1, false);
        if (Tools.isLengthOrNulll(Section1)) {
            return;
        }
        String Section2[] = NotamQCodes.getCodes(CodePart2, true);
        if (Tools.isLengthOrNulll(Section2)) {
            return;
        }

        String Nachricht = "Section (" + QCode.substring(0, 2) + "):\n" + Section1[0] + "\n\n" + Section1[1] + "\n\n" +
                "Section (" + QCode.substring(2) + "):\n" + Section2[0] + "\n\n" + Section2[1];
        new DialogBox(mContext, "Q - Code (" + QCode + ")", Nachricht);
    }

    public static enum WeatherFormat {Metar, TAF}

    private static class mClickAbleSpann extends ClickableSpan {
        private String mText = "";

        public mClickAbleSpann(String Text) {
            mText = Text;
        }

        @Override
        public void onClick(View widget) {
            ShowQCode(mText);
        }
    }
}
