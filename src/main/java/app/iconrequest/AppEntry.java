/*
 * Holds one launchable app's label, package, activity, selection key and icon drawable.
 */
package app.iconrequest;

import android.graphics.drawable.Drawable;

public final class AppEntry {
    public String title;
    public String packageName;
    public String activityName;
    public String key;
    public Drawable icon;
}
