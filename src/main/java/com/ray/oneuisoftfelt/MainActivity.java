/*
 * Runs the app's single screen: a header, a content area and a bottom bar of four tabs, Home,
 * Icons, Apply and Requests. onCreate restores saved state, loads the bundled catalog.json and the
 * appfilter XML into catalog and componentDrawables, and then calls buildUi. buildUi rebuilds the
 * whole view tree for currentTab and bumps renderGeneration, so background work started for an
 * earlier build can tell that it is stale. Helper methods build styled views in code, and the
 * public fields are shared state that the app.iconrequest classes read and change.
 */
package com.ray.oneuisoftfelt;

import app.iconrequest.AppEntry;
import app.iconrequest.BackgroundTask;
import app.iconrequest.BitmapCache;
import app.iconrequest.ClickDispatcher;
import app.iconrequest.IconEntry;
import app.iconrequest.IconListAdapter;
import app.iconrequest.InsetsListener;
import app.iconrequest.LauncherInfoDialog;
import app.iconrequest.ListUpdater;
import app.iconrequest.RequestBuilder;
import app.iconrequest.RowClickListener;
import app.iconrequest.TextChangedWatcher;
import app.iconrequest.UiAction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.google.L;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends Activity {
    /**
     * Request code matched in onActivityResult to pick out the result whose data Uri is passed to
     * a BackgroundTask.
     */
    private static final int IMPORT_ZIP = 42;
    /**
     * ARGB colours; BG fills the root and both system bars, and the light bar flags set in
     * onCreate give dark bar icons on this pale tone.
     */
    private static final int BG = 0xFFF5F3ED;
    public static final int CARD = 0xFFFFFEFA;
    public static final int INK = 0xFF253C34;
    public static final int MUTED = 0xFF58665F;
    private static final int LINE = 0xFFDCE8D9;
    /**
     * Byte bound, 8 × 1024 × 1024 = 8,388,608, passed to the BitmapCache that holds icons decoded
     * by loadIcon.
     */
    private static final int BITMAP_CACHE_BYTES = 8 * 1024 * 1024;
    public LinearLayout root;
    public LinearLayout content;
    public LinearLayout tabs;
    public TextView countLabel;
    public EditText searchField;
    /**
     * Empty by default and carried across recreation through onSaveInstanceState.
     */
    public String requestFile = "";
    /**
     * May be null; updateCountLabel counts null as zero apps.
     */
    public ArrayList<AppEntry> launchableApps;
    /**
     * Incremented at the start of each buildUi; renderers such as DraftListRenderer compare their
     * captured copy with it and drop results meant for an older page.
     */
    public int renderGeneration = 0;
    public String currentTab = "Home";
    public String searchQuery = "";
    /**
     * Filled once in onCreate from catalog.json, with one IconEntry per object holding its label
     * and drawable name.
     */
    public final ArrayList<IconEntry> catalog = new ArrayList<>();
    /**
     * Maps each appfilter item's component attribute to its drawable attribute; a repeated
     * component keeps the last drawable read.
     */
    public final HashMap<String, String> componentDrawables = new HashMap<>();
    public final HashSet<String> restoredKeys = new HashSet<>();
    /**
     * Insertion-ordered, so its keys are saved in the order the apps were selected.
     */
    public final LinkedHashMap<String, AppEntry> selectedApps = new LinkedHashMap<>();
    public final BitmapCache bitmapCache = new BitmapCache(BITMAP_CACHE_BYTES);
    public static final Typeface sansRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    public static final Typeface sansMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Reads the whole stream into memory in 8 KB chunks and decodes it as UTF-8. The
     * try-with-resources also closes the caller's stream, so callers pass a fresh stream and must
     * not reuse it.
     */
    public static String readStream(final InputStream stream) throws IOException {
        try (stream; final ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) output.write(buffer, 0, count);
            return output.toString("UTF-8");
        }
    }

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state); L.show(this);
        getWindow().setStatusBarColor(BG); getWindow().setNavigationBarColor(BG);
        // The light bar flags request dark status and navigation icons, which suit the pale BG
        // colour set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // state is null on a fresh launch; on recreation the request file, tab, search text and
        // selection come back, each with a default when its key is missing.
        if (state != null) {
            requestFile = state.getString("requestFile", ""); currentTab = state.getString("tab", "Home");
            searchQuery = state.getString("query", "");
            // The selection is saved from selectedApps keys but restored into restoredKeys;
            // selectedApps starts empty here.
            final ArrayList<String> restored = state.getStringArrayList("selected");
            if (restored != null) restoredKeys.addAll(restored);
        }
        // Any failure, from a missing asset to an entry without label or drawable or a zero
        // identifier for appfilter, lands in the one catch; entries read before the failure stay
        // in catalog.
        try {
            final JSONArray list = new JSONArray(readStream(getAssets().open("catalog.json")));
            for (int index = 0; index < list.length(); index++) {
                final JSONObject item = list.getJSONObject(index);
                final IconEntry entry = new IconEntry();
                entry.title = item.getString("label");
                entry.icon = item.getString("drawable");
                catalog.add(entry);
            }
            try (final XmlResourceParser parser = getResources().getXml(getResources().getIdentifier("appfilter", "xml", getPackageName()))) {
                // Only START_TAG events named item are recorded; getAttributeValue returns null
                // for an absent attribute, so such an item stores a null key or value in the
                // HashMap.
                while (parser.next() != XmlPullParser.END_DOCUMENT) if (parser.getEventType() == XmlPullParser.START_TAG && "item".equals(parser.getName())) componentDrawables.put(parser.getAttributeValue(null, "component"), parser.getAttributeValue(null, "drawable")); }
        } catch (Exception e) {
            // The dialog only informs; buildUi still runs afterwards with whatever was loaded, so
            // the screen appears even with an empty catalog.
            new AlertDialog.Builder(this).setMessage("Could not load the icon library. Please reinstall this build.").setPositiveButton("OK", null).show();
        }
        buildUi();
    }

    /**
     * Stores the four values that onCreate reads back; the selection is a copy of the selectedApps
     * keys, kept in selection order.
     */
    @Override public final void onSaveInstanceState(final Bundle state) { super.onSaveInstanceState(state); state.putString("requestFile", requestFile); state.putString("tab", currentTab); state.putString("query", searchQuery); state.putStringArrayList("selected", new ArrayList<>(selectedApps.keySet())); }

    public final void buildUi() {
        // Incrementing first makes every loader or renderer created by an earlier build compare
        // unequal and return without touching the views.
        renderGeneration++;
        // root, content and tabs are reassigned on every call, so they refer to the current tree
        // and never to one replaced by an earlier build.
        root = newColumn(); root.setBackgroundColor(BG);
        root.setOnApplyWindowInsetsListener(new InsetsListener());
        final LinearLayout header = new LinearLayout(this); header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dpToPx(24), dpToPx(12), dpToPx(24), dpToPx(12));
        final TextView mark = newText("SOFT FELT", 13, INK); mark.setTypeface(sansMedium); mark.setLetterSpacing(0.16f);
        // Width 0 with weight 1 lets the mark take all the space the author label leaves, which
        // pushes that label to the right edge.
        header.addView(mark, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final TextView author = newText("HARBOR LABS", 10, MUTED); author.setLetterSpacing(0.08f); header.addView(author);
        root.addView(header);
        // Height 0 with weight 1 gives content all the vertical space between header and tabs.
        content = newColumn(); root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabs = new LinearLayout(this); tabs.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8)); tabs.setBackgroundColor(CARD);
        for (final String tab : new String[]{"Home", "Icons", "Apply", "Requests"}) {
            // The active tab is drawn in INK with the medium face and gets a LINE background on
            // the next line; the others stay MUTED and regular.
            final TextView item = newText(tab, 13, tab.equals(currentTab) ? INK : MUTED); item.setGravity(Gravity.CENTER); item.setMinHeight(dpToPx(52)); item.setTypeface(tab.equals(currentTab) ? sansMedium : sansRegular);
            if (tab.equals(currentTab)) item.setBackground(roundedBackground(LINE, 16));
            item.setOnClickListener(new RowClickListener(this, tab, 0));
            tabs.addView(item, new LinearLayout.LayoutParams(0, dpToPx(52), 1));
        }
        // requestApplyInsets asks the system to dispatch window insets again, so InsetsListener
        // receives them for this new root.
        root.addView(tabs); setContentView(root); root.requestApplyInsets();
        if (currentTab.equals("Home")) {
            final LinearLayout page = newScrollPage(); addHeading(page, "A softer\nhome screen.");
            addBodyText(page, "Powdery textures. Rounded shapes.\nA little warmth for your everyday apps.");
            final LinearLayout swatches = new LinearLayout(this); swatches.setGravity(Gravity.CENTER); swatches.setPadding(dpToPx(10), dpToPx(22), dpToPx(10), dpToPx(22)); swatches.setBackground(roundedBackground(LINE, 28));
            // loadIcon returns null for an unknown drawable name, and setImageBitmap(null) then
            // leaves that slot empty.
            for (final String name : new String[]{"samsung_gallery", "samsung_camera", "whatsapp"}) { final ImageView image = new ImageView(this); image.setImageBitmap(loadIcon(name)); image.setContentDescription(name.replace('_', ' ')); image.setScaleType(ImageView.ScaleType.FIT_CENTER); swatches.addView(image, new LinearLayout.LayoutParams(0, dpToPx(96), 1)); }
            page.addView(swatches); addSpacer(page, 24);
            addActionButton(page, "Set up Soft Felt", new UiAction(this, 1), true);
            // The label is built from catalog.size(), so it reads 0 when loading failed before the
            // first entry.
            addActionButton(page, "Explore " + catalog.size() + " bundled icons", new UiAction(this, 2), false);
            addSpacer(page, 12); final TextView section = newText("Made for the little details", 20, INK); section.setTypeface(sansMedium); page.addView(section); addSpacer(page, 8);
            addBodyText(page, "Browse the library, find your launcher, or request an icon for an app you love.");
            addBodyText(page, "Soft Felt · " + catalog.size() + " bundled icons. Includes the complete phone collection.");
            addActionButton(page, "Privacy & support", new UiAction(this, 3), false);
        } else if (currentTab.equals("Icons")) {
            final LinearLayout search = newColumn(); search.setPadding(dpToPx(24), dpToPx(12), dpToPx(24), dpToPx(12));
            addHeading(search, "The collection");
            addBodyText(search, catalog.size() + " icons · tap to take a closer look");
            // newSearchField prefills searchQuery, so the filter text survives a rebuild or a
            // recreation.
            searchField = newSearchField("Search icons"); search.addView(searchField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(52))); content.addView(search);
            // AUTO_FIT with a 104 dp column width lets the column count follow the screen width,
            // and STRETCH_COLUMN_WIDTH spreads the leftover space across the columns.
            final GridView grid = new GridView(this); grid.setNumColumns(GridView.AUTO_FIT); grid.setColumnWidth(dpToPx(104)); grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH); grid.setHorizontalSpacing(dpToPx(8)); grid.setVerticalSpacing(dpToPx(12)); grid.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(16));
            content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            final ArrayList<IconEntry> displayed = new ArrayList<>();
            // displayed starts empty and is passed to both the adapter and ListUpdater.
            final IconListAdapter adapter = new IconListAdapter(this, displayed, 0); grid.setAdapter(adapter);
            // setEmptyView shows this label whenever the adapter reports no items.
            final TextView empty = newText("No icons match your search.", 16, MUTED); empty.setGravity(Gravity.CENTER); content.addView(empty); grid.setEmptyView(empty);
            final ListUpdater updateList = new ListUpdater(this, displayed, adapter, 2);
            searchField.addTextChangedListener(new TextChangedWatcher(new BackgroundTask(this, updateList, 3)));
            // Called directly once so the grid is filled before any typing; later edits reach the
            // list through the watcher and a BackgroundTask.
            updateList.run();
        } else if (currentTab.equals("Apply")) {
            final LinearLayout page = newScrollPage(); addHeading(page, "Make it yours.");
            addBodyText(page, "Choose your launcher. It handles the final confirmation and applies the icons.");
            final LinearLayout rich = newColumn(); rich.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(18)); rich.setBackground(roundedBackground(LINE, 22));
            final TextView oneUi = newText("Samsung One UI", 21, INK); oneUi.setTypeface(sansMedium); rich.addView(oneUi); addSpacer(rich, 8);
            addBodyText(rich, "Use Good Lock’s Theme Park: Icons → Create new → Icon pack → Soft Felt Icons. Save your theme, then apply it. Menu names can vary by version.");
            addActionButton(rich, "Open Theme Park", new UiAction(this, 7), true); page.addView(rich); addSpacer(page, 24);
            addBodyText(page, "LAUNCHERS");
            // Reads exactly 20 rows, so APP_LAUNCHERS must hold at least 20; each row supplies a
            // display name at index 0 and a package name at index 1.
            for (int index = 0; index < 20; index++) {
                final String[] launcher = RequestBuilder.APP_LAUNCHERS[index];
                boolean installed = false;
                // getApplicationInfo throws for a package that is absent or not visible, which
                // leaves installed false; an installed but disabled app also counts as not
                // installed.
                try { installed = getPackageManager().getApplicationInfo(launcher[1], 0).enabled; } catch (Exception ignored) {}
                final TextView item = newText(launcher[0] + "\n" + (installed ? "Installed · open setup" : "View setup / get launcher"), 16, INK);
                item.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14)); item.setMinHeight(dpToPx(64)); item.setBackground(roundedBackground(CARD, 16));
                item.setOnClickListener(new LauncherInfoDialog(this, installed, launcher));
                page.addView(item); addSpacer(page, 8);
            }
            addSpacer(page, 16); addActionButton(page, "Other launcher / phone brand", new UiAction(this, 8), false); addActionButton(page, "Choose default home app", new UiAction(this, 0), false);
        } else {
            // Requests is the fallback for any other tab value, including one restored from saved
            // state.
            RequestBuilder.showRequestsPage(this);
        }
    }

    public final LinearLayout newScrollPage() {
        // setFillViewport stretches the page to the scroll view's height when its content is
        // shorter.
        final ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true);
        final LinearLayout page = newColumn(); page.setPadding(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(24));
        // The scroll view is attached to content and the inner column is returned, so callers add
        // rows to the page and not to content.
        scroll.addView(page); content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); return page;
    }
    public final LinearLayout newColumn() { final LinearLayout column = new LinearLayout(this); column.setOrientation(LinearLayout.VERTICAL); return column; }
    public final TextView newText(final String text, final int size, final int color) { final TextView label = new TextView(this); label.setText(text); label.setTextSize(size); label.setTextColor(color); label.setTypeface(sansRegular); label.setLineSpacing(dpToPx(3), 1); return label; }
    public final EditText newSearchField(final String hint) { final EditText field = new EditText(this); field.setSingleLine(true); field.setTextSize(16); field.setTextColor(INK); field.setHintTextColor(MUTED); field.setHint(hint); field.setBackground(roundedBackground(CARD, 16)); field.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10)); field.setText(searchQuery); return field; }
    public final void addHeading(final LinearLayout parent, final String text) { final TextView heading = newText(text, 32, INK); heading.setTypeface(sansMedium); parent.addView(heading); addSpacer(parent, 8); }
    public final void addBodyText(final LinearLayout parent, final String text) { parent.addView(newText(text, 15, MUTED)); addSpacer(parent, 16); }
    /**
     * Primary buttons get an INK fill with CARD text and the others a LINE fill with INK text; a
     * 12 dp spacer follows each button.
     */
    public final void addActionButton(final LinearLayout parent, final String label, final Runnable action, final boolean primary) {
        final Button button = new Button(this); button.setText(label); button.setAllCaps(false); button.setTextSize(15); button.setTypeface(sansMedium); button.setTextColor(primary ? CARD : INK);
        button.setBackground(roundedBackground(primary ? INK : LINE, 18)); button.setMinHeight(dpToPx(52)); button.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        button.setOnClickListener(new ClickDispatcher(action, 0));
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(54))); addSpacer(parent, 12);
    }
    public final GradientDrawable roundedBackground(final int color, final int radius) { final GradientDrawable shape = new GradientDrawable(); shape.setColor(color); shape.setCornerRadius(dpToPx(radius)); return shape; }
    /**
     * Checks bitmapCache first; on a miss it resolves the drawable by name, returns null when none
     * exists, and decodes at a quarter of the width and height (inSampleSize 4, about one
     * sixteenth of the pixels) before caching. A failed decode returns null without caching, so
     * the next call tries again.
     */
    public final Bitmap loadIcon(final String name) {
        Bitmap bitmap = bitmapCache.get(name);
        if (bitmap == null) {
            final int resourceId = getResources().getIdentifier(name, "drawable", getPackageName());
            if (resourceId == 0) return null;
            final BitmapFactory.Options options = new BitmapFactory.Options(); options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
            if (bitmap != null) bitmapCache.put(name, bitmap);
        }
        return bitmap;
    }
    /**
     * The spacer is 1 px wide and dp tall, so in a vertical column it adds only a vertical gap.
     */
    public final void addSpacer(final LinearLayout parent, final int dp) { parent.addView(new Space(this), new LinearLayout.LayoutParams(1, dpToPx(dp))); }
    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 16 dp at density 2.625 gives
     * 42.0 + 0.5, so 42, and 3 dp gives 7.875 + 0.5, so 8.
     */
    public final int dpToPx(final float dp) { return (int) (dp * getResources().getDisplayMetrics().density + 0.5f); }
    public final void showToast(final String text) { Toast.makeText(this, text, Toast.LENGTH_LONG).show(); }
    /**
     * countLabel must be set before this call; a null launchableApps is shown as 0 apps.
     */
    public final void updateCountLabel() { countLabel.setText((launchableApps == null ? 0 : launchableApps.size()) + " unthemed launchable apps · " + selectedApps.size() + " selected"); }
    /**
     * Returns false for a null intent or when startActivity throws, such as when no activity
     * handles it, so callers can fall back.
     */
    public final boolean startSafely(final Intent intent) { if (intent == null) return false; try { startActivity(intent); return true; } catch (Exception ignored) { return false; } }

    /**
     * Only an IMPORT_ZIP result with RESULT_OK and a data Uri starts a BackgroundTask on a new
     * thread; cancelled or empty results are ignored.
     */
    @Override public final void onActivityResult(final int request, final int result, final Intent data) { super.onActivityResult(request, result, data); if (request == IMPORT_ZIP && result == RESULT_OK && data != null && data.getData() != null) new Thread(new BackgroundTask(this, data.getData(), 0)).start(); }
}
