/*
 * Removes one saved request draft from storage by finding its file through
 * RequestBuilder.draftFile with the draft's "idempotency_key" string.
 */
package app.iconrequest;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DraftDeleter implements ThrowingAction {
  public final MainActivity activity;
  public final JSONObject draftJson;

  public DraftDeleter(final MainActivity activity, final JSONObject draftJson) {
    this.activity = activity;
    this.draftJson = draftJson;
  }

  @Override
  public final void run() throws IOException, JSONException {
    // getString throws JSONException when the key is absent, and a false result from delete(), as
    // for a file that no longer exists, becomes an IOException.
    if (!RequestBuilder.draftFile(activity, draftJson.getString("idempotency_key")).delete()) {
      throw new IOException("Could not delete draft");
    }

    // Reached only after a successful delete; UiAction code 10 is handed to runOnUiThread, which
    // posts it when run() executes on a background thread.
    activity.runOnUiThread(new UiAction(activity, 10));
  }
}
