/*
 * Turns an aviation weather report into a list of pairs, each holding one raw group and a
 * plain-English explanation of it. Decode first rewrites the text so that multi-word groups become
 * single tokens: Auf_SM_Visibility_pruefen and Prescanner join their words with '_' (and the space
 * between two numbers with '#'), then newlines become spaces and the text is split on spaces. A
 * background thread sends every non-empty token through Decoder_Schleife, which tries the decoders
 * in a fixed order and keeps the first non-empty text. Most decoders find their group with a
 * regular expression read from a string resource and fill "(p1)"-style placeholders in a resource
 * template. Progress reaches the dialog through a Handler, and the listener is called on the
 * worker thread once all tokens are done.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below carry the state of one decode run between Decode, its worker thread and the
 * Handler.
 */
public class AviationWeather_WeatherDecoder
{
    /**
     * Read by the decoders to load patterns, templates and abbreviation texts; Decode and
     * Decoder_Schleife set it, so no decoder can run before one of them has.
     */
    private Context context=null;
    /**
     * Shared buffer that several decoders (wind, visibility, RVR, temperature, altimeter) write
     * and then return; its content belongs to whichever call wrote it last.
     */
    private String Plain_Text="";
    /**
     * The caller's list; the worker thread appends one Weather_Container per non-empty token, in
     * token order.
     */
    private ArrayList<Weather_Container> Wetter_Liste_temp=null;
    /**
     * May be null; thread_finshied checks it before calling.
     */
    private OnThreadFinish_Listener thread_finshed_listener=null;
    /**
     * Tokens of the normalized report; its length also sets the dialog's maximum.
     */
    private String Wetter_daten_temp[];
    /**
     * Number of tokens decoded so far, or -1 once decoding has ended; written by the worker thread
     * and read by progressHandler and the Back-key listener.
     */
    int progress=0;
    private ProgressDialog progressDialog;
    /**
     * Rewrites every occurrence of one remark group so that its words form a single token. It
     * finds the first match, lets Leerzeile_Zahlen turn one digit-space-digit gap into '#', then
     * replaces the remaining spaces with '_'. The loop ends only when the pattern stops matching,
     * which happens because each pattern used by Prescanner needs a literal space that the rewrite
     * removes. Example: "TWR VIS 1 1/2" becomes "TWR VIS 1#1/2" and then "TWR_VIS_1#1/2".
     */
    private String Prescanner_Schleife(String Pattern_eingang,String Text_eingang)
    {
        String gefunden="";
        while (true)
        {
            gefunden=this.Pattern_Scanner(Pattern_eingang,Text_eingang);
            if(gefunden.length()>0)
            {
                String neu=this.Leerzeile_Zahlen(gefunden.trim());
                // The trimmed match is the search key, so a leading or trailing space the pattern
                // matched stays in the text; String.replace changes every identical occurrence at
                // once.
                Text_eingang=Text_eingang.replace(gefunden.trim(), neu.trim().replace(" ","_"));
            }
            else return Text_eingang;

        }

    }
    /**
     * Only the text from each "RMK" to the end of its line is rewritten. Without "RMK" the report
     * is returned unchanged.
     */
    public String Prescanner(String Wetter_Text)
    {
        String rmk_pattern="RMK";
        String Pattern="";
        //Nur der Teil ab RMK wird vorbereitet
        int rmk_start=Wetter_Text.indexOf(rmk_pattern);
        if(rmk_start==-1) return Wetter_Text;
        int rmk_ende=Wetter_Text.indexOf("\n",rmk_start);
        // Cuts the report at the newline after the first "RMK" and handles both halves
        // recursively, so each remark line is rewritten on its own. Example: "A RMK X\nB RMK Y"
        // becomes "A RMK X" and "\nB RMK Y"; the second half keeps its newline at the front, its
        // own "RMK" is searched from there, and the recursion ends once no newline follows the
        // last "RMK".
        if(rmk_ende>-1) return Prescanner(Wetter_Text.substring(0,rmk_ende))+Prescanner(Wetter_Text.substring(rmk_ende));
        // Past the check above no newline follows "RMK", so Temp_text is the whole remark section
        // up to the end; text before "RMK" is never rewritten.
        String Temp_text=Wetter_Text.substring(rmk_start);
        String Rmk_text;

        //fuehrende Zahlen bei Sichtweite S3/4
        Pattern = "([\\d]{1})( )([\\d]{1})(/)([\\d]{1})(SM)";
        // A fraction visibility such as "1 1/2SM" becomes "1#1/2SM"; after the '#' step no space
        // is left for '_'.
        Rmk_text=Prescanner_Schleife(Pattern,Temp_text);
        //Peakwind
        Rmk_text=Prescanner_Schleife("(PK WND )([\\d]{5,6})(/)([\\d]{2,4})",Rmk_text);
        //Windshift
        Rmk_text=Prescanner_Schleife("(WSHFT )([\\d]{2,4})(( FROPA){0,1})",Rmk_text);
        //Tower Visbility
        Rmk_text=Prescanner_Schleife("(((TWR VIS )|(SFC VIS ))(([\\d]{0,2})( )([\\d]{0,1})(/)([\\d]{1})))|(((TWR VIS )|(SFC VIS ))([\\d]{1,3}))",Rmk_text);
        //Varibale Sichtverhaeltnisse
        Rmk_text=Prescanner_Schleife("(VIS )([\\d/ ]{1,5})(V)([\\d/]{1,5})",Rmk_text);
        //Special visbilty/Sektorsicht
        Rmk_text=Prescanner_Schleife("(VIS )([A-Z]{1,2})( )(([\\d]{1,2})( )([\\d]{0,1})(/)([\\d]{1}))",Rmk_text);
        // Runs after the fraction form above; had it run first, "VIS NE 2 1/2" would become
        // "VIS_NE_2 1/2" and the fraction would be cut off from its group.
        Rmk_text=Prescanner_Schleife("(VIS )([A-Z]{1,2})( )([\\d]{1,3})",Rmk_text);
        //Sichtbarkeit an zweiter Position
        Rmk_text=Prescanner_Schleife("(VIS)([\\d ]{0,2})( )([\\d]{0,1})(/)([\\d]{1})( )([A-Z\\d]{1,9})",Rmk_text);
        // The whole-number form for a second location likewise runs after its fraction form, so
        // "VIS 3/4 RWY11" is joined as one group before this shorter pattern could take part of
        // it.
        Rmk_text=Prescanner_Schleife("((VIS )([\\d]{1,2})( )([A-Z\\d]{1,9}))",Rmk_text);
        //TS location//TS Location moving
        Rmk_text=Prescanner_Schleife("(TS )([A-Z]{1,2})( )((MOV )([A-Z]{1,2}){0,1})",Rmk_text);
        // Runs after the "MOV" form so that "TS SE MOV NE" is joined to "TS_SE_MOV_NE" rather than
        // "TS_SE MOV NE".
        Rmk_text=Prescanner_Schleife("(TS )([A-Z]{1,2})",Rmk_text);
        //Grail
        Rmk_text=Prescanner_Schleife("(GR )([\\d/ ]{1,6})",Rmk_text);
        //Ceiling Height variable
        Rmk_text=Prescanner_Schleife("(CIG )([\\d]{3})(V)([\\d]{3})",Rmk_text);
        //Ceiling Height Singlelocation
        Rmk_text=Prescanner_Schleife("(CIG )([\\d]{3})( )([A-Z\\d]{1,6})",Rmk_text);
        //Virga
        Rmk_text=Prescanner_Schleife("(VIRGA )([A-Z]{1,3})",Rmk_text);
        //CB MOV
        Rmk_text=Prescanner_Schleife("(CB |CBMAM )([A-Z]{1,2})( )(MOV )([A-Z]{1,6})",Rmk_text);
        //CB DSNT
        Rmk_text=Prescanner_Schleife("(CB DSNT )([A-Z]{1,2})",Rmk_text);
        //TCU
        Rmk_text=Prescanner_Schleife("(TCU )([A-Z]{1,2}( ))",Rmk_text);
        //Altocumulous castella
        Rmk_text=Prescanner_Schleife("(ACC )([A-Z]{1,2}( ))",Rmk_text);
        //Lightning
        Rmk_text=Prescanner_Schleife("(OCNL|FRQ|CONS){0,1}( LTG)(CG|IC|CC|CA){0,3}( )[A-Z\\d]{1,5}(?= |$)(( )[NSEW]{1,2}(-[NSEW]{1,2})?(?= |$))?",Rmk_text);
        //Aircraft mishap
        Rmk_text=Prescanner_Schleife("(ACFT MSHP)",Rmk_text);
        //Snow increase
        Rmk_text=Prescanner_Schleife("(SNINCR )([\\d]{1,3})(/)([\\d]{1,3})( )",Rmk_text);
        // Joins one or two letters followed by a cover code and a three-digit height, e.g. " FG
        // SCT000" becomes " FG_SCT000"; Decode_Obscurtions later splits such a group at '_'.
        Rmk_text=Prescanner_Schleife("( )([A-Z]{1,2})( )([A-Z]{3})([\\d]{3})",Rmk_text);
        //SCSL OCCL TCU fuer Towering cumulus und ggf STNRY vor SCSL
        Rmk_text=Prescanner_Schleife("( )(APRNT ){0,1}(SCSL|ACSL|CCSL|ROTOR CLD)( )([A-Z\\-]{1,5})",Rmk_text);
        //Variable Wolkenschicht
        Rmk_text=Prescanner_Schleife("([A-Z]{3})([\\d]{3})( V )([A-Z]{3})",Rmk_text);
        //Leerzeichen durch Unterstrich ersetzen....bei Visbility
        return Wetter_Text.replace(Temp_text, Rmk_text);
    }
    /**
     * Replaces the space in the first number-space-number run with '#', e.g. "VIS 1 1/2" becomes
     * "VIS 1#1/2"; several decoders and the stored display text turn '#' back into a space. A
     * second such run in the same text keeps its space.
     */
    private String Leerzeile_Zahlen(String wetterlinie)
    {
        String Pattern="([\\d]{1,})( )([\\d]{1,})";
        String gefunden=this.Pattern_Scanner(Pattern, wetterlinie);
        if(gefunden.length()>0)
        {
            String neu_gefunden=gefunden.replace(" ", "#");
            wetterlinie=wetterlinie.replace(gefunden, neu_gefunden);
        }
        return wetterlinie;
    }

