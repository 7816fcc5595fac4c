/*
 * Builds and stores icon requests: saveDraft renders the selected apps' icons to PNG and writes
 * them, with labels and components, into a JSON draft under request_drafts, named by a random
 * idempotency key that draftFile validates. createRequestArchive takes a JSON object with the same
 * per-app fields and packs the icons, an appfilter.xml mapping, a request.json manifest and a
 * README into a zip in the cache directory. showRequestsPage rebuilds the Requests tab and loads
 * drafts through runInBackground, which runs each ThrowingAction on its own thread.
 */
package app.iconrequest;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.Xml;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.oneuisoftfelt.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public abstract class RequestBuilder {
    public static final String[][] APP_LAUNCHERS = {
            {"Nova Launcher", "com.teslacoilsw.launcher"},
            {"Niagara Launcher", "bitpit.launcher"},
            {"Lawnchair", "app.lawnchair"},
            {"Lawnchair (classic)", "ch.deletescape.lawnchair.plah"},
            {"Smart Launcher", "ginlemon.flowerfree"},
            {"Smart Launcher Pro", "ginlemon.flowerpro"},
            {"Action Launcher", "com.actionlauncher.playstore"},
            {"Apex Launcher", "com.anddoes.launcher"},
            {"ADW Launcher", "org.adw.launcher"},
            {"ADW Launcher EX", "org.adwfreak.launcher"},
            {"AIO Launcher", "ru.execbit.aiolauncher"},
            {"Lucid Launcher", "com.powerpoint45.launcher"},
            {"Square Home", "com.ss.squarehome2"},
            {"Projectivy Launcher", "com.spocky.projengmenu"},
            {"Microsoft Launcher", "com.microsoft.launcher"},
            {"Hyperion Launcher", "projekt.launcher"},
            {"Total Launcher", "com.ss.launcher2"},
            {"GO Launcher", "com.gau.go.launcherex"},
            {"OnePlus Launcher (version dependent)", "net.oneplus.launcher"},
            {"Motorola Personalize (version dependent)", "com.motorola.personalize"}
    };


    public static File createRequestArchive(Context context, JSONObject body) throws IOException, JSONException {
        JSONArray apps = body.getJSONArray("apps");
        // Allows 1 to 50 apps; an empty or larger list fails before any file is created.
        if (apps.length() == 0 || apps.length() > 50) throw new IOException("Choose 1–50 apps for an email request.");
        // A random UUID in the name keeps repeated or concurrent requests from overwriting each
        // other.
        File out = new File(context.getCacheDir(), "request-" + UUID.randomUUID() + ".zip");
        JSONArray manifestApps = new JSONArray();
        StringWriter xmlText = new StringWriter();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(xmlText);
        xml.startDocument("UTF-8", true);
        xml.startTag(null, "resources");
        // Set only after the zip stream has closed without error, so the finally block can tell
        // success from failure.
        boolean succeeded = false;
        // The partial archive is removed on any failure, including a failed close.
        try {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
                int totalIcon = 0;
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    String component = new ComponentName(app.getString("package"), app.getString("activity")).flattenToString();
                    String flattened = "ComponentInfo{" + component + "}";
                    // Drawable names are one-based: the third app becomes requested_app_3, stored
                    // as icons/requested_app_3.png.
                    String drawable = "requested_app_" + (i + 1);
                    String iconPath = "icons/" + drawable + ".png";
                    byte[] icon = Base64.decode(app.getString("icon_base64"), Base64.DEFAULT);
                    totalIcon += icon.length;
                    // The 4 MiB (4,194,304 byte) cap applies to the running total of decoded icons
                    // and is checked before the icon is written, so three 1.5 MiB icons fail on
                    // the third.
                    if (totalIcon > 4 * 1024 * 1024) throw new IOException("Select fewer apps to keep the email attachment small.");
                    manifestApps.put(new JSONObject()
                            .put("label", app.getString("label"))
                            .put("package", app.getString("package"))
                            .put("activity", app.getString("activity"))
                            .put("component", flattened)
                            .put("icon", iconPath));
                    // The XML mapping is collected in memory alongside the zip and written only
                    // after the loop, since the resources element must be closed first.
                    xml.startTag(null, "item");
                    xml.attribute(null, "component", flattened);
                    xml.attribute(null, "drawable", drawable);
                    xml.endTag(null, "item");
                    zip.putNextEntry(new ZipEntry(iconPath));
                    zip.write(icon);
                    zip.closeEntry();
                }
                xml.endTag(null, "resources");
                xml.endDocument();
                writeZipEntry(zip, "appfilter.xml", xmlText.toString());
                // The manifest records schema version 1 and this app's package name,
                // pretty-printed with two-space indentation.
                String requestJson = new JSONObject()
                        .put("schema", 1)
                        .put("pack", context.getPackageName())
                        .put("apps", manifestApps)
                        .toString(2);
                writeZipEntry(zip, "request.json", requestJson);
                writeZipEntry(zip, "README.txt", "Soft Felt icon request\nSelected apps only. Launcher artwork is supplied as an identity reference.\nNo device identifiers, credentials or full installed-app inventory included.\n");
            }
            succeeded = true;
            return out;
        } finally {
            if (!succeeded) out.delete();
        }
    }

    /**
     * Throws NameNotFoundException if any selected component no longer exists; since the file is
     * written only after the loop, no draft is left on such a failure.
     */
    public static void saveDraft(MainActivity activity, ArrayList<AppEntry> selected) throws PackageManager.NameNotFoundException, IOException, JSONException {
        JSONObject request = new JSONObject().put("idempotency_key", UUID.randomUUID().toString());
        JSONArray apps = new JSONArray();

        for (AppEntry entry : selected) {
            // Each icon is drawn at 192 by 192 pixels whatever its own size, then compressed
            // losslessly and base64 encoded without line breaks.
            Bitmap bitmap = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
            Drawable drawable = activity.getPackageManager().getActivityIcon(new ComponentName(entry.packageName, entry.activityName));
            drawable.setBounds(0, 0, 192, 192);
            drawable.draw(new Canvas(bitmap));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            bitmap.recycle();
            apps.put(new JSONObject()
                    .put("label", entry.title)
                    .put("package", entry.packageName)
                    .put("activity", entry.activityName)
                    .put("icon_base64", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        }
        request.put("apps", apps);
        byte[] bytes = request.toString().getBytes(StandardCharsets.UTF_8);
        // The 4 MiB limit covers the whole serialized draft, base64 icons included.
        if (bytes.length > 4 * 1024 * 1024) throw new IOException("This request is too large. Select fewer apps.");
        AtomicFile file = new AtomicFile(draftFile(activity, request.getString("idempotency_key")));
        // AtomicFile commits the bytes only on finishWrite, so a failure leaves no half-written
        // draft under the final name; failWrite discards the partial output before the error is
        // rethrown.
        FileOutputStream output = file.startWrite();
        try {
            output.write(bytes);
            file.finishWrite(output);
        } catch (IOException | RuntimeException failure) {
            file.failWrite(output);
            throw failure;
        }
    }

    public static File draftFile(MainActivity activity, String id) throws IOException {
        // Only 36 characters of lowercase hex and hyphens pass, the shape of UUID.toString, so no
        // slash or dot can steer the path outside request_drafts.
        if (!id.matches("[a-f0-9-]{36}")) throw new IOException("Invalid draft");
        File folder = new File(activity.getFilesDir(), "request_drafts");
        folder.mkdirs();
        return new File(folder, id + ".json");
    }

    /**
     * Joins labels with commas; after the fourth label the remaining apps are counted instead, so
     * six apps give "A, B, C, D + 2 more" while exactly four give all four names. A missing apps
     * array gives an empty string.
     */
    public static String summarizeApps(JSONObject request) {
        JSONArray apps = request.optJSONArray("apps");
        StringBuilder summary = new StringBuilder();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            if (i > 0) summary.append(", ");
            summary.append(apps.optJSONObject(i).optString("label"));
            if (i == 3 && apps.length() > 4) {
                summary.append(" + ").append(apps.length() - 4).append(" more");
                break;
            }
        }
        return summary.toString();
    }

    public static void writeZipEntry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    public static void showRequestsPage(MainActivity activity) {
        // Does nothing once the activity is finishing or destroyed, or when another tab is
        // showing.
        if (activity.isFinishing() || activity.isDestroyed() || !activity.currentTab.equals("Requests")) return;
        // Every render bumps renderGeneration, as the picker page does too, and DraftLoader
        // receives this page's number together with the status text and list it fills.
        int generation = ++activity.renderGeneration;
        activity.content.removeAllViews();
        LinearLayout page = activity.newScrollPage();
        activity.addHeading(page, "Your requests");
        activity.addBodyText(page, "Save missing-icon drafts, then email them to contact@iconrequests.example. Review the attachment and tap Send in your email app.");
        activity.addActionButton(page, "Request missing icons", new UiAction(activity, 9), true);
        TextView status = activity.newText("Loading saved drafts…", 14, MainActivity.MUTED);
        page.addView(status);
        activity.addSpacer(page, 12);
        LinearLayout list = activity.newColumn();
        page.addView(list);
        runInBackground(activity, new DraftLoader(activity, generation, status, list));
    }

    public static void runInBackground(MainActivity activity, ThrowingAction task) {
        // Kind 5 runs the task and reports any exception through an error dialog on the UI thread.
        new Thread(new BackgroundTask(task, activity, 5)).start();
    }

}
