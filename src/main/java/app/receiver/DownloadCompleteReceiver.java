/*
 * Reacts to any broadcast by showing a long toast. When PopupActivity's static defaultFlag is
 * "true", it also posts a JavaScript callback to the shared popup WebView.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.ui.LoadUrlRunnable;

import kr.co.ralnerio.atxpertbus.PopupActivity;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "파일다운로드를 완료하였습니다.", Toast.LENGTH_LONG).show();
        // The null check must come first, because equals is called on defaultFlag itself and would
        // throw on null.
        if (PopupActivity.defaultFlag != null && !PopupActivity.defaultFlag.isEmpty()) {
            if (PopupActivity.defaultFlag.equals("true")) {
                PopupActivity.webView.post(new LoadUrlRunnable("javascript:callbackFunc('다운로드가 완료되었습니다.');"));
                // Clearing the flag limits the callback to one per set flag, so later broadcasts
                // only show the toast.
                PopupActivity.defaultFlag = "";
            }
        }
    }
}
