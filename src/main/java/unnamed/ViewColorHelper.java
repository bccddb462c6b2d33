/*
 * Sets a TextView's text colour from a colour resource, resolved through the given context's
 * resources.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

public final class ViewColorHelper {
    public static void setTextColor(Context context, int colorRes, TextView view) {
        view.setTextColor(context.getResources().getColor(colorRes));
    }
}
