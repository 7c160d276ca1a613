/*
 * Robolectric tests for SplashActivity. Each test starts a local VersionServer answering a given
 * version and points "version.url" at it. Each test then drives the main looper to check the
 * outcome: the update dialog, the failure dialog, or the delayed start of MainActivity with or
 * without a link URL. Other tests check how missing permissions hold the splash back.
 */
package kr.co.ralnerio.atxpertbus;

import static kr.co.ralnerio.atxpertbus.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.PrefStore;
import server.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    VersionServer server;

    /**
     * Clears the property as well as stopping the server, so a later test never posts to a closed
     * port.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("version.url");
    }

    /**
     * setup() runs create, start and resume, so the version check is already under way when this
     * returns.
     */
    ActivityController<SplashActivity> launch(String serverVersion, Intent intent) throws Exception {
        server = new VersionServer(serverVersion);
        System.setProperty("version.url", server.url());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    static void awaitSplashHandler() throws InterruptedException {
        // The version check answers on another thread; a zero next-task time means nothing is
        // queued yet on the main looper.
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    static Intent afterSplash(SplashActivity a) {
        // Advances the paused main looper's clock by three seconds; the result is null when
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void newerServerVersionAsksForUpdateAndOpensStore() throws Exception {
        grantRequired();
        SplashActivity a = launch("1.0.1", null).get();
        // The answer arrives asynchronously, so the test waits for skipIntro before reading the
        // latest dialog.
        await(() -> a.skipIntro);
        AlertDialog d = dialog();
        assertEquals("버전이 낮은 앱을 사용할 수 없습니다. 구글 플레이스토어로 이동하겠습니다.", message(d));
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=kr.co.ralnerio.atxpertbus"), shadowOf(a).getNextStartedActivity().getData());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreachableServerShowsFailureAndClosesSplash() throws Exception {
        grantRequired();
        // Points the check at a loopback port with no VersionServer behind it, so the request
        // fails.
        System.setProperty("version.url", "http://127.0.0.1:9/mobileMain/selectVersionInf.json");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> dialog() != null);
        AlertDialog d = dialog();
        assertEquals("통신장애가 발생했습니다.", message(d));
        assertEquals("닫기", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sameVersionOpensMainAfterThreeSeconds() throws Exception {
        grantRequired();
        PrefStore.setValue(app(), "LINK_URL", "/old/link.do");
        SplashActivity a = launch("1.0.0", null).get();
        awaitSplashHandler();
        // 2900 ms is 100 ms short of three seconds, so MainActivity must not have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(a).peekNextStartedActivity());
        Intent main = afterSplash(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("URL"));
        // A launch without a link stores "" in place of the old link.
        assertEquals("", PrefStore.getValue(app(), "LINK_URL"));
    }

    @Test
    public void olderServerVersionPassesTheLaunchLinkToMain() throws Exception {
        grantRequired();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?content=c1&linkUrl=mobileNotice/noticeView.do"));
        SplashActivity a = launch("0.9.9", link).get();
        awaitSplashHandler();
        Intent main = afterSplash(a);
        // The relative linkUrl from the launch URI is appended to the site's base address.
        assertEquals("https://www.app-service.example/mobileNotice/noticeView.do", main.getStringExtra("URL"));
        // The raw linkUrl, not the full address, is what is stored.
        assertEquals("mobileNotice/noticeView.do", PrefStore.getValue(app(), "LINK_URL"));
    }

    @Test
    public void contentWithoutLinkOpensMainWithoutUrl() throws Exception {
        grantRequired();
        SplashActivity a = launch("1.0.0", new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?content=c1"))).get();
        awaitSplashHandler();
        assertNull(afterSplash(a).getStringExtra("URL"));
    }

    @Test
    public void missingPermissionHoldsSplashUntilGrantedThenMovesOnOnce() throws Exception {
        // Permissions are not granted here, so the permission dialog appears on launch.
        ActivityController<SplashActivity> c = launch("1.0.0", null);
        SplashActivity a = c.get();
        assertTrue(dialog().isShowing());
        await(() -> a.waitingPermissions);
        assertNull(afterSplash(a));
        // A pause and resume without the permissions must keep the splash waiting.
        c.pause().resume();
        assertNull(afterSplash(a));
        grantRequired();
        c.pause().resume();
        assertEquals(MainActivity.class.getName(), afterSplash(a).getComponent().getClassName());
        // A further resume after moving on must not start MainActivity a second time.
        c.pause().resume();
        assertNull(afterSplash(a));
    }

    @Test
    public void closingPermissionDialogWithPermissionsMissingLeavesSplash() throws Exception {
        SplashActivity a = launch("1.0.0", null).get();
        dialog().findViewById(R.id.btn_close).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(a.isFinishing());
    }
}
