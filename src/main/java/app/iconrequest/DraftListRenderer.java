/*
 * Builds the draft cards of the Requests page on the UI thread from a JSONArray, such as the one
 * DraftLoader produces. Each card shows a summary of the draft's apps and two buttons that pass
 * the draft to DraftActionRunnable with codes 1 and 0. An empty array yields a hint instead of
 * cards. The generation number ties the result to the page build that asked for it.
 */
package app.iconrequest;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.oneuisoftfelt.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DraftListRenderer implements Runnable {
  public final MainActivity activity;
  /**
   * Copy of activity.renderGeneration taken when loading began; buildUi increments that counter,
   * so any rebuild makes this renderer stale.
   */
  public final int generation;
  public final JSONArray drafts;
  public final LinearLayout listContainer;
  public final TextView statusView;

  public DraftListRenderer(
      final MainActivity activity,
      final int generation,
      final TextView statusView,
      final JSONArray drafts,
      final LinearLayout listContainer
  ) {
    this.activity = activity;
    this.generation = generation;
    this.statusView = statusView;
    this.drafts = drafts;
    this.listContainer = listContainer;
  }

  @Override
  public final void run() {
    // Skip stale results once the user has left the page or it has been rebuilt
    if (activity.isFinishing() || activity.isDestroyed() || !activity.currentTab.equals("Requests") ||
        generation != activity.renderGeneration) {
      return;
    }

    statusView.setText("Saved drafts on this phone");
    for (int index = 0; index < drafts.length(); index++) {
      final JSONObject draft = drafts.optJSONObject(index);
      final String summary = RequestBuilder.summarizeApps(draft);
      final LinearLayout card = activity.newColumn();

      card.setPadding(activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16), activity.dpToPx(16));
      card.setBackground(activity.roundedBackground(MainActivity.CARD, 18));
      final TextView title = activity.newText(summary, 18, MainActivity.INK);
      title.setTypeface(MainActivity.sansMedium);
      card.addView(title);
      activity.addSpacer(card, 6);
      activity.addBodyText(card, "Saved draft · email delivery not tracked");
      // The card joins the list before its buttons exist; addActionButton appends to the card
      // itself, so the buttons still appear inside it, below the body text.
      listContainer.addView(card);
      activity.addSpacer(listContainer, 12);
      activity.addActionButton(
          card,
          "Email request",
          new DraftActionRunnable(activity, draft, 1),
          true
      );
      activity.addActionButton(
          card,
          "Delete draft",
          new DraftActionRunnable(activity, draft, 0),
          false
      );
    }
    // Checked after the loop, so an empty array leaves only the status line and this hint.
    if (drafts.length() == 0) {
      activity.addBodyText(listContainer, "No saved drafts yet. Choose an app to get started.");
    }
  }
}
