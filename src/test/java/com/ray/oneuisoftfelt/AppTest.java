/*
 * Base for Robolectric tests that start MainActivity through a launcher intent, find its views by
 * visible text, click them, and read back dialogs, toasts and started intents through Robolectric
 * shadows. Call start first: it sets controller and activity, and tap, started and install all
 * read those fields. After a click or a button press, tap and press run idle() so that work posted
 * to the main looper finishes before the next assertion. waitFor polls for results that only land
 * once the main looper runs. install registers fake apps in the shadow package manager, so the
 * activity's package queries can find them.
 */
package com.ray.oneuisoftfelt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as the launcher does and drives it through its views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so subclasses can pause, destroy or recreate the running activity; start assigns it.
     */
    ActivityController<MainActivity> controller;
    /**
     * Set by start; a subclass that recreates the activity must read controller.get() again,
     * because this still points at the old instance.
     */
    MainActivity activity;

    MainActivity start() {
        // setup() drives create, start, resume and visible in one call, and the MAIN plus LAUNCHER
        // intent matches a start from the home screen.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return activity = controller.get();
    }

    /**
     * Runs every task now queued on the main looper, so posted UI updates are in place before the
     * caller asserts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Polls at most 300 times with a 10 ms sleep and an idle, so it waits roughly 3 seconds plus
     * idle time; work posted from other threads only runs during idle(), so the idle on each pass
     * is needed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { Thread.sleep(10); idle(); }
        // Checked once more after the loop so a condition still false after the last pass fails
        // the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth first, adding in tree order; buttons and edit fields are TextView subclasses, so their
     * labels are collected too.
     */
    static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    static ArrayList<String> texts(View view) { final ArrayList<String> out = new ArrayList<>(); texts(view, out); return out; }

    /** The first view, depth first, whose text starts with the given text. */
    static View find(View view, String text) {
        // A prefix match, so a short text such as "A softer" finds a longer heading; when two
        // views share a prefix, the earlier one in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { final View found = find(((ViewGroup) view).getChildAt(i), text); if (found != null) return found; }
        return null;
    }

    /**
     * Searches only activity.root, so it never finds a view inside a dialog, which has its own
     * window; the assertion message names the text that was missing.
     */
    void tap(String text) { final View view = find(activity.root, text); assertNotNull(text, view); view.performClick(); idle(); }

    /**
     * The most recently shown dialog of any kind; ProgressDialog extends AlertDialog, so the cast
     * also holds for progress dialogs.
     */
    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static CharSequence title() { return shadowOf(dialog()).getTitle(); }

    /**
     * which is one of the AlertDialog.BUTTON_* constants.
     */
    static void press(int which) { dialog().getButton(which).performClick(); idle(); }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call gives the next one or
     * null.
     */
    Intent started() { return shadowOf(activity).getNextStartedActivity(); }

    /** Installs an exported activity with the given filters, and so its package. */
    void install(String packageName, String className, String label, IntentFilter... filters) {
        final ActivityInfo info = new ActivityInfo();
        // exported and enabled both set so package manager queries return the activity;
        // nonLocalizedLabel supplies the label without resources.
        info.packageName = packageName; info.name = className; info.nonLocalizedLabel = label; info.exported = true; info.enabled = true;
        info.applicationInfo = new ApplicationInfo(); info.applicationInfo.packageName = packageName; info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        // Each filter is bound to this component, so implicit intents with a matching action,
        // category or data resolve to it.
        for (IntentFilter filter : filters) shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, className), filter);
    }

    static IntentFilter filter(String action, String category) { final IntentFilter filter = new IntentFilter(action); filter.addCategory(category); return filter; }

    /**
     * The MAIN plus LAUNCHER pair is what makes a fake app appear among launchable apps.
     */
    static IntentFilter launchable() { return filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER); }
}