    /**
     * Expects the joined form "TCU_xx" or "ACC_xx"; index 1 after splitting at '_' is a direction,
     * translated by Decode_Abbreviation or kept raw. The ACC pattern is tried only when the TCU
     * pattern finds nothing, and with neither the result is "".
     */
    private String Decode_tcu_acc(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_tcu);
        String Plain="" ;
        String Loc_1="";
        String gefunden=Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            Loc_1=gefunden_temp[1];
            Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
            Plain="Towering Cumulus "+ Loc_1+" of the station";
            return Plain;
        }

        else
        {
            Pattern=this.context.getResources().getString(R.string.decoder_acc);
            gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
            if(gefunden.length()>0)
            {
                String gefunden_temp[]=gefunden.split("_");
                String Richtung=gefunden_temp[1];
                Richtung=this.Decode_Abbreviation(Richtung, Richtung);
                Plain=" Altocumulus "+Richtung+" of the station";
            }

        }
        return Plain;


    }


    /**
     * Splitting "WSHFT_30_FROPA" at '_' gives the time at index 1 and a third piece only when
     * FROPA follows. A two-digit time is read as minutes ("30 past the hour"); any other length,
     * such as "1715", is printed as given.
     */
    private String Decode_Windshift(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_windshift);
        String Plain="";
        String gefunden=Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            if(gefunden_temp[1].length()==2)
             Plain="Windshift began at "+gefunden_temp[1]+" past the hour";
            else Plain="Windshift began at "+gefunden_temp[1];
            if(gefunden_temp.length==3)
                Plain= Plain+"\nWindshift is a result of a Frontal Passage";
            return Plain;

        }




        return "";
    }

    /**
     * "PK_WND_28045/15" splits into "PK", "WND" and "28045/15"; before the '/' the first three
     * digits are the direction (280) and the rest the speed (45 knots), after it comes the time. A
     * two-digit time means minutes past the hour; a longer one is printed as given.
     */
    private String Decode_Peakwind(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_peakwind);
        String Plain="";
        String gefunden=Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
           String Gefunden_Temp_1[]= gefunden_temp[2].split("/");
           Plain="Peak Wind of "+Gefunden_Temp_1[0].substring(3)+" knots from "+Gefunden_Temp_1[0].substring(0, 3)+" degrees at ";
           if(Gefunden_Temp_1[1].length()==2)
               return Plain+Gefunden_Temp_1[1]+" past the hour";
            else return Plain+Gefunden_Temp_1[1];


        }




        return "";
    }

    /**
     * "VIS_NE_2#1/2" gives the sector "NE", translated by Decode_Abbreviation, and the distance
     * "2#1/2", shown as "2 1/2".
     */
    private String Decode_SectorVisbility(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_sectorvisbilty);
        String gefunden="";
        gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            String Sector=gefunden_temp[1];
            Sector=this.Decode_Abbreviation(Sector, Sector);
            return "Visbility in the "+Sector+" is "+gefunden_temp[2].replace("#", " ")+" statute miles";

        }
        return "";
    }

    /**
     * Both patterns share one layout: after splitting at '_', index 1 holds the distance and index
     * 2 the location, so "VIS_3/4_RWY11" reads "Visbility at RWY11 is 3/4 statute miles". The
     * second pattern is tried only when the first finds nothing.
     */
    private String Decode_Visbility_Second_Location(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_visbilty_at_secondlocation_1);
        String gefunden="";
        gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            return "Visbility at "+gefunden_temp[2]+" is "+gefunden_temp[1].replace("#", " ")+" statute miles";
        }

        Pattern=this.context.getResources().getString(R.string.decoder_visbilty_at_secondlocation_2);
        gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            return "Visbility at "+gefunden_temp[2]+" is "+gefunden_temp[1].replace("#", " ")+" statute miles";
        }
        return "";
    }

    /**
     * "CIG_002_RWY11" gives the location "RWY11" and the height "002", which Zahlen_bearbeiten
     * turns into "200" feet.
     */
    private String Decode_CIG_Second_Location(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_cig_second_location);
        String gefunden=Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            return "Ceiling Height at "+gefunden_temp[2]+" is "+Zahlen_bearbeiten(gefunden_temp[1],"00", true)+" feet";

        }
        return "";
    }

    /**
     * "GR_1#3/4" yields "1 3/4" inches; without a match the empty Plain is returned.
     */
    private String Decode_Grail(String Wetterlinie)
    {
        String Plain="";
        String Pattern=this.context.getResources().getString(R.string.decoder_grail);
        String gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            return "Grail; largest hailstones were "+gefunden_temp[1].replace("#", " ")+" inches  in diameter";

        }
        return Plain;

    }
    /**
     * Shared by the begin-only and end-only forms, which differ in pattern resource, separator
     * letter and label. Each match is split at the separator letter where a digit follows: the
     * part before is a run of two-letter weather codes, the part after a time. Example with "B":
     * "RAB15" gives "RA" and "15", so the text is the translated "RA" followed by "Begin at: 15
     * minutes past the hour". All matches are appended without a separator, and any exception,
     * e.g. from an odd-length code run, makes the whole result "".
     */
    private String Decode_Begin_or_End_Percipitation( String Wetterlinie, int Pattern_Code, String Trennzeichen, String Begin_or_End)
    {
        String Plain="";
        String Pattern_text=this.context.getResources().getString(Pattern_Code);
        String Plain_Temp_1="";
        String gefunden="";
        try
        {
        Matcher myMatcher_S = Pattern.compile(Pattern_text).matcher(Wetterlinie);
        while(myMatcher_S.find())
        {
            gefunden=Wetterlinie.substring(myMatcher_S.start(), myMatcher_S.end());

            if(gefunden.length()>0)
            {
                String gefunden_temp[] =gefunden.split(Trennzeichen+"(?=\\d)");
                // A match without a digit after the separator letter is skipped rather than
                // decoded.
                if(gefunden_temp==null || gefunden_temp.length<2)continue;
                Plain_Temp_1="";
                String gefunden_temp_1=gefunden_temp[0];
                while(gefunden_temp_1.length()>0)
                {
                    String Loc_1=gefunden_temp_1.substring(0, 2);
                    Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1)+" ";
                    Plain_Temp_1=Plain_Temp_1+Loc_1;
                    // replace removes every occurrence of the pair, not only the leading one, so a
                    // code repeated within the run is listed once.
                    gefunden_temp_1=gefunden_temp_1.replace(gefunden_temp_1.substring(0, 2), "");
                }
                // A two-digit time counts as minutes past the hour; longer times are shown
                // unchanged.
                if(gefunden_temp[1].length()==2)     //Begin/End at is
                    {
                    if(gefunden_temp[1].charAt(0)=='0')
                        gefunden_temp[1].replace("0", "");
                    gefunden_temp[1]=gefunden_temp[1]+" minutes past the hour";
                    }
                Plain_Temp_1=Plain_Temp_1+"\n"+Begin_or_End+" at: "+gefunden_temp[1];
                Plain=Plain+Plain_Temp_1;



            }
       }
    }
    catch (Exception e1)
     {
        return "";
     }
      return Plain;
}

    /**
     * Handles a group with both a begin and an end time, e.g. "RAB05E30": the split at "B" before
     * a digit gives "RA" and "05E30", and the split at "E" gives begin "05" and end "30", each
     * shown as minutes past the hour because it has two digits. Every match adds its own block,
     * which ends in a blank line.
     */
    private String Decode_Begin_End_Percipitation( String Wetterlinie)
    {
        String Plain="";
        String Pattern_text=this.context.getResources().getString(R.string.decoder_begin_end_percipitation);
        // Compiled outside the try block, so an invalid pattern resource throws to the caller
        // instead of reaching the failure dialog.
        Matcher myMatcher_S = Pattern.compile(Pattern_text).matcher(Wetterlinie);
        String Plain_Temp_1="";
        String gefunden="";
        try
        {
        while(myMatcher_S.find())
        {
            gefunden=Wetterlinie.substring(myMatcher_S.start(), myMatcher_S.end());
            if(gefunden.length()>0)
            {
                String gefunden_temp[] =gefunden.split("B(?=\\d)");
                Plain_Temp_1="";
                String gefunden_temp_1=gefunden_temp[0];
                while(gefunden_temp_1.length()>0)
                {
                    String Loc_1=gefunden_temp_1.substring(0, 2);
                    Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1)+" ";
                    Plain_Temp_1=Plain_Temp_1+Loc_1;
                    gefunden_temp_1=gefunden_temp_1.replace(gefunden_temp_1.substring(0, 2), "");
                }
                //Begin und End
                gefunden_temp_1=gefunden_temp[1];
                String gefunden_temp_2[]=gefunden_temp_1.split("E");
                if(gefunden_temp_2[0].length()==2)     //Begin at is
                    {
                    if(gefunden_temp_2[0].charAt(0)=='0')
                        gefunden_temp_2[0].replace("0", "");
                    gefunden_temp_2[0]=gefunden_temp_2[0]+" minutes past the hour";
                    }
                Plain_Temp_1=Plain_Temp_1+"\nBegin at: "+gefunden_temp_2[0];
                if(gefunden_temp_2[1].length()==2)    //End at is
                {
                    if(gefunden_temp_2[1].charAt(0)=='0')
                        gefunden_temp_2[1].replace("0", "");
                    gefunden_temp_2[1]=gefunden_temp_2[1]+" minutes past the hour";

                }
                Plain_Temp_1=Plain_Temp_1+"\nEnd at: "+gefunden_temp_2[1]+"\n\n";
                Plain=Plain+Plain_Temp_1;

            }

        }

        }
        catch(Exception e)
        {
            // A failure ends the loop; after the dialog, the text built from the earlier matches
            // is still returned.
            Tools.FailureDialog(this.context, e, "Begin End Perception", Wetterlinie);
        }
        return Plain;
    }

    /**
     * "APRNT_" is dropped and "ROTOR_CLD" becomes "ROTORCLD" before splitting, so index 0 is the
     * whole cloud name and index 1 the direction. A direction containing '-' such as "SW-NW" is
     * read as a range "in the SW through NW"; otherwise a single direction is used. Every
     * direction code passes through Decode_Abbreviation.
     */
    private String Decode_Standing_Lenticular(String Wetterlinie)
    {
        String Plain="";
        String Pattern=this.context.getResources().getString(R.string.decoder_standing_lenticular);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            if(gefunden.contains("APRNT_"))gefunden=gefunden.replace("APRNT_", "");
            if(gefunden.contains("ROTOR_CLD"))gefunden=gefunden.replace("ROTOR_CLD", "ROTORCLD");
            String gefunden_temp[]=gefunden.split("_");
            String Wolke=gefunden_temp[0];
            Wolke=this.Decode_Abbreviation(Wolke, Wolke);
            //Direction
            if(gefunden.contains("-"))
            {
                String gefunden_temp_1[]=gefunden_temp[1].split("-");
                String Loc_1=gefunden_temp_1[0];
                Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
                Plain=Wolke+" in the "+Loc_1;
                Loc_1=gefunden_temp_1[1];
                Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
                Plain=Plain+" through "+Loc_1+" of the station";
            }
            else
            {
                String Loc_1=gefunden_temp[1];
                Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
                Plain=Wolke+" in the "+Loc_1+" of the station";
            }

            return Plain;
        }
        return "";
    }
    /**
     * Once the pattern matches, the whole token is rewritten rather than the match: '_' and '#'
     * become spaces first, then the label is swapped in, so "TWR_VIS_1#1/2" reads "Tower
     * Visibility  1 1/2" followed by " statute Miles".
     */
    private String Decode_Tower_Visibility(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_tower_visbility_1);
        String gefunden=this.Pattern_Scanner(Pattern, Wetterlinie);
        if(gefunden.length()>0)
        {
            Wetterlinie=Wetterlinie.replace("_", " ");
            Wetterlinie=Wetterlinie.replace("#", " ");
            Wetterlinie=Wetterlinie.replace("TWR VIS", "Tower Visibility ");
            Wetterlinie=Wetterlinie.replace("SFC VIS", "Surface Visibility ");
            Wetterlinie=Wetterlinie+" statute Miles";
            return Wetterlinie;
        }
        return "";
    }

    /**
     * "VIS_1#1/2V2" splits at '_' into "VIS" and "1#1/2V2", and that at 'V' into the bounds
     * "1#1/2" and "2", shown as "1 1/2" and "2".
     */
    private String Decode_Variable_Visibility(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_variablevisbility);
        String gefunden_temp_1="";
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[]=gefunden.split("_");
            gefunden_temp_1=gefunden_temp[1];
            String gefunden_temp_2[]=gefunden_temp_1.split("V");
            return "Visbility is variable between "+gefunden_temp_2[0].replace("#", " ")+" and "+gefunden_temp_2[1].replace("#", " ")+" statute miles";
        }
        return "";
    }

    /**
     * In "TS_SE_MOV_NE" index 1 is the storm's position and index 3 the direction of motion; index
     * 2 holds the "MOV" word and is not read.
     */
    private String Decode_TS_Location_Moving(String Wetterlinie)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_ts_location_moving);
        String gefunden_temp_1="";
        String gefunden_temp[];
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            String Loc_1=gefunden_temp[1];
            Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
            gefunden_temp_1="Thunderstorm "+Loc_1+" moving to the ";
            String Loc_2=gefunden_temp[3];
            Loc_2=this.Decode_Abbreviation(Loc_2, Loc_2);
            return gefunden_temp_1+Loc_2;
        }
        return "";
    }

    /**
     * "TS_SE" gives "SE" at index 1, translated when a string resource of that name exists.
     */
    private String Decode_TS_Location(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_ts_location);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            String Loc_1=gefunden_temp[1];
            Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
            gefunden_temp_1="Thunderstorm "+Loc_1;
            return gefunden_temp_1;
        }
        return "";
    }

    /**
     * "CIG_005V010" yields the bounds "005" and "010", which Zahlen_bearbeiten turns into "500"
     * and "1.000" feet.
     */
    private String Decode_CIG(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_cig);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            gefunden_temp_1=gefunden_temp[1];
            String gefunden_temp_2[]=gefunden_temp_1.split("V");
            gefunden_temp_1=" Ceiling height is varying between "+Zahlen_bearbeiten(gefunden_temp_2[0],"00", true)+" feet and "+Zahlen_bearbeiten(gefunden_temp_2[1],"00", true)+" feet";
            return gefunden_temp_1;
        }
        return "";
    }

    /**
     * For "FG_BKN015", index 0 "FG" is the weather, and index 1 is split by position: its first
     * three letters "BKN" are the cover and the rest "015" the height, shown as "1.500" feet.
     */
    private String Decode_Obscurtions(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_obscurtions);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            String Loc_1=gefunden_temp[0];
            Loc_1=this.Decode_Abbreviation(Loc_1, Loc_1);
            gefunden_temp_1="Obscurations: "+Loc_1;
            String Wetter=gefunden_temp[1].substring(0,3);
            Wetter=this.Decode_Abbreviation(Wetter, Wetter);
            String Hoehe=gefunden_temp[1].substring(3);
            Hoehe=Zahlen_bearbeiten(Hoehe,"00",true);
            gefunden_temp_1=gefunden_temp_1+" "+Wetter+" "+Hoehe+" feet";
            return gefunden_temp_1;
        }
        return "";
    }

    /**
     * Each frequency word found is removed and sets Frequenz, so when several occur the one
     * checked last wins (CONS over FRQ over OCNL). Each type code found adds its own line to Typ
     * in the fixed order CG, IC, CC, CA, whatever order the token used. The removals leave only
     * the '_'-separated location for the split below.
     */
    private String Decode_Lightning_Freq(String Wetterlinie)
    {
        String Position="";
        String Frequenz="";
        String Typ="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_lightning_freq);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            if(gefunden.contains("OCNL"))
                {
                gefunden=gefunden.replace("OCNL", "");
                Frequenz="Frequency of lightning is occasional: Less than 1 flash / minute";
                }
            if(gefunden.contains("FRQ"))
            {
                gefunden=gefunden.replace("FRQ", "");
                Frequenz="Frequency of lightning is frequent: About 1 to 6 flashes / minute";
            }
            if(gefunden.contains("CONS"))
            {
                gefunden=gefunden.replace("CONS", "");
                Frequenz="Frequency of lightning is continuous: More than 6 flashes / minute";
            }
            if(gefunden.contains("CG"))
            {
                gefunden=gefunden.replace("CG", "");
                Typ="CG = Lightning occurs between could and ground\n";
            }
            if(gefunden.contains("IC"))
            {
                gefunden=gefunden.replace("IC", "");
                Typ=Typ+"IC = Lightning takes place within the cloud\n";
            }
            if(gefunden.contains("CC"))
            {
                gefunden=gefunden.replace("CC", "");
                Typ=Typ+"CC = Streaks of lightning reaching from one cloud to another\n";
            }
            if(gefunden.contains("CA"))
            {
                gefunden=gefunden.replace("CA", "");
                Typ=Typ+"CA = Streaks of lightning pass from one cloud to the air, but do not strike the ground\n";
            }

            // Example: "FRQ_LTGICCG_OHD" becomes "_LTG_OHD" once the words are removed; the part
            // after "LTG_" is the location.
            gefunden_temp=gefunden.replaceFirst("^_","").split("_",2);
            // Without a location the result starts directly with the type lines.
            if(gefunden_temp.length>1)
                Position="Location of lightning: "+gefunden_temp[1].replace("_"," ")+"\n";
            return Position+Typ+"\n"+Frequenz;
        }
        return "";
    }

    /**
     * The pattern with a direction, e.g. "VIRGA_SW", is tried first; a bare virga match returns
     * just "Virga".
     */
    private String Decode_Virga(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String Position="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_virga_location);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            Position=gefunden_temp[1];
            Position=this.Decode_Abbreviation(Position, Position);
            gefunden_temp_1="Virga in the "+Position+" of the station";

            return gefunden_temp_1;
        }
        Pattern=this.context.getResources().getString(R.string.decoder_virga);
        gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            return "Virga";
        }
        return "";
    }

    /**
     * For "BKN014_V_OVC" the first piece gives the cover "BKN" and the height "014" (shown as
     * "1.400"), and index 2 the other cover "OVC"; both covers go through Decode_Abbreviation.
     */
    private String Decode_var_sky_condition(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String Position="";
        String Typ="";
        String Typ_2="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_var_sky_condition);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");

            Position=Zahlen_bearbeiten(gefunden_temp[0].substring(3),"00",true);
            Typ=Decode_Abbreviation(gefunden_temp[0].substring(0, 3), gefunden_temp[0].substring(0, 3));
            Typ_2=Decode_Abbreviation(gefunden_temp[2], gefunden_temp[2]);
            gefunden_temp_1="Cloud layer at "+Position+" varying between "+Typ+" and "+Typ_2;
            return gefunden_temp_1;

        }
        return "";
    }

    /**
     * Two forms: "CB_W_MOV_E" reads the cloud at index 0, its position at 1 and its motion at 3;
     * "CB_DSNT_N" reads the cloud at 0 and the direction at 2, index 1 being "DSNT". The moving
     * form is tried first.
     */
    private String Decode_siginificant_cb(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String Position="";
        String gefunden_temp[];
        String Pattern=this.context.getResources().getString(R.string.decoder_significant_cb);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            Position=gefunden_temp[0];
            Position=Decode_Abbreviation(Position, Position);
            gefunden_temp_1=Position;
            Position=gefunden_temp[1];
            Position=Decode_Abbreviation(Position, Position);
            gefunden_temp_1=gefunden_temp_1+" up to 10 miles "+Position+" of the station moving to the ";
            Position=gefunden_temp[3];
            Position=Decode_Abbreviation(Position, Position);
            gefunden_temp_1=gefunden_temp_1+Position;
            return gefunden_temp_1;

        }
        Pattern=this.context.getResources().getString(R.string.decoder_significant_cb_dsnt);
        gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            gefunden_temp=gefunden.split("_");
            Position=gefunden_temp[0];
            Position=Decode_Abbreviation(Position, Position);
            gefunden_temp_1=Position;
            Position=gefunden_temp[2];
            Position=Decode_Abbreviation(Position, Position);
            gefunden_temp_1=gefunden_temp_1+" in the "+Position+" of the station (more than 10 miles away)";
            return gefunden_temp_1;

        }



        return "";
    }

    /**
     * "SNINCR_2/10" splits at '_' and then at '/', giving the increase "2" and the total depth
     * "10". The prescanner pattern for this group needs a space after the numbers, so a group at
     * the end of a line or of the report is not joined.
     */
    private String Decode_snow_increase(String Wetterlinie)
    {
        String gefunden_temp_1="";
        String Gefunden_Temp_1[]=null;
        String Pattern=this.context.getResources().getString(R.string.decoder_snow_increasing);
        String gefunden=this.Pattern_Scanner(Pattern,Wetterlinie);
        if(gefunden.length()>0)
        {
            String Gefunden_Temp[]=gefunden.split("_");
            Gefunden_Temp_1=Gefunden_Temp[1].split("/");
            gefunden_temp_1="Snow deep increase of "+Gefunden_Temp_1[0]+" inches in the past hour; total depth on the ground is "+Gefunden_Temp_1[1]+" inch";
            return gefunden_temp_1;

        }
        return "";
    }

    /**
     * Returns the text of the first match, or "" when there is none; callers treat "" as no match,
     * so a pattern that matches the empty string cannot be told apart from a miss. The pattern is
     * compiled on every call.
     */
    private String Pattern_Scanner(String pattern,String Wettertext)
    {
        String gefunden="";
        Matcher myMatcher_S = Pattern.compile(pattern).matcher(Wettertext);
        //Grobe Uebereinstimmung
        if(myMatcher_S.find())
        {
            gefunden = Wettertext.substring(myMatcher_S.start(), myMatcher_S.end());
            return gefunden;
        }
        else return "";
    }


    /**
     * On a match the template is followed by the whole token, not only by the matched part.
     */
    private String Decode_ICAO(String Wetterlinie)
    {
        String Plain_text="";
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_icao), Wetterlinie);
        if(gefunden.length()>0)
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_plain_icao);
            Plain_text=Plain_text+" "+Wetterlinie;
            return Plain_text;
        }
        return "";
    }
    /**
     * "121750Z" loses its 'Z' and becomes "121750": the first two digits fill "(p2)" and the
     * remaining "1750" fill "(p1)".
     */
    public String Decode_Date(String Wetterlinie)
    {

        String Plain_text="";
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_date), Wetterlinie);
        if(gefunden.length()>0)
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_plain_date);
            gefunden=gefunden.replace("Z", "");
            Plain_text=Plain_text.replace("(p1)",gefunden.substring(2));
            Plain_text=Plain_text.replace("(p2)", gefunden.substring(0, 2));
            return Plain_text;
        }



        return "";
    }
    /**
     * "27015KT" becomes "27015": the first three characters "270" fill "(p1)" and the rest "15"
     * fill "(p2)". With "MPS" the meters-per-second template replaces the knots one, and a line
     * with the speed in knots, taken from characters 3 and 4, is appended.
     */
    private String Decode_Wind_normal(String Wetterlinie)
    {
        String Plain_text="";
        if(Wetterlinie.contains("KT"))
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_plain_wind_normal_kts);
            Wetterlinie=Wetterlinie.replace("KT", "");
        }
        if(Wetterlinie.contains("MPS"))
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_plain_wind_normal_mps);
            Wetterlinie=Wetterlinie.replace("MPS", "");
            String konten=MPS_in_Konten_wandeln(Wetterlinie.substring(3, 5));
            Plain_text=Plain_text+"\n"+konten;
        }
        Plain_text=Plain_text.replace("(p1)",Wetterlinie.substring(0, 3));
        Plain_text=Plain_text.replace("(p2)",Wetterlinie.substring(3));
        return Plain_text;
    }
    /**
     * "08" parses to 8; below 10 every '0' is removed so the text reads "8". 8 × 1.9438444 (knots
     * per meter per second) is about 15.55, which Tools.Zahl_kuerzen shortens with argument 2.
     */
    private String MPS_in_Konten_wandeln(String Windstaerke)
    {
        String Plain_text="";
        float MPS_wert=Tools.ParseFloat(Windstaerke, 0f);
        if(MPS_wert<10f)Windstaerke=Windstaerke.replace("0", "");
        float Knoten=MPS_wert*1.9438444f;
        String Knoten_string=Tools.Zahl_kuerzen(Knoten, 2);
        Plain_text=Windstaerke+" MPS are "+Knoten_string+" knot(s)";
        return Plain_text;
    }
    /**
     * Only the speed is placed: "VRB05KT" loses "KT" and the characters from index 3 on, "05",
     * fill "(p2)"; the "VRB" prefix carries no value. The template is held in the shared
     * Plain_Text field.
     */
    private String Decode_Wind_normal_vrb(String Text)
    {
        if(Text.contains("KT"))
        {
            Plain_Text=this.context.getResources().getString(R.string.decoder_plain_wind_normal_vrb_kts);
            Text=Text.replace("KT", "");
        }
        if(Text.contains("MPS"))
        {
            Plain_Text=this.context.getResources().getString(R.string.decoder_wind_mps_vrb);
            Text=Text.replace("MPS", "");
            Plain_Text=Plain_Text+"\n"+MPS_in_Konten_wandeln(Text.substring(3, 5));
        }
        Text=Text.replace("KT", "");
        Text=Text.replace("MPS", "");
        Plain_Text=Plain_Text.replace("(p2)",Text.substring(3));
        return Plain_Text;
    }
    /**
     * "180V240" splits at 'V' into the two direction limits "180" and "240".
     */
    private String Decode_Wind_normal_vrb_appendix(String Text)
    {
        Plain_Text=this.context.getResources().getString(R.string.decoder_plain_wind_normal_vrb_appx);
        String Temp[]=Text.split("V");
        Plain_Text=Plain_Text.replace("(p1)",Temp[0]);
        Plain_Text=Plain_Text.replace("(p2)",Temp[1]);
        return Plain_Text;
    }

    /**
     * "27015G25KT" loses its unit and becomes "27015G25": the direction "270" is the first three
     * characters, the speed "15" lies between them and 'G', and the gust "25" follows 'G'. The KT
     * and MPS checks choose the template; the numbers are read the same way for both units.
     */
    private String Decode_Wind_normal_gusts(String Text)
    {
        String Plain_text="";
        if(Text.contains("KT"))
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_plain_wind_normal_gust);
        }
        if(Text.contains("MPS"))
        {
            Plain_text=this.context.getResources().getString(R.string.decoder_wind_mps);
        }
        Text=Text.replace("KT", "");
        Text=Text.replace("MPS", "");
        String temp_Text_1=Text.substring(0, 3);
        String temp_Text_2=Text.substring(3, Text.indexOf("G"));
        String temp_Text_3=Text.substring(Text.indexOf("G")+1);
        Plain_text=Plain_text.replace("(p1)",temp_Text_1);
        Plain_text=Plain_text.replace("(p2)",temp_Text_2);
        Plain_text=Plain_text.replace("(p3)",temp_Text_3);

        return Plain_text;
    }
    /**
     * The four wind patterns are tried in this order and the first one that finds a match decides
     * which decoder runs; with no match "" is returned.
     */
    public String Decode_Wind(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_wind), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Wind_normal(gefunden);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_wind_vrb), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Wind_normal_vrb(gefunden);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_wind_gust), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Wind_normal_gusts(gefunden);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_wind_vrb_appx), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Wind_normal_vrb_appendix(gefunden);
        }
        return "";
    }

    /**
     * Auf_SM_Visibility_pruefen turns "1 1/2SM" into "1_1/2SM", which is shown here as "1 1/2" in
     * "(p1)".
     */
    public String decode_Visbilty_SM(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(context.getResources().getString(R.string.decoder_visibility_sm), Wetterlinie);
        if(gefunden.length()>0)
        {
            this.Plain_Text=this.context.getResources().getString(R.string.decoder_plain_visibility_sm);
            gefunden=gefunden.replace("_", " ");
            gefunden=gefunden.replace("SM", "");
            this.Plain_Text=this.Plain_Text.replace("(p1)",gefunden);
            return this.Plain_Text;
        }
        return "";
    }
    /**
     * A match containing "9999" gives the fixed text for 10 km or more; any other match is placed
     * into the template as it stands.
     */
    public String decode_Visbilty_Meter(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_visibility_meter), Wetterlinie);
        if(gefunden.length()>0)
        {

            if(gefunden.contains("9999"))
                Plain_Text="Visibility is 10 km or more";
            else
            {
                Plain_Text=this.context.getResources().getString(R.string.decoder_plain_visibility_meter);
                Plain_Text=Plain_Text.replace("(p1)", gefunden);
            }
            return this.Plain_Text;
        }
        return "";
    }

    /**
     * "VV002" becomes " 02" after the "VV0" replacement and "02" after trimming, while "VV010"
     * becomes "10"; only one leading zero is removed, and the second replacement covers a value
     * that starts without a zero.
     */
    public String decode_VerticalVisibilty(String TafZeile)
    {
        String Pattern=this.context.getResources().getString(R.string.decoder_vertical_visibilty);
        String gefunden=this.Pattern_Scanner(Pattern,TafZeile);
        if(gefunden.length()>0)
        {
            Plain_Text=this.context.getResources().getString(R.string.decoder_plain_vertical_visibilty);
            gefunden=gefunden.replace("VV0", " ");
            gefunden=gefunden.replace("VV", " ");
            Plain_Text=Plain_Text.replace("(p1)",gefunden.trim());
            return Plain_Text;
        }
        return "";
    }

    /**
     * Receives the token after its leading 'R', e.g. "27L/0600FT"; the part before '/' names the
     * runway, with its side letter spelled out ("27L" becomes "27 Left"), behind the runway
     * template text.
     */
    private String decoded_RVR_Runway(String gefunden)
    {
        String gefunden_temp[];
        gefunden_temp=gefunden.split("/");
        gefunden=this.context.getResources().getString(R.string.decoder_plain_runway);
        gefunden_temp[0]=gefunden_temp[0].replace("L", " Left");
        gefunden_temp[0]=gefunden_temp[0].replace("R", " Right");
        gefunden_temp[0]=gefunden_temp[0].replace("C", " Center");
        gefunden=gefunden+" "+gefunden_temp[0];
        return gefunden;
    }

    /**
     * For "R27L/0600FT" the feet template is chosen because of "FT", the runway text comes from
     * "27L", and the value "0600" is what follows '/' once "FT" is removed; the slash index from
     * the unreplaced token still fits because "FT" stands after the slash. A leading 'P' or 'M'
     * becomes the "more" or "less" word, and a 'U', 'D' or 'N' in the token appends the matching
     * trend text.
     */
    private String decode_RVR_normal(String gefunden)
    {
        if(gefunden.contains("FT"))
        {
        Plain_Text=this.context.getResources().getString(R.string.decoder_plain_rvr_feet);
        }
        else Plain_Text=this.context.getResources().getString(R.string.decoder_plain_rvr_meter);
        String Runway=decoded_RVR_Runway(gefunden.substring(1));
        String Wert=gefunden.replace("FT", "").substring(gefunden.indexOf("/")+1);
        Wert=Wert.replace("P", " "+this.context.getResources().getString(R.string.decoder_plain_rvr_more)+" ");
        Wert=Wert.replace("M", " "+this.context.getResources().getString(R.string.decoder_plain_rvr_less)+" ");
        Plain_Text=Plain_Text.replace("(p1)", Runway);
        Plain_Text=Plain_Text.replace("(p2)", Wert);
        if(gefunden.contains("U"))
            {
            Plain_Text=Plain_Text.replace("U", "");
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_up);
            }
        if(gefunden.contains("D"))
        {
            Plain_Text=Plain_Text.replace("D", "");
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_down);
        }
        if(gefunden.contains("N"))
        {
            Plain_Text=Plain_Text.replace("N", "");
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_no);
        }
        return Plain_Text;

    }
    /**
     * "R27L/0600V1000FT" gives runway "27 Left", lower bound "0600" and upper bound "1000". Only
     * the upper bound has its P and M marks translated and its trend letters removed; a trend
     * letter anywhere after the slash appends its trend text at the end.
     */
    private String decode_RVR_Variable(String gefunden)
    {
        Plain_Text=this.context.getResources().getString(R.string.decoder_plain_rvr_variable);
        String Runway=decoded_RVR_Runway(gefunden.substring(1));
        gefunden=gefunden.substring(gefunden.indexOf("/")+1);
        gefunden=gefunden.replace("FT", "");
        String gefunden_temp[]=gefunden.split("V");
        if(gefunden_temp[1]!=null)
        {
            gefunden_temp[1]=gefunden_temp[1].replace("P", " "+this.context.getResources().getString(R.string.decoder_plain_rvr_more)+" ");
            gefunden_temp[1]=gefunden_temp[1].replace("M", " "+this.context.getResources().getString(R.string.decoder_plain_rvr_less)+" ");
            gefunden_temp[1]=gefunden_temp[1].replace("N", "");
            gefunden_temp[1]=gefunden_temp[1].replace("D", "");
            gefunden_temp[1]=gefunden_temp[1].replace("U", "");
        }
        Plain_Text=Plain_Text.replace("(p1)", Runway);
        Plain_Text=Plain_Text.replace("(p2)", gefunden_temp[0]);
        Plain_Text=Plain_Text.replace("(p3)", gefunden_temp[1]);
        if(gefunden.contains("U"))
        {
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_up);
        }
        if(gefunden.contains("D"))
        {
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_down);
        }
        if(gefunden.contains("N"))
        {
            Plain_Text=Plain_Text+" "+this.context.getResources().getString(R.string.decoder_plain_rvr_no);
        }
        return Plain_Text;
    }
    /**
     * The normal form is tried before the variable form; the first match wins.
     */
    private String decode_RVR(String TafZeile)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_rvr_nromal), TafZeile);
        if(gefunden.length()>0)
        {
            return decode_RVR_normal(gefunden);
        }

        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_rvr_variable), TafZeile);
        if(gefunden.length()>0)
        {
            return decode_RVR_Variable(gefunden);
        }
        return "";
    }

    /**
     * A '+', '-' or "VC" prefix sets the opening word, each one found replacing rather than
     * extending the one set before it. The rest is read as two-letter codes, e.g. "+TSRA" gives
     * "Heavy " followed by the translations of "TS" and "RA". Removing each pair with replace also
     * drops its repeats, and a single letter left over throws, which the catch turns into "".
     */
    public String Decode_Present_Weather(String Wetterlinie)
    {
        String Plain_text="";
        String Loc_1="";
        String gefunden="";
        try
        {
            gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_present_weather), Wetterlinie.trim());
            if(gefunden.length()>0)
            {
               if(gefunden.contains("+"))
                {
                   Plain_text="Heavy ";
                   gefunden=gefunden.replace("+", "");
                }
                if(gefunden.contains("-"))
                {
                    Plain_text=" Light ";
                    gefunden=gefunden.replace("-", "");
                }
                if(gefunden.contains("VC"))
                {
                    Plain_text="In the vicinity ";
                    gefunden=gefunden.replace("VC", "");
                }
                while(gefunden.length()>0)
                {
                    String Loc_2=gefunden.substring(0, 2);
                    Loc_1=this.Decode_Abbreviation(Loc_2, Loc_2)+" ";
                    Plain_text=Plain_text+Loc_1;
                    gefunden=gefunden.replace(Loc_2, "");
                }

                return Plain_text;
            }
        }
        catch (Exception e1)
        {
            return "";
        }


        return "";
    }

    /**
     * "15/M03" gives 15 and -03 once 'M' becomes '-'; Fahrenheit is 1.8 × C + 32, here 59 and 26.6
     * before Tools.Zahl_kuerzen shortens them with argument 0.
     */
    public String Decode_Temperature(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_temperature), Wetterlinie);
        if(gefunden.length()>0)
        {
            String gefunden_temp[];
            Plain_Text=this.context.getResources().getString(R.string.decoder_plain_temperature);
            gefunden_temp=gefunden.split("/");
            if(gefunden_temp[0].contains("M"))gefunden_temp[0]=gefunden_temp[0].replace("M", "-");
            if(gefunden_temp[1].contains("M"))gefunden_temp[1]=gefunden_temp[1].replace("M", "-");
            String Celsius_1=gefunden_temp[0];
            String Celsius_2=gefunden_temp[1];
            String Fahrenheit_1=Tools.Zahl_kuerzen(1.8f * Tools.ParseInt(Celsius_1,-99)+32f, 0);
            String Fahrenheit_2=Tools.Zahl_kuerzen(1.8f * Tools.ParseInt(Celsius_2,-99)+32f, 0);
            Plain_Text=Plain_Text.replace("(p1)", Celsius_1);
            Plain_Text=Plain_Text.replace("(p2)", Celsius_2);
            Plain_Text=Plain_Text.replace("(p3)", Fahrenheit_1);
            Plain_Text=Plain_Text.replace("(p4)", Fahrenheit_2);
            return Plain_Text;
        }
        return "";
    }

    /**
     * The first letter selects the unit. "A2992" becomes "29.92" inches of mercury, and 29.92 ×
     * 33.863888889 is about 1013.2 hPa; "Q1013" becomes "1013" hPa, and 1013 ÷ 33.863888889 is
     * about 29.91 inHg.
     */
    public String Decode_Altimeters(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_altimeters), Wetterlinie);
        if(gefunden.length()>0)
        {
            if(gefunden.charAt(0)=='A')
            {
                Plain_Text=this.context.getResources().getString(R.string.decoder_plain_altimeter_a);

                gefunden=gefunden.substring(1, 3)+"."+gefunden.substring(3);
                String HPa=Tools.Zahl_kuerzen(Tools.ParseFloat(gefunden, 0f)*33.863888889f,1);
                Plain_Text=Plain_Text.replace("(p1)", gefunden);
                Plain_Text=Plain_Text+"\n("+HPa+" HPa)";
            }
            if(gefunden.charAt(0)=='Q')
            {
                Plain_Text=this.context.getResources().getString(R.string.decoder_plain_altimeter_q);

                gefunden=gefunden.substring(1);
                String InHg=Tools.Zahl_kuerzen(Tools.ParseFloat(gefunden, 0f)/33.863888889f,2);
                Plain_Text=Plain_Text.replace("(p1)", gefunden);
                Plain_Text=Plain_Text+"\n("+InHg+" inHG)";
            }

             return Plain_Text;
        }
        return "";
    }

    /**
     * Parses the number, which drops leading zeros, appends hinterkomma and, from four characters
     * on, puts '.' before the last three digits as a thousands mark: "015" with "00" gives "1500"
     * and then "1.500", "250" gives "25.000", "002" gives "200". Text that does not parse as an
     * integer is returned unchanged.
     */
    private String Zahlen_bearbeiten(String Zahl, String hinterkomma, boolean delzero)
    {
        try
        {
            String ergebnis=String.valueOf(Integer.parseInt(Zahl.trim()))+hinterkomma;
            if(ergebnis.length()>=4)
            {
                StringBuilder sb=new StringBuilder(ergebnis);
                sb.insert(sb.length()-3, ".");
                ergebnis=sb.toString();
            }
            return ergebnis;
        }
        catch (Exception e)
        {
            return Zahl;
        }
    }

    /**
     * "BKN015CB" yields the " Cumulonimbus" suffix, then "BKN015" gives the cover "BKN" and the
     * height "015", shown as "1.500  feet"; a height of "///" gives the below-station text
     * instead. If both CB and TCU appear, the TCU text is kept because it is assigned last.
     */
    private String Decode_Clouds_Normal(String Wetterlinie)
    {
        String Hoehe="";
        String Temp_text="";
        String Plain_text="";
        if(Wetterlinie.contains("CB"))
        {
            Temp_text=" Cumulonimbus";
        }
        if(Wetterlinie.contains("TCU"))
        {
            Temp_text=" Towering cumulus";
        }
        Wetterlinie=Wetterlinie.replace("CB", "").replace("TCU", "");
        // With the suffix removed, characters 0 to 2 are the cover, 3 to 5 the height, and
        // anything from index 6 on is appended unchanged.
        Hoehe=Wetterlinie.substring(3,6).trim();
        if(Hoehe.equals("///"))
            Plain_text=Wetterlinie.substring(0,3)+"; "+ "layer height below station height"+Wetterlinie.substring(6);
        else
            Plain_text=Wetterlinie.substring(0,3)+Zahlen_bearbeiten(Hoehe,"00", true)+"  feet"+Wetterlinie.substring(6);
        // The cover codes are swapped for their resource words only after the height has been
        // placed.
        Plain_text=Plain_text.replace("FEW", this.context.getResources().getString(R.string.decoder_plain_clouds_few)+" ");
        Plain_text=Plain_text.replace("SCT", this.context.getResources().getString(R.string.decoder_plain_clouds_sct)+" ");
        Plain_text=Plain_text.replace("BKN", this.context.getResources().getString(R.string.decoder_plain_clouds_bkn)+" ");
        Plain_text=Plain_text.replace("OVC", this.context.getResources().getString(R.string.decoder_plain_clouds_ovc)+" ");
        Plain_text=Plain_text+Temp_text;
        return Plain_text;
    }

    /**
     * The first digit gives the cover, each check comparing the text as already replaced: 1–2 few,
     * 3–4 sct, 5–7 bkn, 8 ovc resource words, while other digits stay as the digit. The next two
     * letters name a string resource for the cloud type ("CC" is looked up as "CC1"), kept as
     * letters when none exists, and the rest is the height. Example: "3CU025" gives the sct word,
     * the "CU" text and "2.500 feet".
     */
    private String Decode_Clouds_Remark(String Wetterlinie)
    {
        String Verdichtung="";
        String Wolkentyp="";
        String Wolkenhoehe="";
        Verdichtung=Wetterlinie.substring(0,1);
        if(Verdichtung.equals("1")||Verdichtung.equals("2")) Verdichtung=this.context.getResources().getString(R.string.decoder_plain_clouds_few)+" ";
        if(Verdichtung.equals("3")||Verdichtung.equals("4")) Verdichtung=this.context.getResources().getString(R.string.decoder_plain_clouds_sct)+" ";
        if(Verdichtung.equals("3")||Verdichtung.equals("4")) Verdichtung=this.context.getResources().getString(R.string.decoder_plain_clouds_sct)+" ";
        if(Verdichtung.equals("5")||Verdichtung.equals("6")||Verdichtung.equals("7")) Verdichtung=this.context.getResources().getString(R.string.decoder_plain_clouds_bkn)+" ";
        if(Verdichtung.equals("5")||Verdichtung.equals("6")||Verdichtung.equals("8")) Verdichtung=this.context.getResources().getString(R.string.decoder_plain_clouds_ovc)+" ";
        Wolkentyp=Wetterlinie.substring(1,3);
        if(Wolkentyp.equals("CC")) Wolkentyp=Wolkentyp+"1";
        int resID=this.context.getResources().getIdentifier(Wolkentyp.trim(), "string", this.context.getPackageName());
        if(resID>0)Wolkentyp=this.context.getResources().getString(resID)+" ";
        Wolkenhoehe=Wetterlinie.substring(3);
        Wolkenhoehe=Zahlen_bearbeiten(Wolkenhoehe,"00",true)+" feet";
        return Verdichtung+Wolkentyp+" at "+Wolkenhoehe;
    }
    /**
     * The normal cloud group is tried first; the remark form only when it finds nothing.
     */
    private String Decode_Clouds(String Wetterlinie)
    {
        String Plain_text="";
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_Clouds), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Clouds_Normal(gefunden);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_Clouds_remark), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Clouds_Remark(gefunden);
        }

        return Plain_text;
    }
    /**
     * "TSB15E40" loses "TSB" and splits at 'E' into begin "15" and end "40"; a two-digit time is
     * read as minutes past the hour, other lengths are printed as given.
     */
    private String Decode_Precipitation_TS(String Wetterlinie)
    {
        String gefunden_temp[];
        String Plain_text="";
        Wetterlinie=Wetterlinie.replace("TSB", "");
        gefunden_temp=Wetterlinie.split("E");
        String Minute_bearbeiten=gefunden_temp[0];
        if(Minute_bearbeiten.length()==2)
            Plain_text="Begin of Thunderstorm  was "+Minute_bearbeiten+" minutes past the hour";
        else Plain_text="Begin of Thunderstorm was at "+Minute_bearbeiten;
        Plain_text=Plain_text+"\nEnd of Thunderstorm ";
        Minute_bearbeiten=gefunden_temp[1];
        if(Minute_bearbeiten.length()==2)
            Plain_text=Plain_text+" was at"+Minute_bearbeiten+" minutes past the hour";
        else Plain_text=Plain_text+"was at "+Minute_bearbeiten;
        return Plain_text;
    }
    /**
     * Example: "SLP132" gives "1013,2", and "SLP982" gives "998,2". A first digit of 5 or more gives
     * a 9xx value; a lower one gives 10xx.
     */
    private String Decode_Precipitation_SLP(String Wetterlinie)
    {
        String gefunden_temp;
        String Druck;
        gefunden_temp=Wetterlinie.substring(3,5);
        if(gefunden_temp.charAt(0)>='5')
        {
            Druck="9"+gefunden_temp;
        }
        else
        {
            Druck="10"+gefunden_temp;
        }
        Druck=Druck+","+Wetterlinie.substring(5);
        gefunden_temp=this.context.getResources().getString(R.string.decoder_plain_slp);
        gefunden_temp=gefunden_temp.replace("(p1)", Druck);
        return gefunden_temp;
    }
    /**
     * Tried in order: thunderstorm begin and end times, then sea-level pressure.
     */
    private String Decode_Precipitation(String Wetterlinie)
    {
        String Plain_text="";
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_TSB_Time), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Precipitation_TS(gefunden);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_Precipitation_SLP), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Precipitation_SLP(gefunden);
        }
        return Plain_text;
    }

    /**
     * Reads a four-character group: a leading '1' means negative, the next two digits are whole
     * degrees with one leading zero dropped, and the last is tenths. "1056" gives "-5.6" and
     * "0123" gives "12.3".
     */
    private String TempZahl_decodieren(String Wetterlinie)
    {
        String Temperatur="";
        String gefunden_temp="";
        if(Wetterlinie.charAt(0)=='1')Temperatur="-";
       gefunden_temp=Wetterlinie.substring(1,3);
       if(gefunden_temp.charAt(0)=='0')gefunden_temp=gefunden_temp.substring(1);
       Temperatur=Temperatur+gefunden_temp+".";
       Temperatur=Temperatur+Wetterlinie.substring(3);
       return Temperatur;

    }


    /**
     * "T01560083" gives 15.6 from the four digits after the first character and 8.3 from the rest;
     * the template gets the Celsius values, and a copy with "°C" changed to "°F" gets 1.8 × C +
     * 32, here 60.08 and 46.94 before shortening.
     */
    private String Decode_Temperature_Dewpoint_Remark(String Wetterlinie,String plain)
    {
        String plain_F=plain.replace("°C", "°F");
        String TempZahl_1=TempZahl_decodieren(Wetterlinie.substring(1, 5));
        String TempZahl_2=TempZahl_decodieren(Wetterlinie.substring(5));
        String Fahrenheit_1=Tools.Zahl_kuerzen((Tools.ParseFloat(TempZahl_1, 0f)*1.8f)+32f, 0);
        String Fahrenheit_2=Tools.Zahl_kuerzen((Tools.ParseFloat(TempZahl_2, 0f)*1.8f)+32f, 0);
        plain_F=plain_F.replace("(p1)",Fahrenheit_1);
        plain_F=plain_F.replace("(p2)",Fahrenheit_2);
        plain=plain.replace("(p1)",TempZahl_1);
        plain=plain.replace("(p2)",TempZahl_2);
        return plain+"\n"+plain_F;

    }
    /**
     * Only the four digits after the first character are read: "10142" gives "14.2" and 57.56 °F
     * before shortening.
     */
    private String Decode_Temperature_max_min_Remark(String Wetterlinie,String plain)
    {
        String plain_F=plain.replace("°C", "°F");
        String TempZahl_1=TempZahl_decodieren(Wetterlinie.substring(1, 5));
        String Fahrenheit_1=Tools.Zahl_kuerzen((Tools.ParseFloat(TempZahl_1, 0f)*1.8f)+32f, 0);
        plain_F=plain_F.replace("(p1)",Fahrenheit_1);

        plain=plain.replace("(p1)",TempZahl_1);

        return plain+"\n"+plain_F;

    }

    /**
     * Maps a single tendency digit to its fixed description; any other text gives "".
     */
    private String Get_Pressure_and_Tendency_Text(String Tendency_Code)
    {
        if(Tendency_Code.equals("0"))
            return "Atmospheric pressure is now higher than 3 hours ago.\nTendency: Increasing, then decreasing";
        if(Tendency_Code.equals("1"))
            return "Atmospheric pressure is now higher than 3 hours ago.\nTendency: Increasing, then steady, or increasing then increasing more slowly.";
        if(Tendency_Code.equals("2"))
            return "Atmospheric pressure is now higher than 3 hours ago.\nTendency: Increasing steadily or unsteadily.";
        if(Tendency_Code.equals("3"))
            return "Atmospheric pressure is now higher than 3 hours ago.\nTendency: Decreasing or steady, then increasing; or increasing then increasing more rapidly.";
        if(Tendency_Code.equals("0"))
            return "Atmospheric pressure is now the same as 3 hours ago.\nTendency: Increasing, then decreasing.";
        if(Tendency_Code.equals("4"))
            return "Atmospheric pressure is now the same as 3 hours ago.\nTendency: Steady";
        if(Tendency_Code.equals("5"))
            return "Atmospheric pressure is now the same as 3 hours ago.\nTendency: Decreasing, then increasing.";
        if(Tendency_Code.equals("5"))
            return "Atmospheric pressure is now lower than 3 hours ago.\nTendency: Decreasing, then increasing.";
        if(Tendency_Code.equals("6"))
            return "Atmospheric pressure is now lower than 3 hours ago.\nTendency: Decreasing then steady; or decreasing then decreasing more slowly.";
        if(Tendency_Code.equals("7"))
            return "Atmospheric pressure is now lower than 3 hours ago.\nTendency: Decreasing steadily or unsteadily.";
        if(Tendency_Code.equals("8"))
            return "Atmospheric pressure is now lower than 3 hours ago.\nTendency: Steady or increasing, then decreasing; or decreasing then decreasing more rapidly.";
        return "";

    }

    /**
     * For "52032" the digit "2" selects the tendency text, and "032" gets '.' before its last
     * digit ("03.2") and then loses one leading zero, giving "3.2 hectopascal".
     */
    private String Decode_3_Hour_Pressure_Tenmdency(String Wert)
    {
        String Temp="";
        String Tendenz_Code="";
        this.context.getResources().getString(R.string.decoder_plain_temp_trend);
        //Zeichen 2 ist die Tendenz, der Rest die Aenderung
        Tendenz_Code=Wert.substring(1,2);
        Temp="Pressure Tendency:\n"+Get_Pressure_and_Tendency_Text(Tendenz_Code);
        Temp=Temp+"\nAmount of change: ";
        Wert=Wert.substring(2);
        StringBuilder sb=new StringBuilder(Wert);
        sb.insert(sb.length()-1, '.');
        Wert=sb.toString();
        if(Wert.charAt(0)=='0')
        {
            sb.delete(0, 1);
            Wert=sb.toString();
        }
        Temp=Temp+Wert+" hectopascal";
        return Temp;
    }

    /**
     * Tried in order: temperature and dewpoint, the decoder_temperature_24 group, 6-hour maximum,
     * 6-hour minimum, pressure tendency. The decoder_temperature_24 group carries two values and
     * therefore shares the dewpoint routine.
     */
    private String Decode_Temperature_Pressure_Tendency(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_temperature_dewpoint), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Temperature_Dewpoint_Remark(gefunden,this.context.getResources().getString(R.string.decoder_plain_temp_trend));
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_temperature_24), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Temperature_Dewpoint_Remark(gefunden,this.context.getResources().getString(R.string.decoder_plain_temp_24));
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_temperature_max_6), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Temperature_max_min_Remark(gefunden,this.context.getResources().getString(R.string.decoder_plain_temp_max));
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_temperature_min_6), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Temperature_max_min_Remark(gefunden,this.context.getResources().getString(R.string.decoder_plain_temp_min));
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_pressure_tendency), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_3_Hour_Pressure_Tenmdency(gefunden);
        }
        return "";
    }

    /**
     * Reads the whole token; when called from Decode it still carries the appended space, so
     * inserting the point three characters from the end puts it before the last two digits: "P0015
     * " becomes "0015 ", "00.15 " and finally "0.15 ". A "///" value gives the indeterminable
     * text.
     */
    private String Decode_Percipitation_Rain(String Rain_Wert,String Time_of_Rain)
    {
        String Wert=Rain_Wert.substring(1);
        if(Rain_Wert.contains("///"))return "Amount of percipitation is indeterminable";
        StringBuilder sb=new StringBuilder(Wert);
        sb.insert(sb.length()-3, '.');
        Wert=sb.toString();
        if(Wert.charAt(0)=='0')sb.delete(0, 1);
        return sb.toString()+" inches of percipitation in the last "+Time_of_Rain;

    }

    /**
     * For "4/012 " the characters from index 2, "012 ", are trimmed and parsed, giving "12"
     * inches.
     */
    private String Decode_Percipitation_Snow(String Snow_Wert)
    {
        return "Snow depth on Ground: "+Zahlen_bearbeiten(Snow_Wert.substring(2),"", false )+" inches";

    }

    /**
     * "933036 " gives "036 ", the point goes two characters from the end ("03.6 ") and one leading
     * zero is dropped, giving "3.6 " inches; as with rain, the count includes the space Decode
     * appends.
     */
    private String Decode_Percipitation_WaterEquivalent(String Wert)
    {
        Wert=Wert.substring(3);
        StringBuilder sb=new StringBuilder(Wert);
        sb.insert(sb.length()-2, '.');
        Wert=sb.toString();
        if(Wert.charAt(0)=='0')sb.delete(0, 1);
        Wert=sb.toString();
        return "The water equivalent of snow on ground is: "+Wert+" inches";

    }
    /**
     * Each pattern only selects the reading; the chosen routine then works on the whole token, not
     * on the match.
     */
    private String Decode_Percipitation(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_hourly), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_Rain(Wetterlinie,"hour");
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_3), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_Rain(Wetterlinie," three hours");
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_6), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_Rain(Wetterlinie," six hours");
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_24), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_Rain(Wetterlinie," 24 hours");
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_snow), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_Snow(Wetterlinie);
        }
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_percipitation_water_equivalent), Wetterlinie);
        if(gefunden.length()>0)
        {
            return Decode_Percipitation_WaterEquivalent(Wetterlinie);
        }
        return "";
    }

    /**
     * A token containing "000" anywhere reports no sunshine; otherwise the digits from index 3
     * give the minutes, e.g. "98096 " gives "96".
     */
    private String Decode_Duration_Sunshine(String Wetterlinie)
    {
        String gefunden="";
        gefunden=this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_sunshine_duration), Wetterlinie);
        if(gefunden.length()>0)
        {
            if(Wetterlinie.contains("000"))return "There is no sunshine";
            return "The total minutes of sunshine are "+Zahlen_bearbeiten(Wetterlinie.substring(3),"", false )+" minutes";
        }
        return "";
    }

    /**
     * Only recognizes the group and returns a fixed hint text.
     */
    private String Decode_Snowtam(String Wetterlinie)
    {
            if(this.Pattern_Scanner(this.context.getResources().getString(R.string.decoder_snowtam_1), Wetterlinie.trim()).length()>0)
            {

                return "Snowtam. Click item to decode snowatm";
            }
        return "";
    }


    /**
     * Looks up a string resource whose name is the trimmed text; getIdentifier gives 0 when there
     * is none, and then old is returned. Decoder_Schleife passes "" as old for unknown tokens, so
     * they decode to "".
     */
    public String Decode_Abbreviation(String Wetterlinie, String old)
    {
        Wetterlinie=Wetterlinie.trim();
        String temp="";
        int resId = this.context.getResources().getIdentifier(Wetterlinie.trim(), "string", this.context.getPackageName());
        if(resId>0)
        {

                try
                {
                    temp=this.context.getResources().getString(resId);
                }
                catch(Exception e)
                {
                    temp = old;
                }

        }
        else
        {
            temp = old;
        }
        return temp;
    }


    /**
     * Sets context and tries the decoders in this order, returning the first non-empty text; since
     * ICAO and date run first, a token they match never reaches the later decoders. When nothing
     * matches, the token itself is looked up as a string resource name, and "" comes back if there
     * is none.
     */
    public String Decoder_Schleife(Context conext,String Wetterlinie)
    {
        String Ergebnis_temp="";
        this.context=conext;
        //ICAO
        Ergebnis_temp=this.Decode_ICAO(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
       //Die Uhrzeit, von der die Daten kommen
        Ergebnis_temp=this.Decode_Date(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Praesenz von Wetter
        Ergebnis_temp=this.Decode_Present_Weather(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Wind
        Ergebnis_temp=this.Decode_Wind(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Altimeter
        Ergebnis_temp=this.Decode_Altimeters(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Visibility SM
        Ergebnis_temp=this.decode_Visbilty_SM(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //RVR
        Ergebnis_temp=this.decode_RVR(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Visibility Meter
        Ergebnis_temp=this.decode_Visbilty_Meter(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.decode_VerticalVisibilty(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;

        //Temperaturen
        Ergebnis_temp=this.Decode_Temperature(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Clouds
        Ergebnis_temp=this.Decode_Clouds(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Weather Groups
        Ergebnis_temp=this.Decode_Precipitation(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        //Temperature and pressure tendency
        Ergebnis_temp=this.Decode_Temperature_Pressure_Tendency(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Tower_Visibility(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Peakwind(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Windshift(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Variable_Visibility(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_SectorVisbility(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Visbility_Second_Location(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Virga(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Lightning_Freq(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_TS_Location_Moving(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_TS_Location(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Standing_Lenticular(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_snow_increase(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Obscurtions(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_CIG_Second_Location(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_CIG(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_tcu_acc(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Grail(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_siginificant_cb(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_var_sky_condition(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        // The begin-only and end-only forms run before the combined begin-and-end form.
        Ergebnis_temp=this.Decode_Begin_or_End_Percipitation(Wetterlinie,R.string.decoder_begin_percipitation, "B", "Begin");
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Begin_or_End_Percipitation(Wetterlinie,R.string.decoder_end_percipitation, "E", "End");
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Begin_End_Percipitation(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Percipitation(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Duration_Sunshine(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Snowtam(Wetterlinie);
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        Ergebnis_temp=this.Decode_Abbreviation(Wetterlinie,"");
        if(Ergebnis_temp.length()>0)
            return Ergebnis_temp;
        return "";
    }

    //Ziel fuer die Deskriptoren eines Threads


    public interface OnThreadFinish_Listener
    {
        /**
         * Called once per Decode, from the worker thread.
         */
        public void thread_finshied();
    }

    /**
     * Runs on the worker thread that did the decoding, so a listener that touches views has to
     * hand that work to the UI thread itself.
     */
    public void thread_finshied()
    {
        if(this.thread_finshed_listener!=null)
        {
            this.thread_finshed_listener.thread_finshied();
        }

    }
    /**
     * Joins a whole-number-and-fraction statute-mile visibility such as "1 1/2SM" into "1_1/2SM"
     * anywhere in the report, before the prescanner runs; a match found at index 0 is left
     * unchanged.
     */
    private String Auf_SM_Visibility_pruefen(String text)
    {
        String Pattern="(([\\d]{1})( )([\\d]{1})(/)([\\d]{1})(SM))";
        String Ergenis="";
        Ergenis=TAFDecoder.ScannPattern(Pattern,text);
        if(Tools.isLengthOrNulll(Ergenis))
            return text;
        else
        {
            int start_position=text.indexOf(Ergenis);
            if(start_position>0)
            {
                String neu=Ergenis.replace(" ", "_") ;
                text=text.replace(Ergenis,neu );
            }
        }
        return text;

    }

    /**
     * Does no setup; context and the working state arrive through Decode.
     */
    public  AviationWeather_WeatherDecoder()
    {

    }

    //Ausfuehrung ist ein Thread
    public  void Decode(final Context con,String Wetterdaten, ArrayList<Weather_Container> Wetter_Liste, OnThreadFinish_Listener Ziel)
    {
        // The steps must run in this order: the prescanner needs the newlines to find the end of
        // each remark line, so they become spaces only afterwards. Splitting on single spaces
        // yields empty tokens wherever spaces repeat; the loop below skips them.
        this.context=con;
        Wetterdaten=Auf_SM_Visibility_pruefen(Wetterdaten);
        Wetterdaten=Prescanner(Wetterdaten);
        Wetterdaten=Wetterdaten.replace("\n", " ");

        this.Wetter_daten_temp=Wetterdaten.split(" ");
        this.thread_finshed_listener=Ziel;
        this.Wetter_Liste_temp=Wetter_Liste;

        // Created and shown on the calling thread, so Decode has to be called from a thread that
        // can show dialogs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Decoding weather...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the token count less one, while progress counts only non-empty tokens.
        progressDialog.setMax(Wetter_daten_temp.length-1);
        progressDialog.setOnKeyListener(progressDialog_KeyListener);
        progressDialog.show();
        try {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    String Decoded_Wetterlinie = "";
                    //Einzelteile werden nun durch geschoben und je nach Element erkannt
                    for (int h = 0; h < Wetter_daten_temp.length; h++) {
                        //Teil ist vorhanden
                        if (Wetter_daten_temp[h].length() > 0) {
                            // The appended space is part of the text the decoders see; the rain
                            // and water-equivalent readers count it when placing the decimal
                            // point.
                            Decoded_Wetterlinie = Decoder_Schleife(context, Wetter_daten_temp[h] + " ");
                            // The stored raw text turns '_' and '#' back into spaces for display.
                            Wetter_Liste_temp.add(new Weather_Container(Wetter_daten_temp[h].replace("_", " ").replace("#", " "), Decoded_Wetterlinie));
                            progress = progress + 1;
                            // progress is written here and read by progressHandler on its own
                            // thread; the message itself carries no data.
                            progressHandler.sendEmptyMessage(0);
                        }
                    }
                    // -1 tells progressHandler to dismiss the dialog and also lets the Back key
                    // through again.
                    progress = -1;
                    progressHandler.sendEmptyMessage(0);
                    //Fertig
                    thread_finshied();
                }
            };
            Thread myThread = new Thread(myRunnable);
            myThread.start();
        }
    catch (Exception e)
    {

    }
    }

    /**
     * Created when the object is constructed, so its messages run on that thread's Looper; the
     * object therefore has to be built on a thread with a Looper, normally the UI thread.
     */
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (progress >= 0) {
                progressDialog.setProgress(progress);
            } else {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Back is consumed only while progress is above 0; before the first token is counted and after
     * the final -1 the key reaches the dialog as usual.
     */
    private DialogInterface.OnKeyListener progressDialog_KeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (progress > 0)) {

                return true; // Zurueck-Taste sperren, solange dekodiert wird
            }
            return false;
        }
    };
}
