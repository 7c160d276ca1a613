/*
 * Stand-in for the job dispatcher of the Firebase JobDispatcher library (outside code, not served
 * in this form). Scheduling a job starts the job's service in the app.
 */
package d.c.a;

import android.content.Context;
import android.content.Intent;

public class e_2 {
    public final Context a;

    public e_2(Context context) {
        this.a = context;
    }

    /** Schedules the job. */
    public void a(l job) {
        Intent intent = new Intent().setClassName(a, job.service).putExtra("tag", job.tag);
        a.startService(intent);
    }
}
