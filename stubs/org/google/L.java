package org.google;

import android.app.Activity;

/**
 * Stand-in for an outside library that no registry serves. MainActivity.onCreate calls
 * show(Activity); nothing in the project says what the library shows, so this shows nothing and
 * lets the activity start.
 */
public final class L {
    public static void show(Activity activity) {}
}
