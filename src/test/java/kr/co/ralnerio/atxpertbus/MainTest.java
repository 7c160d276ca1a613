/*
 * Robolectric tests for MainActivity, each granting the required permissions and building the
 * activity from a chosen intent. They check what its WebView loaded and with which headers, and
 * which screen it started. They also cover how it handles back, resume, links and page events, and
 * what its AppDroid JavaScript bridge returns. Saved values pass through PrefStore. Started
 * screens are taken off the application's queue of started intents, so each check consumes the
 * intent it reads.
 */
package kr.co.ralnerio.atxpertbus;

import static kr.co.ralnerio.atxpertbus.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.common.LoadingDialog;
import app.util.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    static final String MAIN = "https://www.transit-app.example/mobileMain/main.do";
    /**
     * What getQueryParams yields after login(): linkUrl is empty because LINK_URL is unset, and
     * unset keys read as "".
     */
    static final String LOGIN = "?userId=u1&password=pw&emailDomain=mail.example&companyId=c9&linkUrl=&isMain=true";

    /**
     * Saves the four login values the query string reads; LINK_URL stays unset.
     */
    static void login() {
        PrefStore.setValue(app(), "userId", "u1");
        PrefStore.setValue(app(), "password", "pw");
        PrefStore.setValue(app(), "emailDomain", "mail.example");
        PrefStore.setValue(app(), "companyId", "c9");
    }

    /**
     * Grants the required permissions first so the permission dialog stays out of the way. A null
     * intent launches with the default one.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        grantRequired();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Takes the next started intent off the application's queue, checks its target class and
     * returns its "URL" extra. It fails with a NullPointerException if nothing was started.
     */
    static String startedUrl(Class<?> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("URL");
    }

    /**
     * Minimal request for the WebResourceRequest overload of shouldOverrideUrlLoading: a
     * main-frame GET with a gesture and no headers.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void loadsMainPageWithSavedLoginAndHeaders() {
        login();
        PrefStore.setValue(app(), "tokenId", "tok");
        MainActivity a = launch(null).get();
        assertEquals(MAIN + LOGIN, shadowOf(a.webView).getLastLoadedUrl());
        // Headers come from saved values. dVersion and dModel are expected to equal the app
        // version and Build.MODEL, next to the saved token.
        assertEquals(Map.of("tokenId", "tok", "dVersion", "1.0.0", "dModel", Build.MODEL),
                shadowOf(a.webView).getLastAdditionalHttpHeaders());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void deepLinkAndPushOpenPopup() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?content=c&linkUrl=mobileBus/list.do")));
        // A deep link's linkUrl is joined onto the site root and opened as a popup, and it is also
        // saved as LINK_URL.
        assertEquals("https://www.transit-app.example/mobileBus/list.do", startedUrl(PopupActivity.class));
        assertEquals("mobileBus/list.do", PrefStore.getValue(app(), "LINK_URL"));

        // Without linkUrl nothing is started, and the main page loads with no query since no login
        // was saved here.
        MainActivity noLink = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?content=c"))).get();
        assertEquals(MAIN, shadowOf(noLink.webView).getLastLoadedUrl());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Clears the link stored by the first launch. A PUSH msg_type alone then opens the message
        // list popup.
        PrefStore.setValue(app(), "LINK_URL", "");
        launch(new Intent(app(), MainActivity.class).putExtra("msg_type", "PUSH"));
        assertEquals("https://www.transit-app.example/mobileMessage/messageList.do", startedUrl(PopupActivity.class));
    }

    @Test
    public void backKeyGoesBackOffMainPageElseExitsOnSecondPress() {
        MainActivity a = launch(null).get();
        shadowOf(a.webView).pushEntryToHistory(MAIN);
        shadowOf(a.webView).pushEntryToHistory("https://www.transit-app.example/mobileBus/list.do");
        // With two history entries, back steps to the main page and reports the key as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(MAIN, a.webView.getUrl());
        // On the main page the first back only shows a toast, and only a second one finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("뒤로 버튼을 한번 더 누르면 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterResumeReloadsMainOrOpensSavedLink() {
        ActivityController<MainActivity> c = launch(new Intent(app(), MainActivity.class).putExtra("URL", "https://www.transit-app.example/mobileBus/a.do"));
        // The URL extra does not change the first load, which is the bare main page because no
        // login is saved.
        assertEquals(MAIN, shadowOf(c.get().webView).getLastLoadedUrl());
        login();
        c.pause().resume();
        // Each later resume reloads the main page, now with the saved login query.
        assertEquals(MAIN + LOGIN, shadowOf(c.get().webView).getLastLoadedUrl());
        PrefStore.setValue(app(), "LINK_URL", "/mobileBus/a.do");
        c.pause().resume();
        // A saved LINK_URL, here with a leading slash, makes the resume open it under the site
        // root as a popup.
        assertEquals("https://www.transit-app.example/mobileBus/a.do", startedUrl(PopupActivity.class));
    }

    @Test
    public void bridgeKeepsVariablesAndReportsDevice() {
        PrefStore.setValue(app(), "tokenId", "tok");
        MainActivity.AppBridge bridge = (MainActivity.AppBridge) shadowOf(launch(null).get().webView).getJavascriptInterface("AppDroid");
        bridge.setVariable("stop", "S1");
        assertEquals("S1", bridge.getVariable("stop"));
        // Unknown names read as "".
        assertEquals("", bridge.getVariable("never"));
        // Device info joins version, platform and model with "||".
        assertEquals("1.0.0||ANDROID||" + Build.MODEL, bridge.getDeviceInfo());
        assertEquals("1.0.0", bridge.getAppVersion());
        assertEquals("tok", bridge.getTokenId());
        bridge.showLoading();
        assertTrue(LoadingDialog.sharedDialog.isShowing());
        bridge.hideLoading();
        // hideLoading clears the shared dialog to null rather than only hiding it.
        assertNull(LoadingDialog.sharedDialog);
    }

    @Test
    public void bridgeLocationWithFixWithoutFixAndWithoutPermission() {
        MainActivity a = launch(null).get();
        MainActivity.AppBridge bridge = (MainActivity.AppBridge) shadowOf(a.webView).getJavascriptInterface("AppDroid");
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Provider on but no known fix gives zeros formatted as doubles.
        assertEquals("true||0.0||0.0", bridge.getLocationInfo());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        assertEquals("true||37.5||127.25", bridge.getLocationInfo());
        shadowOf(app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the fine location permission the answer is false with integer-style zeros, a
        // different string from the no-fix case.
        assertEquals("false||0||0", bridge.getLocationInfo());
    }

    @Test
    public void linksOffTheMainPageOpenPopupWithLoginQuery() {
        login();
        MainActivity a = launch(null).get();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        String notice = "https://www.transit-app.example/mobileNotice/noticeView.do?id=3";
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request(notice)));
        // Off the main page the login query is appended with & because the URL already has a
        // query, and without isMain. The result is opened as a popup and kept as POP_URL.
        String withLogin = notice + "&userId=u1&password=pw&emailDomain=mail.example&companyId=c9&linkUrl=";
        assertEquals(withLogin, startedUrl(PopupActivity.class));
        assertEquals(withLogin, PrefStore.getValue(app(), "POP_URL"));

        String other = "https://elsewhere.example/page";
        client.shouldOverrideUrlLoading(a.webView, request(other));
        // Other hosts and plain http addresses open as popups unchanged.
        assertEquals(other, startedUrl(PopupActivity.class));
        String plain = "http://www.transit-app.example/mobileBus/list.do";
        client.shouldOverrideUrlLoading(a.webView, request(plain));
        assertEquals(plain, startedUrl(PopupActivity.class));

        PrefStore.setValue(app(), "tokenId", "tok");
        // The main page itself loads in place, with the login query appended to its own query.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request(MAIN + "?tab=2")));
        assertEquals(MAIN + "?tab=2&userId=u1&password=pw&emailDomain=mail.example&companyId=c9&linkUrl=",
                shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://www.transit-app.example/mobileMain/main.do"));
        // The string overload loads the http main URL as given and sends the saved token as a
        // header.
        assertEquals("http://www.transit-app.example/mobileMain/main.do", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("tok", shadowOf(a.webView).getLastAdditionalHttpHeaders().get("tokenId"));
        assertFalse(a.webView.getSettings().supportZoom());
    }

    @Test
    public void pageEventsDialLoadAndReportErrors() {
        MainActivity a = launch(null).get();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // tel: links start the dialer with the same URI instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, request("tel:0212345678")));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        client.onPageStarted(a.webView, MAIN, null);
        // Page start shows the shared loading dialog, and page finish clears it to null.
        assertTrue(LoadingDialog.sharedDialog.isShowing());
        client.onPageFinished(a.webView, MAIN);
        assertNull(LoadingDialog.sharedDialog);

        client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", MAIN);
        // A host lookup failure shows the network error dialog.
        assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.", message(dialog()));
    }

    @Test
    public void scriptOpenedWindowOpensPopup() {
        MainActivity a = launch(null).get();
        // Builds the transport and a message aimed at the main looper, as WebView would. It then
        // checks that the window placed in the transport forwards its first URL to PopupActivity.
        WebView.WebViewTransport transport = a.webView.new WebViewTransport();
        Message created = Message.obtain(new android.os.Handler(a.getMainLooper()), 0, transport);
        assertTrue(shadowOf(a.webView).getWebChromeClient().onCreateWindow(a.webView, false, true, created));
        WebView window = transport.getWebView();
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "https://www.transit-app.example/mobileBus/map.do");
        assertEquals("https://www.transit-app.example/mobileBus/map.do", startedUrl(PopupActivity.class));
    }
}
