/*
 * Stand-in for the job dispatcher's driver (Firebase JobDispatcher, outside code): it keeps the
 * Context the jobs run in.
 */
package d.c.a;

import android.content.Context;

public class y {
    public final Context context;

    public y(Context context) {
        this.context = context;
    }
}
