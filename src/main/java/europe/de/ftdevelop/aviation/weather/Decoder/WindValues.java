/*
 * Holds one decoded wind group and turns it into English text. Either constructor fills in
 * direction, speed, gust and a mode, and getTranslatedText picks the wording by that mode. In KT
 * mode the speed and gust are knots, and they are also shown in MPH, m/s and km/h; in the other
 * plain modes they are converted as m/s. In Var mode the direction and speed fields hold the two
 * ends of a direction range. In Windsheer mode the direction field holds a height in hundreds of
 * feet.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.toolbox.Tools;

public class WindValues {

    /**
     * KT selects the knot conversions, Var and Windsheer make getTranslatedText read the numeric
     * fields differently, and MPH goes through the m/s branch.
     */
    public enum SpeedType {
        KT, MPH, Var, Windsheer
    }


    // Winddirection in degrees
    public int mWindDirection = 0;
    // Windspeed in KT or m/s
    public int mWindSpeed = 0;
    // Windgust in KT or m/s
    public int mWindGust = 0;
    public SpeedType mSpeedType = SpeedType.KT;

    public WindValues(int Direction, int Speed, int Gust, SpeedType SpeedType) {

        mWindDirection = Direction;
        mWindSpeed = Speed;
        mWindGust = Gust;
        mSpeedType = SpeedType;
    }

    /**
     * The string "VRB" as direction becomes -1, which getTranslatedText shows as "variable"; every
     * other string goes through Tools.ParseInt with 0 as its second argument. A null Direction
     * throws a NullPointerException from equals.
     */
    public WindValues(String Direction, String Speed, String Gust, SpeedType SpeedType) {

        mWindDirection = 0;
        mWindSpeed = 0;
        mWindGust = 0;

        if (!Direction.equals("VRB")) {
            mWindDirection = Tools.ParseInt(Direction, 0);
        } else {
            mWindDirection = -1;
        }
        mWindSpeed = Tools.ParseInt(Speed, 0);
        mWindGust = Tools.ParseInt(Gust, 0);

        mSpeedType = SpeedType;

    }

    /**
     * Var and Windsheer return early. Otherwise the text is built as the direction phrase, then
     * the speed in four units, then a gust line that is added only when the gust is above zero.
     */
    public String getTranslatedText() {

        // Spezialfall: Veränderlicher Wind
        if (mSpeedType == SpeedType.Var) {
            return getVarText();
        }
        if (mSpeedType == SpeedType.Windsheer) {
            return getWindsheerText();
        }

        String WindText = "";

        // For example, a direction of 200 gives "from south-southwest (SSW) (200 degrees)", while
        // -1 from VRB gives "variable".
        if (mWindDirection > -1)
            WindText = "from " + getWindDirectionWithAbbrev(mWindDirection) + " (" + String.valueOf(mWindDirection) + " degrees)";
        else
            WindText = "variable";

        // The stored value is printed as given and the other units are computed from it. For
        // example, 10 kt becomes 11.51 MPH and 18.52 km/h before passing through
        // Tools.Zahl_kuerzen with 1 as its second argument.
        if (mSpeedType == SpeedType.KT)
            WindText = WindText + " at " + Tools.Zahl_kuerzen(getMPH_From_KT(mWindSpeed), 1) + " MPH (" + String.valueOf(mWindSpeed) + " kt" +
                    "; " + Tools.Zahl_kuerzen(getMeterSecond_From_KT(mWindSpeed), 1) + " m/s" +
                    "; " + Tools.Zahl_kuerzen(getKMH_From_KT(mWindSpeed), 1) + " KM/H)";
        else
            WindText = WindText + " at " + Tools.Zahl_kuerzen(getMPH_From_MPS(mWindSpeed), 1) + " MPH (" +
                    Tools.Zahl_kuerzen(getKnot_From_MPS(mWindSpeed), 1) + "kt" +
                    "; " + String.valueOf(mWindSpeed) + " m/s" +
                    "; " + Tools.Zahl_kuerzen(getKMH_From_MPS(mWindSpeed), 1) + " KM/H)";

        if (mWindGust > 0) {

            if (mSpeedType == SpeedType.KT)
                WindText = WindText + "\n\ngusting up to " + Tools.Zahl_kuerzen(getMPH_From_KT(mWindGust), 1) + " MPH (" + String.valueOf(mWindGust) + " kt" +
                        "; " + Tools.Zahl_kuerzen(getMeterSecond_From_KT(mWindGust), 1) + " m/s" +
                        "; " + Tools.Zahl_kuerzen(getKMH_From_KT(mWindGust), 1) + " KM/H)";
            else
                WindText = WindText + "\n\ngusting up to " + Tools.Zahl_kuerzen(getMPH_From_MPS(mWindGust), 1) + " MPH (" +
                        Tools.Zahl_kuerzen(getKnot_From_MPS(mWindGust), 1) + " kt" +
                        "; " + String.valueOf(mWindGust) + " m/s" +
                        "; " + Tools.Zahl_kuerzen(getKMH_From_MPS(mWindGust), 1) + " KM/H)";

        }

        return WindText;
    }

    /**
     * Var mode uses mWindSpeed as the second bound of the range. Values under 100 get one leading
     * zero, so 60 and 180 give "Variable from 060 to 180 degrees".
     */
    private String getVarText() {

        String Richtung1 = String.valueOf(mWindDirection);
        String Richtung2 = String.valueOf(mWindSpeed);

        if (mWindDirection < 100) Richtung1 = "0" + Richtung1;
        if (mWindSpeed < 100) Richtung2 = "0" + Richtung2;
        return "Variable from " + Richtung1 + " to " + Richtung2 + " degrees";
    }

    /**
     * mWindDirection holds the height in hundreds of feet, so 20 yields 2000 before formatting.
     */
    private String getWindsheerText() {
        return "Windsheer at " + Tools.Zahl_kuerzen(mWindDirection * 100, 0) + " feet";
    }

    /**
     * Maps degrees to 16 compass points, each sector about 22.5 degrees wide and centred on its
     * point, with north split across both ends of the circle. The int is widened for the
     * fractional bounds, so 11 is north and 12 is NNE. For example, 200 falls between 191.25 and
     * 213.75 and gives SSW. Values of 360 or more, and negatives other than -1, return an empty
     * string.
     */
    private String getWindDirectionWithAbbrev(int direction) {

        if (direction == -1)
            return "variable";
        if (direction >= 0 && direction < 11.25)
            return "north (N)";
        else if (direction >= 11.25 && direction < 33.75)
            return "north-northeast (NNE)";
        else if (direction >= 33.75 && direction < 56.25)
            return "northeast (NE)";
        else if (direction >= 56.25 && direction < 78.75)
            return "east-northeast (ENE)";
        else if (direction >= 78.75 && direction < 101.25)
            return "east (E)";
        else if (direction >= 101.25 && direction < 123.75)
            return "east-southeast (ESE)";
        else if (direction >= 123.75 && direction < 146.25)
            return "southeast (SE)";
        else if (direction >= 146.25 && direction < 168.75)
            return "south-southeast (SSE)";
        else if (direction >= 168.75 && direction < 191.25)
            return "south (S)";
        else if (direction >= 191.25 && direction < 213.75)
            return "south-southwest (SSW)";
        else if (direction >= 213.75 && direction < 236.25)
            return "southwest (SW)";
        else if (direction >= 236.25 && direction < 258.75)
            return "west-southwest (WSW)";
        else if (direction >= 258.75 && direction < 281.75)
            return "west (W)";
        else if (direction >= 281.75 && direction < 303.25)
            return "west-northwest (WNW)";
        else if (direction >= 303.25 && direction < 326.75)
            return "northwest (NW)";
        else if (direction >= 326.75 && direction < 348.25)
            return "nort-nortwest (NNW)";
        else if (direction >= 348.25 && direction < 360)
            return "north (N)";
        else
            return "";

    }

    /**
     * Each unit helper multiplies by a fixed factor and returns a float; for example, 10 kt gives
     * 11.51 mph, and getKMH_From_KT gives 18.52 km/h.
     */
    public float getMPH_From_KT(int kt) {
        return kt * 1.151f;
    }

    public float getKMH_From_KT(int kt) {
        return kt * 1.852f;
    }

    /**
     * For example, 10 m/s gives about 22.37 mph here, 36 km/h in getKMH_From_MPS and 19.44 kt in
     * getKnot_From_MPS.
     */
    public float getMPH_From_MPS(int mps) {
        return mps * 2.2369363f;
    }

    public float getKMH_From_MPS(int mps) {
        return mps * 3.6f;
    }

    public float getKnot_From_MPS(int mps) {
        return mps * 1.9438444f;
    }

    public float getMeterSecond_From_KT(int kt) {
        // For example, 10 kt gives about 5.14 m/s.
        return kt * 0.514444f;
    }

}
