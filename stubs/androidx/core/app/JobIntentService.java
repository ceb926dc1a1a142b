// Stands in for androidx.core.app.JobIntentService: enqueued work is started as a Service command;
// each command's intent is handed to onHandleWork on a background thread, then the command stops.
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobIntentService extends Service {
    protected static final Object sLock = new Object();

    /** Hands work for the service component to the service. */
    protected static class WorkEnqueuer {
        private final Context context;
        private final ComponentName component;
        private int jobId;

        WorkEnqueuer(Context context, ComponentName component) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.component = component;
        }

        public void ensureJobId(int id) {
            jobId = id;
        }

        public void enqueueWork(Intent work) {
            // A plain service start; the real class schedules a job on Android O and later.
            context.startService(new Intent(work).setComponent(component));
        }
    }

    protected static WorkEnqueuer getWorkEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        WorkEnqueuer enqueuer = new WorkEnqueuer(context, component);
        if (hasJobId) {
            enqueuer.ensureJobId(jobId);
        }
        return enqueuer;
    }

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        synchronized (sLock) {
            getWorkEnqueuer(context, new ComponentName(context, cls), true, jobId).enqueueWork(work);
        }
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // One thread per command, so works may overlap; the real class runs them one at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onHandleWork(intent);
                stopSelf(startId);
            }
        }, getClass().getSimpleName()).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
