/*
 * Splash screen that reads the installed version name and, when any required permission is
 * missing, shows a permission list dialog that cannot be cancelled. Its onCreate always starts the
 * version check on a background thread. Once the check passes, initData records whether
 * permissions are still missing and reads the content and linkUrl query parameters of the
 * launching intent's data. On a later resume, after every permission is granted, onResume sends a
 * SplashHandler message delayed by 3000 ms, and does so only once.
 */
package kr.co.ralnerio.atxpertbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.common.PermissionAdapter;
import app.common.PermissionChecker;
import app.common.PermissionList;
import app.ui.SplashExitDialogClickListener;
import app.ui.SplashHandler;
import app.ui.SplashNoOpItemClickListener;
import app.ui.SplashPresenter;

public class SplashActivity extends Activity {

    public Context context;
    public String appVersion = "";
    public int resumeCount = 0;
    public boolean skipIntro = false;
    public String contentParam = null;
    public String linkUrl = null;
    public PermissionChecker permissionChecker;
    public boolean waitingPermissions = false; // 버전 확인은 끝났고 권한 허용을 기다리는 중

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;

        try {
            // Left as "" if the package lookup fails.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        permissionChecker = new PermissionChecker(this, PermissionList.requiredPermissions);

        //동적 권한 체크
        if (!permissionChecker.allGranted()) {
            View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            PermissionAdapter listAdapter = new PermissionAdapter(this, PermissionList.requiredPermissions, null, permissionChecker);
            listAdapter.dialog = dialog;

            ListView listView = (ListView) view.findViewById(R.id.listview_alterdialog_list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new SplashNoOpItemClickListener(this));

            Button close = (Button) view.findViewById(R.id.btn_close);
            close.setOnClickListener(new SplashExitDialogClickListener(this, dialog));
            // Back presses and outside taps cannot dismiss it; the close button's listener is the
            // way out.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        // 버전 확인 (Handler 는 이 스레드에 묶인다)
        SplashPresenter presenter = new SplashPresenter(this);
        presenter.input = 0;
        // Runs whether or not the permission dialog was shown, so the check and the permission
        // answers can finish in either order.
        new Thread(presenter).start();
    }

    /**
     * Called once the version check has passed: reads the pending link of the launching intent.
     */
    public void initData() {
        // Captured here, after the check passed, so onResume knows whether it still owes the move
        // to the next screen.
        waitingPermissions = !permissionChecker.allGranted();
        Uri data = getIntent().getData();
        if (data != null) {
            contentParam = data.getQueryParameter("content");
            linkUrl = data.getQueryParameter("linkUrl");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
        // 권한을 나중에 허용한 경우 한 번만 메인으로 이동
        if (resumeCount > 1 && waitingPermissions && permissionChecker.allGranted()) {
            // Cleared before sending so later resumes cannot queue the message twice. Requiring
            // resumeCount above 1 skips the resume that directly follows onCreate.
            waitingPermissions = false;
            new SplashHandler(this).sendEmptyMessageDelayed(0, 3000);
        }
    }
}
