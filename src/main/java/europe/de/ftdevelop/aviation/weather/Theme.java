/*
 * Holds a global theme choice and applies it to an activity. ShowTheme records the activity and,
 * unless the choice is None, GetTheme maps the enum to a platform style and sets it on that
 * activity.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;

public class Theme
 {
  private  static Activity mActivity = null;
  
  
  public static enum ThemeTyp 
   {
    None,
    Holo,
    HoloLight,
    HoloLightDarkActionBar,
    HoloLightWithOutBar
   }
  
  
  public static ThemeTyp mThemeTyp = ThemeTyp.HoloLight;

  
  /**
   * Stores the activity for GetTheme and applies the chosen type's theme unless it is None.
   */
  public static boolean ShowTheme(Activity pActivity)
   {
    if (mThemeTyp != ThemeTyp.None)
     {
      mActivity = pActivity;
      GetTheme();
      return true;
     }
    return false;
   }
 
 public static int GetTheme()
  {
   // Plain Theme is the fallback for None or any unmapped type.
   int mTheme = android.R.style.Theme;  
   try
    {
     if (mThemeTyp == ThemeTyp.Holo)
      {
       mTheme = android.R.style.Theme_Holo;
      } 
     
     if (mThemeTyp == ThemeTyp.HoloLight)
      {
       mTheme = android.R.style.Theme_Holo_Light;
      }
     
     if (mThemeTyp == ThemeTyp.HoloLightWithOutBar)
      {
       mTheme = android.R.style.Theme_Holo_Light_NoActionBar;
      }
     
     if (mThemeTyp == ThemeTyp.HoloLightDarkActionBar)
      {
       mTheme = android.R.style.Theme_Holo_Light_DarkActionBar;
      }
      
     // If no activity has been stored yet, the failure here is swallowed and only the style id is
     // returned.
     mActivity.setTheme(mTheme);
    }
   catch (Exception e){}
   return mTheme;
  }
 
 }
