/*
 * Asks for confirmation before acting on a saved draft. Mode 0 asks whether to delete it. Any
 * other mode explains what the email request sends and asks to open an email app. The positive
 * button of each dialog passes the same draft to DraftDialogListener: mode 1 deletes the draft,
 * and mode 0 packages and emails it.
 */
package app.iconrequest;

import com.ray.oneuisoftfelt.MainActivity;

import org.json.JSONObject;

public final class DraftActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject draft;

    public DraftActionRunnable(MainActivity activity, JSONObject draft, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.draft = draft;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("Delete this draft?")
                        .setPositiveButton("Delete", new DraftDialogListener(activity, draft, 1))
                        .setNegativeButton("Keep", null)
                        .show();
                break;
            default:
                // The message lists the selected apps through RequestBuilder.summarizeApps and
                // states what the ZIP will contain.
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("Email this icon request?")
                        .setMessage("Your email app will open a draft to hello@iconstudio.example with a ZIP containing only these selected apps: " + RequestBuilder.summarizeApps(draft) + ". The ZIP includes their names, package/activity mappings and launcher icons. Your email app supplies your sender address. Review the attachment and tap Send there. Soft Felt cannot confirm delivery; your local draft stays saved.")
                        .setPositiveButton("Open email app", new DraftDialogListener(activity, draft, 0))
                        .setNegativeButton("Keep draft", null)
                        .show();
                break;
        }
    }
}
