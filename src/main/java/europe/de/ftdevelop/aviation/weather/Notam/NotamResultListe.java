/*
 * Keeps the notices for one airport in an ordered list and offers access by position, deletion,
 * and counts of all entries and of active ones.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import java.io.Serializable;
import java.util.ArrayList;

public class NotamResultListe implements Serializable {

    public String mAirport;
    public String mAirportname;

    private ArrayList<NotamResult> mNotams;

    public NotamResultListe(){
        mAirport    = "";
        mAirportname= "";
        mNotams     = new ArrayList<NotamResult>();
    }

    public NotamResultListe(String airport){
        mAirport    = airport;
        mAirportname= "";
        mNotams     = new ArrayList<NotamResult>();
    }

    public void DeleteNotam(){
        mNotams.clear();
    }

    public void DeleteNotam(int position){
        // ArrayList.remove shifts later entries down by one, so positions held by callers move; an
        // out-of-range position throws IndexOutOfBoundsException.
        mNotams.remove(position);
    }

    public int getNotamCount(){
        return mNotams.size();
    }

    /**
     * Counts in one pass over the list. Placeholders added by getNotam are inactive, so they never
     * raise this count.
     */
    public int getActiveNotamCount(){
        int ret = 0;

        for (int i=0;i<mNotams.size();i++){
            if (mNotams.get(i).IsActive())
                ret++;
        }

        return ret;
    }

    /**
     * A position outside 0 to size-1 appends a new inactive placeholder and returns it, so each
     * such call raises getNotamCount by one. For example, getNotam(0) on an empty list returns the
     * placeholder, and the count becomes 1.
     */
    public NotamResult getNotam(int position){
        NotamResult retour = new NotamResult("No notams found for this airport");
        if ((position >= 0) && (position < mNotams.size()))
            retour = mNotams.get(position);
        else
            mNotams.add(retour);

        return retour;
    }

    public void AddNotam(NotamResult text){
        mNotams.add(text);
    }

}
