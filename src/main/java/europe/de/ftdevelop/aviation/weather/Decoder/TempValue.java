/*
 * Holds one temperature forecast item of a TAF: a highest, lowest or point temperature, with the
 * UTC day and hour it applies to. The constructor parses the temperature text and splits the
 * day-and-hour string. getTemptext converts the value to Fahrenheit, calls ConvertTime to derive
 * the local day and hour from the airport's time zone, and builds the display line that matches
 * the type.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.Calendar;

public class TempValue {
    public enum TempValueTyp {
        High,
        Low,
        At,
        None
    }


    public TempValueTyp mTempValueTyp = TempValueTyp.None;
    public int mTemp = 0;
    public String mDay = "";
    public String mTime = "";

    private String mDayLocal = "";
    private String mTimeLocal = "";
    private String mAirport = "";


    /**
     * "M" marks a negative value, so "M05" becomes -5. dayAndTime must have at least two
     * characters: "1512" gives day "15" and hour "12", and a shorter string makes substring throw.
     */
    public TempValue(TempValueTyp valueTyp, String temperature, String dayAndTime, String airport) {
        mTempValueTyp = valueTyp;
        String TempText = temperature;

        if (TempText.indexOf("M")>-1) {
            TempText = TempText.replace("M", "-");
        }

        mTemp = Tools.ParseInt(TempText, 0);

        mTime = dayAndTime.substring(2);
        mDay = dayAndTime.substring(0, 2);

        mAirport = airport;
    }

    /**
     * Same UTC-to-local conversion as in TAFSegment: the zone offset plus one hour in summer time,
     * truncated to whole hours and added with day rollover. The local fields are refreshed on each
     * call.
     */
    private void ConvertTime() {
        Calendar calBis = Tools.getCalendarUTC();
        Calendar calVon = Tools.getCalendarUTC();

        DBCreator.GetTimeZoneAsFloat(mAirport);

        if (Tools.isNotLengthOrNulll(mTime)) {
            calVon.set(Calendar.DAY_OF_MONTH, Tools.ParseInt(mDay, 1));
            calVon.set(Calendar.HOUR_OF_DAY, Tools.ParseInt(mTime, 1));

            float iHour = DBCreator.GetTimeZoneAsFloat(mAirport);
            if (DBCreator.isSommerTime(calVon, mAirport)) {
                iHour = iHour+1;
            }

            calBis.setTimeInMillis(calVon.getTimeInMillis());

            calBis.add(Calendar.HOUR_OF_DAY, (int) (iHour));

            mDayLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.DAY_OF_MONTH), 2);
            mTimeLocal = Tools.Zahl_kuerzen(calBis.get(Calendar.HOUR_OF_DAY), 2);
        }
    }

    public String getTemptext() {
        String text = "";
        // Example: -5 °C gives -5 × 1.8 + 32 = 23 °F.
        float mFahrenheit = mTemp  * 1.8f + 32;


        ConvertTime();

        // The type None matches no branch, so the result is then an empty string.
        if (mTempValueTyp == TempValueTyp.High) {
            text = "Highest temp: " + String.valueOf(mTemp) + " ° Celsius (" + Tools.Zahl_kuerzen(mFahrenheit, 0) + " ° F)  at " + mDay + ". th " + mTime + "00 UTC / " + mDayLocal + ". th " + mTimeLocal + "00 Local\n";
        }
        if (mTempValueTyp == TempValueTyp.Low) {
            text += "Lowest temp: " + String.valueOf(mTemp) + " ° Celsius (" + Tools.Zahl_kuerzen(mFahrenheit, 0) + " ° F)  at " + mDay + ".th " + mTime + "00 UTC / " + mDayLocal + ".th " + mTimeLocal + "00 Local\n";
        }
        if (mTempValueTyp == TempValueTyp.At) {
            text += "Temp at " +mDay + ".th " + mTime + "00 UTC: " + String.valueOf(mTemp) + " ° Celsius (" + Tools.Zahl_kuerzen(mFahrenheit, 0) + " ° F)\n";
            text += "Temp at " + mDayLocal+ ".th " + mTimeLocal + "00 Locla: " + String.valueOf(mTemp) + " ° Celsius (" + Tools.Zahl_kuerzen(mFahrenheit, 0) + " ° F)\n";
        }
        return text;
    }
}
