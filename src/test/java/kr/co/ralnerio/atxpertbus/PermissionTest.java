/*
 * Robolectric tests for the permission flow: the list dialog MainActivity shows while required
 * permissions are missing, and the PermissionDialogs builder that starts TedPermissionActivity.
 * The tests play Android's part by taking the started request screen, granting what it asked for
 * or not, and calling onRequestPermissionsResult. Dialogs posted in response are run with idle()
 * and clicked by button. The listener writes each result into outcome, which the builder tests
 * compare.
 */
package kr.co.ralnerio.atxpertbus;

import static kr.co.ralnerio.atxpertbus.Support.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.PermissionList;
import ted.permission.ui.PermissionDialogs;
import ted.permission.ui.PermissionListener;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * JUnit builds a new instance per test, so each test starts with an empty outcome list.
     */
    final List<String> outcome = new ArrayList<>();
    final PermissionListener listener = new PermissionListener() {
        public void onPermissionGranted() { outcome.add("granted"); }
        public void onPermissionDenied(ArrayList<String> denied) { outcome.add("denied " + denied); }
    };

    /** The request screen that the last check() started. */
    static TedPermissionActivity requestScreen() {
        // Fails unless the next started activity is the request screen. Building it runs its
        // onCreate, which in these tests shows the rationale or makes the request.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TedPermissionActivity.class, intent).setup().get();
    }

    /** Android's answer to the request screen: grant or deny what it asked for. */
    static void answer(TedPermissionActivity ted, boolean allow) {
        // The results array is the same zero-filled one either way; only the grant made here
        // differs between allowing and refusing.
        String[] asked = shadowOf(ted).getLastRequestedPermission().requestedPermissions;
        if (allow) grant(asked);
        ted.onRequestPermissionsResult(10, asked, new int[asked.length]);
        // Runs what the answer posted, such as the denied dialog.
        idle();
    }

    static View row(ListView list, int i) {
        // Measuring and laying out at 1000 by 1000 makes the list create its child views; rows
        // beyond what fits come back null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(i);
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void dialogListsRowsAndClosesOnceEveryPermissionIsGranted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = dialog();
        ListView list = d.findViewById(R.id.listview_alterdialog_list);
        // Two required permissions give two rows; row 0 is location.
        assertEquals(2, list.getCount());
        View location = row(list, 0);
        assertEquals("위치", ((TextView) location.findViewById(R.id.tv_permission_name)).getText().toString());
        assertEquals("위치정보 서비스를 위해 해당 권한이 필요합니다.",
                ((TextView) location.findViewById(R.id.tv_permission_content)).getText().toString());
        ImageView icon = location.findViewById(R.id.iv_permission);
        // The icon is set asynchronously, so the test waits for it.
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        CheckBox box = location.findViewById(R.id.cb_permission_check);
        box.performClick();
        TedPermissionActivity ted = requestScreen();
        // Ticking one row asks only for that row's permission.
        assertArrayEquals(new String[]{LOCATION}, ted.permissions);
        answer(ted, true);
        // A granted row becomes unclickable, and the dialog stays while another permission is
        // missing.
        assertFalse(box.isClickable());
        assertTrue(d.isShowing());

        ((CheckBox) row(list, 1).findViewById(R.id.cb_permission_check)).performClick();
        answer(requestScreen(), true);
        // Granting the last one closes the dialog without finishing the screen.
        assertFalse(d.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void deniedRowIsUntickedAndCloseButtonLeavesTheScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = dialog();
        ListView list = d.findViewById(R.id.listview_alterdialog_list);
        CheckBox box = row(list, 1).findViewById(R.id.cb_permission_check);
        box.performClick();
        // The box is ticked before the answer and unticked only after the denied dialog is
        // dismissed with its negative button.
        assertTrue(box.isChecked());
        TedPermissionActivity ted = requestScreen();
        answer(ted, false);
        AlertDialog denied = dialog();
        assertEquals("왜 거부하셨어요...\n하지만 [설정] > [권한] 에서 권한을 허용할 수 있어요.", message(denied));
        click(denied, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ted.isFinishing());
        assertFalse(box.isChecked());

        // The close button both dismisses the dialog and finishes MainActivity.
        d.findViewById(R.id.btn_close).performClick();
        assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void coarseLocationRowRequestsCoarseLocation() {
        String[] required = PermissionList.requiredPermissions;
        // Swaps the static list and restores it in finally so a failing assertion cannot leave it
        // replaced.
        PermissionList.requiredPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ListView list = dialog().findViewById(R.id.listview_alterdialog_list);
            ((CheckBox) row(list, 0).findViewById(R.id.cb_permission_check)).performClick();
            // A coarse location row must request coarse location, not the fine one.
            assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestScreen().permissions);
        } finally {
            PermissionList.requiredPermissions = required;
        }
    }

    @Test
    public void requestScreenShowsRationaleThenReportsGrant() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialogs.create(host).setPermissionListener(listener).setRationaleMessage("위치가 필요합니다")
                .setPermissions(LOCATION).check();
        TedPermissionActivity ted = requestScreen();
        AlertDialog rationale = dialog();
        assertEquals("위치가 필요합니다", message(rationale));
        // No request is made until the rationale is confirmed.
        assertEquals(null, shadowOf(ted).getLastRequestedPermission());
        click(rationale, AlertDialog.BUTTON_POSITIVE);
        // After confirming, the request uses code 10, the code answer() reports back with.
        assertEquals(10, shadowOf(ted).getLastRequestedPermission().requestCode);
        answer(ted, true);
        assertEquals(List.of("granted"), outcome);
        assertTrue(ted.isFinishing());
    }

    @Test
    public void deniedRequestOpensSettingsAndAsksAgainWhatIsStillMissing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialogs.create(host).setPermissionListener(listener).setDeniedMessage("거부됨")
                .setPermissions(LOCATION, STORAGE).check();
        TedPermissionActivity ted = requestScreen();
        // STORAGE is granted before the refusal, so after the settings round trip only LOCATION is
        // asked again.
        grant(STORAGE);
        answer(ted, false);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The denied dialog's positive button opens this app's details settings for a result.
        Intent settings = shadowOf(ted).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:kr.co.ralnerio.atxpertbus", settings.getDataString());
        // Returning canceled brings back a dialog whose positive button re-requests what is still
        // missing.
        shadowOf(ted).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{LOCATION}, shadowOf(ted).getLastRequestedPermission().requestedPermissions);
        answer(ted, false);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // The listener hears once, with only the permission still denied.
        assertEquals(List.of("denied [" + LOCATION + "]"), outcome);
    }

    @Test
    public void refusedOverlayPermissionGoesToItsSettingsTwiceThenIsDenied() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialogs.create(host).setPermissionListener(listener).setRationaleMessage("위에 그리기")
                .setDeniedMessage("거부됨").setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW).check();
        TedPermissionActivity ted = requestScreen();
        // For the overlay permission, the positive button opens overlay settings instead of a
        // runtime request.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent overlay = shadowOf(ted).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(ted).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        idle();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent again = shadowOf(ted).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, again.getAction());
        shadowOf(ted).receiveResult(again, Activity.RESULT_CANCELED, null);
        // The second canceled return reports the denial without a further click.
        idle();
        assertEquals(List.of("denied [" + Manifest.permission.SYSTEM_ALERT_WINDOW + "]"), outcome);
    }
}
