/*
 * Ignores every item click. The SplashActivity passed to the constructor is accepted but never
 * kept.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import kr.co.ralnerio.atxpertbus.SplashActivity;

public class SplashNoOpItemClickListener implements AdapterView.OnItemClickListener {
    public SplashNoOpItemClickListener(SplashActivity activity) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // click nothing
    }
}
