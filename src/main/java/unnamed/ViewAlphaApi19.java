/*
 * Reads and writes a view's alpha for transitions, preferring View's transition alpha and falling
 * back to plain alpha. The first NoSuchMethodError from either accessor clears the static
 * useTransitionAlpha. From then on, c and g go straight to getAlpha and setAlpha for every view. a
 * and d are left empty.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(19)
public class ViewAlphaApi19 extends androidx.transition.h {
    // Cleared once the transition alpha methods turn out to be missing; plain alpha is used from then on.
    public static boolean useTransitionAlpha = true;

    public ViewAlphaApi19() {
        super(0);
    }

    @Override
    @SuppressLint({"NewApi"})
    public float c(@NonNull View view) {
        if (useTransitionAlpha) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                // The flag is static, so this single failure switches every instance in the
                // process to plain alpha.
                useTransitionAlpha = false;
            }
        }
        return view.getAlpha();
    }

    @Override
    public void a(@NonNull View view) {
    }

    @Override
    public void d(@NonNull View view) {
    }

    @Override
    @SuppressLint({"NewApi"})
    public void g(@NonNull View view, float f) {
        if (useTransitionAlpha) {
            try {
                view.setTransitionAlpha(f);
                return;
            } catch (NoSuchMethodError e) {
                useTransitionAlpha = false;
            }
        }
        view.setAlpha(f);
    }

    /**
     * The int argument is ignored; this builds the same object as the no-argument constructor.
     */
    public ViewAlphaApi19(int i) {
        super(0);
    }
}
