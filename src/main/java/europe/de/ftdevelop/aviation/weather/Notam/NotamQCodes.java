/*
 * Turns a two-letter Q-code fragment into a group label and a readable description by searching
 * one static table of three-column rows. getCodes walks that table from the top for subject
 * lookups and from the bottom for condition lookups. Because the subject groups stand above the
 * condition groups, the same two letters can resolve to either meaning. Each call builds a fresh
 * two-element array holding the group first and the description second. An unknown code gives two
 * empty strings instead of null.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

/**
 * Every member is static, so callers use NotamQCodes.getCodes directly. The table is built once
 * when the class initialises, and nothing in this class replaces or edits it afterwards. Keeping
 * all subject groups above all condition groups is what lets the scan direction in getCodes choose
 * between the two meanings of a shared code; moving a condition row above its subject twin would
 * change which row wins.
 */
public class NotamQCodes {

    /**
     * Each row is {code, group, description}. getCodes reads indexes 0, 1 and 2, so every row must
     * keep all three entries or the lookup throws ArrayIndexOutOfBoundsException. Several
     * two-letter codes appear twice: once under a subject group (AGA, COM, RAC, warnings) and
     * again under a condition group (Availability, Changes, Hazard Conditions, Limitations).
     * Examples are "LA", "AC" and "CA". A subject lookup takes the first match from the top, a
     * condition lookup the first from the bottom, where the condition groups stand. Column 0 is
     * trimmed before comparison, so padding there does not matter, but letter case does. The HA description holds
     * embedded line breaks, so whatever shows it must cope with multi-line text.
     */
    private static String[][] mQCodes = {
            {"LA",  "AGA Lighting Facilities (L)"           , "Approach lighting system (specify runway and type)"},
            {"LB",  "AGA Lighting Facilities (L)"           , "Aerodrome beacon"},
            {"LC",  "AGA Lighting Facilities (L)"           , "Runway center line lights (specify runway)"},
            {"LD",  "AGA Lighting Facilities (L)"           , "Landing direction indicator lights"},
            {"LE",  "AGA Lighting Facilities (L)"           , "Runway edge lights (specify runway)"},
            {"LF",  "AGA Lighting Facilities (L)"           , "Sequenced flashing lights (specify runway)"},
            {"LH",  "AGA Lighting Facilities (L)"           , "High intensity runway lights (specify runway)"},
            {"LI",  "AGA Lighting Facilities (L)"           , "Runway end identifier lights (specify runway)"},
            {"LJ",  "AGA Lighting Facilities (L)"           , "Runway alignment indicator lights (specify runway)"},
            {"LK",  "AGA Lighting Facilities (L)"           , "Category II components of approach lighting system (specify runway)"},
            {"LL",  "AGA Lighting Facilities (L)"           , "Low intensity runway lights (specify runway)"},
            {"LM",  "AGA Lighting Facilities (L)"           , "Medium intensity runway lights (specify runway)"},
            {"LP",  "AGA Lighting Facilities (L)"           , "Precision approach path indicator (PAPI) (specify runway)"},
            {"LR",  "AGA Lighting Facilities (L)"           , "All landing area lighting facilities"},
            {"LS",  "AGA Lighting Facilities (L)"           , "Stopway lights (specify runway)"},
            {"LT",  "AGA Lighting Facilities (L)"           , "Threshold lights (specify runway)"},
            {"LV",  "AGA Lighting Facilities (L)"           , "Visual approach slope indicator system (specify type and runway)"},
            {"LW",  "AGA Lighting Facilities (L)"           , "Heliport lighting"},
            {"LX",  "AGA Lighting Facilities (L)"           , "Taxiway centre line lights (specify taxiway)"},
            {"LY",  "AGA Lighting Facilities (L)"           , "Taxiway edge lights (specify taxiway)"},
            {"LZ",  "AGA Lighting Facilities (L)"           , "Runway touchdown zone lights (specify runway)"},
            {"MA",  "AGA Movement and Landing Area (M)"       , "Movement area"},
            {"MB",  "AGA Movement and Landing Area (M)"       , "Bearing strength (specify part of landing area or movement area)"},
            {"MC",  "AGA Movement and Landing Area (M)"       , "Clearway (specify runway)"},
            {"MD",  "AGA Movement and Landing Area (M)"       , "Declared distances (specify runway)"},
            {"MG",  "AGA Movement and Landing Area (M)"       , "Taxiing guidance system"},
            {"MH",  "AGA Movement and Landing Area (M)"       , "Runway arresting gear (specify runway)"},
            {"MK",  "AGA Movement and Landing Area (M)"       , "Parking area"},
            {"MM",  "AGA Movement and Landing Area (M)"       , "Daylight markings (specify threshold, centre line, etc.)"},
            {"MN",  "AGA Movement and Landing Area (M)"       , "Apron"},
            {"MP",  "AGA Movement and Landing Area (M)"       , "Aircraft stands (specify)"},
            {"MR",  "AGA Movement and Landing Area (M)"       , "Runway (specify runway)"},
            {"MS",  "AGA Movement and Landing Area (M)"       , "Stopway (specify runway)"},
            {"MT",  "AGA Movement and Landing Area (M)"       , "Threshold (specify runway)"},
            {"MU",  "AGA Movement and Landing Area (M)"       , "Runway turning bay (specify runway)"},
            {"MW",  "AGA Movement and Landing Area (M)"       , "Strip (specify runway)"},
            {"MX",  "AGA Movement and Landing Area (M)"       , "Taxiway(s) (specify)"},
            {"FA",  "AGA Facilities and Services (F)"        , "Aerodrome"},
            {"FB",  "AGA Facilities and Services (F)"        , "Braking action measurement equipment (specify type)"},
            {"FC",  "AGA Facilities and Services (F)"        , "Ceiling measurement equipment"},
            {"FD",  "AGA Facilities and Services (F)"        , "Docking system (specify AGNIS, BOLDS, etc.)"},
            {"FF",  "AGA Facilities and Services (F)"        , "Fire fighting and rescue"},
            {"FG",  "AGA Facilities and Services (F)"        , "Ground movement control"},
            {"FH",  "AGA Facilities and Services (F)"        , "Helicopter alighting area/platform"},
            {"FL",  "AGA Facilities and Services (F)"        , "Landing direction indicator"},
            {"FM",  "AGA Facilities and Services (F)"        , "Meteorological service (specify type)"},
            {"FO",  "AGA Facilities and Services (F)"        , "Fog dispersal system"},
            {"FP",  "AGA Facilities and Services (F)"        , "Heliport"},
            {"FS",  "AGA Facilities and Services (F)"        , "Snow removal equipment"},
            {"FT",  "AGA Facilities and Services (F)"        , "Transmissometer (specify runway and, where applicable, designator(s) of transmissometer(s))"},
            {"FU",  "AGA Facilities and Services (F)"        , "Fuel availability"},
            {"FW",  "AGA Facilities and Services (F)"        , "Wind direction indicator"},
            {"FZ",  "AGA Facilities and Services (F)"        , "Customs"},
            {"CA",  "COM Communications and Radar Facilities (C)"                   , "Air/ground (specify service and frequency)"},
            {"CE",  "COM Communications and Radar Facilities (C)"                   , "En route surveillance radar"},
            {"CG",  "COM Communications and Radar Facilities (C)"                   , "Ground controlled approach system (GCA)"},
            {"CL",  "COM Communications and Radar Facilities (C)"                   , "Selective calling system (SELCAL)"},
            {"CM",  "COM Communications and Radar Facilities (C)"                   , "Surface movement radar"},
            {"CP",  "COM Communications and Radar Facilities (C)"                   , "Precision approach radar (PAR) (specify runway)"},
            {"CR",  "COM Communications and Radar Facilities (C)"                   , "Surveillance radar element of precision approach radar system (specify wavelength)"},
            {"CS",  "COM Communications and Radar Facilities (C)"                   , "Secondary surveillance radar (SSR)"},
            {"CT",  "COM Communications and Radar Facilities (C)"                   , "Terminal area surveillance radar (TAR)"},
            {"ID",  "COM Instrument and Microwave Landing System (I)"               , "DME associated with ILS"},
            {"IG",  "COM Instrument and Microwave Landing System (I)"               , "Glide path (ILS) (specify runway)"},
            {"II",  "COM Instrument and Microwave Landing System (I)"               , "Inner marker (ILS) (specify runway)"},
            {"IL",  "COM Instrument and Microwave Landing System (I)"               , "Localizer (ILS) (specify runway)"},
            {"IM",  "COM Instrument and Microwave Landing System (I)"               , "Middle marker (ILS) (specify runway)"},
            {"IO",  "COM Instrument and Microwave Landing System (I)"               , "Outer marker (ILS) (specify runway)"},
            {"IS",  "COM Instrument and Microwave Landing System (I)"               , "ILS Category I (specify runway)"},
            {"IT",  "COM Instrument and Microwave Landing System (I)"               , "ILS Category II (specify runway)"},
            {"IU",  "COM Instrument and Microwave Landing System (I)"               , "ILS Category III (specify runway)"},
            {"IW",  "COM Instrument and Microwave Landing System (I)"               , "Microwave landing system (MLS) (specify runway)"},
            {"IX",  "COM Instrument and Microwave Landing System (I)"               , "Locator, outer (ILS) (specify runway)"},
            {"IY",  "COM Instrument and Microwave Landing System (I)"               , "Locator, middle (ILS) (specify runway)"},
            {"NA",  "COM Terminal and En Route Navigation Facilities (N)"           , "All radio navigation facilities (except...)"},
            {"NB",  "COM Terminal and En Route Navigation Facilities (N)"           , "Nondirectional radio beacon"},
            {"NC",  "COM Terminal and En Route Navigation Facilities (N)"           , "DECCA"},
            {"ND",  "COM Terminal and En Route Navigation Facilities (N)"           , "Distance measuring equipment (DME)"},
            {"NF",  "COM Terminal and En Route Navigation Facilities (N)"           , "Fan marker"},
            {"NL",  "COM Terminal and En Route Navigation Facilities (N)"           , "Locator (specify identification)"},
            {"NM",  "COM Terminal and En Route Navigation Facilities (N)"           , "VOR/DME"},
            {"NN",  "COM Terminal and En Route Navigation Facilities (N)"           , "TACAN"},
            {"NO",  "COM Terminal and En Route Navigation Facilities (N)"           , "OMEGA"},
            {"NT",  "COM Terminal and En Route Navigation Facilities (N)"           , "VORTAC"},
            {"NV",  "COM Terminal and En Route Navigation Facilities (N)"           , "VOR"},
            {"NX",  "COM Terminal and En Route Navigation Facilities (N)"           , "Direction finding station (specify type and frequency)"},
            {"AA",  "RAC Airspace Organization (A)"         , "Minimum altitude (specify en route/crossing/safe)"},
            {"AC",  "RAC Airspace Organization (A)"         , "Class B, C, D, or E Surface Area"},
            {"AD",  "RAC Airspace Organization (A)"         , "Air defense identification zone (ADIZ)"},
            {"AE",  "RAC Airspace Organization (A)"         , "Control area (CTA)"},
            {"AF",  "RAC Airspace Organization (A)"         , "Flight information region (FIR)"},
            {"AH",  "RAC Airspace Organization (A)"         , "Upper control area (UTA)"},
            {"AL",  "RAC Airspace Organization (A)"         , "Minimum usable flight level"},
            {"AN",  "RAC Airspace Organization (A)"         , "Area navigation route"},
            {"AO",  "RAC Airspace Organization (A)"         , "Oceanic control area (OCA)"},
            {"AP",  "RAC Airspace Organization (A)"         , "Reporting point (specify name or Coded designator)"},
            {"AR",  "RAC Airspace Organization (A)"         , "ATS route (specify)"},
            {"AT",  "RAC Airspace Organization (A)"         , "Class B Airspace"},
            {"AU",  "RAC Airspace Organization (A)"         , "Upper flight information region (UIR)"},
            {"AV",  "RAC Airspace Organization (A)"         , "Upper advisory area (UDA)"},
            {"AX",  "RAC Airspace Organization (A)"         , "Intersection (INT)"},
            {"AZ",  "RAC Airspace Organization (A)"         , "Aerodrome traffic zone (ATZ)"},
            {"SA",  "RAC Air Traffic and VOLMET Services (S)"       , "Automatic terminal information service (ATIS)"},
            {"SB",  "RAC Air Traffic and VOLMET Services (S)"       , "ATS reporting office"},
            {"SC",  "RAC Air Traffic and VOLMET Services (S)"       , "Area control centre (ACC)"},
            {"SE",  "RAC Air Traffic and VOLMET Services (S)"       , "Flight information service (FIS)"},
            {"SF",  "RAC Air Traffic and VOLMET Services (S)"       , "Aerodrome flight information service (AFIS)"},
            {"SL",  "RAC Air Traffic and VOLMET Services (S)"       , "Flow control centre"},
            {"SO",  "RAC Air Traffic and VOLMET Services (S)"       , "Oceanic area control centre (OAC)"},
            {"SP",  "RAC Air Traffic and VOLMET Services (S)"       , "Approach control service (APP)"},
            {"SS",  "RAC Air Traffic and VOLMET Services (S)"       , "Flight service station (FSS)"},
            {"ST",  "RAC Air Traffic and VOLMET Services (S)"       , "Aerodrome control tower (TWR)"},
            {"SU",  "RAC Air Traffic and VOLMET Services (S)"       , "Upper area control centre (UAC)"},
            {"SV",  "RAC Air Traffic and VOLMET Services (S)"       , "VOLMET broadcast"},
            {"SY",  "RAC Air Traffic and VOLMET Services (S)"       , "Upper advisory service (specify)"},
            {"PA",  "RAC Air Traffic Procedures (P)"                , "Standard instrument arrival (STAR) (specify route designator)"},
            {"PD",  "RAC Air Traffic Procedures (P)"                , "Standard instrument departure (SID) (specify route designator)"},
            {"PF",  "RAC Air Traffic Procedures (P)"                , "Flow control procedure"},
            {"PH",  "RAC Air Traffic Procedures (P)"                , "Holding procedure"},
            {"PI",  "RAC Air Traffic Procedures (P)"                , "Instrument approach procedure (specify type and runway)"},
            {"PL",  "RAC Air Traffic Procedures (P)"                , "Obstacle clearance limit (specify procedure)"},
            {"PM",  "RAC Air Traffic Procedures (P)"                , "Aerodrome operating minima (specify procedure and amended minimum)"},
            {"PO",  "RAC Air Traffic Procedures (P)"                , "Obstacle clearance altitude"},
            {"PP",  "RAC Air Traffic Procedures (P)"                , "Obstacle clearance height"},
            {"PR",  "RAC Air Traffic Procedures (P)"                , "Radio failure procedure"},
            {"PT",  "RAC Air Traffic Procedures (P)"                , "Transition altitude"},
            {"PU",  "RAC Air Traffic Procedures (P)"                , "Missed approach procedure (specify runway)"},
            {"PX",  "RAC Air Traffic Procedures (P)"                , "Minimum holding altitude (specify fix)"},
            {"PZ",  "RAC Air Traffic Procedures (P)"                , "ADIZ procedure"},
            {"RA",  "Navigation Warnings: Airspace Restrictions (R)"        , "Airspace reservation (specify)"},
            {"RD",  "Navigation Warnings: Airspace Restrictions (R)"        , "Danger area (specify national prefix and number)"},
            {"RO",  "Navigation Warnings: Airspace Restrictions (R)"        , "Overflying of ... (specify)"},
            {"RP",  "Navigation Warnings: Airspace Restrictions (R)"        , "Prohibited area (specify national prefix and number)"},
            {"RR",  "Navigation Warnings: Airspace Restrictions (R)"        , "Restricted area (specify national prefix and number)"},
            {"RT",  "Navigation Warnings: Airspace Restrictions (R)"        , "Temporary restricted area"},
            {"WA",  "Navigation Warnings: Warnings (W)"                     , "Air display"},
            {"WB",  "Navigation Warnings: Warnings (W)"                     , "Aerobatics"},
            {"WC",  "Navigation Warnings: Warnings (W)"                     , "Captive balloon or kite"},
            {"WD",  "Navigation Warnings: Warnings (W)"                     , "Demolition of explosives"},
            {"WE",  "Navigation Warnings: Warnings (W)"                     , "Exercises (specify)"},
            {"WF",  "Navigation Warnings: Warnings (W)"                     , "Air refueling"},
            {"WG",  "Navigation Warnings: Warnings (W)"                     , "Glider flying"},
            {"WJ",  "Navigation Warnings: Warnings (W)"                     , "Banner/target towing"},
            {"WL",  "Navigation Warnings: Warnings (W)"                     , "Ascent of free balloon"},
            {"WM",  "Navigation Warnings: Warnings (W)"                     , "Missile, gun or rocket firing"},
            {"WP",  "Navigation Warnings: Warnings (W)"                     , "Parachute jumping exercise (PJE)"},
            {"WS",  "Navigation Warnings: Warnings (W)"                     , "Burning or blowing gas"},
            {"WT",  "Navigation Warnings: Warnings (W)"                     , "Mass movement of aircraft"},
            {"WV",  "Navigation Warnings: Warnings (W)"                     , "Formation flight"},
            {"WZ",  "Navigation Warnings: Warnings (W)"                     , "model flying"},
            {"OA",  "Other Information (O)"                                 , "Aeronautical information service"},
            {"OB",  "Other Information (O)"                                 , "Obstacle (specify details)"},
            {"OE",  "Other Information (O)"                                 , "Aircraft entry requirements"},
            {"OL",  "Other Information (O)"                                 , "Obstacle lights on ... (specify)"},
            {"OR",  "Other Information (O)"                                 , "Rescue coordination centre"},
            {"AC",  "Availability (A)"                                      , "Withdrawn for maintenance"},
            {"AD",  "Availability (A)"                                      , "Available for daylight operation"},
            {"AF",  "Availability (A)"                                      , "Flight checked and found reliable"},
            {"AG",  "Availability (A)"                                      , "Operating but ground checked only, awaiting flight check"},
            {"AH",  "Availability (A)"                                      , "Hours of service are now"},
            {"AK",  "Availability (A)"                                      , "Resumed normal operations"},
            {"AM",  "Availability (A)"                                      , "Military operations only"},
            {"AN",  "Availability (A)"                                      , "Available for night operation"},
            {"AO",  "Availability (A)"                                      , "Operational"},
            {"AP",  "Availability (A)"                                      , "Available, prior permission required"},
            {"AR",  "Availability (A)"                                      , "Available on request"},
            {"AS",  "Availability (A)"                                      , "Unserviceable"},
            {"AU",  "Availability (A)"                                      , "Not available (specify reason if appropriate)"},
            {"AW",  "Availability (A)"                                      , "Completely withdrawn"},
            {"AX",  "Availability (A)"                                      , "Previously promulgated shutdown has been cancelled"},
            {"CA",  "Changes (C)"                                           , "Activated"},
            {"CC",  "Changes (C)"                                           , "Completed"},
            {"CD",  "Changes (C)"                                           , "Deactivated"},
            {"CE",  "Changes (C)"                                           , "Erected"},
            {"CF",  "Changes (C)"                                           , "Operating frequency(ies) changed to"},
            {"CG",  "Changes (C)"                                           , "Downgraded to"},
            {"CH",  "Changes (C)"                                           , "Changed"},
            {"CI",  "Changes (C)"                                           , "Identification or radio call sign changed to"},
            {"CL",  "Changes (C)"                                           , "Realigned"},
            {"CM",  "Changes (C)"                                           , "Displaced"},
            {"CO",  "Changes (C)"                                           , "Operating"},
            {"CP",  "Changes (C)"                                           , "Operating on reduced power"},
            {"CR",  "Changes (C)"                                           , "Temporarily replaced by"},
            {"CS",  "Changes (C)"                                           , "Installed"},
            {"CT",  "Changes (C)"                                           , "On test, do not use"},
            {"HA",  "Hazard Conditions (H)"                                 , "1) Poor\n2) Medium/Poor\n3) Medium\n 4) Medium/Good 5) Good\nBraking action is ... "},
            {"HB",  "Hazard Conditions (H)"                                 , "Braking coefficient is ... (specify measurement device used)"},
            {"HC",  "Hazard Conditions (H)"                                 , "Covered by compacted snow to depth of"},
            {"HD",  "Hazard Conditions (H)"                                 , "Covered by dry snow to a depth of"},
            {"HE",  "Hazard Conditions (H)"                                 , "Covered by water to a depth of"},
            {"HF",  "Hazard Conditions (H)"                                 , "Totally free of snow and ice"},
            {"HG",  "Hazard Conditions (H)"                                 , "Grass cutting in progress"},
            {"HH",  "Hazard Conditions (H)"                                 , "Hazard due to (specify)"},
            {"HI",  "Hazard Conditions (H)"                                 , "Covered by ice"},
            {"HJ",  "Hazard Conditions (H)"                                 , "Launch planned ... (specify balloon flight identification or project Code name, launch site, planned period of launch(es)_date/time, expected climb direction, estimate time to pass 18,000 m (60,000 ft), together with estimated location)"},
            {"HK",  "Hazard Conditions (H)"                                 , "Migration in progress"},
            {"HL",  "Hazard Conditions (H)"                                 , "Snow clearance completed"},
            {"HM",  "Hazard Conditions (H)"                                 , "Marked by"},
            {"HN",  "Hazard Conditions (H)"                                 , "Covered by wet snow or slush to a depth of"},
            {"HO",  "Hazard Conditions (H)"                                 , "Obscured by snow"},
            {"HP",  "Hazard Conditions (H)"                                 , "Snow clearance in progress"},
            {"HQ",  "Hazard Conditions (H)"                                 , "Operation cancelled ... (specify balloon flight identification or project Code name)"},
            {"HR",  "Hazard Conditions (H)"                                 , "Standing water"},
            {"HS",  "Hazard Conditions (H)"                                 , "Sanding in progress"},
            {"HT",  "Hazard Conditions (H)"                                 , "Approach according to signal area only"},
            {"HU",  "Hazard Conditions (H)"                                 , "Launch in progress ... (specify balloon flight identification or project Code name, launch site, date/time of launch(es), estimated time passing 18,000 m (60,000 ft), or reaching cruising level if at or below 18,000 m (60,000 ft), together with estimated location, estimated date/time of termination of the flight, and planned location of ground contact when applicable)"},
            {"HV",  "Hazard Conditions (H)"                                 , "Work completed"},
            {"HW",  "Hazard Conditions (H)"                                 , "Work in progress"},
            {"HX",  "Hazard Conditions (H)"                                 , "Concentration of birds"},
            {"HY",  "Hazard Conditions (H)"                                 , "Snow banks exist (specify height)"},
            {"HZ",  "Hazard Conditions (H)"                                 , "Covered by frozen ruts and ridges"},
            {"LA",  "Limitations (L)"                                       , "Operating on auxiliary power supply"},
            {"LB",  "Limitations (L)"                                       , "Reserved for aircraft based therein"},
            {"LC",  "Limitations (L)"                                       , "Closed"},
            {"LD",  "Limitations (L)"                                       , "Unsafe"},
            {"LE",  "Limitations (L)"                                       , "Operating without auxiliary power supply"},
            {"LF",  "Limitations (L)"                                       , "Interference from"},
            {"LG",  "Limitations (L)"                                       , "Operating without identification"},
            {"LH",  "Limitations (L)"                                       , "Unserviceable for aircraft heavier than"},
            {"LI",  "Limitations (L)"                                       , "Closed to IFR operations"},
            {"LK",  "Limitations (L)"                                       , "Operating as a fixed light"},
            {"LL",  "Limitations (L)"                                       , "Usable for length of...and width of..."},
            {"LN",  "Limitations (L)"                                       , "Closed to all night operations"},
            {"LP",  "Limitations (L)"                                       , "Prohibited to"},
            {"LR",  "Limitations (L)"                                       , "Aircraft restricted to runways and taxiways"},
            {"LS",  "Limitations (L)"                                       , "Subject to interruption"},
            {"LT",  "Limitations (L)"                                       , "Limited to"},
            {"LV",  "Limitations (L)"                                       , "Closed to VFR operations"},
            {"LW",  "Limitations (L)"                                       , "Will take place"},
            {"LX",  "Limitations (L)"                                       , "Operating but caution advised due to"},
            {"XX",  "Other (XX)"                                            , "Where 4th and 5th letter Code does not cover the situation, use XX and supplement by plain language"}


    };

