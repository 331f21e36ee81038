/*
 * Schedules WifiJobService under the fixed job ID 0, so each call replaces any pending job with
 * that ID. The job runs after at least 45000 ms, once any network is available.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import europe.de.ftdevelop.toolbox.Tools;

public class WifiUtil {
    public static void SecheduleJob(Context mContext) {
        JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(mContext, WifiJobService.class));
        builder.setRequiresCharging(false);
        builder.setMinimumLatency(45000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        int JobID = mJobScheduler.schedule(builder.build());

        Tools.a("Job Id:" + JobID);

        // schedule returns RESULT_SUCCESS or RESULT_FAILURE, and that result is what is stored
        // under "JobID".
        mContext.getSharedPreferences(AviationWeather.Dateiname_PreferenceMain, Context.MODE_PRIVATE).edit()
                .putInt("JobID", JobID).commit();

    }

}
