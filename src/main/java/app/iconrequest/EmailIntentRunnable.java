/*
 * Runs on the UI thread after the request ZIP is built. It closes the progress dialog, builds an
 * ACTION_SEND intent with the ZIP attached as a content URI, and offers that intent only to email
 * apps. Email apps are found by resolving a mailto probe; each distinct exported package that also
 * handles the send intent becomes a chooser target. With no targets it shows setup advice instead,
 * and if the chooser cannot start it shows a toast.
 */
package app.iconrequest;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public final class EmailIntentRunnable implements Runnable {
    public final ProgressDialog progress;
    public final MainActivity activity;
    public final File zipFile;
    public final JSONObject draft;

    public EmailIntentRunnable(ProgressDialog progress, MainActivity activity, File zipFile, JSONObject draft) {
        this.progress = progress;
        this.activity = activity;
        this.zipFile = zipFile;
        this.draft = draft;
    }

    @Override
    public void run() {
        // A destroyed activity's windows, the progress dialog's too, are already gone.
        if (!activity.isDestroyed()) progress.dismiss();
        // A finishing or destroyed activity cannot show the chooser or a dialog, so the run stops
        // here.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // The authority is this app's package plus ".requests", and the path is the ZIP's file
        // name.
        Uri attachment = Uri.parse("content://" + activity.getPackageName() + ".requests/" + zipFile.getName());
        Intent email = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@iconstudio.example"})
                .putExtra(Intent.EXTRA_SUBJECT, "Soft Felt icon request")
                .putExtra(Intent.EXTRA_TEXT, "Hello Icon Studio,\n\nPlease consider icons for these apps: " + RequestBuilder.summarizeApps(draft) + ".\n\nThe attached ZIP contains the selected app mappings and launcher icon references.\n")
                .putExtra(Intent.EXTRA_STREAM, attachment)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI is also set as ClipData, because read grants from FLAG_GRANT_READ_URI_PERMISSION
        // apply to the intent's data and ClipData URIs.
        email.setClipData(ClipData.newRawUri("Selected icon request", attachment));
        // Offer the attachment only to apps that handle mailto: links
        Intent mailProbe = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:hello@iconstudio.example"));
        ArrayList<Intent> targets = new ArrayList<>();
        HashSet<String> seenPackages = new HashSet<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(mailProbe, 0)) {
            String packageName = info.activityInfo.packageName;
            // seenPackages.add returns false for a repeat, so an app with several mailto
            // activities gets only one target; unexported activities are skipped.
            if (seenPackages.add(packageName) && info.activityInfo.exported) {
                Intent target = new Intent(email).setPackage(packageName);
                // Each target is pinned to one package and kept only if that package also resolves
                // the ACTION_SEND zip intent.
                if (target.resolveActivity(activity.getPackageManager()) != null) targets.add(target);
            }
        }
        if (targets.isEmpty()) new android.app.AlertDialog.Builder(activity)
                .setTitle("Set up an email app")
                .setMessage("Install or enable an email app and add your email account, then return here and tap Email request. Your draft is still saved on this phone.")
                .setPositiveButton("OK", null)
                .show();
        else {
            // The first target becomes the chooser's base intent and the rest go in as initial
            // intents; for example, three mail apps give one base intent plus two initial intents.
            Intent chooser = Intent.createChooser(targets.remove(0), "Email hello@iconstudio.example");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser carries the grant flag and the ClipData itself, so the read grant
            // reaches whichever target is picked.
            chooser.setClipData(email.getClipData());
            if (!activity.startSafely(chooser)) activity.showToast("Could not open your email app. Your draft is still saved.");
        }
    }
}
