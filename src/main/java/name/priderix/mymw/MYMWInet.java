package name.priderix.mymw;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class MYMWInet extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Job entry point: refreshes every widget with true, unlike the worker's false.
        ArtUtil.updateAll(this.getApplicationContext(),true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
