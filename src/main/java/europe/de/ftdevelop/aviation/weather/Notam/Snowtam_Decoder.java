/*
 * Turns raw text made of lettered sections, "A)" through "T)", into readable lines for display.
 * decode_snowtams cuts the text at each ")" so that every piece ends with the letter of the
 * section that follows it. It then walks the pieces in a loop, reading that trailing letter to
 * pick the next section's decoder. Private helpers translate month numbers, deposit codes, depths,
 * braking values and device codes, reading localized strings through the static context that
 * decode_snowtams stores before any of them runs. An exception stops decoding, and the letter of
 * the section in progress is shown in a dialog.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.content.Context;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class Snowtam_Decoder {

	/**
	 * Set at the start of every decode_snowtams call and read by codeDepot, depth, BA and type,
	 * which take no context parameter; being static and shared, it holds whichever context was
	 * passed last.
	 */
	private static Context mContext;

	/**
	 * Hides every ")" after "T)" as "#", so the split on ")" in decode_snowtams leaves the
	 * free-text remark in one piece; its T) branch turns them back into ")". Without "T)" the text is
	 * returned unchanged.
	 */
	private static String T_Section(String notam) {
		
		// Only the first "T)" counts; the marker itself is kept, so the split still separates the
		// T section from the one before it.
		int pos = notam.indexOf("T)");
		if (pos == -1) return notam;

        String NewString, OldString = notam;
        OldString = OldString.substring(pos+2, OldString.length());
        // Example: " SEE (NOTE) X" after the marker becomes " SEE (NOTE# X", which the split on
        // ")" can no longer cut.
        NewString = OldString.replace(")","#");
        NewString = notam.substring(0, pos+2) + NewString;
		
		return NewString;
	}

	// Resolving Snowtams (from RAW to readable)

	public static ArrayList<String[]> decode_snowtams(Context context, String cell) {

		// Must be stored before any helper call below, because the helpers read mContext instead
		// of a parameter.
		mContext = context;

		// One entry per split piece; each decoded section overwrites its piece, pieces never
		// reached keep their raw text, and it stays null if a failure happens before the split.
		String[] val = null;
		// Parallel to val: each decoded piece's original text behind its section letter, for
		// showing beside the decoded form; entries never reached stay null.
		String[] rawval = null;

		// Gets ", letter" when decoding fails; since the catch sits outside the loop, it holds at
		// most one letter.
		String SnowtamFailureList = "";
		// Updated on entry to every section block so the catch can name the section that threw.
		String letter = "";

		// Any exception ends all decoding, including a null cell, a piece too short for a fixed
		// substring, or a slash field with too few parts.
		try {

			// Text before the first "A)" is dropped; without "A)" the whole text is used and its
			// first piece is still decoded as section A.
			int pos = cell.indexOf("A)");
			if (pos > -1) cell = cell.substring(pos + 2, cell.length());

			// Line breaks are removed rather than replaced, so words split across lines run
			// together.
			cell = cell.replace("\n", "");
			cell = T_Section(cell);

			// Example: " EDDF B) 02101200 C) 09L" splits into " EDDF B", " 02101200 C" and " 09L";
			// each piece's last character names the following section.
			val = cell.split("[)]");

			// Decoding always starts with section A, whatever the first piece holds.
			String currentSection = "A";
			
			rawval = new String[val.length]; 

			// Index of the piece being decoded; every block increments it first, so pieces are
			// consumed strictly in order, one per recognised section.
			int i = -1;
			// Runs once per pass, kept repeating by the pass-- below. Within a pass the blocks are
			// tested in alphabetical order, so sections with rising letters are all decoded in one
			// pass; a letter lower than the previous one is handled on the next pass.
			for (int pass = 0; pass < 1; pass++) {
				boolean sectionFound = false;

				if (currentSection.equalsIgnoreCase("A")) {
					letter = "A";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "A) "+val[i].substring(0, val[i].length()-1);
					// Only double spaces are removed here, so " EDDF B" keeps its single spaces.
					val[i] = val[i].replace("  ","");
					// Every block reads the next section's letter from the last character like
					// this, then drops it from the value.
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);
					sectionFound = true;
				}

				if (currentSection.equalsIgnoreCase("B")) {
					letter = "B";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "B) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());

					// Fixed positions read month, day, hour, minute: "02101200C" gives day "10",
					// Mois("02") "Feb" and "12:00"; the trailing letter at index 8 is ignored, and
					// fewer than eight characters throw.
					val[i] = context.getResources().getString(R.string.Notam_B) + " " + val[i].substring(2, 4) + " " + Mois(val[i].substring(0, 2)) + ", " + val[i].substring(4, 6) + ":" + val[i].substring(6, 8) + " UTC";
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("C")) {
					letter = "C";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "C) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					// Hyphens are removed as well as spaces in sections C through J.
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					val[i] = context.getResources().getString(R.string.Notam_C) + " " + val[i];
					sectionFound = true;
				}

				if (currentSection.equalsIgnoreCase("D")) {
					letter = "D";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "D) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());

					val[i] = val[i].substring(0, val[i].length() - 1);

					val[i] = context.getResources().getString(R.string.Notam_D) + " " + val[i] + "m";
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("E")) {
					letter = "E";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "E) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());

					// Only the first two characters become the value, and a third character L or R
					// adds a side text: "40LF" gives "40m" plus Notam_E1. Fewer than three
					// characters throw.
					if (val[i].substring(2, 3).equals("L")) {
						val[i] = context.getResources().getString(R.string.Notam_E) + " " + val[i].substring(0, 2) + "m" + context.getResources().getString(R.string.Notam_E1);
					} else if (val[i].substring(2, 3).equals("R")) {
						val[i] = context.getResources().getString(R.string.Notam_E) + " " + val[i].substring(0, 2) + "m" + context.getResources().getString(R.string.Notam_E2);
					} else {
						val[i] = context.getResources().getString(R.string.Notam_E) + " " + val[i].substring(0, 2) + "m";
					}
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("F")) {
					letter = "F";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "F) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					// Exactly three slash parts are read, each through codeDepot: "47/47/47"
					// decodes code 47 three times; fewer parts throw and F is reported.
					String[] friction = val[i].split("[/]");
					val[i] = context.getResources().getString(R.string.Notam_F) + "\n- " + codeDepot(friction[0]) + "\n- " + codeDepot(friction[1]) + "\n- " + codeDepot(friction[2]);
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("G")) {
					letter = "G";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "G) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					// "//" means no values and gets Notam_G2; anything else must split into three
					// parts, each shown through depth.
					if (!val[i].equals("//")) {
						String[] thickness = val[i].split("[/]");
						val[i] = context.getResources().getString(R.string.Notam_G1) + "\n-" + depth(thickness[0]) + "\n-" + depth(thickness[1]) + "\n-" + depth(thickness[2]);
					} else {
						val[i] = context.getResources().getString(R.string.Notam_G2);
					}
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("H")) {
					letter = "H";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "H) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);
					String optionalTAM = "";
					// A non-digit at the end means a three-letter device code follows the values,
					// which is passed to type below.
					if (!Character.isDigit(val[i].charAt(val[i].length() - 1))) {
						// So it has the TAM on H) last section
						optionalTAM = val[i].substring(val[i].length() - 3, val[i].length());
						// At five characters or fewer the text is kept as it is; longer text drops
						// the code: "40/40/40MUM" gives "MUM" and "40/40/40".
						if (val[i].length() <= 5)
							val[i] = val[i].substring(0, val[i].length());
						else
							val[i] = val[i].substring(0, val[i].length() - 3);
					}
					String[] braking = val[i].split("[/]");
					String outBraking = "";
					// Two-digit values are also shown as coefficients, "40" as "(0.40)", and the
					// third value is cut to two characters to drop any leftover.
					if (braking[0].length()==2) { // two-digit friction coefficients
						outBraking = "  (0."+braking[0]+")\n- "+BA(braking[1])+"  (0."+braking[1]+")\n- "+BA(braking[2].substring(0,2))+"  (0."+braking[2].substring(0,2)+")\n("
								+ type(optionalTAM) + ")";
					} else {
						// For one-digit values the third part is cut to one character and no
						// coefficients are shown.
						outBraking = "\n- "+BA(braking[1])+"\n- "+BA(braking[2].substring(0,1))+"\n("
								+ type(optionalTAM) + ")";
					}
					// The first value is decoded here for both branches; outBraking carries the
					// second and third values and the device name.
					val[i] = context.getResources().getString(R.string.Notam_H) + "\n-"+BA(braking[0])+outBraking;
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("J")) {
					letter = "J";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "J) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					val[i] = val[i].replace("-", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					// A lone "/" means no cleared width and gets Notam_J4.
					if (!val[i].equals("/")) {
						String[] clearedWidth = val[i].split("[/]");

						val[i] = context.getResources().getString(R.string.Notam_J);

						// Cleared Width
						val[i] += " " + clearedWidth[0] + " cm / ";
						// The second part's ending picks the side text: "20L" gives "20" plus J1,
						// "20LR" gives "20" plus J2, "20R" gives "20" plus J3; any other ending
						// appends nothing after "cm / ".
						if (clearedWidth[1].substring(clearedWidth[1].length() - 1, clearedWidth[1].length()).equals("L")) {
							val[i] += clearedWidth[1].substring(0, clearedWidth[1].length() - 1) + context.getResources().getString(R.string.Notam_J1);
						} else if (clearedWidth[1].substring(clearedWidth[1].length() - 1, clearedWidth[1].length()).equals("R")) {
							if (clearedWidth[1].substring(clearedWidth[1].length() - 2, clearedWidth[1].length() - 1).equals("L")) {
								val[i] += clearedWidth[1].substring(0, clearedWidth[1].length() - 2) + context.getResources().getString(R.string.Notam_J2);
							} else {
								val[i] += clearedWidth[1].substring(0, clearedWidth[1].length() - 1) + context.getResources().getString(R.string.Notam_J3);
							}
						}
					} else {
						val[i] = context.getResources().getString(R.string.Notam_J4);
					}
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("K")) {
					letter = "K";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "K) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					// The next-section letter is not yet removed, so the side runs from index 3 to
					// just before it: "YESLM" gives "L". Values such as "LR" or empty fall to K3;
					// under four characters throws.
					String side = val[i].substring(3, val[i].length()-1);

					val[i] = context.getResources().getString(R.string.Notam_K) + " ";
					if (side.equalsIgnoreCase("L")) {
						val[i] += context.getResources().getString(R.string.Notam_K1);
					} else if (side.equalsIgnoreCase("R")) {
						val[i] += context.getResources().getString(R.string.Notam_K2);
					} else {
						val[i] += context.getResources().getString(R.string.Notam_K3);
					}
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("L")) {
					letter = "L";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "L) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);
					String tempStr = val[i].substring(0, val[i].length());

					// "TOTAL" has its own text; otherwise two slash parts are shown as "2x5" for
					// "2/5".
					if (tempStr.equalsIgnoreCase("TOTAL")) {
						val[i] = context.getResources().getString(R.string.Notam_L1);
					} else {
						String[] trafficLoad = tempStr.split("[/]");
						val[i] = context.getResources().getString(R.string.Notam_L2) + " " + trafficLoad[0] + "x" + trafficLoad[1];
					}
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("M")) {
					letter = "M";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "M) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());

					// "0930" becomes "09:30 UTC", appended to the resource string with no space
					// between.
					val[i] = context.getResources().getString(R.string.M) + val[i].substring(0, 2) + ":" + val[i].substring(2, 4) + " UTC";
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("N")) {
					letter = "N";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "N) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					String temp = val[i];
					val[i] = "";
					// Each character is decoded alone, so "47" becomes codeDepot("4") then
					// codeDepot("7"), not code 47. Every item is prefixed with ", " and the result
					// is passed to Tools.trim with that separator.
					for (int i2 = 0; i2 < temp.length(); i2++) {
						val[i] += ", " + codeDepot(String.valueOf(temp.charAt(i2)));
					}
					val[i] = "Taxiway Conditions: \n" + Tools.trim(val[i], ", ");
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("P")) {
					letter = "P";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "P) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);
					// The first three characters are skipped: "YES12" shows "12".
					String lastSection = val[i].substring(3, val[i].length());
					val[i] = context.getResources().getString(R.string.Notam_P) + " " + lastSection + context.getResources().getString(R.string.Notam_P1);
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("R")) {
					letter = "R";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "R) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());
					val[i] = val[i].substring(0, val[i].length()-1);

					String temp = val[i];
					val[i] = "";
					// Same per-character decoding as the taxiway section, for aprons.
					for (int i2 = 0; i2 < temp.length(); i2++) {
						val[i] += ", " + codeDepot(String.valueOf(temp.charAt(i2)));
					}
					val[i] = "Apron Conditions: \n" + Tools.trim(val[i], ", ");
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("S")) {
					letter = "S";
					i++;
					val[i] = val[i].replace("\n", "");
					rawval[i] = "S) "+val[i].substring(0, val[i].length()-1);
					val[i] = val[i].replace(" ", "");
					currentSection = val[i].substring(val[i].length()-1, val[i].length());

					// Same fixed date layout as section B.
					val[i] = context.getResources().getString(R.string.Notam_S) + " " + val[i].substring(2, 4) + " " + Mois(val[i].substring(0, 2)) + ", " + val[i].substring(4, 6) + ":" + val[i].substring(6, 8) + " UTC";
					sectionFound = true;
				}
				if (currentSection.equalsIgnoreCase("T")) {
					letter = "T";
					i++;

					val[i] = val[i].replace("\n", "");
					// Only the marker is kept as the raw form of the remark.
					rawval[i] = "T)";
					int len;
					len = val[i].length();

					// If pieces follow, this behaves like the other blocks; as the last piece, the
					// "#" marks from T_Section become ")" again and currentSection is emptied, so
					// the next pass matches nothing and the loop ends.
					if (i < val.length-1) {
						currentSection = val[i].substring(len-1, len);
						val[i] = val[i].substring(0, len-1);
					} else {
						val[i] = val[i].replace("#", ")");
						val[i] = Tools.trim(val[i], ")");
						currentSection = "";
					}
					sectionFound = true;
				}
				// Keep going while sections are recognised and no end marker was reached
				if (!currentSection.equals("Z") && !currentSection.equals("*") && sectionFound) {
					// Cancels the loop's increment so another pass runs; the loop ends when Z or *
					// was read or a pass matched nothing, such as an unknown letter or the empty
					// value left by T.
					pass--;
				} else {
					// Three blank lines are appended to the last decoded piece to close the
					// output.
					val[i] = val[i] + "\n\n\n";
				}
			}
		} catch (Exception e) {
			// Only the section in progress is recorded; a failure before section A records an
			// empty letter, so the dialog shows the heading with no letter.
			SnowtamFailureList += ", " + letter;
		}
		if (SnowtamFailureList.length() > 0)
			ParseFailer_DialogBox(context, "Parsing failure at section(s):\n" + Tools.trim(SnowtamFailureList, ", "));
		// Index 0 holds the decoded lines and index 1 the raw forms; both are returned even after
		// a failure, partly filled or null.
		ArrayList<String[]> allout = new ArrayList<String[]>();
		allout.add(val);
		allout.add(rawval);
		return allout;
	}

	/**
	 * Builds a DialogBox with the title "Information" and the given message.
	 */
	private static void ParseFailer_DialogBox(Context context, String msg) {
		new DialogBox(context, "Information", msg);
	}

	// ------------------------------------------------------------------------
	// Mois (Month)
	// Returns the month corresponding to the number: jan(1), feb(2), ...
	// ------------------------------------------------------------------------

	private static String Mois(String num) {
		// Starts as the input so that numbers outside 1 to 12 come back unchanged, "13" as "13";
		// "02" parses to 2 and gives "Feb", and non-numeric text gives "".
		String month = num;
		try {
			switch (Integer.valueOf(num)) {
				case 1:
					month = "Jan";
					break;
				case 2:
					month = "Feb";
					break;
				case 3:
					month = "Mar";
					break;
				case 4:
					month = "Apr";
					break;
				case 5:
					month = "May";
					break;
				case 6:
					month = "Jun";
					break;
				case 7:
					month = "Jul";
					break;
				case 8:
					month = "Aug";
					break;
				case 9:
					month = "Sep";
					break;
				case 10:
					month = "Oct";
					break;
				case 11:
					month = "Nov";
					break;
				case 12:
					month = "Dec";
					break;
			}
		} catch (Exception e) {
			month = "";
		}
		return month;
	}

	/**
	 * "Nil", "NO" and "Non", in any case, come back unchanged; listed numbers map to localized
	 * strings; unlisted numbers and other text also come back unchanged, since the parse exception
	 * is swallowed.
	 */
	private static String codeDepot(String content) {
		String result = content;

		try {
			if (content.equalsIgnoreCase("Nil") || content.equalsIgnoreCase("NO") || content.equalsIgnoreCase("Non")) {
				// returned as is
			} else {
				switch (Integer.valueOf(content)) {
					case 0:
						result = mContext.getResources().getString(R.string.codeDepot1); break;
					case 1:
						result = mContext.getResources().getString(R.string.codeDepot2); break;
					case 2:
						result = mContext.getResources().getString(R.string.codeDepot3); break;
					case 3:
						result = mContext.getResources().getString(R.string.codeDepot4); break;
					case 4:
						result = mContext.getResources().getString(R.string.codeDepot5); break;
					case 5:
						result = mContext.getResources().getString(R.string.codeDepot6); break;
					case 6:
						result = mContext.getResources().getString(R.string.codeDepot7); break;
					case 7:
						result = mContext.getResources().getString(R.string.codeDepot8); break;
					case 8:
						result = mContext.getResources().getString(R.string.codeDepot9); break;
					case 9:
						result = mContext.getResources().getString(R.string.codeDepot10); break;
					case 10:
						result = mContext.getResources().getString(R.string.codeDepot11); break;
					case 17:
						result = mContext.getResources().getString(R.string.codeDepot12); break;
					case 27:
						result = mContext.getResources().getString(R.string.codeDepot13); break;
					case 37:
						result = mContext.getResources().getString(R.string.codeDepot14); break;
					case 47:
						result = mContext.getResources().getString(R.string.codeDepot15); break;
					case 57:
						result = mContext.getResources().getString(R.string.codeDepot16); break;
					case 67:
						result = mContext.getResources().getString(R.string.codeDepot17); break;
					case 87:
						result = mContext.getResources().getString(R.string.codeDepot18); break;
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * "XX" maps to a localized string; anything else is shown as given plus " mm", "05" as "05
	 * mm", without parsing.
	 */
	private static String depth(String char4) {
		String result = "";
		if (char4.equalsIgnoreCase("XX")) {
			result = mContext.getResources().getString(R.string.depth);
		} else {
			result = char4 + " mm";
		}
		return result;
	}

	/**
	 * Branch order matters because each test pairs a one-digit code with a two-digit range: 37
	 * fails the earlier tests and reaches "4 or at least 36", giving BA4; 99 is caught by the
	 * 9-or-99 test before "at least 40"; 0, 6 to 8 and 10 to 25 fall to BA1 with a trailing space,
	 * as 1 does. Non-numeric text such as "//" comes back unchanged.
	 */
	private static String BA(String ba) { // Braking Action
		String outString = ba;

		try {
			int value = Integer.valueOf(ba);
			if (value == 1) {
				outString = mContext.getResources().getString(R.string.BA1) + " ";
			} else if (value == 9 || value == 99) {
				outString = mContext.getResources().getString(R.string.BA2);
			} else if (value == 5 || value >= 40) {
				outString = mContext.getResources().getString(R.string.BA3);
			} else if (value == 4 || value >= 36) {
				outString = mContext.getResources().getString(R.string.BA4);
			} else if (value == 3 || value >= 30) {
				outString = mContext.getResources().getString(R.string.BA5);
			} else if (value == 2 || value >= 26) {
				outString = mContext.getResources().getString(R.string.BA6);
			} else {
				outString = mContext.getResources().getString(R.string.BA1) + " ";
			}
		} catch (Exception e) {
		}
		return outString;
	}

	/**
	 * Codes match in any case; an empty code, as H passes when no letters end its values, or an
	 * unknown one, gets the localized default.
	 */
	private static String type(String raw) {
		String STR = "";
		if (raw.equalsIgnoreCase("BRD")) {
			STR = "Brakemeter-Dynometer";
		} else if (raw.equalsIgnoreCase("GRT")) {
			STR = "Grip Tester";
		} else if (raw.equalsIgnoreCase("MUM")) {
			STR = "Mu-meter";
		} else if (raw.equalsIgnoreCase("RFT")) {
			STR = "RWY friction tester";
		} else if (raw.equalsIgnoreCase("SFH")) {
			STR = "Surface Friction tester, HP tire";
		} else if (raw.equalsIgnoreCase("SFL")) {
			STR = "Surface Friction tester, LP tire";
		} else if (raw.equalsIgnoreCase("SFT")) {
			STR = "Surface Friction tester";
		} else if (raw.equalsIgnoreCase("SKH")) {
			STR = "Skiddometer, HP tire";
		} else if (raw.equalsIgnoreCase("SKL")) {
			STR = "Skiddometer, LP tire";
		} else if (raw.equalsIgnoreCase("TAP")) {
			STR = "Tapley meter";
		} else if (raw.equalsIgnoreCase("MAG") || (raw.equalsIgnoreCase("IMG"))) {
			STR = "Imag";
		} else if (raw.equalsIgnoreCase("JBD")) {
			STR = "Decelerometer James Blake";
		} else {
			STR = mContext.getResources().getString(R.string.type);
		}
		return STR;
	}

}
