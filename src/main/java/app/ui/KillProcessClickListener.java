/*
 * Handles a dialog button by finishing the activity held by the SplashPresenter and then killing
 * the app's own process.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Process;

public class KillProcessClickListener implements DialogInterface.OnClickListener {
    public final SplashPresenter owner;

    public KillProcessClickListener(SplashPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.activity.finish();

        // Killing the own process ends every component running in it, not only this activity.
        Process.killProcess(Process.myPid());
    }
}
