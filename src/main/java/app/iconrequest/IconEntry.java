/*
 * A catalog icon: its title and the name passed to loadIcon.
 */
package app.iconrequest;

public final class IconEntry {
    public String title;
    public String icon;
}
