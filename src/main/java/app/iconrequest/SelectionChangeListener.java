/*
 * Keeps the activity's selectedApps map in step with one app row's checkbox, keyed by the app's
 * key, and refreshes the count label after each change.
 */
package app.iconrequest;

import com.ray.oneuisoftfelt.MainActivity;

public final class SelectionChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final IconListAdapter adapter;
    public final AppEntry item;

    public SelectionChangeListener(IconListAdapter adapter, AppEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
        MainActivity activity = adapter.activity;
        // Putting an existing key again only replaces its value, so repeated checks never grow the
        // map.
        if (checked) activity.selectedApps.put(item.key, item);
        else activity.selectedApps.remove(item.key);
        activity.updateCountLabel();
    }
}
