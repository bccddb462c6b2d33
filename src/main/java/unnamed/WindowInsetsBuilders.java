/*
 * Static factory returning a WindowInsets.Builder that starts from the given insets.
 */
package unnamed;

import android.view.WindowInsets;

public final class WindowInsetsBuilders {
    public static WindowInsets.Builder newBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }
}
