/*
 * Orders apps by title, ignoring case; a null title throws NullPointerException.
 */
package app.iconrequest;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator<AppEntry> {
    @Override
    public int compare(AppEntry a, AppEntry b) {
        return a.title.compareToIgnoreCase(b.title);
    }
}
