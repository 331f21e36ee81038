package europe.de.ftdevelop.aviation.weather.widget;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AviationWeather_UpdateWorker extends Worker {

    public AviationWeather_UpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        int mStartID = -1;

        Context mContext = getApplicationContext();
        // These keys must match the input data given when the work is enqueued.
        mStartID = getInputData().getInt("StartID", -1);
        int[] IDs = getInputData().getIntArray("AppWidgets");
        String Providername = getInputData().getString("Providername");

        // This only starts the update; loading and the widget refresh run on the main thread after
        // doWork has returned.
        // Each widget gets its own update, since an update loads its widgets through one WebView.
        for (int id : IDs) {
            new AviationWeather_UpdateClass(mContext, new int[]{id}, Providername, mStartID);
        }
        return Result.success();
    }
}
