/*
 * Click listener that opens a dialog about one launcher, titled with args[0]. When setupAvailable
 * is true, the dialog offers to open the launcher's icon-pack setup; otherwise it offers to view
 * the launcher in the store. The positive button passes the same args and flag to
 * LauncherSetupListener, which reads the launcher package from args[1].
 */
package app.iconrequest;

import com.ray.oneuisoftfelt.MainActivity;

public final class LauncherInfoDialog implements android.view.View.OnClickListener {
    public final MainActivity activity;
    public final String[] args;
    public final boolean setupAvailable;

    public LauncherInfoDialog(MainActivity activity, boolean setupAvailable, String[] args) {
        this.activity = activity;
        this.args = args;
        this.setupAvailable = setupAvailable;
    }

    @Override
    public void onClick(android.view.View view) {
        new android.app.AlertDialog.Builder(activity)
            .setTitle(args[0])
            .setMessage(!setupAvailable
                ? "Install this launcher, make it your default home app, then choose Soft Felt Icons in its icon settings."
                : "Open the launcher’s icon-pack setup for Soft Felt. If your version does not accept direct setup, choose Soft Felt Icons inside its appearance or icon settings.")
            .setPositiveButton(setupAvailable ? "Open setup" : "View launcher", new LauncherSetupListener(activity, setupAvailable, args))
            .setNegativeButton("Cancel", null)
            .show();
    }
}
