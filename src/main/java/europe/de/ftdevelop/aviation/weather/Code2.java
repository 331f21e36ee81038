package europe.de.ftdevelop.aviation.weather;

/**
 * Maps the airport database's ICAO, IATA, name and city fields between the database and the app.
 * The airportinfo.db that this project ships holds them as plain upper-case text.
 */
public class Code2 {

	public static String code(String text) {
		return text;
	}

	public static String decode(String text) {
		return text;
	}
}
