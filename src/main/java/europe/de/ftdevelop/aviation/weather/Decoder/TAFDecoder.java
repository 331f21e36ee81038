/*
 * Decodes a TAF text into a list of TAFSegment objects: the base forecast and each change group
 * become separate segments. decode strips "!" marks, Splitten cuts the token stream into segment
 * strings at BECMG, TEMPO, INTER, RMK, FM groups and PROB30/PROB40, and Segmente_scannen builds a
 * fresh TAFSegment for each string. For each segment, Header_scannen removes the header tokens and
 * Body_scannen passes every remaining token through a fixed chain of scanners. The scanners share
 * instance fields: ThisTAFSegment receives every decoded value, mAirport carries the station code
 * into later segments, and mRemarkString collects remark words across tokens. Tokens that no
 * scanner accepts go to Remarks_scannen and, when they are not remark words or times, into the
 * segment's mNotDecoded list.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All parse state lives in instance fields that every scanner reads or writes, so calls to decode
 * on one instance must not overlap; decode resets the lists, airport and remark text at its start.
 */
public class TAFDecoder {

    /**
     * Input of the latest decode call, with every "!" removed.
     */
    private String mActualTAF = "";
    /**
     * Station code taken from the first four-character header token; reset to "" by decode and
     * otherwise kept across the segments of one text.
     */
    private String mAirport = "";
    /**
     * Segment strings from Splitten, in text order. The first one usually starts with a space,
     * because tokens are appended to an initially empty string with a leading space;
     * Segment_scannen trims it.
     */
    private ArrayList<String> mSegmente = new ArrayList<>();
    /**
     * decode assigns a new list on each call, so a list returned earlier is not changed by later
     * calls.
     */
    private ArrayList<TAFSegment> mTAFSegment_Liste = new ArrayList<>();

    /**
     * Remark words gathered by Remarks_scannen. Only decode and isRemarkTime clear it, so words
     * still held when a remark text is written stay and are prefixed to the next remark, even one
     * in a later segment.
     */
    private String mRemarkString = "";
    /**
     * Set true by Remarks_scannen while it consumes remark tokens and false when it stops on
     * another token; Body_scannen reads it right after the call.
     */
    private boolean mRemarkGefunden = false;
    /**
     * Segment currently being filled; Segmente_scannen replaces it before each segment string, and
     * every scanner writes into it, so the scanners only make sense inside that loop.
     */
    private TAFSegment ThisTAFSegment = null;

    String RegWindText = "";


    /**
     * Example: "TAF EDDF 121100Z 1212/1318 24010KT 9999 SCT030 TEMPO 1212/1218 4000 RA" yields two
     * segments, the base forecast with airport EDDF and a TEMPO segment with its own time span,
     * visibility and weather.
     */
    public ArrayList<TAFSegment> decode(String taf) {
        mSegmente = new ArrayList<>();
        mTAFSegment_Liste = new ArrayList<>();
        mAirport = "";
        mRemarkString = "";
        mActualTAF = taf;
        mActualTAF = mActualTAF.replace("!", "");

        //Todo Remark zwischen den items herausfiltern before zwischen den Items wird durch -- entfernt
        Splitten(mActualTAF);
        // Splitten has filled mSegmente at this point; Segmente_scannen appends one TAFSegment per
        // string to mTAFSegment_Liste.
        Segmente_scannen(mSegmente);

        // Only segments whose scan reaches the end of Body_scannen are in this list.
        return mTAFSegment_Liste;
    }


    /**
     * The pattern is not anchored, so FM followed by six digits anywhere in the token counts.
     */
    private boolean Auf_FM_testen(String text) {
        String FM = Tools.ScannPattern("FM[0-9]{6}", text.trim());
        if (Tools.isLengthOrNulll(FM)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Example: "TAF  EDDF\n1212/1318" gives TAF, EDDF, 1212/1318; the double space and the newline
     * leave no empty tokens.
     */
    private String[] Text_splitten(String text) {
        // Newlines become spaces. Empty tokens from repeated spaces are dropped below.
        text = text.replace("\n", " ");
        String[] items = text.split(" ");

        if (Tools.isLengthOrNulll(items)) {
            return new String[0];
        }
        ArrayList<String> liste = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() > 0) {
                liste.add(items[i]);
            }
        }
        // Returns the non-empty tokens in their original order.
        return liste.toArray(new String[0]);
    }


