/*
 * Holds one crosswind hint: the marker that refers to it, the wind group, the station code, the
 * runway number and the full hint text. All five values are trimmed in the constructor, so a null
 * argument throws.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

public class CrossWindData {


    public String mCode = "";                                                                   // ICAO Code
    public String mHint = "";                                                                   // Referenz für Span
    public String mWind = "";                                                                   // Vollständiger Windstring
    public String mRwy = "";                                                                    // RWY
    public String mCommnet = "";                                                                // Komplet Hinweistext

    public CrossWindData(String aHint, String aWind, String aCode, String aRWY, String aComment) {
        mHint = aHint.trim();
        mWind = aWind.trim();
        mCode = aCode.trim();
        mRwy = aRWY.trim();
        mCommnet = aComment.trim();

    }

    /**
     * Pads a one-character runway to two characters, e.g. "9" becomes "09", the two-digit form
     * that ExcludeRWY matches against.
     */
    public String getRWYString() {
        if(mRwy.length()==1) {
            return "0"+mRwy;
        }

        return mRwy;
    }


}
