package unnamed;

import android.widget.EditText;

public final class EditTextHelper {
    /**
     * Puts the cursor at the end of the text.
     */
    public static void prepareInput(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