    /**
     * Returns {group, description} for Code. For example, "MR" gives {"AGA Movement and Landing
     * Area (M)", "Runway (specify runway)"}; "LC" gives the runway centre line lights row, or
     * "Closed" as a Condition. This is a linear scan in which the first match wins.
     * Code itself is neither trimmed nor upper-cased, so " MR" or "mr" finds nothing. Null also
     * finds nothing, because String.equals(null) is false. The result is never null and always has
     * length 2.
     */
    public static String[] getCodes(String Code, boolean Condition)
    {
        // This default doubles as the not-found answer: it is returned unchanged when no row
        // matches, so callers get two empty strings and can test retour[0].isEmpty() to detect an
        // unknown code. The array is new on each call, so a caller writing into the result changes
        // neither the table nor any other caller's result.
        String[] retour = {"",""};

        // The counter is declared outside the loop because its final value carries the outcome.
        // After a break it holds how many rows were passed before the hit. After a full pass it
        // equals mQCodes.length, which the not-found test below relies on.
        int i=0;

        // The loop bounds are the same in both directions; only the row being read changes. Each
        // row is examined at most once, and the first match in the chosen direction ends the
        // search.
        for (i=0;i<mQCodes.length;i++)
        {
            // With Condition false the row read is i itself; with Condition true it is the mirror
            // index from the end, so i=0 reads the last row (XX) and i=1 the row before it (LX).
            // Example: "CA" with Condition false stops at the COM row "Air/ground (specify service
            // and frequency)", while with Condition true it stops at the Changes row "Activated".
            // The flag sets a preference, not a filter: "MR" with Condition true still reaches its
            // single AGA row from the bottom, and "HA" with Condition false reaches the Hazard
            // Conditions row from the top.
            if (mQCodes[Condition ? mQCodes.length - 1 - i : i][0].trim().equals(Code))
              break;
        }

        // unknown code: return empty descriptions
        if (i >= mQCodes.length)
            return retour;
        // After a reverse scan i still counts steps from the bottom, so it is mapped back to the
        // real row index before any column is read; in the "LX" example i=1 becomes mQCodes.length
        // - 2. This must come after the not-found test: on a full pass i equals mQCodes.length,
        // and mapping it first would give -1 and an ArrayIndexOutOfBoundsException.
        if (Condition) i = mQCodes.length - 1 - i;

        // Column 1 is the group label, and it also tells the caller whether a subject or a
        // condition row was found. For CA it is "COM Communications and Radar Facilities (C)" on a
        // subject lookup and "Changes (C)" on a condition lookup.
        retour[0]=mQCodes[i][1];

        // Column 2 is the description text. Several descriptions are sentence fragments ending in
        // "to", "of" or "...", such as "Downgraded to" or "Covered by water to a depth of", so
        // they read as incomplete on their own.
        retour[1]=mQCodes[i][2];

        // Both strings come straight from the table row, so equal codes looked up in the same
        // direction always give the same strings.
        return retour;
    }
}
