/*
 * Reads every .json file in the app's private request_drafts directory into a JSONArray, newest
 * first, then hands the array to DraftListRenderer on the UI thread. The generation, status view
 * and container pass through unchanged so the renderer can drop the result if the page was rebuilt
 * meanwhile.
 */
package app.iconrequest;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DraftLoader implements ThrowingAction {
  public final MainActivity activity;
  public final int generation;
  public final TextView statusView;
  public final LinearLayout listContainer;

  public DraftLoader(
      final MainActivity activity,
      final int generation,
      final TextView statusView,
      final LinearLayout listContainer
  ) {
    this.activity = activity;
    this.generation = generation;
    this.statusView = statusView;
    this.listContainer = listContainer;
  }

  @Override
  public final void run() throws IOException, JSONException {
    final JSONArray drafts = new JSONArray();
    final File directory = new File(activity.getFilesDir(), "request_drafts");
    // Creates the directory on first use; its result is ignored, and if the path is still not a
    // directory, listFiles returns null and the array stays empty.
    directory.mkdirs();
    final File[] files = directory.listFiles(new DraftFileFilter());

    if (files != null) {
      // Newest drafts first
      Arrays.sort(files, Comparator.comparingLong(new FileModifiedTime()).reversed());
      for (final File file : files) {
        // An unreadable or malformed file is skipped; the other drafts still load.
        try {
          // readStream closes the FileInputStream through its try-with-resources, even when the
          // JSON later fails to parse.
          drafts.put(new JSONObject(MainActivity.readStream(new FileInputStream(file))));
        } catch (IOException | JSONException skipped) {
        }
      }
    }
    activity.runOnUiThread(new DraftListRenderer(activity, generation, statusView, drafts, listContainer));
  }
}
