/*
 * Stand-in for the job dispatcher of the Firebase JobDispatcher library (outside code, not served
 * in this form). Scheduling a job starts the job's service in the app.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class FirebaseJobDispatcher {
    public final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context;
    }

    /** Schedules the job. */
    public void schedule(Job job) {
        Intent intent = new Intent().setClassName(context, job.service).putExtra("tag", job.tag);
        context.startService(intent);
    }
}
