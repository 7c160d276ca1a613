/*
 * Drives the splash flow end to end under Robolectric and prints what each screen shows. A local
 * VersionServer answers the version check through the version.url property. Any permission rows
 * are ticked and granted. The looper is then stepped until either a message dialog ends the run or
 * a delayed task lets MainActivity be built from the intent the splash started.
 */
package kr.co.ralnerio.atxpertbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.VersionServer;

/**
 * Starts the app as Android would, with Robolectric as the device: the version server stand-in
 * answers on this machine, the user ticks and allows each permission, and each screen is printed.
 * Run with: mvn -q test -Dtest=StartApp [-Dserver.version=1.0.0]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * A missing id fails with a NullPointerException rather than returning null.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null for dialogs built on a custom view without the standard message view, such as
     * the permission list, so the polling loop below reports only plain message dialogs.
     */
    static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        VersionServer server = new VersionServer(System.getProperty("server.version", "1.0.0"));
        // Set before the splash is built, because SplashActivity.onCreate already starts the
        // version check thread.
        System.setProperty("version.url", server.url());
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            ViewGroup content = splash.get().findViewById(android.R.id.content);
            System.out.println("[splash] " + ((TextView) content.getChildAt(0)).getText());

            AlertDialog dialog = null;
            // The last showing dialog that holds the permission list wins. None exists when every
            // required permission is already granted, since onCreate builds it only when some are
            // missing.
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(R.id.listview_alterdialog_list) != null) {
                    dialog = (AlertDialog) shown;
                }
            }
            if (dialog != null) {
                ListView list = dialog.findViewById(R.id.listview_alterdialog_list);
                for (int i = 0; i < list.getCount(); i++) {
                    // Rows are built straight from the adapter because the list in a dialog that
                    // was never laid out has no child views.
                    View row = list.getAdapter().getView(i, null, list);
                    System.out.println("[permission dialog] " + text(row, R.id.tv_permission_name) + ": "
                            + text(row, R.id.tv_permission_content));
                    row.findViewById(R.id.cb_permission_check).performClick();
                    Intent request = shadowOf(app).getNextStartedActivity();
                    TedPermissionActivity screen = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
                    String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
                    shadowOf(app).grantPermissions(asked);
                    // The zero-filled results array means granted for every asked permission,
                    // matching the grants just made. Request code 10 is the code PermissionTest
                    // expects the request screen to use.
                    screen.onRequestPermissionsResult(10, asked, new int[asked.length]);
                    System.out.println("[permission request] allowed " + String.join(", ", asked));
                }
                looper.idle();
                System.out.println("[permission dialog] " + (dialog.isShowing() ? "still open" : "closed"));
                // A second resume lets SplashActivity.onResume schedule the delayed move on,
                // provided the version check has already set waitingPermissions.
                splash.pause().resume();
            }

            // Polls up to 500 times at 10 ms, about five seconds, while no delayed task is queued.
            // Sleeping gives the version thread time to post, and idle runs what it posted.
            for (int i = 0; i < 500 && looper.getNextScheduledTaskTime().toMillis() == 0; i++) {
                Thread.sleep(10);
                looper.idle();
                AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing() && message(shown) != null) {
                    System.out.println("[splash dialog] " + message(shown) + " ["
                            + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
                    return;
                }
            }
            // Runs the 3000 ms delayed message, which starts the next screen.
            looper.idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("[opened] " + next.getComponent().getShortClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("[main] loaded " + shadowOf(main.webView).getLastLoadedUrl()
                    + " with headers " + shadowOf(main.webView).getLastAdditionalHttpHeaders());
        } finally {
            // Stops the server on every exit, including the early return after a dialog.
            server.stop();
        }
    }
}
