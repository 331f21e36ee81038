/*
 * Checks the reported wind against each runway heading and the stored crosswind limits, and keeps
 * a static list of hints for runways where a limit is exceeded. Init must run first: it stores the
 * Context that the limit checks read preferences through, loads the on/off state and empties the
 * hint list. CheckCrossWind then computes the steady and gust crosswind components per runway,
 * appends markers such as "(*1)" after the wind and records one CrossWindData per new hint.
 * SetCrossWindHint highlights those markers in a view, and ShowHintDialog shows a hint and can
 * exclude its runway in the database.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.TString;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class CrossWindDetector {


    public enum StateTyp {Off, On}

    public enum LimitTyp {DryMax, WetMax, SnowMax, DryGust, WetGust, SnowGust}

    /**
     * Cached state, kept in step with the "State" preference by SetState and State_auslesen.
     */
    private static StateTyp mStateTyp = StateTyp.Off;
    public static LimitTyp mLimitTyp = LimitTyp.DryMax;
    /**
     * Filled by CheckCrossWind, read by the dialogs and GetAllHints, and emptied only by Init; its
     * size sets the number of the next new marker.
     */
    public static ArrayList<CrossWindData> mCrossWindDataListe = new ArrayList<CrossWindData>();
    /**
     * Name of the SharedPreferences file that holds the state and the six limits, each limit
     * stored under its LimitTyp name.
     */
    public static String mDateiname = "CrossWindDetector";
    public static String mCrossWindString = "(*)";                                              // Textersetzung für einen X-Wind String

    /**
     * Set by Init. While it is null, GetLimitTypes catches the failure and returns -1, so no limit
     * warning appears.
     */
    private static Context mContext = null;

    public static void Init(Context context) {
        mContext = context;
        State_auslesen(context);
        mCrossWindDataListe.clear();
    }


    /**
     * Updates the cached state and writes it with commit, which is synchronous, so a following
     * State_auslesen reads the same value.
     */
    public static void SetState(Context context, StateTyp aStateTyp) {

        mStateTyp = aStateTyp;

        SharedPreferences custom = context.getSharedPreferences(mDateiname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = custom.edit();
        editor.putString("State", mStateTyp.toString());
        editor.commit();

    }

    /**
     * Converts the edit text with Tools.ParseInt, passing 0 as its second argument, before storing
     * it.
     */
    public static void SetLimitType(Context context, LimitTyp aTyp, String aEditString) {
        int aEditValue = Tools.ParseInt(aEditString, 0);
        SetLimitType(context, aTyp, aEditValue);
    }

    public static void SetLimitType(Context context, LimitTyp aTyp, int aEditValue) {

        SharedPreferences custom = context.getSharedPreferences(mDateiname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = custom.edit();
        editor.putInt(aTyp.toString(), aEditValue);
        editor.commit();

    }


    /**
     * Returns the stored limit, 0 when none was stored, or -1 when reading fails, for example with
     * a null Context. The checks ignore any value of 0 or less.
     */
    public static int GetLimitTypes(Context context, LimitTyp aTyp) {
        int result = -1;

        try {
            result = context.getSharedPreferences(mDateiname, Context.MODE_PRIVATE).getInt(aTyp.toString(), 0);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Label used in warning lines, e.g. WetGust gives "Wet RWY with gusts".
     */
    private static String GetLimitTypeText(LimitTyp aTyp) {
        String result = "";

        if (aTyp == LimitTyp.DryMax) result = "Dry RWY";
        if (aTyp == LimitTyp.WetMax) result = "Wet RWY";
        if (aTyp == LimitTyp.SnowMax) result = "Snow RWY";
        if (aTyp == LimitTyp.DryGust) result = "Dry RWY with gusts";
        if (aTyp == LimitTyp.WetGust) result = "Wet RWY with gusts";
        if (aTyp == LimitTyp.SnowGust) result = "Snow RWY with gusts";

        return result;
    }

    /**
     * A limit of 0 or less gives empty text, so an unset limit shows as an empty field.
     */
    public static String GetLimitTypesAsString(Context context, LimitTyp aTyp) {
        String result = "";

        int Limit = context.getSharedPreferences(mDateiname, Context.MODE_PRIVATE).getInt(aTyp.toString(), 0);

        if (Limit > 0) {
            result = String.valueOf(Limit);
        }

        return result;
    }

    public static StateTyp GetState() {


        return mStateTyp;
    }

    /**
     * A missing entry reads as "Off", and a stored name that Enum.valueOf rejects also falls back
     * to Off.
     */
    public static void State_auslesen(Context context) {

        SharedPreferences custom = context.getSharedPreferences(mDateiname, Context.MODE_PRIVATE);

        try {
            mStateTyp = Enum.valueOf(StateTyp.class, custom.getString("State", StateTyp.Off.toString()));
        } catch (Exception ex) {
            mStateTyp = StateTyp.Off;
        }
    }

    /**
     * Works on the text already in aTextView, so it must be called after the text with markers has
     * been set. A click on a marker opens the hint dialog for that marker.
     */
    public static void SetCrossWindHint(final Context aContext, TextView aTextView) {

        ClickSpan.OnSpanClickListener aClickListener = new ClickSpan.OnSpanClickListener() {
            @Override
            public void onClick(String aWind, String aHint) {
                ShowHintDialog(aContext, aHint);
            }
        };

        ClickSpan.clickifyWind2(aTextView, aClickListener);

    }

    /**
     * Linear search that returns the first entry whose marker equals Hint, or null if none does.
     */
    private static CrossWindData FindCrossWindInfo(String Hint) {
        CrossWindData result = null;
        int mListeGroesse = mCrossWindDataListe.size();
        int i = 0;
        while (mListeGroesse > i) {
            if (mCrossWindDataListe.get(i).mHint.equals(Hint)) {

               return mCrossWindDataListe.get(i);
            }
            i++;
        }

        return result;
    }

    /**
     * Sets EXCLUDED=1 on the rows whose ORIENT starts with the two-digit runway ("09" matches "09",
     * "09L", "09R") and whose CODE matches aCode through LIKE. The database is closed afterwards.
     */
    private static void ExcludeRWY(Context aContext, String aCode, String aRWY) {

        SQLiteDatabase db = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
        if (DB_Tool.DatabaseIsNotOpen(db)) {
            new DialogBox(aContext, "Attention", "RWY could not be excluded.\n\nDatabase not available.");
            return;
        }

        // A failure of the update is caught here so that the database is still closed below.
        try {
            String Befehl = "Update " + DBCreator.mTablename_RWY + " set " + DBCreator.EXCLUDED + "=1" +
                    " where (" + DBCreator.ORIENT + " like ?)and(" + DBCreator.CODE + " like ?)";

            Tools.a(Befehl);

            db.execSQL(Befehl, new Object[]{aRWY + "%", aCode});
        } catch (Exception e) {
        }

        DB_Tool.CloseDatabase(db);

    }

    /**
     * Asks for confirmation; only the OK listener runs ExcludeRWY.
     */
    private static void ExcludeRwyDialog(final Context aContext, final String aCode, final String aRWY ) {
        new DialogBox(aContext, DialogBox.ButtonTyp.YesNO, "Information", "Do you want to exclude this RWY?\n\nYou can undo it at the setting menu.", new DialogBox.OnOkButtonListener() {
            @Override
            public void OnOkButton_Listener() {
                ExcludeRWY(aContext, aCode, aRWY);
            }
        });
    }

    /**
     * If no entry matches aHint, the dialog text stays empty and the second button does nothing.
     * Otherwise the second button offers to exclude the entry's runway.
     */
    private static void ShowHintDialog(final Context aContext, String aHint) {

        final CrossWindData ThisData = FindCrossWindInfo(aHint);
        String Hinweis = "";

        if(ThisData!=null) {
            Hinweis = ThisData.mCommnet;
        }

        final DialogBox.OnCancelButtonListener aClickListener = new DialogBox.OnCancelButtonListener() {
            @Override
            public void OnCancelButton_Listener() {
                if (ThisData != null) ExcludeRwyDialog(aContext, ThisData.mCode, ThisData.getRWYString());
            }
        };

       new DialogBox(aContext, DialogBox.ButtonTyp.Choice1Choice2, "OK", "Exclude RWY" , "X-Wind may exceeded", Hinweis, null, aClickListener);
    }


    /**
     * aIndex indexes mCrossWindDataListe directly, so it matches a position in the GetAllHints
     * array while the list is unchanged. An index outside the list throws from ArrayList.get.
     */
    public static void ShowHintDialog(final Context aContext, int aIndex) {

        final CrossWindData ThisData = mCrossWindDataListe.get(aIndex);
        String Hinweis = "";

        if(ThisData!=null) {
            Hinweis = ThisData.mCommnet;
        }

        final DialogBox.OnCancelButtonListener aClickListener = new DialogBox.OnCancelButtonListener() {
            @Override
            public void OnCancelButton_Listener() {
                ExcludeRwyDialog(aContext, ThisData.mCode, ThisData.getRWYString());
            }
        };

       new DialogBox(aContext, DialogBox.ButtonTyp.Choice1Choice2, "OK", "Exclude RWY" , "X-Wind may exceeded", Hinweis, null, aClickListener);
    }


    /**
     * Reads the first three characters as degrees, e.g. "27015KT" gives 270. A text shorter than
     * three characters throws inside the try and yields 0.
     */
    private static int GetWindDirection(String aWind) {
        int result = 0;

        try {
            String DirectionString = aWind.substring(0, 3);

            if (Tools.isNotLengthOrNulll(DirectionString)) {
                result = Tools.ParseInt(DirectionString, 0);
            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reads the two characters at positions 3 and 4 as knots, e.g. "27015KT" and "27015G25KT" both
     * give 15. A shorter text yields 0.
     */
    private static int GetWindSpeed(String aWind) {
        int result = 0;

        try {
            String SpeedString = aWind.substring(3, 5);

            if (Tools.isNotLengthOrNulll(SpeedString)) {
                result = Tools.ParseInt(SpeedString, 0);
            }
        } catch (Exception e) {
           Tools.a("Exception GetWindSpeed");
        }

        return result;
    }

    /**
     * Returns the crosswind component as speed times |sin(angle)|, rounded. The angle is wind
     * minus runway when the wind is greater than the runway heading, otherwise wind plus 360 minus
     * runway; the absolute value makes both sides of the runway alike. Example: runway 270, wind
     * 300 at 20 KT gives an angle of 30, sin 0.5, result 10. Runway 90, wind 60 gives an angle of
     * 330, also |sin| 0.5.
     */
    private static long GetCrossWind(int aRWY, int aDirection, int aSpeed) {
        long result = 0;
        int Variation = 0;

        int DirectionUeber360 = aDirection + (360 - aRWY);

        if (aDirection > aRWY && aDirection <= 360) {
            Variation = aDirection - aRWY;
        } else {
            Variation = DirectionUeber360;
        }
        result = Math.round(aSpeed * Math.abs(Math.sin((Variation / 180.0F) * Math.PI)));

        Tools.a("Var: " + Variation);

        return result;
    }


    /**
     * Returns a gust speed only when the first "G" is at index 5: "27015G25KT" gives 25, any other
     * text gives 0.
     */
    private static int GetWindGusts(String aWind) {
        int result = 0;

        try {
            if (aWind.indexOf("G") == 5) {
                String SpeedString = aWind.substring(6,8);
                if(Tools.isNotLengthOrNulll(SpeedString)) {
                    result = Tools.ParseInt(SpeedString, 0);
                }
            }
        } catch (Exception e) {
           Tools.a("Exception GetWindGusts");
        }

        return result;
    }


    // Prüft auf Gusts
    public static String AufLimitsPrueffen_Gusts(LimitTyp aLimitTyp, String aREMARK, String aWIND, String aSuchText, int aCosswindSpeed) {
        // Returns a warning only when aWIND holds a gust group matching the pattern, e.g.
        // 27015G25KT; after that it reads and compares the limit the same way AufLimitsPrueffen
        // does.
        String aText = "";

        // Prüfe auf Windangabe mit G, wenn ja, Prüfe der Wert und gebe eine Warnung aus
       if(Tools.isNotLengthOrNulll(TString.FindString(aWIND,"(([0-9]{5,6})(G)([0-9]{2,3})(KT))"))){

            int aLimitToPrüfen = 0;

            if(Tools.isNotLengthOrNulll(aSuchText)) {
                // Erst Prüfe, ob der Suchbegriff vorhanden ist.
                if (Tools.isNotLengthOrNulll(TString.FindString(aREMARK, aSuchText))) {
                    aLimitToPrüfen = GetLimitTypes(mContext, aLimitTyp);
                }
            } else {
                aLimitToPrüfen = GetLimitTypes(mContext, aLimitTyp);
            }

            // A limit of 0 or less counts as unset, and the crosswind must exceed the limit, not
            // just equal it. With a DryGust limit of 15 and a 20 KT gust component, the result is
            // "Dry RWY with gusts (15 KT)".
            if (aLimitToPrüfen > 0 && aLimitToPrüfen <aCosswindSpeed) {
                aText = GetLimitTypeText(aLimitTyp) + " (" + String.valueOf(aLimitToPrüfen) + " KT)";
            }
        }

        return aText;
    }

    /**
     * Reads the limit when aSuchText is empty, or when FindString finds aSuchText in aREMARK.
     * Returns a line such as "Wet RWY (15 KT)" when the crosswind exceeds that limit, and an empty
     * string otherwise.
     */
    public static String AufLimitsPrueffen(LimitTyp aLimitTyp, String aREMARK, String aSuchText, int aCosswindSpeed) {

        String aText = "";

        int aLimitToPrüfen = 0;

        if(Tools.isNotLengthOrNulll(aSuchText)) {
            // Erst Prüfe, ob der Suchbegriff vorhanden ist.
            if (Tools.isNotLengthOrNulll(TString.FindString(aREMARK, aSuchText))) {
                aLimitToPrüfen = GetLimitTypes(mContext, aLimitTyp);
            }
        } else {
            aLimitToPrüfen = GetLimitTypes(mContext, aLimitTyp);
        }


       if (aLimitToPrüfen > 0 && aLimitToPrüfen <aCosswindSpeed) {
            aText = GetLimitTypeText(aLimitTyp) + " (" + String.valueOf(aLimitToPrüfen) + " KT)";
        }


        return aText;
    }

    /**
     * aRwyList holds runway numbers in tens of degrees. Each runway facing within 90 degrees of
     * the wind gets its steady and gust crosswind components checked against the limits. Every
     * runway with a warning adds a marker after the wind in the returned line; with no warning,
     * aLine comes back unchanged.
     */
    public static String CheckCrossWind(String aLine, String aWind, String aCode, ArrayList<Integer> aRwyList) {

        String aREMARKE = aLine.substring(4).trim();                                            // Prüfe ob Regen oder Schnee gemeldet wurde, wenn ja, aktualisiere den Hinweistext

        String result = aLine;
        String aReferenzen = "";

        for (int i = 0; i < aRwyList.size(); i++) {

            // The same aWind is parsed on every pass, so every runway sees the same wind values.
            int WindDir = GetWindDirection(aWind);
            int WindSpeed = GetWindSpeed(aWind);
            int WindGusts = GetWindGusts(aWind);

            if (GetRWYDirection(aRwyList.get(i), WindDir)) {

                // A runway number of 27 becomes a heading of 270.
                int RWY = aRwyList.get(i) * 10;

                Tools.a("RWY Direction: " + RWY + ",Wind: " + WindDir + ",Speed: " + WindSpeed+",Gust: " + WindGusts);

                int CrossWindSpeed = (int) GetCrossWind(RWY, WindDir, WindSpeed);  // Berechne die Seitenwind Komponente
                // Without a gust group WindGusts is 0, so this component is 0 and no gust limit
                // can be exceeded.
                int CrossGustSpeed = (int) GetCrossWind(RWY, WindDir, WindGusts);  // Berechne die Seitenwind Komponente

                Tools.a("Crosswind: " + CrossWindSpeed);

                String aHinweismeldung = "";

                // Each check's result is put in front of the text collected so far and trimmed, so
                // empty results leave no blank lines. From the top, the final order is DryGust,
                // DryMax, WetGust, WetMax, SnowGust, SnowMax. Snow and rain limits apply only when
                // the remark matches their pattern; dry limits are always checked.
                String aLimitWarning = AufLimitsPrueffen(LimitTyp.SnowMax, aREMARKE, "(SN)", CrossWindSpeed);
                aLimitWarning = (AufLimitsPrueffen_Gusts(LimitTyp.SnowGust, aREMARKE, aWind,"(SN)" ,CrossGustSpeed)+"\n"+aLimitWarning).trim();

                aLimitWarning=(AufLimitsPrueffen(LimitTyp.WetMax, aREMARKE, "(RA|RA-|RA+)", CrossWindSpeed)+"\n"+aLimitWarning).trim();
                aLimitWarning = (AufLimitsPrueffen_Gusts(LimitTyp.WetGust, aREMARKE, aWind,"(RA|RA-|RA+)" , CrossGustSpeed)+"\n"+aLimitWarning).trim();

                aLimitWarning = (AufLimitsPrueffen(LimitTyp.DryMax, aREMARKE, "", CrossWindSpeed)+"\n"+aLimitWarning).trim();
                aLimitWarning = (AufLimitsPrueffen_Gusts(LimitTyp.DryGust, aREMARKE, aWind,"" , CrossGustSpeed)+"\n"+aLimitWarning).trim();

                if(Tools.isNotLengthOrNulll(aLimitWarning)) {
                    Tools.a("Exceeded");

                        String RWYString = String.valueOf((RWY/10));
                        if(RWYString.length()==1) {
                            RWYString = "0"+RWYString;
                        };

                        // Produces text such as "RWY 09   X-Comp: 18 KT" followed by the warning
                        // lines. The same text is compared below to find an existing hint.
                        aHinweismeldung = "RWY "+ RWYString + "   X-Comp: "+ String.valueOf(CrossWindSpeed)+" KT\n" + aLimitWarning;

                        // A hint found before (the rows are built again on every redraw) keeps its
                        // reference; a new one is numbered from the list size, unique until Init.
                        String aReferenzString = null;
                        for (CrossWindData aData : mCrossWindDataListe) {
                            if (aData.mCode.equals(aCode.trim()) && aData.mWind.equals(aWind.trim()) && aData.mCommnet.equals(aHinweismeldung)) aReferenzString = aData.mHint;
                        }
                        if (aReferenzString == null) {
                            aReferenzString = "(*" + String.valueOf(mCrossWindDataListe.size() + 1) + ")";
                            // CrossWindData merken
                            mCrossWindDataListe.add(new CrossWindData(aReferenzString, aWind, aCode, String.valueOf(aRwyList.get(i)), aHinweismeldung));
                        }
                        aReferenzen = aReferenzen + aReferenzString;

                }
            }
        }
        // All markers go after the first occurrence of the wind, e.g. "27015KT(*1)(*2) ".
        if (aReferenzen.length() > 0) result = result.replaceFirst(aWind, aWind.trim() + aReferenzen + " ");

        return (result);
    }

    /**
     * One string per hint, in list order: the wind and the marker, then the hint text on the next
     * line.
     */
    public static String[] GetAllHints() {
        ArrayList<String> mText = new ArrayList<>();
        for (int i = 0; i < mCrossWindDataListe.size(); i++) {
            mText.add(mCrossWindDataListe.get(i).mWind + " " + mCrossWindDataListe.get(i).mHint+"\n"+ mCrossWindDataListe.get(i).mCommnet);
        }

        String[] result = mText.toArray(new String[0]);

        return result;
    }

    /**
     * True when the wind direction lies within 90 degrees either side of the runway heading, both
     * ends included, with wrapping past 0 and 360. Runway 36 (360) accepts 270 to 360 and 0 to 90,
     * and runway 3 (30) accepts 300 and above or up to 120. A wind of 180 passes for both runway
     * 09 and runway 27.
     */
    private static boolean GetRWYDirection(int aRWY, int aDirection) {
        int Degree = aRWY * 10;
        int minDeg = Degree - 90;
        int maxDeg = Degree + 90;
        boolean result = false;

        if (minDeg < 0) {

            if (aDirection >= (minDeg + 360) || aDirection <= (maxDeg)) {
                result = true;
            }
        } else if (maxDeg >= 360) {

            if (aDirection >= (minDeg) || aDirection <= (maxDeg - 360)) {
                result = true;
            }
        } else if (aDirection >= minDeg && aDirection <= maxDeg) {
            result = true;
        }


        return result;
    }


}
