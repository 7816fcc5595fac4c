/*
 * Runs one UI step chosen by an integer kind, mostly on a MainActivity held as the payload:
 * switching tabs, opening home-screen settings or another app, showing privacy, compatibility and
 * confirmation dialogs, toasting file-save results, and building the app picker page. The picker
 * (kind 9) starts BackgroundTask kind 1 to scan apps into its ListView, and its footer button
 * leads to kind 4, which validates the selection before offering to save a draft. The default kind
 * instead holds a ProgressDialog and dismisses it.
 */
package app.iconrequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ray.oneuisoftfelt.MainActivity;

import java.util.ArrayList;

public final class UiAction implements Runnable {
    // Selects which UI action this runnable performs.
    public final int kind;
    public final Object payload;
    /**
     * The payload is a MainActivity for kinds 0 to 10 and a ProgressDialog for any other kind; a
     * mismatched pair fails with ClassCastException when run.
     */
    public UiAction(Object value, int kind) {this.kind = kind; this.payload = value;}

    @Override
    public void run() {
        switch (this.kind) {
            case 0: { MainActivity activity = (MainActivity) this.payload; activity.startSafely(new Intent(Settings.ACTION_HOME_SETTINGS)); break; }
            case 1: { MainActivity activity = (MainActivity) this.payload; activity.currentTab = "Apply"; activity.buildUi(); break; }
            case 2: { MainActivity activity = (MainActivity) this.payload; activity.currentTab = "Icons"; activity.buildUi(); break; }
            case 3: { MainActivity activity = (MainActivity) this.payload;
          // Any failure reading the bundled privacy-policy.txt asset or building the dialog falls
          // back to a toast naming the support contact.
          try {
            LinearLayout privacyPage = activity.newColumn(); privacyPage.setPadding(activity.dpToPx(24), activity.dpToPx(16), activity.dpToPx(24), activity.dpToPx(24));
            privacyPage.addView(activity.newText(MainActivity.readStream(activity.getAssets().open("privacy-policy.txt")), 15, MainActivity.INK));
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(privacyPage);
            new AlertDialog.Builder(activity).setTitle("Privacy & support").setView(scroll).setPositiveButton("Close", null).setNeutralButton("Contact Icon Studio", new DialogClickAction(activity, 1)).show();
          } catch (Exception e) { activity.showToast("Contact contact@iconrequests.example for support."); } break; }
            case 4: { MainActivity activity = (MainActivity) this.payload;
          // Empty selections and more than 50 apps are rejected with a toast; an empty string
          // means the 1 to 50 range passed, while 51 apps give the per-request limit message.
          String error = activity.selectedApps.isEmpty() ? "Select an app first" : activity.selectedApps.size() <= 50 ? "" : "Choose up to 50 apps per request";
          // The selection is copied, so later changes to selectedApps do not alter the list handed
          // to the dialog listener.
          if (!error.isEmpty()) { activity.showToast(error); break; } ArrayList<AppEntry> selected = new ArrayList<>(activity.selectedApps.values());
          new AlertDialog.Builder(activity).setTitle("Request " + selected.size() + " icons?").setMessage("Only the apps you selected will be included: names, launch mappings and launcher icons. This draft stays on your phone and is not sent to Icon Studio.").setPositiveButton("Save draft", new DialogActionListener(activity, selected, 1)).setNegativeButton("Cancel", null).show(); break; }
            case 5: { MainActivity activity = (MainActivity) this.payload;
          activity.showToast("Request ZIP saved"); break; }
            case 6: { MainActivity activity = (MainActivity) this.payload;
          activity.showToast("Could not save the file. Try Share instead."); break; }
            // Tries to launch a theme app by package; only when startSafely returns false does it
            // show a dialog whose button opens the store page.
            case 7: { MainActivity activity = (MainActivity) this.payload; if (!activity.startSafely(activity.getPackageManager().getLaunchIntentForPackage("com.samsung.android.themedesigner"))) new AlertDialog.Builder(activity).setTitle("Theme Park is not available").setMessage("Install or enable Theme Park on a compatible device, then return here.").setPositiveButton("View store", new DialogClickAction(activity, 0)).setNegativeButton("Close", null).show(); break; }
            case 8: { MainActivity activity = (MainActivity) this.payload; new AlertDialog.Builder(activity).setTitle("Your launcher decides compatibility").setMessage("Samsung One UI: use Theme Park.\n\nPixel and stock launchers on Xiaomi/Redmi/POCO, OPPO, realme, vivo, Huawei and Honor may require their own theme format or may not import Android icon packs. Choose a compatible third-party launcher from this page when no icon-pack option is available.\n\nOnePlus and Motorola support varies by software version. Try the phone’s home-screen appearance settings first.\n\nIcons change inside the launcher; this does not replace icons in system Settings, notifications or every app screen.").setPositiveButton("Got it", null).show(); break; }
            case 9: { MainActivity activity = (MainActivity) this.payload;
          // Bumping renderGeneration gives this page a new number, so it no longer matches the one
          // handed out by the last showRequestsPage.
          activity.renderGeneration++;
          activity.content.removeAllViews(); LinearLayout header = activity.newColumn(); header.setPadding(activity.dpToPx(24), activity.dpToPx(12), activity.dpToPx(24), activity.dpToPx(12));
          activity.addHeading(header, "What’s missing?");
          activity.addBodyText(header, "Select the apps you want to request. Review and save a draft on this phone.");
          // countLabel and searchField are stored on the activity, where BackgroundTask kinds 2
          // and 3 read the search text.
          activity.countLabel = activity.newText("Scanning launchable apps…", 14, MainActivity.MUTED); header.addView(activity.countLabel); activity.addSpacer(header, 10);
          activity.searchField = activity.newSearchField("Search apps"); header.addView(activity.searchField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(50)));
          activity.content.addView(header);
          ListView list = new ListView(activity); list.setDivider(null);
          // Height 0 with weight 1 lets the list fill whatever space the header and footer leave.
          activity.content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
          LinearLayout footer = activity.newColumn(); footer.setPadding(activity.dpToPx(24), activity.dpToPx(8), activity.dpToPx(24), activity.dpToPx(8));
          activity.addActionButton(footer, "Review & save draft", new UiAction(activity, 4), true); activity.content.addView(footer);
          // The scan runs on a new thread and posts its sorted result back to this ListView.
          new Thread(new BackgroundTask(activity, list, 1)).start(); break; }
            case 10: { MainActivity activity = (MainActivity) this.payload; RequestBuilder.showRequestsPage(activity); break; }
            default: { ProgressDialog progress = (ProgressDialog) this.payload;
          // Throws once the activity was destroyed and the dialog's window with it.
          try { progress.dismiss(); } catch (IllegalArgumentException gone) {} }
        }
    }

}
