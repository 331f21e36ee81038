/*
 * Turns one cloud group into English text: a cover code with its height and an optional suffix, or
 * a code that carries no cover amount. getCloudText maps OVC, SCT, BKN and FEW to words. Any other
 * code falls to the fixed-phrase branch, where only VV, NSC, NCD, SKC and CAVOK produce text.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.toolbox.Tools;

public class CloudValues {
    /**
     * Height in feet; for VV a value below zero means not measurable.
     */
    int mHeight;
    String mCloudText;
    String mZusatz;

    public CloudValues(final String pOvcVal, final int pHeight) {
        mCloudText = pOvcVal;
        mHeight = pHeight;
        // With an empty suffix, getZusatzText adds no text.
        mZusatz = "";
    }

    public CloudValues(final String pOvcVal, final int pHeight, final String pZusatz) {
        mCloudText = pOvcVal;
        mHeight = pHeight;
        mZusatz = pZusatz;
    }

    public String getTransLatedText() {
        StringBuilder pReturn = new StringBuilder();
        // A code with no cover word picks the phrase branch, so an unknown code such as "XYZ"
        // gives an empty string.
        if (Tools.isLengthOrNulll(getCloudText(mCloudText))) {
            //no cloud values to translate e.g NSC, VV
            if (mCloudText.equals("VV")) {
                // For example, height 200 gives "Vertical Visibility 200 feet".
                if (this.mHeight > -1)
                    pReturn.append("Vertical Visibility ").append(String.valueOf(this.mHeight)).append(" feet");
                else
                    pReturn.append("Vertical Visibility not measurable");
            }
            if (mCloudText.equals("NSC"))
                pReturn.append("no significant clouds");
            if (mCloudText.equals("NCD"))
                pReturn.append("no clouds detected");
            if (mCloudText.equals("SKC"))
                pReturn.append( "sky clear");
            if (mCloudText.equals("CAVOK"))
                pReturn.append("clouds and visibility ok\n\nVisibility is 10 kilometers (6 Miles) or more, no clouds below 5000 feet (1500 meters) or below the highest minimum air traffic control sector altitude;\nno significant weather");
        } else {
            // For example, "BKN", 1500 and "CB" give "broken clouds at 1500 feet AGL with embedded
            // cumulonimbus".
            pReturn.append(getCloudText(this.mCloudText)).append(" clouds at ").append(String.valueOf(this.mHeight)).append(" feet AGL");
            //only if we have an addon to explain like
            //TCU or CB
            if (!Tools.isLengthOrNulll(this.mZusatz)) {
                pReturn.append(getZusatzText(this.mZusatz));
            }
        }
        return pReturn.toString();
    }

    private String getCloudText(final String pVal) {
        if (pVal.equals("OVC")) return "overcast";
        if (pVal.equals("SCT")) return "scattered";
        if (pVal.equals("BKN")) return "broken";
        if (pVal.equals("FEW")) return "few";
        // The empty result tells getTransLatedText that the code has no cover amount.
        return "";
    }

    private String getZusatzText(final String pValue) {
        if (pValue.equals("CB")) return " with embedded cumulonimbus";
        if (pValue.equals("TCU")) return " Towering cumulus";
        return "";
    }

}
