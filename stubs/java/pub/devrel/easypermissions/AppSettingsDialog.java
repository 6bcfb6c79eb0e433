// Stand-in for pub.devrel.easypermissions.AppSettingsDialog (googlesamples easypermissions), which
// no registry serves in a support-library version. Only the members the app calls: a dialog whose
// positive button opens this app's page in the system settings, where permissions are granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Starts the settings screen with startActivity, so no result comes back to the calling activity;
 * the library's dialog starts it for a result, which arrives in onActivityResult with the dialog's
 * request code.
 */
public class AppSettingsDialog {

    private final AlertDialog mDialog;

    private AppSettingsDialog(final Activity activity, String rationale, int positiveButton, int negativeButton) {
        mDialog = new AlertDialog.Builder(activity).setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(negativeButton, null).create();
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {
        private final Activity mActivity;
        private String mRationale;
        private int mPositiveButton;
        private int mNegativeButton;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setPositiveButton(int textId) {
            mPositiveButton = textId;
            return this;
        }

        public Builder setNegativeButton(int textId) {
            mNegativeButton = textId;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mRationale, mPositiveButton, mNegativeButton);
        }
    }
}
