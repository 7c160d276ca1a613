/*
 * Robolectric tests for push handling: a push is delivered as a start of the app's messaging
 * service, and the tests check what follows. The resulting notification must open MainActivity as
 * a "PUSH" message, and a message with a data payload must also start MyJobService. A token
 * refresh must reach the preferences and the WebView pages.
 */
package kr.co.ralnerio.atxpertbus;

import static kr.co.ralnerio.atxpertbus.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers a push to the app's messaging service as the push service would. */
    static Notification push(Intent message) {
        // The stub messaging service turns the intent's extras into the RemoteMessage, and
        // getData() leaves out "from".
        Robolectric.buildService(MyFirebaseMessagingService.class, message.putExtra("from", "sender"))
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0; this is null if nothing was posted with that
        // id.
        return shadowOf(nm).getNotification(0);
    }

    static void assertOpensMessageList(Notification n) {
        assertEquals(R.drawable.ic_push, n.getSmallIcon().getResId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("PUSH", open.getStringExtra("msg_type"));
    }

    @Test
    public void dataMessageSchedulesJobAndNotifies() {
        // "gcm.notification.body" is a notification key, so the data payload here is only
        // {routeId=R7}.
        Notification n = push(new Intent().putExtra("gcm.notification.body", "배차 변경").putExtra("routeId", "R7"));
        // The stub dispatcher schedules a job by starting the job's service, so the scheduled job
        // shows up as a started service.
        assertEquals(MyJobService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertOpensMessageList(n);
        // A data-only push, with no notification body, must still post the same kind of
        // notification.
        assertOpensMessageList(push(new Intent().putExtra("routeId", "R8")));
    }

    @Test
    public void notificationOnlyMessageJustNotifies() {
        Notification n = push(new Intent().putExtra("gcm.notification.body", "공지"));
        // Without a data payload no job is scheduled, so no service is started.
        assertNull(shadowOf(app()).getNextStartedService());
        assertOpensMessageList(n);
    }

    @Test
    public void refreshedTokenIsStoredAndSentByThePages() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The stub makes one random token per process, so the test compares against that token
        // rather than a fixed one.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PrefStore.getValue(app(), "tokenId"));
        MainActivity main = MainTest.launch(null).get();
        // The same token must reach the page both through the "AppDroid" JavaScript interface and
        // as the "tokenId" header of the last load.
        assertEquals(token, ((MainActivity.AppBridge) shadowOf(main.webView).getJavascriptInterface("AppDroid")).getTokenId());
        assertEquals(token, shadowOf(main.webView).getLastAdditionalHttpHeaders().get("tokenId"));
    }
}
