/*
 * Sets a TextView's text to the activity's string resource with that id.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

public final class LabelStyler {
    public static void applyLabel(Activity activity, int stringRes, TextView view) {
        view.setText(activity.getString(stringRes));
    }
}
