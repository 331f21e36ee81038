/*
 * Holds one notice's text together with two independent flags, active and read, that callers set
 * and query. Both constructors start the notice as unread.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import java.io.Serializable;

public class NotamResult implements Serializable {
    private String mText;
    private boolean mIsActive;
    /**
     * Only SetIsRead changes this flag; neither constructor nor SetText sets it to true.
     */
    private boolean mIsRead;

    public NotamResult(String text){
        mText = text;
        mIsActive = false;
        mIsRead = false;
    }

    /**
     * The read flag starts false here too, whatever isActive is.
     */
    public NotamResult(String text, boolean isActive){
        mText = text;
        mIsActive = isActive;
        mIsRead = false;
    }

    public String GetText(){
        return mText;
    }

    /**
     * This replaces the text only; the active flag stays as it was.
     */
    public void SetText(String text){
        mText = text;
    }

    public boolean IsActive(){
        return mIsActive;
    }

    public void SetIsActive(boolean active){
        mIsActive = active;
    }

    public boolean IsRead(){
        return mIsRead;
    }

    public void SetIsRead(boolean read){
        mIsRead = read;
    }
}
