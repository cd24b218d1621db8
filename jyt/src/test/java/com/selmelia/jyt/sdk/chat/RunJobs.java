package com.selmelia.jyt.sdk.chat;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** The device's job scheduler for JobIntentService work: creates the service (on the main thread) and runs the work on a worker thread. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RunJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /** While set, work is kept here instead of run, for a test to hand to a service itself. */
    static List<Intent> held;

    @Implementation
    @Override
    public int enqueue(final JobInfo job, final JobWorkItem work) {
        if (held != null) {
            held.add(work.getIntent());
            return JobScheduler.RESULT_SUCCESS;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                final JobIntentService service = (JobIntentService) Robolectric
                        .buildService(Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class)).create().get();
                final Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, work.getIntent());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return JobScheduler.RESULT_SUCCESS;
    }
}
