/*
 * Loads or filters the lists the activity shows. Mode 0 receives the freshly loaded installed
 * apps, stores them, restores saved selections and, if the Requests tab is still showing, connects
 * the app list to a mode 1 updater that runs again on each search edit. Mode 1 refills the
 * adapter's shared list with apps whose title or package contains the search query. Other modes do
 * the same for catalog icons, matching by title.
 */
package app.iconrequest;

import android.widget.ListView;

import com.ray.oneuisoftfelt.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class ListUpdater implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList items;
    public final Object target;

    public ListUpdater(MainActivity activity, ArrayList items, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Installed apps are loaded: restore saved selections, then show the request list
                ListView list = (ListView) target;
                activity.launchableApps = (ArrayList<AppEntry>) items;
                // Saved keys are matched against the loaded apps; a key whose app is no longer
                // installed is dropped when restoredKeys is cleared.
                for (AppEntry app : activity.launchableApps) if (activity.restoredKeys.contains(app.key)) activity.selectedApps.put(app.key, app);
                activity.restoredKeys.clear();
                // Selections are restored before this check, so they survive even when the user
                // has left the Requests tab.
                if (activity.isFinishing() || !activity.currentTab.equals("Requests")) break;
                ArrayList<AppEntry> visibleApps = new ArrayList<>();
                IconListAdapter appsAdapter = new IconListAdapter(activity, visibleApps, 1);
                list.setAdapter(appsAdapter);
                ListUpdater appListUpdater = new ListUpdater(activity, visibleApps, appsAdapter, 1);
                // Each search edit makes TextChangedWatcher run a BackgroundTask in mode 2 that
                // wraps this updater.
                activity.searchField.addTextChangedListener(new TextChangedWatcher(new BackgroundTask(activity, appListUpdater, 2)));
                // Running once now fills the list for the current query before any edit.
                appListUpdater.run();
                break;
            case 1:
                // Filter installed apps by name or package
                IconListAdapter apps = (IconListAdapter) target;
                items.clear();
                // Title and package are joined with a space and both sides are lower-cased in
                // Locale.ROOT. For example, "mail" matches the title "Mail" or the package
                // "com.example.mail", and an empty query matches every app.
                for (AppEntry app : activity.launchableApps) if ((app.title + " " + app.packageName).toLowerCase(Locale.ROOT).contains(activity.searchQuery.toLowerCase(Locale.ROOT))) items.add(app);
                apps.notifyDataSetChanged();
                activity.updateCountLabel();
                break;
            default:
                // Filter the icon catalog by name
                IconListAdapter gallery = (IconListAdapter) target;
                items.clear();
                for (IconEntry icon : activity.catalog) {
                    if (icon.title.toLowerCase(Locale.ROOT).contains(activity.searchQuery.toLowerCase(Locale.ROOT))) items.add(icon);
                }
                gallery.notifyDataSetChanged();
                break;
        }
    }
}
