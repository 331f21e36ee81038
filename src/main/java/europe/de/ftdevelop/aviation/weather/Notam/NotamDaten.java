/*
 * Holds the request settings of one favourite list: its airport codes and string-valued options
 * with defaults. DBNotamFav writes Airports, GPS, FlightRules, NotamType and WebView per row and
 * reads back GPS, FlightRules and NotamType.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import java.util.ArrayList;

public class NotamDaten {

    public ArrayList<String> Airports = new ArrayList<String>();
    public String Datum = "";
    public String Zeit = "";
    public String Mode = "COMPLET";
    public String Duration = "12";
    public String Language = "EN";
    public String GPS = "2";
    public String FlightRules = "2";
    public String NotamType = "2";
    public String WebView = "FALSE";
    public String Radius = "0";

    public NotamDaten() {
        Airports = new ArrayList<String>();
    }

}
