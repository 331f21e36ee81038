/*
 * Holds one present-weather group or a QNH pressure reading from a report and turns it into
 * English text. The constructors either store one code with a pressure value or one or more
 * weather codes with an intensity sign. getWeatherCondText sends a lone value containing "QNH" to
 * the pressure formatter, which shows both inches of mercury and hectopascals. Everything else
 * goes through WeatherText, which translates each code with the static getText lookup and prefixes
 * the intensity.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class WeatherValue {
    /**
     * Weather codes in report order; WeatherText translates them in this order.
     */
    public ArrayList<String> mValues = new ArrayList<>();
    public String mIntensity = "";
    public float mQNHValue = 0;
    /**
     * Hectopascals per inch of mercury, used in both conversion directions.
     */
    private float mConv = 33.863888f; // Conversionsfaktor für QNH...

    /**
     * Used for pressure readings: value is expected to contain "QNH" so that getWeatherCondText
     * picks the pressure text.
     */
    public WeatherValue(String value, float QNHValue) {
        // Wenn QNH Daten übergeben werden...
        mValues.add(value);
        mQNHValue = QNHValue;
    }

    public WeatherValue(String value, String intensity) {
        mValues.add(value);
        mIntensity = intensity;
    }

    /**
     * The given list is stored as is rather than copied, so later changes to it by the caller show
     * up here.
     */
    public WeatherValue(ArrayList<String> values, String intensity) {
        mValues = values;
        mIntensity = intensity;
    }

    /**
     * Only a single-value group is checked for QNH; a multi-value group is always treated as
     * weather codes.
     */
    public String getWeatherCondText() {
        if (mValues.size()==1) {
            if (mValues.get(0).toUpperCase().contains("QNH")) {
                return QNHText();
            }
        }

        return WeatherText();
    }

    private String QNHText() {
        String Text = "";

        // Readings below 900 are taken as inches of mercury, because sea-level pressure in hPa
        // lies far above that. Example: 29.92 inHg gives about 1013 hPa, and 1013 hPa gives about
        // 29.91 inHg.
        if (mQNHValue < 900) {
            // dann ist es in inch
            Text = "QNH " + Tools.Zahl_kuerzen(mQNHValue, 2) + " inchHG";
            Text += " (" + Tools.Zahl_kuerzen(mQNHValue * mConv, 0) + " HPa)";
        } else {
            Text = "QNH " + Tools.Zahl_kuerzen(mQNHValue, 0) + " HPa";
            Text += " (" + Tools.Zahl_kuerzen(mQNHValue / mConv, 2) + " inchHG)";
        }
        return Text;
    }

    /**
     * Example: codes "SH", "RA" with intensity "+" give "heavy shower rain"; trim removes the
     * trailing space left by the loop.
     */
    private String WeatherText() {
        String text = "";

        // Wetterwerte
        for (int i= 0; i<mValues.size(); i++) {
            text += getText(mValues.get(i)) + " ";
        }

        // Intensitäten
        if (mIntensity.equals("+")) {
            text = "heavy " + text;
        }
        if (mIntensity.equals("-")) {
            text = "light " + text;
        }

        return text.trim();
    }

    /**
     * Exact, case-sensitive match on the code; an unknown code yields an empty string, so it adds
     * nothing but a space in WeatherText.
     */
    public static String getText(String code) {
        if (code.equals("VC")) {
            return "in the vicinity";
        }
        if (code.equals("MI")) {
            return "shallow";
        }
        if (code.equals("BC")) {
            return "patches of";
        }
        if (code.equals("PR")) {
            return "partial";
        }
        if (code.equals("DR")) {
            return "low drifting";
        }
        if (code.equals("BL")) {
            return "blowing";
        }
        if (code.equals("PR")) {
            return "partial";
        }
        if (code.equals("SH")) {
            return "shower";
        }
        if (code.equals("TS")) {
            return "thunderstorm";
        }
        if (code.equals("FZ")) {
            return "freezing";
        }
        if (code.equals("DZ")) {
            return "drizzle";
        }
        if (code.equals("RA")) {
            return "rain";
        }
        if (code.equals("SN")) {
            return "snow";
        }
        if(code.equals("SG")) {
            return "snowgrains";
        }
        if (code.equals("IC")) {
            return "icecrystals";
        }
        if (code.equals("PL")) {
            return "icepellets";
        }
        if (code.equals("GR")) {
            return "hail";
        }
        if (code.equals("GS")) {
            return "small hail or swnow pellets";
        }
        if (code.equals("HZ")) {
            return "haze";
        }
        if (code.equals("BR")) {
            return "mist";
        }
        if (code.equals("FG")) {
            return "fog";
        }
        if (code.equals("FU")) {
            return "smoke";
        }
        if (code.equals("RE")) {
            return "recent";
        }
        if (code.equals("VA")) {
            return "volcanic ash";
        }
        if (code.equals("DU")) {
            return "dust";
        }
        if (code.equals("SA")) {
            return "sand";
        }
        if (code.equals("SQ")) {
            return "squall line";
        }
        if (code.equals("PO")) {
            return "dust devil";
        }
        if (code.equals("NSW")) {
            return "No significant weather";
        }

        return "";
    }
}
