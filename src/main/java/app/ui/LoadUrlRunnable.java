/*
 * Loads its fixed URL into PopupActivity's static WebView when run, which is why callers post it
 * to that view.
 */
package app.ui;

import kr.co.ralnerio.atxpertbus.PopupActivity;

public final class LoadUrlRunnable implements Runnable {
    public final String url;

    public LoadUrlRunnable(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        PopupActivity.webView.loadUrl(url);
    }
}