    /**
     * Example: the tokens "EDDF ... SCT030 PROB30 TEMPO 1214/1216 TSRA BECMG ..." produce the
     * segments " EDDF ... SCT030", "PROB30 TEMPO 1214/1216 TSRA" and "BECMG ...". For an empty or
     * all-space text, mSegmente ends up with the single entry "".
     */
    private void Splitten(String text) {
        String[] items = Text_splitten(text);
        int i = 0;
        String segment = "";

        for (i = 0; i < items.length; i++) {
            // A change keyword or FM group closes the segment built so far. That segment is stored
            // even when empty, so a text that starts with TEMPO gives "" as its first entry.
            if (items[i].equals("BECMG")
                    || items[i].equals("TEMPO")
                    || items[i].equals("INTER")
                    || items[i].equals("RMK")
                    || Auf_FM_testen(items[i])
            ) {
                //Text absichern
                mSegmente.add(segment);
                //Wenn vorher Probdingens stand dann concatenieren
                if (i > 0 && (items[i - 1].equals("PROB30") || items[i - 1].equals("PROB40"))) {
                    // The PROB token was held back by the else branch, so it is joined here:
                    // PROB40 followed by BECMG starts the segment "PROB40 BECMG".
                    segment = items[i - 1] + " " + items[i];
                } else if (i > 0 && items[i].equals("SM") && items[i - 1].length() == 1) {
                    segment = items[i - 1] + " " + items[i];
                } else {
                    segment = items[i];
                }

            } else {
                // PROB30 and PROB40 are not added to the running text. Before a change keyword,
                // the keyword picks them up again (giving "PROB30 TEMPO"); otherwise they close
                // the current segment and start a new one themselves.
                if (items[i].equals("PROB30") || items[i].equals("PROB40")) {
                    // Example: "PROB30 1214/1216 TSRA" starts its own segment "PROB30 1214/1216
                    // TSRA". A PROB30 or PROB40 that is the last token of the text is not added to
                    // any segment.
                    if (i + 1 < items.length && !items[i + 1].equals("TEMPO") && !items[i + 1].equals("BECMG") && !items[i + 1].equals("INTER")) {
                        mSegmente.add(segment);
                        segment = items[i];
                    }
                } else {
                    // Every other token is added to the open segment with a single space, so
                    // segment strings never hold double spaces.
                    segment += " " + items[i];
                }
            }
        }
        // The last segment has no closing keyword after it, so it is stored once the loop ends.
        mSegmente.add(segment);
    }

    //--------------------------------------------------------------------

    private void Segmente_scannen(ArrayList<String> liste) {
        // Each string gets a fresh TAFSegment before Segment_scannen fills it.
        for (int i = 0; i < liste.size(); i++) {
            ThisTAFSegment = new TAFSegment();
            Segment_scannen(liste.get(i));
        }
    }


    /**
     * Joins a mixed-fraction mile visibility such as "1 1/2SM" into "1_1/2SM", so the split in
     * Segment_scannen keeps it as one token for the underscore branch of Sichten_scannen.
     */
    private String Auf_SM_Visibility_pruefen(String text) {
        String pattern = "(([\\d]{1})( )([\\d]{1})(/)([\\d]{1})(SM))";
        String sichtStr = ScannPattern(pattern, text);
        if (Tools.isLengthOrNulll(sichtStr)) {
            return text;
        } else {
            // The join happens only when the match starts after the first character; replace then
            // changes every occurrence of the matched text.
            int position = text.indexOf(sichtStr);
            if (position > 0) {
                text = text.replace(sichtStr, sichtStr.replace(" ", "_"));
            }
            return text;
        }
    }

    //Nun wird der Sement genauer analysiert
    private void Segment_scannen(String text) {
        text = Auf_SM_Visibility_pruefen(text);
        // Segment strings use single spaces, so after trimming this split yields no empty tokens.
        String[] werte = text.trim().split(" ");
        ArrayList<String> werteListe = new ArrayList<>(Arrays.asList(werte));
        // The segment keeps the same list object that Header_scannen edits, so header tokens
        // removed there no longer appear in the segment's mSegmente.
        ThisTAFSegment.mSegmente = werteListe;
        // The returned list is either this list after header removal or a one-entry failure list,
        // and Body_scannen decodes it.
        ArrayList<String> segmente = Header_scannen(werteListe);
        Body_scannen(segmente);
    }


