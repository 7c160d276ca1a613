/*
 * Gives every window a page asks for a throwaway WebView. Its client catches the first URL the
 * window would load and starts PopupActivity with it in the "URL" extra instead.
 */
package app.webview.client;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.ralnerio.atxpertbus.PopupActivity;

/**
 * Opens windows that a page asks for (window.open, target=_blank) in PopupActivity.
 */
public class PopupWebChromeClient extends WebChromeClient {
    public Context context = null;

    public PopupWebChromeClient(Context _context) {
        context = _context;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // 새 창의 주소를 받을 임시 웹뷰
        WebView newWindow = new WebView(context);
        newWindow.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView window, String url) {
                Intent intent = new Intent(context, PopupActivity.class);
                intent.putExtra("URL", url);
                context.startActivity(intent);
                // Returning true keeps the temporary view from loading the page itself.
                return true;
            }
        });
        // The new view must be placed in the transport and the message sent, or window creation is
        // not completed. Returning true reports that a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWindow);
        resultMsg.sendToTarget();
        return true;
    }
}
