/*
 * Click listener that either runs a Runnable target or toggles a CheckBox target, depending on
 * mode.
 */
package app.iconrequest;

import android.widget.CheckBox;

public final class ClickDispatcher implements android.view.View.OnClickListener {
    public final int mode;
    public final Object target;

    public ClickDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            case 0: ((Runnable) target).run(); break;
            // Any nonzero mode casts target to CheckBox; flipping the box fires that box's own
            // checked-change listener.
            default: CheckBox checkbox = (CheckBox) target; checkbox.setChecked(!checkbox.isChecked()); break;
        }
    }
}
