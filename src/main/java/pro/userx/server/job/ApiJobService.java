package pro.userx.server.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import app.session.ApiTasksExecutor;
import app.session.ServerRequestType;

/**
 * Runs the request that ApiService scheduled (extras: ACTION plus its arguments) off the main
 * thread, and finishes the job when the task is done.
 */
public class ApiJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        ServerRequestType type = ServerRequestType.valueOf(params.getExtras().getString("ACTION"));
        ApiTasksExecutor.execute(getApplicationContext(), type, new Bundle(params.getExtras()), () -> jobFinished(params, false));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
