/*
 * Runs MainActivity's four tabs end to end. The tests cover the bundled catalog and its component
 * mapping, the error path when assets can't be read, tab switches that clear the search, and the
 * icon grid's filter and preview dialog. They also cover the privacy dialog, and the Apply tab's
 * routes to an installed or missing app, launcher setup intents and home settings. Each test
 * starts a fresh activity, taps labels and checks the activity's fields, the latest dialog, the
 * latest toast and the next started intent.
 */
package com.ray.oneuisoftfelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /** The catalog asset can't be read. */
    public static class NoCatalog extends MainActivity {
        /**
         * An AssetManager built this way holds no bundled files, so loading the catalog in
         * onCreate fails and takes its error path.
         */
        @Override public AssetManager getAssets() { return new AssetManager(); }
    }

    @Test public void startLoadsLibraryAndShowsHome() {
        start();
        assertEquals("Home", activity.currentTab);
        // The bundled catalog holds three entries; icon is the drawable name used for the swatch.
        assertEquals(3, activity.catalog.size());
        assertEquals("Samsung Gallery", activity.catalog.get(0).title);
        assertEquals("samsung_gallery", activity.catalog.get(0).icon);
        // The component map is keyed by ComponentName's flattened "ComponentInfo{package/class}"
        // string, and the value is the drawable name.
        assertEquals("whatsapp", activity.componentDrawables.get("ComponentInfo{com.whatsapp/com.whatsapp.Main}"));
        assertNotNull(find(activity.root, "A softer"));
    }

    @Test public void unreadableAssetsShowDialogAndSupportToast() {
        // Built without the launcher intent, but setup() still runs the full create-to-resume
        // path, so the error dialog is already showing here.
        final NoCatalog broken = Robolectric.buildActivity(NoCatalog.class).setup().get();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Could not load the icon library"));
        assertEquals(0, broken.catalog.size());
        // The home button's label embeds the catalog size, so an empty catalog reads 0 and the
        // page still builds.
        assertNotNull(find(broken.root, "Explore 0 bundled icons"));
        find(broken.root, "Privacy & support").performClick();
        // In this error state the support entry shows a toast, while the started activity opens a
        // dialog (see the privacy test).
        assertEquals("Contact contact@iconrequests.example for support.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void tabsSwitchAndClearSearch() {
        start();
        // The query is set directly before every tap, so each switch checks that the search is
        // reset; this includes the switch back to Home.
        for (String tab : new String[]{"Icons", "Apply", "Requests", "Home"}) {
            activity.searchQuery = "cam";
            tap(tab);
            assertEquals(tab, activity.currentTab);
            assertEquals("", activity.searchQuery);
        }
        tap("Icons");
        // The field's text must match the cleared query, not only the stored field.
        assertEquals("", activity.searchField.getText().toString());
    }

    @Test public void homeShowsSwatchesAndButtonsLeadToTabs() {
        start();
        for (String name : new String[]{"samsung gallery", "samsung camera", "whatsapp"}) {
            final ArrayList<View> found = new ArrayList<>();
            // findViewsWithText with the content-description flag matches case-insensitively on a
            // contained substring, so lower-case names find swatches whose descriptions hold the
            // titles.
            activity.root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // A non-null bitmap shows that the swatch drawable was decoded from the catalog icon.
            assertNotNull(name, ((BitmapDrawable) ((ImageView) found.get(0)).getDrawable()).getBitmap());
        }
        tap("Set up Soft Felt");
        assertEquals("Apply", activity.currentTab);
        tap("Home");
        // The label embeds the catalog count of 3, so adding or removing a bundled icon changes
        // the text this tap looks for.
        tap("Explore 3 bundled icons");
        assertEquals("Icons", activity.currentTab);
    }

    @Test public void privacyDialogShowsPolicyAndContactOpensMail() {
        start();
        tap("Privacy & support");
        assertEquals("Privacy & support", title());
        // The policy text sits in the dialog's own window, so the search starts at its decor view
        // and not at activity.root.
        assertNotNull(find(dialog().getWindow().getDecorView(), "Soft Felt privacy policy"));
        press(AlertDialog.BUTTON_NEUTRAL);
        final Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@iconrequests.example", mail.getDataString());
    }

    @Test public void iconsGridSearchesAndPreviews() {
        start();
        tap("Icons");
        // The tab's content puts the grid at child index 1.
        final GridView grid = (GridView) activity.content.getChildAt(1);
        final ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // No idle follows the setText, so the adapter must filter synchronously from the text
        // change; "CAM" matching one entry shows that the match ignores case.
        activity.searchField.setText("CAM");
        assertEquals(1, adapter.getCount());
        assertEquals("CAM", activity.searchQuery);
        // A null convertView makes the adapter build a fresh cell; clicking it opens a preview
        // titled with the entry's title.
        adapter.getView(0, null, grid).performClick();
        assertEquals("Samsung Camera", title());
        activity.searchField.setText("zzz");
        assertEquals(0, adapter.getCount());
        // With zero matches the grid shows its empty view and its message.
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());
        assertEquals("No icons match your search.", ((TextView) grid.getEmptyView()).getText().toString());
    }

    @Test public void themeParkOpensWhenInstalledElseOffersStore() {
        start();
        tap("Apply");
        // No launchable package is installed yet, so the open action shows a dialog offering the
        // store page, which the positive button opens.
        tap("Open Theme Park");
        assertEquals("Theme Park is not available", title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://galaxystore.samsung.com/detail/com.samsung.android.themedesigner", started().getDataString());
        // Once the package has a launcher activity, the same tap starts it directly.
        install("com.samsung.android.themedesigner", "com.samsung.android.themedesigner.Main", "Theme Park", launchable());
        tap("Open Theme Park");
        assertEquals("com.samsung.android.themedesigner", started().getComponent().getPackageName());
    }

    @Test public void launcherRowsSayInstalledAndOpenSetupOrStore() {
        start();
        install("com.teslacoilsw.launcher", "com.teslacoilsw.launcher.Launcher", "Nova", launchable());
        tap("Apply");
        // A row's text is the launcher name, a newline, then a status; the status reads
        // "Installed" only once the package is present.
        tap("Nova Launcher\nInstalled · open setup");
        press(AlertDialog.BUTTON_POSITIVE);
        final Intent apply = started();
        // The apply intent uses the launcher's own action, is limited to its package, and carries
        // this app's package name as the icon theme extra.
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", apply.getAction());
        assertEquals("com.teslacoilsw.launcher", apply.getPackage());
        assertEquals("com.ray.oneuisoftfelt", apply.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"));
        // This launcher is not installed, so its positive button opens a market URI for its
        // package.
        tap("Niagara Launcher\nView setup / get launcher");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=bitpit.launcher", started().getDataString());
    }

    @Test public void otherLauncherDialogAndHomeSettings() {
        start();
        tap("Apply");
        tap("Other launcher / phone brand");
        assertEquals("Your launcher decides compatibility", title());
        // tap searches activity.root, so this home-settings button sits on the Apply page itself
        // and not inside the dialog just opened.
        tap("Choose default home app");
        assertEquals(Settings.ACTION_HOME_SETTINGS, started().getAction());
    }
}
