/*
 * Dialog button handler for a confirmed draft. Mode 0 shows a progress dialog, then builds and
 * emails the request ZIP off the UI thread through PackageExportTask mode 0. Any other mode
 * deletes the draft in the background through DraftDeleter.
 */
package app.iconrequest;

import android.app.ProgressDialog;

import com.ray.oneuisoftfelt.MainActivity;

import org.json.JSONObject;

public final class DraftDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject draft;

    public DraftDialogListener(MainActivity activity, JSONObject draft, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.draft = draft;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ProgressDialog progress = ProgressDialog.show(
                        activity, "Preparing email", "Packaging selected app references…", true, false);
                // The progress dialog goes along so that EmailIntentRunnable, which the task
                // posts, can dismiss it.
                RequestBuilder.runInBackground(activity, new PackageExportTask(activity, draft, progress, 0));
                break;
            default:
                RequestBuilder.runInBackground(activity, new DraftDeleter(activity, draft));
                break;
        }
    }
}
