/*
 * Robolectric tests for PopupActivity, each opened from an intent whose "URL" extra names the
 * page. The view is read through the static PopupActivity.webView field. Loads are checked with
 * getUrl, including the javascript: calls the activity makes into the page. The JavaScript bridge
 * is fetched under its "AppDroid" name. Permissions, chooser dialogs and activity results are
 * driven by hand to follow a picture from gallery or camera back to the page.
 */
package kr.co.ralnerio.atxpertbus;

import static kr.co.ralnerio.atxpertbus.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    static final String ROUTE = "https://www.transit-app.example/mobileRoute/routeCommuteView.do";

    static PopupActivity open(String url) {
        return Robolectric.buildActivity(PopupActivity.class, new Intent(app(), PopupActivity.class).putExtra("URL", url)).setup().get();
    }

    /**
     * Reads the interface from the static view, which belongs to the most recently opened popup.
     */
    static PopupActivity.JsBridge bridge(PopupActivity a) {
        return (PopupActivity.JsBridge) shadowOf(PopupActivity.webView).getJavascriptInterface("AppDroid");
    }

    /**
     * An 8 by 8 bitmap encoded as JPEG at quality 90, used as the content of both gallery and
     * camera pictures.
     */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Checks only the start of the loaded javascript: URL. The callback named in getCamera is set
     * through eval and called with a JPEG data URL.
     */
    static void assertPictureSent() {
        assertTrue(PopupActivity.webView.getUrl().startsWith(
                "javascript:eval(\"var func = onPhoto\");func('data:image/jpeg;base64,/9j/"));
    }

    @Test
    public void loadsUrlWithLoginQueryUnlessItHasOne() {
        MainTest.login();
        PrefStore.setValue(app(), "LINK_URL", "/x.do");
        open(ROUTE + "?id=1");
        // The login query is appended with & after the existing query, with the saved LINK_URL and
        // isMain=true.
        assertEquals(ROUTE + "?id=1&userId=u1&password=pw&emailDomain=mail.example&companyId=c9&linkUrl=/x.do&isMain=true",
                PopupActivity.webView.getUrl());
        // Opening the popup consumes LINK_URL.
        assertEquals("", PrefStore.getValue(app(), "LINK_URL"));
        open(ROUTE + "?userId=u2&password=q");
        // A URL that already carries userId loads unchanged.
        assertEquals(ROUTE + "?userId=u2&password=q", PopupActivity.webView.getUrl());
        open("http://www.transit-app.example/mobileBus/list.do");
        // So does a plain http address.
        assertEquals("http://www.transit-app.example/mobileBus/list.do", PopupActivity.webView.getUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, PopupActivity.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void backKeyRunsPageCloseScriptOrGoesBackOrCloses() {
        PopupActivity a = open(ROUTE);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        // On the route page, back calls the page's closePopup() and is reported as handled.
        assertEquals("javascript:closePopup();", PopupActivity.webView.getUrl());
        PopupActivity.webView.loadUrl("https://www.transit-app.example/mobileBus/boardRequestNew.do");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // On the board request page, back asks the page to close through doAction.
        assertEquals("javascript:doAction('close');", PopupActivity.webView.getUrl());
        PopupActivity.webView.loadUrl("https://www.transit-app.example/mobileBus/list.do");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Elsewhere back finishes the popup.
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlyNoticePagesZoom() {
        open(ROUTE);
        android.webkit.WebViewClient client = shadowOf(PopupActivity.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(PopupActivity.webView, MainTest.request("https://www.transit-app.example/mobileNotice/noticeView.do?id=1"));
        // Zoom is set on every navigation: on for notice pages, off again for others.
        assertTrue(PopupActivity.webView.getSettings().supportZoom());
        client.shouldOverrideUrlLoading(PopupActivity.webView, MainTest.request(ROUTE));
        assertFalse(PopupActivity.webView.getSettings().supportZoom());
    }

    @Test
    public void bridgeKeepsVariablesReportsDeviceAndCloses() {
        PrefStore.setValue(app(), "tokenId", "tok");
        PopupActivity a = open(ROUTE);
        PopupActivity.JsBridge b = bridge(a);
        b.setVariable("seat", "12");
        assertEquals("12", b.getVariable("seat"));
        assertEquals("tok", b.getTokenId());
        assertEquals("1.0.0", b.getAppVersion());
        assertTrue(b.getDeviceInfo().startsWith("1.0.0||ANDROID||"));
        // Without location permission the zeros are integer-style.
        assertEquals("false||0||0", b.getLocationInfo());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission but no enabled provider, the flag is false and the zeros become doubles.
        assertEquals("false||0.0||0.0", b.getLocationInfo());
        b.showLoading();
        b.hideLoading();
        // hideLoading leaves no shared dialog.
        assertNull(app.common.LoadingDialog.sharedDialog);
        b.closePopup();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadsQueueNamedFilesAndToastOnCompletion() {
        PopupActivity a = open(ROUTE);
        bridge(a).fileDownload("https://www.transit-app.example/files/timetable?id=7", "application/pdf");
        bridge(a).downloadVideo("https://www.transit-app.example/files/guide.mp4", "video/mp4");
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // File names are guessed from URL and content type, so an extensionless path with
        // application/pdf gets .pdf. Each file lands in the external storage root.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "timetable.pdf")),
                shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "guide.mp4")),
                shadowOf(shadowOf(dm).getRequest(1)).getDestination());
        // The completion broadcast reaches a receiver of the popup, which shows a toast.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("파일다운로드를 완료하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureGoesToThePageAndCancelClosesChooser() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PopupActivity a = open(ROUTE);
        PopupActivity.JsBridge page = bridge(a);
        // getCamera is called off the main thread, as a JavaScript bridge call would be. After
        // join, idle runs the chooser dialog it posted.
        Thread bridgeThread = new Thread(() -> page.getCamera("onPhoto"));
        bridgeThread.start();
        bridgeThread.join();
        idle();
        AlertDialog chooser = dialog();
        assertEquals("취소", chooser.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button cancels and closes the chooser.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(chooser.isShowing());

        bridge(a).getCamera("onPhoto");
        // The neutral button picks from the gallery with ACTION_PICK.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked URI is served by a registered stream supplier so the activity can read the
        // JPEG.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertPictureSent();
    }

    @Test
    public void cameraAsksForPermissionsThenSendsTheShot() throws Exception {
        PopupActivity a = open(ROUTE);
        bridge(a).getCamera("onPhoto");
        // Without camera and storage permissions, getCamera requests them with code 0 and shows no
        // chooser.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(dialog());
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        // A refused result (-1) still shows no chooser; a granted one (0) does.
        assertNull(dialog());
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity that resolves the capture intent before the positive button is
        // pressed.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(capture, camera);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file is shared through the app's file provider authority.
        assertEquals("kr.co.ralnerio.atxpertbus.fileprovider", output.getAuthority());
        // The test writes the photo itself, to the file the provider URI names in the external
        // pictures directory, before returning RESULT_OK with no data.
        File photo = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        assertPictureSent();
    }
}
