/*
 * Intercepts every navigation in a WebView and shows a loading dialog while each page loads. Both
 * shouldOverrideUrlLoading overloads send tel: links to the dialer. For other links, they append
 * stored login values from PrefStore as query parameters when the target is https on the same host
 * as the current page, then record the result under "POP_URL". A client created for "MainActivity"
 * opens links outside /mobileMain/ in a new PopupActivity. Otherwise the view loads the URL itself
 * with PrefStore headers, and zoom is enabled only on notice pages.
 */
package app.webview.client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.PrefStore;
import app.common.LoadingDialog;

import java.util.Map;

import kr.co.ralnerio.atxpertbus.PopupActivity;

public class PopupWebViewClient extends WebViewClient {
	/**
	 * Used to show the loading and alert dialogs, read and write PrefStore values, and start the
	 * dialer and PopupActivity.
	 */
	public Context context = null;
    /**
     * Must not be null, because both shouldOverrideUrlLoading overloads call equals on it; only
     * "MainActivity" changes routing.
     */
    public String activityName = null;

    public PopupWebViewClient(Context _context, String _activityName) {
        context = _context;
        activityName = _activityName;
    }
    
	@Override
    public void onPageFinished(WebView view, String url) {
    	// Older releases need CookieSyncManager to persist cookies; from Lollipop on,
    	// CookieManager.flush does it, so cookies the page set are kept.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        // Closes the dialog opened in onPageStarted, so every started load is paired with a
        // dismiss here.
        LoadingDialog.dismiss();
    }

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LoadingDialog.show(context);
    }
	
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	// Each listed code shows the same retry prompt, and any other code is ignored; pressing
    	// the button reloads the page in the same view.
    	switch(errorCode) {
	        case ERROR_AUTHENTICATION:               // 서버에서 사용자 인증 실패
	        case ERROR_BAD_URL:                           // 잘못된 URL
	        case ERROR_CONNECT:                          // 서버로 연결 실패
	        case ERROR_FAILED_SSL_HANDSHAKE:       // SSL handshake 수행 실패
	        case ERROR_FILE:                                  // 일반 파일 오류
	        case ERROR_FILE_NOT_FOUND:               // 파일을 찾을 수 없습니다
	        case ERROR_HOST_LOOKUP:                 // 서버 또는 프록시 호스트 이름 조회 실패
	        case ERROR_IO:                                      // 서버에서 읽거나 서버로 쓰기 실패
	        case ERROR_PROXY_AUTHENTICATION:   // 프록시에서 사용자 인증 실패
	        case ERROR_REDIRECT_LOOP:               // 너무 많은 리디렉션
	        case ERROR_TIMEOUT:                         // 연결 시간 초과
	        case ERROR_TOO_MANY_REQUESTS:        // 페이지 로드중 너무 많은 요청 발생
	        case ERROR_UNKNOWN:                        // 일반 오류
	        case ERROR_UNSUPPORTED_AUTH_SCHEME:    // 지원되지 않는 인증 체계
	        case ERROR_UNSUPPORTED_SCHEME:    // URI가 지원되지 않는 방식
	        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						view.reload();
					}
				});
				builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
				builder.show();
				
	        	break;
	        default:
	        	break;
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Returning true stops the WebView from trying to load the tel: URL itself.
    	if (url.startsWith("tel:")) {
    		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    		context.startActivity(intent);
            return true;
    	}
    	
    	String sParam = "?";
    	if (url.contains("?")) {
    		sParam = "&";
    	}
    	
		String mSendAddUrl = "";
		String userId = PrefStore.getValue(context
				, "userId");
		// The suffix is added only when a userId is stored, the target uses https, and isSameHost
		// matches; otherwise mSendAddUrl stays empty.
		if (!userId.equals("") && isSameHost(view, url) && url.startsWith("https:")) {
			// 로그인 정보를 https 주소에만 쿼리 파라미터로 덧붙임
			StringBuilder builder = new StringBuilder().append(mSendAddUrl).append(sParam).append("userId=");
			builder.append(PrefStore.getValue(context, "userId")).append("&password=");
			builder.append(PrefStore.getValue(context, "password")).append("&emailDomain=");
			builder.append(PrefStore.getValue(context, "emailDomain")).append("&companyId=");
			builder.append(PrefStore.getValue(context, "companyId")).append("&linkUrl=");
			// With userId "kim" and sParam "?", the suffix reads
			// "?userId=kim&password=…&emailDomain=…&companyId=…&linkUrl=…", each value taken from
			// PrefStore as stored.
			mSendAddUrl = builder.append(PrefStore.getValue(context, "LINK_URL")).toString();
		}

    	// This overload stores the bare URL without the suffix, whereas the request overload
    	// stores url plus addUrl.
    	PrefStore.setValue(context, "POP_URL", url);
    	// Returning true keeps the main view on its page while the popup loads the link with the
    	// suffix; the empty PopupActivity branch falls through to loading in place.
    	if (activityName.equals("MainActivity")) {
    		// 메인 화면이 아닌 링크는 팝업 화면으로 연다
    		if (!url.contains("/mobileMain/")) {
				Intent intent = new Intent(context, PopupActivity.class);
				intent.putExtra("URL", url + mSendAddUrl);
				context.startActivity(intent);
				
				return true;
    		}
		} else if (activityName.equals("PopupActivity")) {
			
		}

    	// Zoom is reset on every navigation, so leaving a notice page turns it off again.
    	if (url.contains("mobileNotice/noticeView.do")) {
			// 공지사항 글 - 확대/축소 허용
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setSupportZoom(true);
			view.getSettings().setDisplayZoomControls(true);
		} else {
			// 줌인, 아웃 작동 안되도록
			view.getSettings().setBuiltInZoomControls(false);
			view.getSettings().setSupportZoom(false);
			view.getSettings().setDisplayZoomControls(false);
		}

		// The load is done manually with PrefStore headers, which is why the method always returns
		// true here.
		Map<String, String> extraHeaders = PrefStore.getHeaders(context);
		view.loadUrl(url + mSendAddUrl, extraHeaders);
		
        return true;
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    	// Same flow as the string overload, except the suffix is skipped for URLs that already
    	// carry login values.
    	String url = request.getUrl().toString();
    	
    	if (url.startsWith("tel:")) {
    		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    		context.startActivity(intent);
            return true;
    	}

    	String sParam = "?";
    	if (url.contains("?")) {
    		sParam = "&";
    	}
    	
		String mSendAddUrl = "";
		String userId = PrefStore.getValue(context
				, "userId");
		if (!userId.equals("") && isSameHost(view, url) && url.startsWith("https:")) {
			// 로그인 정보를 https 주소에만 쿼리 파라미터로 덧붙임
			StringBuilder builder = new StringBuilder().append(mSendAddUrl).append(sParam).append("userId=");
			builder.append(PrefStore.getValue(context, "userId")).append("&password=");
			builder.append(PrefStore.getValue(context, "password")).append("&emailDomain=");
			builder.append(PrefStore.getValue(context, "emailDomain")).append("&companyId=");
			builder.append(PrefStore.getValue(context, "companyId")).append("&linkUrl=");
			mSendAddUrl = builder.append(PrefStore.getValue(context, "LINK_URL")).toString();
		}

		// 이미 로그인 정보가 있는 URL에는 덧붙이지 않음
		String addUrl = "";
		// The suffix is dropped only when both "userId=" and "password=" are present; a URL with
		// just "userId=" still gets it.
		if (!url.contains("userId=") || !url.contains("password=")) {
			addUrl = mSendAddUrl;
		}
		
		// Stores the URL exactly as it will be loaded or handed to PopupActivity.
		PrefStore.setValue(context, "POP_URL", url + addUrl);
		if (activityName.equals("MainActivity")) {
			// 메인 화면이 아닌 링크는 팝업 화면으로 연다
    		if (!url.contains("/mobileMain/")) {
				Intent intent = new Intent(context, PopupActivity.class);
				intent.putExtra("URL", url + addUrl);
				context.startActivity(intent);
				
				return true;
    		}
		} else if (activityName.equals("PopupActivity")) {
			
		}

    	if (url.contains("mobileNotice/noticeView.do")) {
			// 공지사항 글 - 확대/축소 허용
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setSupportZoom(true);
			view.getSettings().setDisplayZoomControls(true);
		} else {
			// 줌인, 아웃 작동 안되도록
			view.getSettings().setBuiltInZoomControls(false);
			view.getSettings().setSupportZoom(false);
			view.getSettings().setDisplayZoomControls(false);
		}

		Map<String, String> extraHeaders = PrefStore.getHeaders(context);
		view.loadUrl(url + addUrl, extraHeaders);
		
		return true;
    }

    /**
     * Compares hosts case-insensitively; returns false when either URL is null or the current page
     * has no host, and a null target host also gives false.
     */
    private static boolean isSameHost(WebView view, String url) {
        String current = view.getUrl();
        if (current == null || url == null) {
            return false;
        }
        String currentHost = Uri.parse(current).getHost();
        String targetHost = Uri.parse(url).getHost();
        return currentHost != null && currentHost.equalsIgnoreCase(targetHost);
    }
}
