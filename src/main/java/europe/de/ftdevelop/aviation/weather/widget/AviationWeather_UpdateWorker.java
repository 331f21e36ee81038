package europe.de.ftdevelop.aviation.weather.widget;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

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

        // One update per widget, each waited for until its widget is drawn.
        try {
            for (int id : IDs)
                if (!new AviationWeather_UpdateClass(mContext, new int[]{id}, Providername, mStartID).mFertig.await(1, TimeUnit.MINUTES))
                    return Result.failure();
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return Result.success();
    }
}
