/*
 * Stand-in for the job dispatcher's driver (Firebase JobDispatcher, outside code): it keeps the
 * Context the jobs run in.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    public final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
