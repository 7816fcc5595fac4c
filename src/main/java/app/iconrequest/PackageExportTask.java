/*
 * Background work for drafts, run through RequestBuilder.runInBackground. Mode 0 builds the
 * request ZIP for a draft and posts EmailIntentRunnable to open an email app. Any other mode saves
 * the selected apps as a draft and posts BackgroundTask mode 4. In both modes the finally block
 * posts UiAction mode 11 with the progress dialog whether the work succeeded or threw, and any
 * exception still propagates to the caller.
 */
package app.iconrequest;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageExportTask implements ThrowingAction {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;
    public final ProgressDialog progress;

    public PackageExportTask(MainActivity activity, Object payload, ProgressDialog progress, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.progress = progress;
    }

    @Override
    public void run() throws PackageManager.NameNotFoundException, IOException, JSONException {
        switch (mode) {
            case 0:
                JSONObject draft = (JSONObject) payload;
                try {
                    File archive = RequestBuilder.createRequestArchive(activity, draft);
                    // Posted only after the archive is built; if building throws, this is skipped
                    // and only the finally step runs.
                    activity.runOnUiThread(new EmailIntentRunnable(progress, activity, archive, draft));
                } finally {
                    activity.runOnUiThread(new UiAction(progress, 11));
                }
                break;
            default:
                ArrayList<AppEntry> selected = (ArrayList<AppEntry>) payload;
                try {
                    RequestBuilder.saveDraft(activity, selected);
                    // Like the email step, this is posted only when saveDraft returns without
                    // throwing.
                    activity.runOnUiThread(new BackgroundTask(progress, activity, 4));
                } finally {
                    activity.runOnUiThread(new UiAction(progress, 11));
                }
                break;
        }
    }
}
