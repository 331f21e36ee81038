/*
 * Builds a vertical list of wind-component views for one or more runways from the runway, wind
 * direction and wind speed the user typed. The string form of Calculate splits and parses the
 * runway list and hands it to the array form. That form skips entries that are not above 0 and,
 * through SingleCalculation, adds one result for the runway and one for its reciprocal.
 * CrossWindCalc turns each runway into degrees and splits the wind, and Layout_erstellen inflates
 * and fills the view for it.
 */
package europe.de.ftdevelop.aviation.weather.CrossWind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.toolbox.Tools;

public class CrossWindCalculator {
    public View ResultView = null;

    public static LinearLayout Calculate(
            Context mContext, String RWYString, String DegreeString, String SpeedString) {
        // Spaces become commas, so "09 27" and "09,27" both give [9, 27]. "09, 27" leaves an empty
        // token; its slot stays 0 and is dropped later, because only runways above 0 are
        // calculated.
        String[] RWY_Arr = RWYString.replace(" ", ",").split(",");
        int[] iArr = new int[RWY_Arr.length];
        for (int i = 0; i < RWY_Arr.length; i++) {
            if (RWY_Arr[i].length() > 0) {
                iArr[i] = Tools.ParseInt(RWY_Arr[i], 0);
            }
        }
        return Calculate(mContext, iArr, Tools.ParseInt(DegreeString, 0), Tools.ParseInt(SpeedString, 0));
    }

    public static LinearLayout Calculate(Context mContext, int RWYInt, int DegreeInt, int SpeedInt) {
        return Calculate(mContext, new int[]{RWYInt}, DegreeInt, SpeedInt);
    }

    public static LinearLayout Calculate(Context mContext, int[] RWY, int Degree, int Speed) {
        LinearLayout lLayout = new LinearLayout(mContext);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        for (int SingleRWY : RWY) {
            if (SingleRWY > 0) {
                lLayout.addView(SingleCalculation(mContext, SingleRWY, Degree, Speed));
            }
        }
        return lLayout;
    }

    private static int GetOppositeRWY(int RWY) {
        int tmpRWY = RWY;
        // Values above 36 are headings, so 270 is first reduced to 27; then 27 gives 9, 9 gives 27
        // and 18 gives 36.
        if (RWY > 36) {
            tmpRWY /= 10;
        }
        return tmpRWY > 18 ? tmpRWY - 18 : tmpRWY + 18;
    }

    private static LinearLayout SingleCalculation(Context mContext, int RWY, int Degree, int Speed) {
        LinearLayout lLayout = new LinearLayout(mContext);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        lLayout.addView(CrossWindCalc(mContext, RWY, Degree, Speed));
        lLayout.addView(CrossWindCalc(mContext, GetOppositeRWY(RWY), Degree, Speed));
        return lLayout;
    }

    // Splits the wind into cross and head components; a negative head component is a tailwind
    private static LinearLayout CrossWindCalc(Context mContext, int RWY, int Degree, int Speed) {
        int fRWY = RWY;
        // Runway numbers are turned into degrees, so 27 becomes 270. Values above 36 are headings
        // and used as given, as in GetOppositeRWY.
        if (fRWY <= 36) {
            fRWY *= 10;
        }
        int alpha = Degree;
        // Gives the clockwise angle from runway to wind in the range 1..360. Runway 270 with wind
        // 300 gives 30, and wind 030 gives 30 + 90 = 120. Wind equal to the runway falls to the
        // else branch and gives 360, a pure headwind.
        if (alpha > fRWY && alpha <= 360) {
            alpha -= fRWY;
        } else {
            alpha += 360 - fRWY;
        }
        double mAngle = alpha / 180.0f;
        double mSin = Math.abs(Math.sin(Math.PI * mAngle));
        double mCos = Math.abs(Math.cos(Math.PI * mAngle));
        // From 90 to 270 degrees the wind comes from behind, so both parts turn negative. With 20
        // kt from 300, runway 27 gets 10 cross and 17.3 head, while runway 09 (alpha 210) gets
        // -17.3 and is shown as a tailwind.
        if (alpha > 90 && alpha < 270) {
            mSin *= -1.0d;
            mCos *= -1.0d;
        }

        double dSpeed = Speed;
        double Cross = mSin * dSpeed;
        double HeadWind = dSpeed * mCos;

        return Layout_erstellen(mContext, fRWY, Cross, HeadWind);
    }

    private static String getRWYString(int RWY) {
        // Turns degrees back into a two-digit runway label: 90 becomes "09" and 270 becomes "27".
        int FirstPart = RWY / 10;
        return FirstPart < 10 ? "0" + String.valueOf(FirstPart) : String.valueOf(FirstPart);
    }

    private static LinearLayout Layout_erstellen(Context mContext, int RWY, double CrossWind, double HeadWind) {
        LinearLayout mCrossLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.crosswind_result_layout, null);
        TextView Header = (TextView) mCrossLayout.findViewById(R.id.CrossWindResult_RWY_Header);
        Header.setText("Runway " + getRWYString(RWY));
        ((TextView) mCrossLayout.findViewById(R.id.CrossWindResult_RWY_CrossWind)).setText(
                Tools.Zahl_kuerzen(Math.abs(CrossWind), 1));
        TextView HeadWindtv = (TextView) mCrossLayout.findViewById(R.id.CrossWindResult_RWY_HeadWind);
        HeadWindtv.setText(Tools.Zahl_kuerzen(HeadWind, 1));
        if (HeadWind < 0.0d) {
            HeadWindtv.setTextColor(mContext.getResources().getColor(R.color.red));
            HeadWindtv.setText(HeadWindtv.getText().toString() + " Tailwind!!");
        }
        return mCrossLayout;
    }
}
