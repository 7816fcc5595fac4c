/*
 * Dialog button handler with two modes. Mode 0 launches the app whose package is at payload[1].
 * Any other mode shows a blocking progress dialog and saves the payload as a draft on a background
 * thread through PackageExportTask mode 1.
 */
package app.iconrequest;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ray.oneuisoftfelt.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public DialogActionListener(MainActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                String[] details = (String[]) payload;
                // getLaunchIntentForPackage yields null for a package with no launcher entry, and
                // that value is passed to startSafely as is.
                activity.startSafely(activity.getPackageManager().getLaunchIntentForPackage(details[1]));
                break;
            default:
                // The progress dialog is indeterminate and the user cannot cancel it; it is handed
                // to the export task.
                final ProgressDialog progress = ProgressDialog.show(activity, "Saving draft", "Preparing selected apps…", true, false);
                RequestBuilder.runInBackground(activity, new PackageExportTask(activity, payload, progress, 1));
                break;
        }
    }
}
