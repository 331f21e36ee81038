/*
 * Holds one decoded segment of a TAF forecast and renders its parts as English text for display. A
 * parser fills the public lists and fields directly or through the Add methods, and sets the
 * forecast and probability types. SetTimeSpan stores the UTC validity period and derives local day
 * and hour from the airport's time zone held in DBCreator, so mAirport must be set before it is
 * called. Each get…Text method then builds one display block, mostly by joining the translated
 * text of each stored value with blank lines between them.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;

public class TAFSegment {
    public ArrayList<String> mZusaetze = new ArrayList<>();
    public ArrayList<String> mNotDecoded = new ArrayList<>();
    public ArrayList<String> mSegmente = new ArrayList<>(); // Ganz allgemeine Segmente
    public ArrayList<CloudValues> mWolkenWerte = new ArrayList<>();
    public ArrayList<WindValues> mWindWerte = new ArrayList<>();
    public ArrayList<TempValue> mTempWerte = new ArrayList<>();
    public ArrayList<WeatherValue> mWeatherWerte = new ArrayList<>();

    public ArrayList<String> mSnowtams = new ArrayList<>();

    public ArrayList<RemarkValues> mRemarkValues = new ArrayList<>();

    /**
     * Change-group keyword of the segment; getForecastTypeText and getPeriodText branch on it, and
     * None means a plain forecast part.
     */
    public enum ForeCastType {
        BECMG,
        TEMPO,
        FM, // Significant Change
        INTER,
        RMK, // Remark
        None
    }
    /**
     * Probability prefix; it only shows its own text for TEMPO or when mForeCastType is None.
     */
    public enum ProbType {
        PROB30,
        PROB40,
        None
    }

    public ProbType mProbType = ProbType.None;
    public ForeCastType mForeCastType = ForeCastType.None;
    public String mAirport = "";

    /**
     * Two-digit day and hour strings; the UTC ones come from SetTimeSpan's arguments and the Local
     * ones are derived from them.
     */
    private String mFromTimeSpanUTC = "";
    private String mToTimeSpanUTC = "";
    private String mFromTimeSpanDayUTC = "";
    private String mToTimeSpanDayUTC = "";
    private String mFromTimeSpanLocal = "";
    private String mToTimeSpanLocal = "";
    private String mFromTimeSpanDayLocal = "";
    private String mToTimeSpanDayLocal = "";


    public String mUTC = "";
    public String mVisibilty_Miles = "";
    public String mVisibilty_Meter = "";
    public ArrayList<String> mWetterCode = new ArrayList<>();

    /**
     * Stores the UTC period and computes local day and hour for start and end separately; a side
     * is skipped, leaving its local fields unchanged, unless both its hour and its day are
     * non-empty. Example: von "06", vondatum "04", a zone of 1.0 in summer time gives an offset of
     * 2, so the local start becomes day "04", hour "08".
     */
    public void SetTimeSpan(String von, String bis, String vondatum, String bisdatum) {
        mFromTimeSpanUTC = von;
        mToTimeSpanUTC = bis;
        mFromTimeSpanDayUTC = vondatum;
        mToTimeSpanDayUTC = bisdatum;

        // Calendar.set below replaces only day and hour, so month, year and minutes stay as the
        // calendar returned by Tools.getCalendarUTC has them.
        Calendar calBis = Tools.getCalendarUTC();
        Calendar calVon = Tools.getCalendarUTC();

        DBCreator.GetTimeZoneAsFloat(mAirport);

        if (Tools.isNotLengthOrNulll(mFromTimeSpanUTC) && Tools.isNotLengthOrNulll(mFromTimeSpanDayUTC)) {
            calVon.set(Calendar.DAY_OF_MONTH, Tools.ParseInt(mFromTimeSpanDayUTC, 1));
            calVon.set(Calendar.HOUR_OF_DAY, Tools.ParseInt(mFromTimeSpanUTC, 1));

            // The offset is recomputed per side because summer time is tested on that side's own
            // date.
            float iHour = DBCreator.GetTimeZoneAsFloat(mAirport);
            if (DBCreator.isSommerTime(calVon, mAirport)) {
                iHour = iHour+1;
            }

            calBis.setTimeInMillis(calVon.getTimeInMillis());

            // The cast truncates a fractional zone, so 5.5 adds 5 hours; Calendar.add rolls into
            // the next day, so 23 UTC plus 2 gives day+1, hour "01".
            calBis.add(Calendar.HOUR_OF_DAY, (int) (iHour));

            mFromTimeSpanDayLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.DAY_OF_MONTH), 2);
            mFromTimeSpanLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.HOUR_OF_DAY), 2);
        }


        if (Tools.isNotLengthOrNulll(mToTimeSpanUTC) && Tools.isNotLengthOrNulll(mToTimeSpanDayUTC)) {
            // calVon is reused for the end time; this works because both day and hour are set
            // again before use.
            calVon.set(Calendar.DAY_OF_MONTH, Tools.ParseInt(mToTimeSpanDayUTC, 1));
            calVon.set(Calendar.HOUR_OF_DAY, Tools.ParseInt(mToTimeSpanUTC, 1));

            float iHour = DBCreator.GetTimeZoneAsFloat(mAirport);
            if (DBCreator.isSommerTime(calVon, mAirport)) {
                iHour = iHour+1;
            }

            calBis.setTimeInMillis(calVon.getTimeInMillis());

            calBis.add(Calendar.HOUR_OF_DAY, (int) (iHour));

            mToTimeSpanDayLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.DAY_OF_MONTH), 2);
            mToTimeSpanLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.HOUR_OF_DAY), 2);
        }
    }

    public void AddCloudValue(CloudValues values) {
        mWolkenWerte.add(values);
    }

    public void AddWindValue(WindValues windValues) {
        mWindWerte.add(windValues);
    }

    public void AddTempValue(TempValue tempValue) {
        mTempWerte.add(tempValue);
    }

    public void AddWeatherCond(WeatherValue weatherValue) {
        mWeatherWerte.add(weatherValue);
    }

    ////////////////////
    //
    // Text zurückgeben
    //
    ///////////////////

    public String getPeriodText() {
        // Without a start hour there is no period, so the text stays empty.
        String Text = "";
        if (Tools.isLengthOrNulll(mFromTimeSpanUTC)) {
            return Text;
        }
        if (mForeCastType != ForeCastType.FM) {
            // When start and end fall on the same UTC day the end day is left out, e.g. "From
            // 04.th 0600 to 1000 UTC".
            if (!mFromTimeSpanDayUTC.equals(mToTimeSpanDayUTC)) {
                Text = "From " + mFromTimeSpanDayUTC + ".th " + mFromTimeSpanUTC + "00 to " + mToTimeSpanDayUTC + " .th " + mToTimeSpanUTC + "00 UTC\nFrom " + mFromTimeSpanDayLocal + ".th " + mFromTimeSpanLocal + "00 to " + mToTimeSpanDayLocal + " .th " + mToTimeSpanLocal + "00 Local";
            } else {
                Text = "From " + mFromTimeSpanDayUTC + ".th " + mFromTimeSpanUTC + "00 to " + mToTimeSpanUTC + "00 UTC\nFrom " + mFromTimeSpanDayLocal + ".th " + mFromTimeSpanLocal + "00 to " + mToTimeSpanLocal + "00 Local";
            }
        }
        // FM marks a change from one moment on, so only the start time is printed.
        if (mForeCastType == ForeCastType.FM) {
            Text = "From " + mFromTimeSpanDayUTC + " .th " + mFromTimeSpanUTC + "00 UTC\nFrom " + mFromTimeSpanDayLocal + " .th " + mFromTimeSpanLocal + "00 Local";
        }
        return Text;
    }
    public String getForecastTypeText() {
        String text = "";

        // The TEMPO and probability combinations are tested first; BECMG, FM, INTER and RMK ignore
        // mProbType, and the bare probability texts are reached only when mForeCastType is None.
        if (mForeCastType == ForeCastType.TEMPO && mProbType == ProbType.PROB30) {
            // TEMPO 0406/0410 11050KT // PROB 30
            text = "TEMPORARY: The following changes expected for less than half the time period; (maximal 1 hour)\n(with a probability of 30%)";
        } else if (mForeCastType == ForeCastType.TEMPO && mProbType == ProbType.PROB40) {
            // PROB40 TEMPO 0321/0323 07008KT // PROB 40
            text = "TEMPORARY: The following changes expected for less than half the time period; (maximal 1 hour)\n(with a probability of 40%)";
        } else if (mForeCastType == ForeCastType.TEMPO && mProbType == ProbType.None) {
            // TEMPO 0406/0410 11050KT
            text = "TEMPORARY: The following changes expected for less than half the time period; (maximal 1 hour)";
        } else if (mForeCastType == ForeCastType.BECMG) {
            text = "BECOMING\nConditions expected to become as follows";
        } else if (mForeCastType == ForeCastType.FM) {
            text = "FROM: standard forecast or significant change";
        } else if (mForeCastType == ForeCastType.INTER) {
            text = "INTER (TEMPORARY): The following changes expected for less than half the time period; (maximal 30 minutes)";
        } else if (mForeCastType == ForeCastType.RMK) {
            text = "RMK (Remark)";
        } else if (mProbType == ProbType.PROB30) {
            text = "with a probability of 30%";
        } else if (mProbType == ProbType.PROB40) {
            text = "with a probability of 40%";
        }

        return text;
    }

    public String getCloudText() {
        String text = "";

        // Each cloud entry is followed by a blank line, so the result ends with two newlines, or
        // is empty when no clouds were added.
        for (int i = 0; i< mWolkenWerte.size(); i++) {
            text += mWolkenWerte.get(i).getTransLatedText() + "\n\n";
        }

        return text;
    }

    public String getWindText() {
        String text = "";

        for (int i = 0; i < mWindWerte.size(); i++) {
            text += mWindWerte.get(i).getTranslatedText() + "\n\n";
        }

        return text;
    }

    public String getSnowtams() {
        String text = "";

        for (int i = 0; i < mSnowtams.size(); i++) {
            text += mSnowtams.get(i) + "\n\n";
        }
        // The hint is appended even when no snowtam is stored.
        text += "Click on snowtam to decode";
        return text;
    }

    public String getWetterText() {
        String ret = "";
        // Joins the raw general segments with single spaces, leaving a trailing space.
        for (int i=0; i<mSegmente.size(); i++) {
            ret += mSegmente.get(i) + " ";
        }

        return ret;
    }

    public String getVisibilityText() {
        String ret = "";
        // Statute-mile visibility wins over metres when both are present.
        if (!Tools.isLengthOrNulll(this.mVisibilty_Miles)) {
            // A leading "P" means "more than", as in "P6SM".
            if (this.mVisibilty_Miles.indexOf("P") == 0) {
                ret = "more than 6 miles (10+ kilometer)";
            } else {
                String myText;
                float iMeter= -1;

                myText = this.mVisibilty_Miles.replace("P", "").replace("SM", "");
                // Only the fractions 1/4, 1/2 and 3/4 are mapped to decimals. For "1 1/2" the
                // slash is at index 3 and the length is 5, so the whole part "1 " plus ".5" gives
                // "1 .5", and removing spaces gives "1.5". A bare "1/2" is shorter than 4
                // characters and becomes "0.5".
                if (myText.contains("/")) {
                    int position = myText.indexOf("/");
                    String myValue = "";
                    if (myText.contains("1/4")) {
                        myValue = ".25";
                    }
                    if (myText.contains("1/2")) {
                        myValue = ".5";
                    }
                    if (myText.contains("3/4")) {
                        myValue = ".75";
                    }
                    if (myText.length()>=4) {
                        myValue = myText.substring(0, position-1) + myValue;
                    } else {
                        myValue = "0" + myValue;
                    }

                    myText = myValue.replace(" ", "");
                }
                // A value of -1 marks an unparsable text, so the metre suffix is left off; 1.5
                // miles times 1609 gives about 2414 metres.
                iMeter = Tools.ParseFloat(myText, -1) ;
                if (iMeter > -1) {
                    iMeter = (float) (iMeter * 1609d);
                }
                ret = this.mVisibilty_Miles + " miles";
                if (iMeter > -1) {
                    ret += " (" + Tools.Zahl_kuerzen(iMeter, 0) + " meter)";
                }
            }
        } else if (!Tools.isLengthOrNulll(this.mVisibilty_Meter)){
            float iMeilen = -1;

            // "9999" is the code for visibility of 10 km or more.
            if (this.mVisibilty_Meter.equals("9999")) {
                ret = "more than 10 kilometers or 6 miles";
            } else {
                iMeilen = Tools.ParseFloat(this.mVisibilty_Meter, -1);
                if (iMeilen > 1) {
                    // Metres are turned into kilometres and then into miles: "4000" gives 4 ×
                    // 0.621504, about 2.49 miles.
                    iMeilen = (iMeilen / 1000f) * 0.621504f;
                }
                ret = this.mVisibilty_Meter + " meter";
                if (iMeilen > -1) {
                    ret += " (" + Tools.Zahl_kuerzen(iMeilen, 2) + " miles)";
                }
            }
        }
        return ret;
    }

    public String getTemperatureText() {
        String ret = "";
        for (int i  = 0; i< mTempWerte.size(); i++) {
            ret += mTempWerte.get(i).getTemptext() + "\n";
        }
        return ret;
    }

    public String getRemarkText() {
        String ret = "";
        for (int i = 0; i< mRemarkValues.size(); i++) {
            ret += mRemarkValues.get(i).getRemarkText()+ "\n";
        }
        return ret;
    }

    public String getWeatherCondText() {
        String ret = "";
        for (int i = 0; i<mWeatherWerte.size(); i++) {
            String line = mWeatherWerte.get(i).getWeatherCondText();
            if (!Tools.isLengthOrNulll(line)){
                ret += line + "\n\n";
            }
        }
        return ret;
    }

    public String getNotDecodedText() {
        String ret = "";
        for (int i  =0; i<mNotDecoded.size(); i++) {
            // Empty leftovers are skipped, so the request to send the report is added only when
            // some real text remains.
            if (!Tools.isLengthOrNulll(mNotDecoded.get(i))) {
                ret += mNotDecoded.get(i) + " ";
            }
        }
        if (!Tools.isLengthOrNulll(ret)) {
            ret+= "\n\nPlease send this weather report to the developer to im prove the decoder";
        }
        return ret;
    }
}