    //Hier wird der Header gescannt (TAF, AMD, COR und Flughafen werden entfernt),
    //bei PROB30/PROB40 am Anfang wird der Prob-Typ gesetzt
    private ArrayList<String> Header_scannen(ArrayList<String> text) {
        ArrayList<String> ret = new ArrayList<>();

        // The failure message then reaches Body_scannen as a single token and, because no scanner
        // accepts it, ends up in mNotDecoded.
        if (Tools.isLengthOrNulll(text)) {
            ret.add("Failure: No header detected");
            return ret;
        }

        // Any four-character first token counts as the airport code. text.get(0) is read again
        // after each removal.
        if (text.get(0).trim().equals("TAF") || text.get(0).trim().equals("AMD") || text.get(0).trim().equals("COR") || text.get(0).trim().length() == 4) {
            // Tokens are removed in the fixed order TAF, AMD, COR, station. For "TAF AMD EDDF
            // 121100Z ..." this removes TAF, adds the "amended TAF" remark, stores EDDF as
            // mAirport, and the body starts at 121100Z.
            if (text.get(0).trim().equals("TAF")) {
                text.remove(0);
            }
            if (!text.isEmpty() && text.get(0).trim().equals("AMD")) {
                text.remove(0);
                ThisTAFSegment.mRemarkValues.add(new RemarkValues("amended TAF", "", RemarkValues.RemarkTyp.Text));
            }
            if (!text.isEmpty() && text.get(0).trim().equals("COR")) {
                text.remove(0);
                ThisTAFSegment.mRemarkValues.add(new RemarkValues("corrected TAF", "", RemarkValues.RemarkTyp.Text));
            }

            if (!text.isEmpty() && text.get(0).trim().length() == 4) {
                // mAirport keeps this value for every later segment of this text, and
                // Body_scannen copies it into each segment.
                mAirport = text.get(0);
                text.remove(0);
            }

            //Todo Gültigkeitsspanne auch noch setzen
            if (text.isEmpty()) {
                // A header with nothing after it returns the now-empty list.
                return text;
            }
            ArrayList<String> gueltigkeit = ScannPatternAll("[\\d]{4}/[\\d]{4}", text.get(0));

            if (!Tools.isLengthOrNulll(gueltigkeit)) {

            }


            return text;
        } else {
            // Segments that begin with a change keyword keep all their tokens. A leading PROB30 or
            // PROB40 matches the enum constant names used in TrendEUR_scannen, so valueOf finds
            // them; the token stays in the list and TrendEUR_scannen sets the same value again.
            if (text.get(0).trim().equals("PROB30") || text.get(0).trim().equals("PROB40")) {
                ThisTAFSegment.mProbType = TAFSegment.ProbType.valueOf(text.get(0).trim());
            }
            return text;
        }
    }

    //Jedes Item wird der Reihe nach von den Scannern geprüft, nicht erkannte Items landen in mNotDecoded
    private void Body_scannen(ArrayList<String> werte) {
        if (Tools.isLengthOrNulll(werte)) {
            return;
        }
        // Segments after the first have no station token, so they get the code from the first
        // segment's header.
        ThisTAFSegment.mAirport = mAirport;
        for (int i = 0; i < werte.size(); i++) {
            // A remark segment keeps its text undecoded.
            if (ThisTAFSegment.mForeCastType == TAFSegment.ForeCastType.RMK) {
                break;
            }
            // The first scanner that returns true consumes the token, so the order decides
            // ambiguous tokens: "0800" becomes metre visibility in Sichten_scannen, "121100Z" is
            // taken by TimeValid_scannen, and "121100" without Z only reaches Snowtam_scannen.
            if (!Wind_scannen(werte.get(i))
                    && !Wolken_scannen(werte.get(i))
                    && !Sichten_scannen(werte.get(i))
                    && !Temperature_scannen(werte.get(i))
                    && !TimeSpan_scannen(werte.get(i))
                    && !TimeValid_scannen(werte.get(i))
                    && !TrendEUR_scannen(werte.get(i))
                    && !TrendUS_scannen(werte.get(i))
                    && !Zusaetze_scannen(werte.get(i))
                    && !Snowtam_scannen(werte.get(i))
                    && !WeatherCond_scannen(werte.get(i))
                    && !Headerremark(werte.get(i))
            ) {
                // Example: for "NXT FCST BY 1200Z", NXT fails every scanner; Remarks_scannen maps
                // NXT, FCST and BY to words, then stores a Time remark " next forecast by" with
                // value "1200Z" and returns the list size, which ends this loop.
                i = Remarks_scannen(werte, i);
                if (!mRemarkGefunden) {
                    // When the remark run stops on a non-remark token, that token is stored here
                    // without passing through the scanners: in "NXT 24010KT" the wind group lands
                    // in mNotDecoded. The loop's i++ then moves past it.
                    ThisTAFSegment.mNotDecoded.add(werte.get(i));
                }
            }
        }
        // The segment is added even when the loop stopped early at RMK.
        mTAFSegment_Liste.add(ThisTAFSegment);
    }

