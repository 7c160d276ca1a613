/*
 * Starts MainActivity from the splash activity's context on any message. The result depends only
 * on whether the activity holds a pending linkUrl. If it does, the link is saved under the
 * LINK_URL preference, appended to a fixed base address as the URL extra, and both linkUrl and
 * contentParam are cleared. If not, LINK_URL is stored as an empty string. In each case, the
 * skipIntro branches run identical steps.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.util.PrefStore;

import kr.co.ralnerio.atxpertbus.MainActivity;
import kr.co.ralnerio.atxpertbus.SplashActivity;

public class SplashHandler extends Handler {
    public final SplashActivity activity;

    public SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    // Opens the main screen, passing along a pending link if one was received.
    @Override
    public void handleMessage(Message msg) {

        // Only a link URL takes the link path; a content parameter alone opens the main page.
        if (activity.linkUrl != null) {
            if (activity.skipIntro) {
                PrefStore.setValue(activity.context, "LINK_URL", activity.linkUrl);

                Intent intent = new Intent(activity.context, MainActivity.class);
                // The link is appended as is. For example, a linkUrl of "board/1" gives the base
                // address followed directly by "board/1", with no separator beyond the base's
                // trailing slash.
                intent.putExtra("URL", "https://www.app-service.example/" + activity.linkUrl);

                // Both fields are cleared before the start, so a later message takes the no-link
                // path.
                activity.contentParam = null;
                activity.linkUrl = null;

                activity.context.startActivity(intent);
            } else {
                PrefStore.setValue(activity.context, "LINK_URL", activity.linkUrl);

                Intent intent = new Intent(activity.context, MainActivity.class);
                intent.putExtra("URL", "https://www.app-service.example/" + activity.linkUrl);

                activity.contentParam = null;
                activity.linkUrl = null;

                activity.context.startActivity(intent);
            }
        } else {
            if (!activity.skipIntro) {
                Intent intent = new Intent(activity.context, MainActivity.class);
                // The empty value overwrites any link saved by an earlier message.
                PrefStore.setValue(activity.context, "LINK_URL", "");

                activity.context.startActivity(intent);
            } else {
                Intent intent = new Intent(activity.context, MainActivity.class);
                PrefStore.setValue(activity.context, "LINK_URL", "");

                activity.context.startActivity(intent);
            }
        }
    }
}
