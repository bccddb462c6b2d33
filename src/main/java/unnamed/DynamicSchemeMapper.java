/*
 * Wraps a MaterialDynamicColors lookup on a DynamicScheme as a raw Function; passing anything but
 * a DynamicScheme throws ClassCastException at the cast.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicSchemeMapper implements Function {
    public DynamicSchemeMapper() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return MaterialDynamicColors.L((DynamicScheme) obj);
    }

    public DynamicSchemeMapper(int i) {
    }
}