    //isRemarkString wandelt das wort in bedeuteten Text da
    public String isRemarkString(String txt) {
        // Each later ternary overrides the earlier value, so the result is the text for the listed
        // word, "" for RMK, and "-1" for any other word, e.g. "NXT" gives "next" and "TAF" gives
        // "-1".
        String strRMK = "";
        if (txt.equals("RMK"))
            strRMK = ""; else strRMK ="-1";
        strRMK = txt.equals("CANCEL") ? "cancel report from " : strRMK;
        strRMK = txt.equals("AMD") ? "amendment" : strRMK;
        strRMK = txt.equals("COR") ? "corrected TAF" : strRMK;
        strRMK = (txt.equals("NEXT") || txt.equals("NXT")) ? "next" : strRMK;
        strRMK = txt.equals("BY") ? "by" : strRMK;
        strRMK = txt.equals("SKED") ? "scheduled" : strRMK;
        strRMK = txt.equals("FCST") ? "forecast" : strRMK;
        strRMK = txt.equals("NOT") ? "not" : strRMK;
        strRMK = (txt.equals("SKED")) ? "scheduled" :strRMK ;
        strRMK =(txt.equals("TIL")) ? "til" : strRMK;
        strRMK = (txt.equals("LIMITED") || txt.equals("LIMITED")) ? "limited" : strRMK;
        strRMK = (txt.equals("METWATCH")) ? "metwatch" : strRMK;
        return strRMK;
    }

    private boolean Headerremark(String text) {
        return false;
    }

    private boolean isRemarkTime(String text) {
        //Todo ggf 4/6 Stellen anpassen
        String pattern = "(^([\\d]{4})(Z){0,1}$)|(^([\\d]{6})(Z){0,1}$)";
        // Accepts only a whole token of four or six digits with an optional Z, e.g. "1200Z" or
        // "121800".
        String temp = ScannPattern(pattern, text);

        if (!Tools.isLengthOrNulll(temp)) {
            // Pairs the words gathered so far with the time token and clears them, so the next
            // remark starts from empty text.
            ThisTAFSegment.mRemarkValues.add(new RemarkValues(mRemarkString,temp,RemarkValues.RemarkTyp.Time));
            mRemarkString = "";
            return true;
        } else {
            return false;
        }
    }

    /**
     * Consumes remark tokens from index i onward and returns the index where it stopped: a
     * non-remark token, or werte.size() when the list ran out.
     */
    private int Remarks_scannen(ArrayList<String> werte, int i) {

        mRemarkGefunden = true;
        String temp = "";

        for (; mRemarkGefunden && i < werte.size(); i++) {
            temp = werte.get(i);
            temp = isRemarkString(temp);
            // Known words are appended with a leading space, so the remark text begins with a
            // space, e.g. " next forecast".
            if (!temp.equals("-1")) {
                mRemarkString += " " + temp;
            } else if(!isRemarkTime(werte.get(i))) {
                // Returning here leaves mRemarkGefunden false, which tells Body_scannen to record
                // the token at i as undecoded.
                mRemarkGefunden = false;
                return i;
            }

        }
        // Reached only when the list ran out. temp holds the mapped text of the last token, so
        // trailing "NXT FCST" stores " next forecast" with value "forecast"; if the last token was
        // a time, the words were already cleared and nothing is added here.
        if (!mRemarkString.isEmpty()) {
            ThisTAFSegment.mRemarkValues.add(new RemarkValues(mRemarkString,temp,RemarkValues.RemarkTyp.Text));
        }
        return i;
    }

    //-------------------------------------------------------------
    private boolean Snowtam_scannen(String text) {
        // Accepts six digits alone or a runway group such as "R25/123456"; the token is stored
        // unchanged.
        String pattern = "(^[\\d]{6}$)|(^R[\\d]{2}/[\\d]{6}$)";
        String temp = ScannPattern(pattern, text);
        if (!Tools.isLengthOrNulll(temp)) {
            ThisTAFSegment.mSnowtams.add(temp);
            return true;
        } else {
            return false;
        }
    }


