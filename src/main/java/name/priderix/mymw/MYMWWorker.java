/*
 * Periodic background job that refreshes every widget through ArtUtil.updateAll with false and
 * always reports success with empty output data.
 */
package name.priderix.mymw;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MYMWWorker extends Worker {
    public MYMWWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        ArtUtil.updateAll(this.getApplicationContext(), false);
        return Result.success(new Data.Builder().build());
    }
}
