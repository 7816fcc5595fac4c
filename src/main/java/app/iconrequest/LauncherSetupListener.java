/*
 * Either sends the user to a launcher's store page or asks that launcher to apply this app as its
 * icon pack; applyIcons picks the branch, and details[1] names the launcher package. For setup,
 * the launcher package selects a launcher-specific intent that carries this app's package and is
 * pinned to the launcher with setPackage. If no intent matches, or startSafely returns false, a
 * fallback dialog explains manual setup and can start the launcher through DialogActionListener
 * mode 0.
 */
package app.iconrequest;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ray.oneuisoftfelt.MainActivity;

public final class LauncherSetupListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean applyIcons;
    public final String[] details;

    public LauncherSetupListener(MainActivity activity, boolean applyIcons, String[] details) {
        this.activity = activity;
        this.applyIcons = applyIcons;
        this.details = details;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String launcher = details[1];
        if (!applyIcons) {
            // Open the store listing, falling back to the web page when no store app handles it
            if (!activity.startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + launcher)))) {
                // The result of this second attempt is not checked, so nothing more happens if it
                // also fails.
                activity.startSafely(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + launcher)));
            }
            return;
        }
        String packageName = activity.getPackageName();
        Intent intent;
        // Each launcher accepts an icon pack through its own intent
        if (launcher.equals("com.teslacoilsw.launcher")) {
            intent = new Intent("com.teslacoilsw.launcher.APPLY_ICON_THEME")
                    .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO")
                    .putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE", packageName);
        } else if (launcher.equals("bitpit.launcher")) {
            intent = new Intent("bitpit.launcher.APPLY_ICONS").putExtra("packageName", packageName);
        } else if (launcher.startsWith("app.lawnchair") || launcher.startsWith("ch.deletescape.lawnchair")) {
            intent = new Intent("ch.deletescape.lawnchair.APPLY_ICONS").putExtra("packageName", packageName);
        } else if (launcher.startsWith("ginlemon.")) {
            intent = new Intent("ginlemon.smartlauncher.setGSLTHEME").putExtra("package", packageName);
        } else if (launcher.equals("com.actionlauncher.playstore")) {
            // This branch reuses the launcher's own start intent. That intent is null when the
            // launcher has none, and then the fallback dialog appears.
            intent = activity.getPackageManager().getLaunchIntentForPackage(launcher);
            if (intent != null) {
                intent.putExtra("apply_icon_pack", packageName);
            }
        } else if (launcher.equals("com.anddoes.launcher")) {
            intent = new Intent("com.anddoes.launcher.SET_THEME")
                    .putExtra("com.anddoes.launcher.THEME_PACKAGE_NAME", packageName);
        } else if (launcher.equals("org.adw.launcher")) {
            intent = new Intent("org.adw.launcher.SET_THEME").putExtra("org.adw.launcher.theme.NAME", packageName);
        } else if (launcher.equals("org.adwfreak.launcher")) {
            intent = new Intent("org.adwfreak.launcher.SET_THEME")
                    .putExtra("org.adwfreak.launcher.theme.NAME", packageName);
        } else if (launcher.equals("ru.execbit.aiolauncher")) {
            intent = new Intent("ru.execbit.aiolauncher.APPLY_ICONS").putExtra("packageName", packageName);
        } else if (launcher.equals("com.powerpoint45.launcher")) {
            intent = new Intent("com.powerpoint45.action.APPLY_THEME").putExtra("icontheme", packageName);
        } else if (launcher.equals("com.ss.squarehome2")) {
            // This target is also named by explicit component, the ApplyThemeActivity inside the
            // launcher package.
            intent = new Intent("com.ss.squarehome2.ACTION_APPLY_ICONPACK")
                    .setComponent(new ComponentName(launcher, launcher.concat(".ApplyThemeActivity")))
                    .putExtra("com.ss.squarehome2.EXTRA_ICONPACK", packageName);
        } else if (launcher.equals("com.spocky.projengmenu")) {
            intent = new Intent("com.spocky.projengmenu.APPLY_ICONPACK")
                    .putExtra("com.spocky.projengmenu.extra.ICONPACK_PACKAGENAME", packageName);
        } else if (launcher.equals("net.oneplus.launcher")) {
            // This branch and the next open a named activity with ACTION_MAIN instead of a custom
            // action; this one sends no package extra.
            intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(new ComponentName(launcher, launcher.concat(".IconPackSelectorActivity")));
        } else if (launcher.equals("com.motorola.personalize")) {
            intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(new ComponentName(launcher, launcher.concat(".app.IconPacksActivity")))
                    .putExtra("package", packageName);
        } else {
            // An unlisted launcher gets no intent and goes straight to the fallback dialog.
            intent = null;
        }
        if (intent != null) {
            // setPackage limits resolution to the chosen launcher, so another app that declares
            // the same action cannot receive the intent.
            intent.setPackage(launcher);
        }
        if (intent != null && activity.startSafely(intent)) {
            return;
        }
        // Reached when no intent was built or startSafely returned false. The dialog passes
        // details on, so DialogActionListener mode 0 starts the launcher named in details[1].
        new AlertDialog.Builder(activity).setTitle("Choose Soft Felt in launcher settings")
                .setMessage("This launcher version did not accept direct setup. Open its settings, find Appearance / Icons / Icon pack, then select Soft Felt Icons.")
                .setPositiveButton("Open launcher", new DialogActionListener(activity, details, 0))
                .setNegativeButton("Close", null)
                .show();
    }
}
