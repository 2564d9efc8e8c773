package name.priderix.mymw;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MYMWInet extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Job entry point: refreshes every widget with true, unlike the worker's false. The loads
        // run on the widgets' own threads, so the job is finished when this returns.
        ArtUtil.updateAll(this.getApplicationContext(),true);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
