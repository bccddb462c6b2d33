/*
 * Implements MultiViewUpdateListener.a by passing each animator and view straight to
 * MultiViewUpdateListener.e; the int constructor ignores its argument.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.internal.MultiViewUpdateListener;

public final class MultiViewUpdateForwarder implements MultiViewUpdateListener.a {
    public MultiViewUpdateForwarder() {}

    @Override
    public final void a(ValueAnimator valueAnimator, View view) {
        MultiViewUpdateListener.e(valueAnimator, view);
    }

    public MultiViewUpdateForwarder(int i) {}
}
