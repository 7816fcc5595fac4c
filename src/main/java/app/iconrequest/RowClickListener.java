/*
 * Click listener whose mode sets the roles of its two objects. In mode 0, first is the activity
 * and second is a tab name, and the whole UI is rebuilt for that tab. In other modes, first is an
 * icon adapter and second is the tapped icon, and a dialog shows a larger copy of that icon.
 */
package app.iconrequest;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.ray.oneuisoftfelt.MainActivity;

public final class RowClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public RowClickListener(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            case 0:
                // Switch to the chosen tab and reset the search
                MainActivity tabActivity = (MainActivity) first;
                tabActivity.currentTab = (String) second;
                // The query is cleared before buildUi, so the new tab starts unfiltered.
                tabActivity.searchQuery = "";
                tabActivity.buildUi();
                break;
            default:
                // Show the tapped icon in a larger preview
                IconListAdapter adapter = (IconListAdapter) first;
                IconEntry icon = (IconEntry) second;
                MainActivity activity = adapter.activity;
                ImageView preview = new ImageView(activity);
                preview.setPadding(activity.dpToPx(24), activity.dpToPx(24), activity.dpToPx(24), activity.dpToPx(24));
                preview.setImageBitmap(activity.loadIcon(icon.icon));
                // Adjusting view bounds lets the preview keep the bitmap's aspect ratio inside the
                // dialog.
                preview.setAdjustViewBounds(true);
                new AlertDialog.Builder(activity).setTitle(icon.title).setView(preview).setPositiveButton("Done", null).show();
                break;
        }
    }
}
