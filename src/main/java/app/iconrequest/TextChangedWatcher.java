/*
 * Text watcher that runs its callback on every change, from onTextChanged; the before and after
 * hooks do nothing.
 */
package app.iconrequest;

public final class TextChangedWatcher implements android.text.TextWatcher {
    public final Runnable callback;

    public TextChangedWatcher(Runnable callback) { this.callback = callback; }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { callback.run(); }
    @Override public void afterTextChanged(android.text.Editable s) {}
}
