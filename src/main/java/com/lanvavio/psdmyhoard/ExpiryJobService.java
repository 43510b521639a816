/*
 * Runs the expiry check through JobScheduler on API 21 and above. scheduleJob queues a one-off job
 * due between one and three seconds later. When the job starts, it only launches ExpiryService.
 */
package com.lanvavio.psdmyhoard;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExpiryJobService extends JobService
{
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Intent intent = new Intent(getApplicationContext(), ExpiryService.class);

        getApplicationContext().startService(intent);

        // False tells the scheduler the job's work is finished on return; ExpiryService carries on
        // by itself.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        return false;
    }

    public static void scheduleJob(Context context)
    {
        ComponentName serviceComponent = new ComponentName(context, ExpiryJobService.class);
        // Job id 0 is fixed, so scheduling again replaces a pending job instead of queuing
        // another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(1000 * 3);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }
}
