/*
 * Hands the widget update to the shared base after setting the base's static URI_SCHEME to this
 * size's value. The assignment has to come before super.onUpdate, because that base field is
 * shared by both widget sizes.
 */
package europe.de.ftdevelop.aviation.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Widget of its own size (R.xml.widgetprovider_klein); all logic is in AviationWeather_WidgetGrund.
 */
public class AviationWeather_WidgetKlein extends AviationWeather_WidgetGrund {

    public static final String URI_SCHEME = "aviationweather_widget_klein";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AviationWeather_WidgetGrund.URI_SCHEME = URI_SCHEME;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
