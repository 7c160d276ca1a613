/*
 * A VersionCheckTask with Integer and String type arguments that keeps its SplashActivity for
 * KillProcessClickListener to finish.
 */
package app.ui;

import app.common.VersionCheckTask;

import kr.co.ralnerio.atxpertbus.SplashActivity;

public class SplashPresenter extends VersionCheckTask<Integer, String> {
    public final SplashActivity activity;

    public SplashPresenter(SplashActivity activity) {
        this.activity = activity;
    }
}
