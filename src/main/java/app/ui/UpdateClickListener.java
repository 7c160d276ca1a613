package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and leaves the splash.
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {
    public final SplashPresenter owner;

    public UpdateClickListener(SplashPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + owner.activity.context.getPackageName()));
        owner.activity.startActivity(intent);
        // The finish comes after startActivity, so the store view is launched before the activity
        // closes.
        owner.activity.finish();
    }
}
