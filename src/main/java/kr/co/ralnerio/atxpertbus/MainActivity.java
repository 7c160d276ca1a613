/*
 * Hosts the app's web front end in a full-screen WebView and decides, at start and on each later
 * resume, which page to show. onCreate first asks for missing permissions and stops on rooted
 * devices. It then reads deep-link query parameters and extras, configures the WebView, and either
 * loads the main page or hands a link URL to PopupActivity. The preference keys LINK_URL,
 * resumeCnt and userId carry state between onCreate, onResume and the page itself, which reaches
 * preferences, device info and location through the AppBridge object registered as AppDroid.
 * onResume relies on onCreate having set resumeCnt to "0", so the first resume does not load a
 * second time.
 */
package kr.co.ralnerio.atxpertbus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.PrefStore;
import ted.permission.ui.PermissionListener;

import app.ui.ExitDialogClickListener;
import app.ui.MainNoOpItemClickListener;
import app.common.LoadingDialog;
import app.common.PermissionAdapter;
import app.common.PermissionChecker;
import app.common.PermissionList;
import app.webview.client.PopupWebChromeClient;
import app.webview.client.PopupWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class MainActivity extends Activity {

    // Set to the most recently created activity in onCreate; onKeyDown finishes through this
    // reference on the second back press.
    public static MainActivity instance = null;

    // Timer that clears exitPending two seconds after a first back press; a new Timer is created
    // for each first press rather than reused.
    public Timer exitTimer;	//종료 타이머
    // True between a first back press and either the second press, which exits, or the timer
    // reset.
    public boolean exitPending = false;	//종료 보류

    public Context context;

    public PermissionChecker permissionChecker;

    public PermissionAdapter listAdapter;

    // Target handed to PopupActivity when a non-main link is pending; built from the deep-link
    // path in onCreate and replaced by an URL extra when one is present.
    public String popupUrl = ""; // 팝업에서 저장할 페이지 URL

    // Query parameters of a VIEW deep link; both are null when the intent carries no data.
    public String pushContent = null;
    public String linkUrl = null;
    public String logTag = "MainActivity";	// 로그 태그
    // Filled from the package info in onCreate and returned to the page by getDeviceInfo and
    // getAppVersion; stays empty if the lookup throws.
    public String versionName = "";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        instance = this;


        // The checker and the adapter are built from the same permission list, and the adapter
        // gets permissionListener so grant results show a toast.
        this.permissionChecker = new PermissionChecker(this, PermissionList.requiredPermissions);
        this.listAdapter = new PermissionAdapter(this, PermissionList.requiredPermissions, this.permissionListener, this.permissionChecker);

        //동적 권한 체크
        if(!this.permissionChecker.allGranted()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.custom_dialog, null);

            builder.setView(view);
            ListView listviewalertdialoglist = (ListView) view.findViewById(R.id.listview_alterdialog_list);

            final AlertDialog dialog = builder.create();
            // The adapter keeps a reference to the dialog it is shown in; the dialog is not
            // cancelable, so it closes only through the adapter or the close button listener.
            this.listAdapter.dialog = dialog;
            listviewalertdialoglist.setAdapter(this.listAdapter);
            listviewalertdialoglist.setOnItemClickListener(new MainNoOpItemClickListener(this));

            Button close = (Button) view.findViewById(R.id.btn_close);
            close.setOnClickListener(new ExitDialogClickListener(this, dialog));
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();


        }

        // Clearing the translucent flag and asking to draw the system bar background are what let
        // setStatusBarColor below take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //상태바 영역 배경 색상 설정
            window.setStatusBarColor(Color.parseColor("#D61950"));
        }

        /////////////////////////////////////////////////////////////////////////////////
        // Root 권한을 체크한다.
        /////////////////////////////////////////////////////////////////////////////////
        boolean isRoot = false;
        // A device counts as rooted if an su file exists in any of these directories; the first
        // hit stops the scan.
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                isRoot = true;
                break;
            }
        }
        // On a rooted device the dialog's only button ends the task and kills the process, and
        // onCreate returns here, so the WebView is never configured or loaded.
        if (isRoot) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("루트권한을 가진 디바이스에서는 실행할 수 없습니다.")
                    .setCancelable(false)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    moveTaskToBack(true);
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // Reset before returning so the following onResume takes its first-resume branch and
            // issues no load.
            PrefStore.setValue(this.context, "resumeCnt", "0");
            return;
        }
        /////////////////////////////////////////////////////////////////////////////////

        Intent intent = getIntent();
        String action = intent.getAction();

        // For a VIEW deep link, linkUrl becomes an absolute site URL for the popup; for example,
        // linkUrl "notice/list.do" gives the site root plus "/notice/list.do". LINK_URL is stored
        // even when the parameter is absent.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                pushContent = data.getQueryParameter("content");
                linkUrl = data.getQueryParameter("linkUrl");
                if (linkUrl != null) {
                    popupUrl = "https://www.transit-app.example".concat(linkPath(linkUrl));
                }
                PrefStore.setValue(this.context, "LINK_URL", linkUrl);
            } else {
                pushContent = null;
                linkUrl = null;
            }
        }


        // resumeCnt "0" records that this onCreate performs the initial load, so onResume skips
        // its reload once.
        PrefStore.setValue(this.context, "resumeCnt", "0");
        PrefStore.setValue(this.context, "POP_URL", "");
        // An URL extra takes precedence over the deep-link popup target built above.
        String strURL	= getIntent().getStringExtra("URL");

        if( strURL!=null ) {
            popupUrl = strURL;
        }

        // Kept for the push check at the end of onCreate.
        Bundle bundle = getIntent().getExtras();

        PrefStore.setValue(this.context, "dModel", Build.MODEL);

        // Model and version are stored under dModel and dVersion; a failed lookup is only printed
        // and leaves versionName empty.
        try {
            PackageManager pm = this.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
            versionName = pi.versionName;
            PrefStore.setValue(this.context, "dVersion", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSetting = webView.getSettings();

        // Exposes AppBridge's annotated methods to page scripts as window.AppDroid.
        webView.addJavascriptInterface(new AppBridge(), "AppDroid");

        /////////////////////////////////////////////////////////////////////////////////
        // Scroller 및 여백 설정
        /////////////////////////////////////////////////////////////////////////////////
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        ////////////////////////////////////////////////////////////////////////////////

        // 네트워크 사용 가능 상태로 설정
        webView.setNetworkAvailable(true);

        ////////////////////////////////////////////////////////////////////////////////
        //	웹뷰 User-Agent 설정
        ////////////////////////////////////////////////////////////////////////////////

        //Use Plugins (mp3,mp4등 활성화)
        webSetting.setPluginState(WebSettings.PluginState.ON);

        //UserAgent 변경 : Replace "Android" with Custom String
        String UserAgentS = webSetting.getUserAgentString();
        String aplUserAgent = "AppDroid Android";
        // Every "Android" gains the prefix and every "Chrome" is removed; for example, "...Linux;
        // Android 11; X) ... Chrome/N Mobile..." becomes "...Linux; AppDroid Android 11; X) .../N
        // Mobile...".
        String newUserAgent = UserAgentS.replace("Android", aplUserAgent);
        newUserAgent = newUserAgent.replace("Chrome", "");
        webSetting.setUserAgentString(newUserAgent);

        /////////////////////////////////////////////////////////////////////////////////
        // Zoom 및 자바스크립트, 파일액세스, 캐시, 이미지 허용
        /////////////////////////////////////////////////////////////////////////////////
        webSetting.setJavaScriptEnabled(true); // 자바스크립트 사용여부
        webSetting.setBuiltInZoomControls(false); // 줌컨트롤 표시여부
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // window.open() 허용
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);  // file system 접근 허용
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setUseWideViewPort(false);
        webSetting.setSavePassword(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true); // 위치정보 사용여부
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        ////////////////////////////////////////////////////////////////////////////////

        // 롤리팝에서 쿠키 설정 셋팅
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            // Mixed content is blocked, while third-party cookies are accepted for this WebView;
            // these calls exist only from Lollipop on.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookiemanager = CookieManager.getInstance();
            cookiemanager.setAcceptCookie(true);
            cookiemanager.setAcceptThirdPartyCookies(webView, true);
        }

        // 캐시설정
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  // 캐시설정 사용

        ////////////////////////////////////////////////////////////////////////////////
        // WebChromeClient 설정 및 WebViewClient 설정
        ////////////////////////////////////////////////////////////////////////////////
        webView.setWebViewClient(new PopupWebViewClient(this.context, this.logTag));
        webView.setWebChromeClient(new PopupWebChromeClient(this.context));
        ////////////////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////////////////
        // URL Load
        /////////////////////////////////////////////////////////////////////////////////

        // 저장된 헤더 정보
        Map<String, String> extraHeaders = PrefStore.getHeaders(this.context);

        // param stays empty for a logged-out user (empty userId); otherwise it holds the stored
        // query string appended to the main page URL.
        String param = "";

        String LINK_URL = PrefStore.getValue(this.context, "LINK_URL");

        if( !PrefStore.getValue(this.context, "userId").equals("") ) {
            // A pending main-page link is cleared in preferences here, but the local LINK_URL
            // keeps its value, so the branch below still sees main.do and rebuilds the query
            // string.
            if (LINK_URL.contains("main.do")) {
                PrefStore.setValue(this.context, "LINK_URL", "");
            }

            param = PrefStore.getQueryParams(this.context);
        }

        // Nothing is loaded while any permission is missing, because the permission dialog is
        // showing. With all permissions granted, no link loads the main page, a main.do link
        // clears the link and loads the main page, and any other link opens PopupActivity with
        // popupUrl without loading this WebView.
        if( permissionChecker.allGranted() ) {
            if (LINK_URL.isEmpty()) {
                webView.loadUrl("https://www.transit-app.example/mobileMain/main.do" + param ,extraHeaders);
            } else {
                if (LINK_URL.contains("main.do")) {
                    PrefStore.setValue(this.context, "LINK_URL", "");
                    param = PrefStore.getQueryParams(this.context);
                    webView.loadUrl("https://www.transit-app.example/mobileMain/main.do" + param, extraHeaders);
                } else {
                    if( permissionChecker.allGranted() ) {
                        Intent intent1 = new Intent(this.context, PopupActivity.class);
                        intent1.putExtra("URL", popupUrl);
                        this.context.startActivity(intent1);
                    } else {
                        webView.loadUrl("https://www.transit-app.example/mobileMain/main.do" + param ,extraHeaders);
                    }
                }
            }
        }

        // Zoom is turned on after the load call, replacing the false set for built-in zoom above.
        webView.getSettings().setBuiltInZoomControls(true); // 확대, 축소 가능하게 설정
        webView.getSettings().setSupportZoom(true); // 줌 사용 확대/축소
        webView.getSettings().setDisplayZoomControls(true); // 줌 사용확대/축소

        // A msg_type of PUSH, which MyFirebaseMessagingService puts on its notification intent,
        // opens the message list in PopupActivity on top of whatever was chosen above.
        if(bundle != null){
            String pushValue = bundle.getString("msg_type");
            if(pushValue != null && pushValue.equals("PUSH")){
                Intent intent1 = new Intent(this.context, PopupActivity.class);
                intent1.putExtra("URL", "https://www.transit-app.example/mobileMessage/messageList.do" );
                this.context.startActivity(intent1);
            }
        }
    }

    // Ensures a leading slash so the path joins the site root: "a/b.do" becomes "/a/b.do",
    // "/a/b.do" is unchanged, and an empty string becomes "/".
    private static String linkPath(String linkUrl) {
        return linkUrl.startsWith("/") ? linkUrl : "/" + linkUrl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown clears WebView history, cache, session cookies and the WebView databases so
        // none of them outlive this activity, then cancels the notification with id 1.
        PrefStore.setValue(this.context, "IS_BACKGROUND", "N");

        // 웹뷰 히스토리 전체 삭제
        webView.clearHistory();

        // 브라우저의 임시 파일을 삭제합니다.
        webView.clearCache(true);

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this.context); // Cookie 를 사용하기 위해서는 CookieSyncManager 의 createInstance 를 통해
        // instance 를 생성해야 한다.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync(); // 쿠키 변경 내용을 동기화한다.


        // 데이터베이스 제거
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

        // 알림 제거
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    // Back goes back in WebView history only when the current URL is outside /mobileMain/; there,
    // or with no history, it starts a two-press exit. Other keys return false without calling
    // super.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //뒤로가기 버튼
            //webView 에서 뒤로 갈수 있는 히스토리 상태 check
            if (webView.canGoBack() && !webView.getUrl().contains("/mobileMain/")) {
                webView.goBack();
                return true;
            }else {
                //webView 에서 뒤로 갈수있는 히스토리가 없을 경우
                if (exitPending == false) {
                    // First press: warn, mark the exit as pending and schedule its reset after
                    // 2000 ms.
                    Toast.makeText(MainActivity.this, "뒤로 버튼을 한번 더 누르면 종료합니다." ,
                            Toast.LENGTH_LONG).show();
                    exitPending = true;

                    // 2초 안에 다시 누르지 않으면 종료 보류를 해제한다.
                    TimerTask exitTimerTask = new TimerTask(){
                        @Override
                        public void run() {
                            exitTimer.cancel();
                            exitTimer = null;
                            exitPending = false;
                        }
                    };

                    // A timer still running from an earlier press is cancelled, so only one reset
                    // is ever pending.
                    if (exitTimer != null) {
                        exitTimer.cancel();
                        exitTimer = null;
                    }
                    exitTimer = new Timer();
                    exitTimer.schedule(exitTimerTask, 2000);
                } else {
                    // A second press within two seconds ends the task and kills the process.
                    instance.moveTaskToBack(true);
                    instance.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 웹뷰 재생성을 온/오프 속성값을 이용하여 방지한다.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A deep link's linkUrl is stored for the reload below unless it points at main.do;
        // clearing the intent data keeps the same link from being stored again on later resumes.
        Uri data = getIntent().getData();

        if (data != null) {
            String strLinkUrl = data.getQueryParameter("linkUrl");

            if( strLinkUrl!=null && strLinkUrl!="" ) {
                if (!strLinkUrl.contains("main.do")) {
                    PrefStore.setValue(this.context , "LINK_URL", strLinkUrl);
                }
            }

            getIntent().setData(null);
        }

        // The first resume after onCreate only flips resumeCnt to "1", since onCreate already
        // loaded; each later resume repeats onCreate's load decision with freshly read query
        // params and headers.
        if( PrefStore.getValue(this.context, "resumeCnt").equals("0") ) {
            PrefStore.setValue(this.context, "resumeCnt", "1");
        } else {

            if( permissionChecker.allGranted() ) {
                String LINK_URL = "";
                String param = "";

                if( !PrefStore.getValue(this.context, "userId").equals("") ) {
                    param = PrefStore.getQueryParams(this.context);
                }

                // 저장된 헤더 정보
                Map<String, String> extraHeaders = PrefStore.getHeaders(this.context);

                LINK_URL = PrefStore.getValue(this.context, "LINK_URL");

                if( permissionChecker.allGranted() ) {
                    if (LINK_URL.isEmpty()) {
                        webView.loadUrl("https://www.transit-app.example/mobileMain/main.do" + param, extraHeaders);
                    } else {
                        if (LINK_URL.contains("main.do")) {
                            PrefStore.setValue(this.context, "LINK_URL", "");
                            param = PrefStore.getQueryParams(this.context);
                            webView.loadUrl("https://www.transit-app.example/mobileMain/main.do" + param, extraHeaders);
                        } else {
                            // The popup receives popupUrl as set in onCreate; onResume does not
                            // rebuild it from LINK_URL.
                            Intent intent1 = new Intent(this.context, PopupActivity.class);
                            intent1.putExtra("URL", popupUrl);
                            this.context.startActivity(intent1);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Passed to PermissionAdapter in onCreate; it only shows a toast for each outcome, listing the
    // denied permission names on denial.
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Toast.makeText(MainActivity.this, "권한 허가", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(MainActivity.this, "권한 거부\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    // Methods marked @JavascriptInterface are callable from page scripts as AppDroid.name(). They
    // run on a WebView background thread, not the UI thread, and several return fields joined by
    // "||" for the page to split.
    public class AppBridge {
        /**
         * 로딩 시작
         */
        @JavascriptInterface
        public void showLoading() {
            LoadingDialog.show(context);
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            // Returned as versionName, then ANDROID, then the device model, for example
            // "<version>||ANDROID||<model>".
            return versionName+"||ANDROID||"+Build.MODEL;
        }

        @JavascriptInterface
        public String getTokenId() {
            return PrefStore.getValue(context, "tokenId");
        }

        @JavascriptInterface
        public String getLocationInfo() {
            // Returns "flag||lat||lng" from last known fixes only, without requesting updates;
            // network is tried first, and GPS only if network gave no fix. Missing permission on M
            // and later returns "false||0||0", and an exception returns false with whatever was
            // read. With no provider or no fix the result is still "true||0.0||0.0", because
            // double zeros print as 0.0.
            double lat = 0;
            double lng = 0;

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return "false||0||0";
                }
            }

            try {
                Location location = null;
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean isGisOn = gpsEnabled || networkEnabled;

                if (isGisOn) {
                    // 네트워크나 GPS 등을 통해 위치 확인
                    if (networkEnabled == true) {
                        location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if( location != null ) {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                        }
                    }
                    // 네트워크로 위치를 얻지 못한 경우 GPS를 통해 위치 확인
                    if (gpsEnabled == true) {
                        if (location == null) {
                            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if( location != null ) {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                return "false||"+lat+"||"+lng;
            }
            return "true||"+lat+"||"+lng;
        }

        /**
         * 로딩 숨기기
         */
        @JavascriptInterface
        public void hideLoading() {
            LoadingDialog.dismiss();
        }

        @JavascriptInterface
        public void setVariable(String key, String value) {
            // The page may write any preference key, including ones this activity reads, such as
            // userId and LINK_URL.
            PrefStore.setValue(context, key, value);
        }

        @JavascriptInterface
        public String getVariable(String key) {
            // Reads any key, for example tokenId or dModel, returning whatever PrefStore gives for
            // a missing key.
            return PrefStore.getValue(context, key);
        }

        /**
         * version
         */
        @JavascriptInterface
        public String getAppVersion() {
            return versionName;
        }

    }
}
