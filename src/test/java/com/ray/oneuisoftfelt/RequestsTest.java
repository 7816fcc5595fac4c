/*
 * Runs the Requests tab and the request machinery behind it. Drafts are JSON files in
 * files/request_drafts, listed newest first. The picker offers launchable apps not already in the
 * catalog and saves a selection as a draft. An email request builds a ZIP in the cache directory,
 * served through the app's content provider and passed in a chooser. The tests also cover deleting
 * drafts, keeping state across recreation, and copying a built ZIP to a chosen place. Background
 * results reach the UI only when the main looper runs, so the tests await them with waitFor. Fake
 * apps and mail handlers are installed before the screens that query them open.
 */
package com.ray.oneuisoftfelt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.iconrequest.AppEntry;
import app.iconrequest.PackageExportTask;
import app.iconrequest.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestsTest extends AppTest {
    static final String DRAFT_ID = "0a1b2c3d-0000-4000-8000-00000000000";

    /**
     * The same folder the activity lists; files written here show up as drafts.
     */
    File drafts() { return new File(activity.getFilesDir(), "request_drafts"); }

    File writeDraft(String id, String labels, String icon) throws Exception {
        final JSONArray apps = new JSONArray();
        for (String label : labels.split(",")) apps.put(new JSONObject().put("label", label).put("package", "org." + label).put("activity", "org." + label + ".Main").put("icon_base64", icon));
        drafts().mkdirs();
        // The file is named "<id>.json", and the id is also stored as idempotency_key.
        final File file = new File(drafts(), id + ".json");
        Files.write(file.toPath(), new JSONObject().put("idempotency_key", id).put("apps", apps).toString().getBytes(StandardCharsets.UTF_8));
        // Returned so callers can set its modification time or check it was deleted.
        return file;
    }

    /**
     * The drafts heading appears only after the drafts are listed off the main thread, so the test
     * waits for it rather than asserting right after the tap.
     */
    void openRequests() throws Exception { tap("Requests"); waitFor(() -> find(activity.root, "Saved drafts on this phone") != null); }

    /** The user leaves while the work runs: at destroy the system closes the activity's windows, the progress dialog's too. */
    ProgressDialog leaveDuringProgress() {
        // An indeterminate dialog that can't be cancelled, shown on the activity, like the
        // progress shown during real work.
        final ProgressDialog progress = ProgressDialog.show(activity, "Working", "", true, false);
        controller.pause().stop().destroy();
        // closeAll on the activity's token closes its remaining windows, as the system does at
        // destroy, so the returned dialog's window is gone before a task uses it.
        WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), "MainActivity", "Activity");
        idle();
        return progress;
    }

    ListAdapter openPicker() throws Exception {
        openRequests();
        tap("Request missing icons");
        // launchableApps stays null until the app list is loaded in the background.
        waitFor(() -> activity.launchableApps != null);
        // The picker's list is the tab content's child at index 1.
        return ((ListView) activity.content.getChildAt(1)).getAdapter();
    }

    /**
     * WhatsApp's component is in the catalog mapping (see MainActivityTest), so it counts as
     * themed and the picker leaves it out, showing three of these four apps.
     */
    void installApps() {
        install("org.zebra", "org.zebra.Main", "Zebra", launchable());
        install("org.alpha", "org.alpha.Start", "alpha Notes", launchable());
        install("com.whatsapp", "com.whatsapp.Main", "WhatsApp", launchable());
        install("org.mail", "org.mail.Compose", "Mail", launchable());
    }

    void installMailApp() throws Exception {
        // Both filters carry CATEGORY_DEFAULT, which implicit activity resolution requires; the
        // SEND filter accepts application/zip so the ZIP attachment resolves to this app.
        final IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO); mailto.addDataScheme("mailto"); mailto.addCategory(Intent.CATEGORY_DEFAULT);
        final IntentFilter send = filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT); send.addDataType("application/zip");
        install("org.mail", "org.mail.Compose", "Mail", mailto, send);
    }

    @Test public void requestsPageListsDraftsNewestFirst() throws Exception {
        start();
        openRequests();
        // Checked before any draft file exists.
        assertTrue(texts(activity.content).contains("No saved drafts yet. Choose an app to get started."));
        // Timestamps of 1,000,000 and 2,000,000 ms set an order independent of write speed;
        // leaving and reopening the tab re-reads the folder.
        writeDraft(DRAFT_ID + "1", "Older", "AA==").setLastModified(1_000_000L);
        writeDraft(DRAFT_ID + "2", "Newer", "AA==").setLastModified(2_000_000L);
        tap("Home");
        openRequests();
        final ArrayList<String> shown = texts(activity.content);
        // "Newer" must appear, and must come before "Older".
        assertTrue(shown.indexOf("Newer") >= 0 && shown.indexOf("Newer") < shown.indexOf("Older"));
    }

    @Test public void pickerListsUnthemedAppsSortedAndSearches() throws Exception {
        start();
        installApps();
        final ListAdapter adapter = openPicker();
        final ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((AppEntry) adapter.getItem(i)).title);
        // The order shows that sorting ignores case: by raw character codes "Mail" and "Zebra"
        // (77, 90) would come before "alpha Notes" (97).
        assertEquals(Arrays.asList("alpha Notes", "Mail", "Zebra"), titles);
        // The count is the full unthemed total and the number selected.
        assertEquals("3 unthemed launchable apps · 0 selected", activity.countLabel.getText().toString());
        activity.searchField.setText("ZEB");
        assertEquals(1, adapter.getCount());
        // A package name matches as well as a title, so "org.alpha" finds the app whose label is
        // "alpha Notes".
        activity.searchField.setText("org.alpha");
        assertEquals("alpha Notes", ((AppEntry) adapter.getItem(0)).title);
        adapter.getView(0, null, null).performClick();
        // While the search still filters the list, the label keeps the unfiltered total of 3.
        assertEquals("3 unthemed launchable apps · 1 selected", activity.countLabel.getText().toString());
    }

    @Test public void reviewSavesDraftOfSelectedApps() throws Exception {
        start();
        installApps();
        final ListAdapter adapter = openPicker();
        tap("Review & save draft");
        // With nothing selected, review stops at a toast and opens no dialog.
        assertEquals("Select an app first", ShadowToast.getTextOfLatestToast());
        // The search is empty here, so positions 0 and 2 are "alpha Notes" and "Zebra" in the
        // sorted list.
        adapter.getView(0, null, null).performClick();
        adapter.getView(2, null, null).performClick();
        tap("Review & save draft");
        assertEquals("Request 2 icons?", title());
        press(AlertDialog.BUTTON_POSITIVE);
        // After a save the selection is emptied and the new draft's row joins the labels in
        // selection order.
        waitFor(() -> activity.selectedApps.isEmpty() && find(activity.root, "alpha Notes, Zebra") != null);
        final File[] saved = drafts().listFiles();
        assertEquals(1, saved.length);
        final JSONArray apps = new JSONObject(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8)).getJSONArray("apps");
        // Apps are stored in the order selected, so alpha comes first and zebra second.
        assertEquals("org.alpha.Start", apps.getJSONObject(0).getString("activity"));
        assertEquals("org.zebra", apps.getJSONObject(1).getString("package"));
        adapter.getView(1, null, null).performClick();
        // "Mail" is selected, then the task runs on the test thread after the activity is gone; a
        // second draft file still appears.
        new PackageExportTask(activity, new ArrayList<>(activity.selectedApps.values()), leaveDuringProgress(), 1).run();
        assertEquals(2, drafts().listFiles().length);
    }

    @Test public void overFiftyAppsAndBadDraftIdsAreRefused() throws Exception {
        start();
        openPicker();
        // Fills the selection directly, skipping the picker; 51 entries is one over the limit.
        for (int i = 0; i < 51; i++) activity.selectedApps.put("app" + i, new AppEntry());
        tap("Review & save draft");
        assertEquals("Choose up to 50 apps per request", ShadowToast.getTextOfLatestToast());
        // A draft id that climbs out of the folder with ".." is rejected with an IOException.
        try { RequestBuilder.draftFile(activity, "../request_drafts/0000000000000000000"); fail(); } catch (IOException expected) {}
    }

    static LinkedHashMap<String, byte[]> unzip(InputStream stream) throws IOException {
        final LinkedHashMap<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            // Entries go into a LinkedHashMap in stored order, so the test can check the archive's
            // entry order.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) { final ByteArrayOutputStream out = new ByteArrayOutputStream(); zip.transferTo(out); entries.put(entry.getName(), out.toByteArray()); }
        }
        return entries;
    }

    @Test public void emailRequestAttachesZipForMailApp() throws Exception {
        start();
        installMailApp();
        writeDraft(DRAFT_ID + "1", "Maps,Notes", "AAEC");
        openRequests();
        tap("Email request");
        press(AlertDialog.BUTTON_POSITIVE);
        // The archive is built in the background, so the test waits until a start request is
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT, and that intent is tied to the one
        // installed mail app.
        final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.mail", email.getPackage());
        final Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is served by the app's own provider, so reading it through the
        // ContentResolver tests the provider too.
        assertEquals("com.ray.oneuisoftfelt.requests", attachment.getAuthority());
        final LinkedHashMap<String, byte[]> zip = unzip(activity.getContentResolver().openInputStream(attachment));
        // Icons come first, numbered from 1 in draft order, then appfilter.xml, request.json and
        // README.txt.
        assertEquals(Arrays.asList("icons/requested_app_1.png", "icons/requested_app_2.png", "appfilter.xml", "request.json", "README.txt"), new ArrayList<>(zip.keySet()));
        // Each icon entry holds the bytes decoded from the draft's icon_base64 field.
        assertArrayEquals(new byte[]{0, 1, 2}, zip.get("icons/requested_app_1.png"));
        final String appfilter = new String(zip.get("appfilter.xml"), StandardCharsets.UTF_8);
        // Each component maps to requested_app_N, with N following the app's position in the
        // draft.
        assertTrue(appfilter.indexOf("ComponentInfo{org.Maps/org.Maps.Main}\" drawable=\"requested_app_1\"") < appfilter.indexOf("ComponentInfo{org.Notes/org.Notes.Main}\" drawable=\"requested_app_2\""));
        final JSONArray apps = new JSONObject(new String(zip.get("request.json"), StandardCharsets.UTF_8)).getJSONArray("apps");
        assertEquals("Maps", apps.getJSONObject(0).getString("label"));
        // request.json adds a flattened component string to each app's label.
        assertEquals("ComponentInfo{org.Notes/org.Notes.Main}", apps.getJSONObject(1).getString("component"));
        new PackageExportTask(activity, new JSONObject(new String(Files.readAllBytes(new File(drafts(), DRAFT_ID + "1.json").toPath()), StandardCharsets.UTF_8)), leaveDuringProgress(), 0).run();
        assertNull(started());
    }

    @Test public void emailWithoutMailAppOrWithBadDraftIsRefused() throws Exception {
        start();
        writeDraft(DRAFT_ID + "1", "Maps", "AAEC");
        openRequests();
        tap("Email request");
        press(AlertDialog.BUTTON_POSITIVE);
        // With no mail handler installed, the request ends in this dialog instead of a chooser.
        waitFor(() -> "Set up an email app".equals(String.valueOf(title())));
        new File(drafts(), DRAFT_ID + "1.json").delete();
        for (File built : activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".zip"))) built.delete();
        // An icon value that is not base64 makes the archive build fail, ending in "Could not
        // finish".
        writeDraft(DRAFT_ID + "2", "Maps", "not base64!");
        tap("Home");
        openRequests();
        tap("Email request");
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Could not finish".equals(String.valueOf(title())));
        // A request with an empty apps array is refused with an IOException.
        try { RequestBuilder.createRequestArchive(activity, new JSONObject().put("apps", new JSONArray())); fail(); } catch (IOException expected) {}
        // No ZIP may be left in the cache after the failed builds.
        assertArrayEquals(new String[0], activity.getCacheDir().list((dir, name) -> name.endsWith(".zip")));
    }

    @Test public void deleteDraftRemovesFileAndRefreshes() throws Exception {
        start();
        final File draft = writeDraft(DRAFT_ID + "1", "Maps", "AAEC");
        openRequests();
        tap("Delete draft");
        press(AlertDialog.BUTTON_POSITIVE);
        // After the confirmation the file is removed and the list reloads into its empty state.
        waitFor(() -> find(activity.root, "No saved drafts yet") != null);
        assertFalse(draft.exists());
    }

    @Test public void providerServesRequestZipReadOnly() throws Exception {
        start();
        final String name = "request-" + DRAFT_ID + "1.zip";
        // Named like a built archive, "request-<id>.zip", in the cache folder that the provider
        // serves.
        Files.write(new File(activity.getCacheDir(), name).toPath(), new byte[]{1, 2, 3});
        final ContentResolver resolver = activity.getContentResolver();
        final Uri uri = Uri.parse("content://com.ray.oneuisoftfelt.requests/" + name);
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is fixed whatever the cache file is called, and SIZE is the file
            // length, 3 bytes here.
            assertEquals("SoftFelt-icon-request.zip", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("application/zip", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) { assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes()); }
        // "%2F" decodes to "/", so this name points outside the served folder and the query
        // returns no cursor.
        assertNull(resolver.query(Uri.parse("content://com.ray.oneuisoftfelt.requests/..%2Fdrafts.zip"), null, null, null, null));
        final RequestProvider provider = new RequestProvider();
        // Attached with no ProviderInfo so openFile can be called directly.
        provider.attachInfo(activity, null);
        // Each case must throw FileNotFoundException: write mode, a different authority, or a name
        // that is not a ZIP.
        for (String[] refused : new String[][]{{"content://com.ray.oneuisoftfelt.requests/" + name, "w"}, {"content://other.requests/" + name, "r"}, {"content://com.ray.oneuisoftfelt.requests/notes.txt", "r"}}) {
            try { provider.openFile(Uri.parse(refused[0]), refused[1]); fail(refused[0] + " " + refused[1]); } catch (FileNotFoundException expected) {}
        }
    }

    @Test public void recreatedActivityKeepsTabSearchAndSelection() throws Exception {
        start();
        installApps();
        final ListAdapter adapter = openPicker();
        // Position 1 is "Mail"; the selection is keyed "package/activity".
        adapter.getView(1, null, null).performClick();
        activity.searchField.setText("ma");
        // Set directly to check that the pending archive name survives recreation as well.
        activity.requestFile = "request-x.zip";
        controller.recreate();
        // recreate() builds a new instance, so the field must be read again.
        activity = controller.get();
        assertEquals("Requests", activity.currentTab);
        assertEquals("ma", activity.searchQuery);
        assertEquals("request-x.zip", activity.requestFile);
        tap("Request missing icons");
        waitFor(() -> activity.launchableApps != null);
        assertEquals("ma", activity.searchField.getText().toString());
        // The restored selection still holds the key chosen before recreation.
        assertTrue(activity.selectedApps.containsKey("org.mail/org.mail.Compose"));
    }

    @Test public void savePickedPlaceCopiesRequestZip() throws Exception {
        start();
        Files.write(new File(activity.getCacheDir(), "request-a.zip").toPath(), new byte[]{7, 8});
        final File target = new File(activity.getFilesDir(), "picked.zip");
        activity.requestFile = "request-a.zip";
        // Called directly with request code 42 and a file URI as the chosen place; the named cache
        // file's bytes, 7 and 8, are copied there in the background.
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitFor(() -> "Request ZIP saved".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(target.toPath()));
        // When the named cache file does not exist, the copy fails and a toast suggests sharing
        // instead.
        activity.requestFile = "missing.zip";
        activity.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitFor(() -> "Could not save the file. Try Share instead.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
