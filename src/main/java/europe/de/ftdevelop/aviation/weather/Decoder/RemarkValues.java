package europe.de.ftdevelop.aviation.weather.Decoder;

public class RemarkValues {
    public String mRemark;
    public String mRemarkTime;
    public String mUTCTime;
    public String mDay;
    public String mTimeString;
    public RemarkTyp mRemarkTyp;

    public RemarkValues(final String pRemark, final String pTime, final RemarkTyp pTyp) {
        //init values
        mRemark = pRemark;
        mRemarkTime = pTime;
        mUTCTime = "";
        mDay = "";
        mTimeString = "";
        mRemarkTyp = pTyp;
    }

    public String getRemarkText() {
        //first translate the time (this also set the time string to the mTimeString )
        //if the remark is a time field
        if (mRemarkTyp == RemarkTyp.Time)
            Zeit_scannen();
        // trim drops the trailing space when mTimeString stayed empty.
        return (mRemark + " " + mTimeString).trim();
    }

    private void Zeit_scannen() {
        // Strip the Z first so that the length checks below match. Repeated calls give the same
        // result.
        mRemarkTime = mRemarkTime.replace("Z", "");
        //len 6 = 290127Z
        if (mRemarkTime.length() == 6) {
            mDay = mRemarkTime.substring(0, 2);
            // Example: "290127" gives day "29" and time "0127", which reads "29.th at 0127 UTC".
            mUTCTime = mRemarkTime.substring(2);
            mTimeString = mDay + ".th at " + mUTCTime + " UTC";
        }
        //len 4 = 1245Z
        if (mRemarkTime.length() == 4)
            mTimeString = mRemarkTime + " UTC";
    }

    //kind of remark; only Time remarks get their time translated
    public enum RemarkTyp {
        Time, Text, None
    }
}
