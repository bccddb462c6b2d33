/*
 * Ties a set of text fields together so the soft keyboard stays open while focus moves among them,
 * and is hidden once none of them has focus; the first field gets focus with the keyboard shown at
 * install time.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.internal.ViewUtils;

public final class KeyboardFocusHelper {
    public static void installFocusListeners(@NonNull EditText... editTexts) {
        // An empty array leaves nothing to focus, and the access to the first field below would
        // throw.
        if (editTexts.length == 0) {
            return;
        }
        // Hides the keyboard once none of the given fields has focus.
        View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
            for (EditText editText : editTexts) {
                if (editText.hasFocus()) {
                    return;
                }
            }
            ViewUtils.hideKeyboard(view);
        };
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
        ViewUtils.requestFocusAndShowKeyboard(editTexts[0]);
    }
}
