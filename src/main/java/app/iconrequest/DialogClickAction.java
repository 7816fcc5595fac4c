/*
 * Dialog button handler with two behaviours: kind 0 opens a store page for a theme app, and any
 * other kind opens a mail compose screen for the support address; both go through startSafely.
 */
package app.iconrequest;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ray.oneuisoftfelt.MainActivity;

public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public DialogClickAction(MainActivity activity, int kind) {this.kind = kind; this.activity = activity;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.kind != 0) { activity.startSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@iconrequests.example"))); }
        else { activity.startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("https://galaxystore.samsung.com/detail/" + "com.samsung.android.themedesigner"))); }
    }

}
