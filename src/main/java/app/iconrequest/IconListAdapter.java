/*
 * List adapter that builds its views in code for one of two lists. Mode 0 shows catalog icons as
 * preview tiles with labels. Any other mode shows installed apps as rows with an icon, title,
 * package name and checkbox. The items list is shared with a ListUpdater, which refills it and
 * calls notifyDataSetChanged; the adapter keeps only the reference. Checkbox state is read from
 * and written to the activity's selectedApps map by app key, so selections survive filtering and
 * view rebuilds.
 */
package app.iconrequest;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.oneuisoftfelt.MainActivity;

import java.util.ArrayList;

public final class IconListAdapter extends BaseAdapter {
    public final int mode;
    public final MainActivity activity;
    /**
     * The element type depends on mode: IconEntry for mode 0 and AppEntry otherwise. A mismatch
     * throws ClassCastException in getView.
     */
    public final ArrayList<?> items;

    public IconListAdapter(MainActivity activity, ArrayList<?> items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: return items.size();
            default: return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            case 0: return items.get(position);
            default: return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when filtering shifts its position.
        switch (mode) {
            case 0: return position;
            default: return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Mode 0 shows the icon gallery, any other mode the app request list
        switch (mode) {
            case 0: return getViewGallery(position);
            default: return getViewApps(position);
        }
    }

    private View getViewGallery(int position) {
        final IconEntry icon = (IconEntry) items.get(position);
        LinearLayout tile = activity.newColumn();
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(activity.dpToPx(4), activity.dpToPx(8), activity.dpToPx(4), activity.dpToPx(8));
        ImageView preview = new ImageView(activity);
        // The bitmap comes from activity.loadIcon, looked up by the icon's name.
        preview.setImageBitmap(activity.loadIcon(icon.icon));
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setContentDescription(icon.title);
        tile.addView(preview, new LinearLayout.LayoutParams(activity.dpToPx(76), activity.dpToPx(76)));
        TextView label = activity.newText(icon.title, 12, MainActivity.INK);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER);
        // With a fixed 40dp height and at most two lines, every label, and so every tile, is the
        // same height whatever the title length.
        tile.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(40)));
        // Tapping a tile opens a larger preview through RowClickListener's nonzero mode.
        tile.setOnClickListener(new RowClickListener(this, icon, 1));
        return tile;
    }

    private View getViewApps(int position) {
        AppEntry app = (AppEntry) items.get(position);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(activity.dpToPx(24), activity.dpToPx(10), activity.dpToPx(20), activity.dpToPx(10));
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(app.icon);
        row.addView(icon, new LinearLayout.LayoutParams(activity.dpToPx(44), activity.dpToPx(44)));
        LinearLayout stack = activity.newColumn();
        stack.setPadding(activity.dpToPx(14), 0, activity.dpToPx(8), 0);
        TextView title = activity.newText(app.title, 16, MainActivity.INK);
        stack.addView(title);
        TextView packageName = activity.newText(app.packageName, 11, MainActivity.MUTED);
        packageName.setMaxLines(1);
        // A middle ellipsis keeps both the start and the end of a long package name visible.
        packageName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        stack.addView(packageName);
        // Width 0 with weight 1 gives the text column whatever space the icon and checkbox leave.
        row.addView(stack, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox check = new CheckBox(activity);
        check.setContentDescription("Request " + app.title);
        check.setButtonTintList(ColorStateList.valueOf(MainActivity.INK));
        // The checked state is set before the listener is attached, so restoring it does not fire
        // SelectionChangeListener.
        check.setChecked(activity.selectedApps.containsKey(app.key));
        check.setOnCheckedChangeListener(new SelectionChangeListener(this, app));
        row.addView(check);
        // A tap anywhere on the row toggles the checkbox through ClickDispatcher mode 1, which in
        // turn fires the selection listener.
        row.setOnClickListener(new ClickDispatcher(check, 1));
        return row;
    }
}