    //Bei richtigem Wind wird der Value besetzt und das Segment gesetzt
    private boolean Wind_scannen(String text) {
        //Todo wind variable
        //Regex für Windsheer detction
        String pattern = "(^(WS)([0-9]{3})/[A-Z,0-9]{3}[\\d]{2}(KT))"; //Todo mit bis zu derei Nachkommastellen testen
        // Example: "WS020/24040KT" stores height "020" as a Windsheer value, then text becomes
        // "24040KT" and the plain KT branch below stores the wind itself.
        String temp = ScannPattern(pattern, text);
        if (!Tools.isLengthOrNulll(temp)) {
            int index = text.indexOf('/');
            String hoehe = text.substring(0, index).replace("WS", "");
            ThisTAFSegment.AddWindValue(new WindValues(hoehe, "", "", WindValues.SpeedType.Windsheer));
            text = text.substring(index + 1);
            //Todo Regex um auch wind variable deifinieren zu erkennen
        }

        //Wind im KT uebersetzen
        pattern = "(^[A-Z,0-9]{3}[\\d]{2}(KT))";
        temp = ScannPattern(pattern, text);
        // Example: "24010KT" gives rr "240" and vv "10". The first group also accepts letters, so
        // "VRB05KT" gives rr "VRB".
        if (!Tools.isLengthOrNulll(temp)) {
            String rr = temp.substring(0, 3);
            String vv = temp.substring(3, 5);
            ThisTAFSegment.AddWindValue(new WindValues(rr, vv, "", WindValues.SpeedType.KT));
            return true;
        } else {  //Wind im KT GUSTING übersetzen
            //Todo Wind darf eventuell auch dreistellig sein
            pattern = "(^[A-Z,0-9]{3}[\\d]{2}(G)[\\d]{2}(KT))";
            temp = ScannPattern(pattern, text);
            if (!Tools.isLengthOrNulll(temp)) {
                String rr = temp.substring(0, 3);
                String vv = temp.substring(3, 5);
                // Example: "24015G25KT" gives rr "240", vv "15" and gg "25", the two digits after
                // G.
                String gg = temp.substring(6, 8);
                ThisTAFSegment.AddWindValue(new WindValues(rr, vv, gg, WindValues.SpeedType.KT));
                return true;
            } else { //Wind im MPS übersetzen
                pattern = "(^[A-Z,0-9]{3}[\\d]{2}(MPS))";
                temp = ScannPattern(pattern, text);
                if (!Tools.isLengthOrNulll(temp)) {
                    String rr = temp.substring(0, 3);
                    String vv = temp.substring(3, 5);
                    // Speeds in MPS are stored with SpeedType.MPH.
                    ThisTAFSegment.AddWindValue(new WindValues(rr, vv, "", WindValues.SpeedType.MPH));
                    return true;
                } else {  //Wind im MPS GUSTING übersetzen
                    //Todo Wind darf eventuell auch dreistellig sein
                    pattern = "(^[A-Z,0-9]{3}[\\d]{2}(G)[\\d]{2}(MPS))";
                    temp = ScannPattern(pattern, text);
                    if (!Tools.isLengthOrNulll(temp)) {
                        String rr = temp.substring(0, 3);
                        String vv = temp.substring(3, 5);
                        String gg = temp.substring(6, 8);
                        ThisTAFSegment.AddWindValue(new WindValues(rr, vv, gg, WindValues.SpeedType.MPH));
                        return true;
                    } else {  //Variable Windrichtung übersetzen
                        pattern = "(^[\\d]{3}(V)[\\d]{3}$)";
                        temp = ScannPattern(pattern, text);
                        if (!Tools.isLengthOrNulll(temp)) {
                            //Todo Check max. 80 degrees between the extremes of the range.
                            String richtung1 = temp.substring(0, 3);
                            // Example: "180V240" gives "180" and "240"; the second direction goes
                            // in the slot that carries the speed in the other wind forms.
                            String richtung2 = temp.substring(4);
                            ThisTAFSegment.AddWindValue(new WindValues(richtung1, richtung2, "", WindValues.SpeedType.Var));
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

    private boolean Wolken_scannen(String text) {
        // Example: "BKN030CB" matches; CB is noted and removed, leaving "BKN030", so the cover is
        // "BKN" and the height 30 × 100 = 3000.
        String pattern = "^[A-Z]{3}[\\d]{3}(((CB)|(TCU)){0,1})$"; //Wolke und Wolkenhoehe bestimmen
        String vv = ScannPattern(pattern, text);
        if (!Tools.isLengthOrNulll(vv)) {
            int hoehe = 0;
            String typ = "";
            boolean cb = false;
            // The CB or TCU suffix is removed before the substrings are taken, so only the three
            // height digits are parsed.
            if (vv.contains("CB")) {
                cb = true;
                typ = "CB";
                vv = vv.replace("CB", "");
            }
            if (vv.contains("TCU")) {
                cb = true;
                typ = "TCU";
                vv = vv.replace("TCU", "");
            }

            String wolke = vv.substring(0, 3);
            String vvHoehe = vv.substring(3);
            hoehe = Tools.ParseInt(vvHoehe, 0) * 100; // Todo Exeption wenn nincht nuemmerisch und -1 setzten ->


            if (cb) {
                ThisTAFSegment.AddCloudValue(new CloudValues(wolke, hoehe, typ));
            } else {
                ThisTAFSegment.AddCloudValue(new CloudValues(wolke, hoehe));
            }
            return true;
        } else {
            pattern = "^((VV)([\\d]{3}))|((VV)([/]{3}))$";
            vv = ScannPattern(pattern, text);
            if (!Tools.isLengthOrNulll(vv)) {
                //Todo vv bei nicht nummerisch ------ -1
                String wolke = "VV";
                // Example: "VV002" gives the cover "VV" and a height of 2 × 100 = 200.
                int hoehe = Tools.ParseInt(vv.substring(2), -1) * 100;
                ThisTAFSegment.AddCloudValue(new CloudValues(wolke, hoehe));
                return true;
            } else {
                // These words carry no height, so each is stored as a cloud entry with height 0.
                if (text.equals("NSC")) {
                    ThisTAFSegment.AddCloudValue(new CloudValues("NSC", 0));
                    return true;
                }
                if (text.equals("NCD")) {
                    ThisTAFSegment.AddCloudValue(new CloudValues("NCD", 0));
                    return true;
                }
                if (text.equals("SKC")) {
                    ThisTAFSegment.AddCloudValue(new CloudValues("SKC", 0));
                    return true;
                }
                if (text.equals("CAVOK")) {
                    ThisTAFSegment.AddCloudValue(new CloudValues("CAVOK", 0));
                    return true;
                }
            }
            return false;
        }
    }

    private boolean Temperature_scannen(String text) {
        //TX und TN temperaturen

        String pattern = "^(TX|TN)([M]{0,1})[\\d]{1,2}/[\\d]{2,4}(Z){0,1}";
        // Example: "TX25/1214Z" has "/" at index 4, giving temperature "25" and time "1214";
        // "TNM02/1306Z" gives "M02" and "1306" as a Low value.
        String temp = ScannPattern(pattern, text);

        if (!Tools.isLengthOrNulll(temp)) {
            String temperatur = "";
            String tagUndZeit = "";
            int index = temp.indexOf("/");
            if (index == -1) {
                return false;
            }
            temperatur = temp.substring(2, index);
            // The Z comes after "/", so removing it does not shift the index found above.
            tagUndZeit = temp.replace("Z", "").substring(index + 1);


            if (temp.contains("TX")) {
                ThisTAFSegment.AddTempValue(new TempValue(TempValue.TempValueTyp.High, temperatur, tagUndZeit, mAirport));
                return true;
            } else {
                ThisTAFSegment.AddTempValue(new TempValue(TempValue.TempValueTyp.Low, temperatur, tagUndZeit, mAirport));
                return true;
            }
        } else { // T - Werte
            pattern = "^(T)([M]{0,1})([\\d]{2})(/)([\\d]{2,4})(Z){0,1}";
            temp = ScannPattern(pattern, text);
            if (!Tools.isLengthOrNulll(temp)) {
                String temperatur = "";
                String tagUndZeit = "";
                // Example: "TM03/1306Z" becomes "M03/1306", split into "M03" and "1306";
                // "T12/1215Z" gives "12" and "1215".
                temp = temp.replace("T", "").replace("Z", "");

                if (temp.charAt(0) == 'M') {
                    temperatur = temp.substring(0, 3);
                    tagUndZeit = temp.substring(4);
                } else {
                    temperatur = temp.substring(0, 2);
                    tagUndZeit = temp.substring(3);
                }
                ThisTAFSegment.AddTempValue(new TempValue(TempValue.TempValueTyp.At, temperatur, tagUndZeit, mAirport));
                return true;
            } else {
                return false;
            }
        }
    }

    //Todo 1/8 1/4 18KM /metern
    private boolean Sichten_scannen(String text) {
        String pattern = "(^[P][\\d]{1}(SM))|(^[\\d]{1}(SM))|(^([\\d]{0,1})( )([\\d]{1,2})(SM))";
        String vv = ScannPattern(pattern, text);

        if (!Tools.isLengthOrNulll(vv)) {


            // Example: "P6SM" keeps "P6" and "3SM" keeps "3". Every branch below also clears the
            // other unit, so only one unit is set and the last visibility token of a segment wins.
            if (vv.charAt(0) == 'P') {
                vv = vv.substring(0, 2);
            } else {
                vv = vv.substring(0, 1);
            }
            ThisTAFSegment.mVisibilty_Meter = "";
            ThisTAFSegment.mVisibilty_Miles = vv;
            return true;
        } else {
            pattern = "(^([\\d]{1})(_)([\\d]{1})(/)([\\d]{1})(SM)$)";
            vv = ScannPattern(pattern, text);

            if (!Tools.isLengthOrNulll(vv)) {
                // Example: "1_1/2SM", joined by Auf_SM_Visibility_pruefen, becomes "1 1/2".
                vv = vv.substring(0, 5).replace("_", " ");
                ThisTAFSegment.mVisibilty_Meter = "";
                ThisTAFSegment.mVisibilty_Miles = vv;
                return true;
            } else {
                // Brüche überprüfen
                pattern = "(^([\\d]{1})(/)([\\d]{1})(SM)$)";
                vv = ScannPattern(pattern, text);
                if (!Tools.isLengthOrNulll(vv)) {
                    // Example: "3/4SM" keeps "3/4".
                    vv = vv.substring(0, 3);
                    ThisTAFSegment.mVisibilty_Meter = "";
                    ThisTAFSegment.mVisibilty_Miles = vv;
                    return true;
                } else {
                    pattern = "(^([\\d]{2})(/)([\\d]{1})(SM)$)";
                    vv = ScannPattern(pattern, text);
                    if (!Tools.isLengthOrNulll(vv)) {
                        vv = vv.substring(0, 4);
                        ThisTAFSegment.mVisibilty_Meter = "";
                        ThisTAFSegment.mVisibilty_Miles = vv;
                        return true;
                    } else {
                        // One to four digits without a unit are metres, e.g. "9999" or "0800".
                        pattern = "(^[\\d]{1,4}$)";
                        vv = ScannPattern(pattern, text);

                        if (!Tools.isLengthOrNulll(vv)) {
                            ThisTAFSegment.mVisibilty_Miles = "";
                            ThisTAFSegment.mVisibilty_Meter = vv;
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
    }

    private boolean WeatherCond_scannen(String text) {
        String intensity = "";
        String pattern = "(^VC[A-Z]{2}$)";
        String vv = ScannPattern(pattern, text);

        if (!Tools.isLengthOrNulll(vv)) {
            // Example: "VCSH" is stored as two values, "VC" and "SH".
            String str1Item = vv.substring(0, 2);
            String str2Item = vv.substring(2);
            ThisTAFSegment.AddWeatherCond(new WeatherValue(str1Item, ""));
            ThisTAFSegment.AddWeatherCond(new WeatherValue(str2Item, ""));
            return true;
        } else {
            String patternX = "(^[A-Z]{2,8}/[A-Z]{2,8}$)|(^-[A-Z]{2,8}/[A-Z]{2,8}$)";
            if (!Tools.isLengthOrNulll(ScannPattern(patternX, text))) {
                // A slashed group such as "RA/SN" is joined to "RASN" and then read as two-letter
                // codes below.
                text = text.replace("/", "");
            }
            pattern = "(^[A-Z]{2,8}$)|(^\\+[A-Z]{2,8}$)|(^-[A-Z]{2,8}$)";
            vv = ScannPattern(pattern, text);
            //Todo Direkt auf fehler testen
            if (!Tools.isLengthOrNulll(vv)) {
                // before testen
                if ((text.toUpperCase()).equals("BEFORE")) {
                    return false;
                }

                // Example: "-SHRA" gives intensity "-" and the codes SH and RA.
                if (vv.indexOf("+") == 0 || vv.indexOf("-") == 0) {
                    intensity = vv.substring(0, 1);
                    vv = vv.substring(1);
                }
                ArrayList<String> wert = new ArrayList<>();

                boolean ret = true;
                while (vv.length() > 0) {
                    try {
                        // Codes are read two letters at a time; an odd-length group such as "NXT"
                        // leaves one letter, the substring throws, and the token is rejected.
                        String code = vv.substring(0, 2);

                        if (WeatherValue.getText(code).length() > 0) {
                            wert.add(code);
                        } else {
                            // One code without text rejects the whole group, and nothing is stored
                            // for it.
                            ret = false;
                        }
                        vv = vv.substring(2);
                    } catch (Exception e) {
                        return false;
                    }
                }
                if (ret) {
                    ThisTAFSegment.AddWeatherCond(new WeatherValue(wert, intensity));
                }
                return ret;
            } else {
                return false;
            }
        }
    }


    private boolean TimeSpan_scannen(String text) {
        String pattern = "(^[\\d]{4}/[\\d]{4}$)";
        String vv = ScannPattern(pattern, text);

        // Example: "1212/1318" gives tag1 "12", std1 "12", tag2 "13", std2 "18"; SetTimeSpan takes
        // the hours before the days.
        if (!Tools.isLengthOrNulll(vv)) {
            String tag1 = vv.substring(0, 2);
            String std1 = vv.substring(2, 4);
            String tag2 = vv.substring(5, 7);
            String std2 = vv.substring(7);
            ThisTAFSegment.SetTimeSpan(std1, std2, tag1, tag2);
            return true;
        } else {
            return false;
        }
    }

    private boolean TimeValid_scannen(String text) {
        String pattern = "(^[\\d]{6}Z$)";
        String vv = ScannPattern(pattern, text);
        if (!Tools.isLengthOrNulll(vv)) {
            vv = vv.replace("Z", "");
            // Example: "121100Z" stores "1100"; the day digits are dropped.
            String Zeitstempel = vv.substring(2);
            ThisTAFSegment.mUTC = Zeitstempel;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the probability or change type of the current segment; after RMK, Body_scannen stops
     * decoding on its next iteration.
     */
    private boolean TrendEUR_scannen(String text) {
        if (text.equals("PROB30")) {
            ThisTAFSegment.mProbType = TAFSegment.ProbType.PROB30;
            return true;
        }
        if (text.equals("PROB40")) {
            ThisTAFSegment.mProbType = TAFSegment.ProbType.PROB40;
            return true;
        }
        if (text.equals("BECMG")) {
            ThisTAFSegment.mForeCastType = TAFSegment.ForeCastType.BECMG;
            return true;
        }
        if (text.equals("TEMPO")) {
            ThisTAFSegment.mForeCastType = TAFSegment.ForeCastType.TEMPO;
            return true;
        }
        if (text.equals("INTER")) {
            ThisTAFSegment.mForeCastType = TAFSegment.ForeCastType.INTER;
            return true;
        }
        if (text.equals("RMK")) {
            ThisTAFSegment.mForeCastType = TAFSegment.ForeCastType.RMK;
            return true;
        }

        return false;
    }

    private boolean TrendUS_scannen(String text) {
        String pattern = "(^FM[\\d]{6}$)";
        String vv = ScannPattern(pattern, text);

        if (!Tools.isLengthOrNulll(vv)) {
            // Example: "FM121300" gives day "12" and hour "13" with no end time; the minutes are
            // not used.
            String tag = vv.substring(2, 4);
            String std = vv.substring(4, 6);
            ThisTAFSegment.SetTimeSpan(std, "", tag, "");
            ThisTAFSegment.mForeCastType = TAFSegment.ForeCastType.FM;
            return true;
        } else {
            return false;
        }
    }

    private boolean QNH_scannen(String text) {
        String pattern = "(?<=QNH)([\\d]{3,4})(INS){0,1}";
        String vv = ScannPattern(pattern, text);
        float Luftdruck = 0;

        // The lookbehind needs QNH directly before the digits but no anchor, so the match can sit
        // anywhere in the token.
        if (!Tools.isLengthOrNulll(vv)) {
            if (vv.toUpperCase().contains("INS")) {
                vv = vv.replace("INS", "");
                if (vv.length() == 4) {
                    String vordererTeil = vv.substring(0, 2);
                    String hinter_teil = vv.substring(2);
                    // Example: "QNH2992INS" gives 29.92. With INS but only three digits, the token
                    // is rejected.
                    Luftdruck = Tools.ParseFloat(vordererTeil + "." + hinter_teil, 0f);
                    ThisTAFSegment.AddWeatherCond(new WeatherValue("QNH", Luftdruck));
                } else {
                    return false;
                }
            } else {
                // Values starting with 1 or 9 are parsed as they stand, e.g. "1013" gives 1013.0;
                // others get a decimal point after two digits, e.g. "2992" gives 29.92.
                if (vv.charAt(0) == '1' || vv.charAt(0) == '9') {
                } else {
                    String vordererTeil = vv.substring(0, 2);
                    String hinter_teil = vv.substring(2);
                    vv = vordererTeil + "." + hinter_teil;
                }

                Luftdruck = Tools.ParseFloat(vv, 0f);

                if (Luftdruck > 0 && Luftdruck < 900) {
                    ThisTAFSegment.AddWeatherCond(new WeatherValue("QNH", Luftdruck));
                }
                if (Luftdruck > 0 && Luftdruck > 900) {
                    ThisTAFSegment.AddWeatherCond(new WeatherValue("QNH", Luftdruck));
                }
            }
            // Once the pattern matched, the token counts as consumed even if no value was stored.
            return true;
        } else {
            return false;
        }
    }

    private boolean Zusaetze_scannen(String text) {

        if (text.equals("NSW")) {
            ThisTAFSegment.AddWeatherCond(new WeatherValue("NSW", ""));
            return true;
        }

        // NSW is checked first; any other token goes to the QNH scan.
        if (QNH_scannen(text)) {
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------
    // Scannt das Pattern und liefert den letzten Treffer oder einen leeren String
    public static String ScannPattern(String pattern, String text) {
        // Compiles the pattern on every call. When it matches more than once, the last match is
        // returned; with no match the result is "".
        String foundString = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            foundString = m.group();
        }
        return foundString;
    }

    /**
     * Returns every match in text order, or an empty list when nothing matches.
     */
    private ArrayList<String> ScannPatternAll(String pattern, String text) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        ArrayList<String> ret = new ArrayList<>();
        while (m.find()) {
            ret.add(m.group());
        }
        return ret;
    }
    //----------------------------------------------------------------------------

}
