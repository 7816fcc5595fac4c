/*
 * Runs one of several activity tasks chosen by an integer kind: copying the cached request file to
 * a chosen Uri, scanning launchable apps into a sorted list, applying the search text, closing a
 * progress dialog, running a ThrowingAction, or showing an error. Results return through
 * runOnUiThread as UiAction, ListUpdater or another BackgroundTask, and every branch reads or
 * writes fields of the shared MainActivity. A failure in kind 5 is re-posted as kind 6, which
 * falls into the default branch and shows the error dialog.
 */
package app.iconrequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public final class BackgroundTask implements Runnable {
    // Selects which task this runnable performs.
    public final int kind;
    public final MainActivity activity;
    public final Object payload;
    /**
     * Both constructors set the same three fields; only the argument order differs.
     */
    public BackgroundTask(MainActivity activity, Object value, int kind) {this.kind = kind; this.activity = activity; this.payload = value;}
    public BackgroundTask(Object value, MainActivity activity, int kind) {this.kind = kind; this.payload = value; this.activity = activity;}

    @Override
    public void run() {
        switch (this.kind) {
            case 0: { Uri fileUri = (Uri) this.payload;
          // Streams the cache file named by requestFile to the Uri in 8 KB chunks; both streams
          // close before the success toast is posted, and any exception posts the failure toast
          // instead.
          try (InputStream input = new FileInputStream(new File(activity.getCacheDir(), activity.requestFile)); OutputStream output = activity.getContentResolver().openOutputStream(fileUri)) {
            byte[] buffer = new byte[8192]; int n; while ((n = input.read(buffer)) != -1) output.write(buffer, 0, n);
            activity.runOnUiThread(new UiAction(activity, 5));
          } catch (Exception e) { activity.runOnUiThread(new UiAction(activity, 6)); } break; }
            case 1: {
          ArrayList<AppEntry> loaded = new ArrayList<>(); Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
          HashSet<String> added = new HashSet<>(); for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(launcher, 0)) {
            ActivityInfo found = info.activityInfo; String name = found.packageName, activityName = found.name, flattened = "ComponentInfo{" + new ComponentName(name, activityName).flattenToString() + "}";
            // Skips this app itself and any component that componentDrawables already maps, using
            // the same ComponentInfo{package/class} key format; the added set then drops duplicate
            // package/activity pairs.
            if (name.equals(activity.getPackageName()) || activity.componentDrawables.containsKey(flattened)) continue; String key = name + "/" + activityName;
            // An entry whose label or icon fails to load is dropped rather than ending the scan.
            if (added.add(key)) try {
              AppEntry entry = new AppEntry(); entry.title = info.loadLabel(activity.getPackageManager()).toString(); entry.packageName = name; entry.activityName = activityName; entry.key = new ComponentName(name, activityName).flattenToString(); entry.icon = info.loadIcon(activity.getPackageManager()); loaded.add(entry);
            } catch (Exception ignored) {}
          } loaded.sort(new ItemNameComparator()); activity.runOnUiThread(new ListUpdater(activity, loaded, this.payload, 0)); break; }
            case 2: { ListUpdater updater = (ListUpdater) this.payload;
          activity.searchQuery = activity.searchField.getText().toString();
          updater.run(); break; }
            case 3: { ListUpdater updater = (ListUpdater) this.payload;
          activity.searchQuery = activity.searchField.getText().toString();
          updater.run(); break; }
            case 4: { ProgressDialog progress = (ProgressDialog) this.payload;
          // The dialog is dismissed only while the activity lives; the selection is cleared and
          // showRequestsPage called either way, though that method returns early unless the
          // activity is alive and on the Requests tab.
          if (!activity.isDestroyed()) progress.dismiss(); activity.selectedApps.clear(); RequestBuilder.showRequestsPage(activity); break; }
            case 5: { ThrowingAction task = (ThrowingAction) this.payload;
          try { task.run(); } catch (Exception e) { activity.runOnUiThread(new BackgroundTask(e, activity, 6)); } break; }
            default: { Exception error = (Exception) this.payload;
          // Errors are shown only while the activity is alive and on the Requests tab; otherwise
          // they are dropped without notice.
          if (activity.isFinishing() || activity.isDestroyed()) break;
          if (!activity.currentTab.equals("Requests")) break;
          new AlertDialog.Builder(activity).setTitle("Could not finish").setMessage(error.getMessage() == null ? "Please try again." : error.getMessage()).setPositiveButton("OK", null).show(); }
        }
    }

}
