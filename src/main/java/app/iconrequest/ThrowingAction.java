/*
 * Background work whose checked failures BackgroundTask kind 5 catches and shows as errors.
 */
package app.iconrequest;

import android.content.pm.PackageManager;

import java.io.IOException;

import org.json.JSONException;

public interface ThrowingAction {
  void run() throws PackageManager.NameNotFoundException, IOException, JSONException;
}
