/*
 * Ignores every item click. The MainActivity passed to the constructor is accepted but never
 * stored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import kr.co.ralnerio.atxpertbus.MainActivity;

public class MainNoOpItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The argument is discarded, so the listener holds no reference to the activity.
     */
    public MainNoOpItemClickListener(MainActivity activity) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // click nothing
    }
}
