/*
 * Widget provider for the fixed widget. It sets the shared URI_SCHEME to its own scheme, then
 * leaves updating, deletion and broadcasts to the base provider; the update class skips alarm
 * scheduling for this class name.
 */
package europe.de.ftdevelop.aviation.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class AviationWeather_WidgetFixed extends AviationWeather_WidgetGrund {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        URI_SCHEME = "aviationweather_widget_fixed";

        // Widget Initialisieren

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }


}
