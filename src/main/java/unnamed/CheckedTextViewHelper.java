/*
 * Tints the check-mark drawable of a CheckedTextView and loads its check mark and tint settings
 * from XML attributes. The two setters store a value and raise its has-flag, then call
 * applyCheckMark, which wraps and mutates the view's current drawable, applies only the flagged
 * tint parts, copies the view's drawable state and sets the result back on the view.
 * loadFromAttributes prefers checkMarkCompat over android:checkMark and sends tint attributes
 * through CheckedTextViewCompat. toggleCheckMarkUpdate shares skipCheckMarkUpdate across calls, so
 * only every other call reapplies the tint.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CheckedTextViewCompat;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class CheckedTextViewHelper {
    public ColorStateList checkMarkTintList = null;
    public PorterDuff.Mode checkMarkTintMode = null;
    // The has-flags record that a tint list or mode was set at all, so an explicit null still
    // counts as set, and tint parts never set are left alone on the drawable.
    public boolean hasCheckMarkTint = false;
    public boolean hasCheckMarkTintMode = false;
    // Read and flipped only by toggleCheckMarkUpdate; while true, the next toggle just clears it
    // without reapplying the tint.
    public boolean skipCheckMarkUpdate;

    @NonNull
    public final CheckedTextView view;

    public CheckedTextViewHelper(@NonNull CheckedTextView checkedTextView) {
        this.view = checkedTextView;
    }

    public void applyCheckMark() {
        Drawable checkMarkDrawable = CheckedTextViewCompat.getCheckMarkDrawable(this.view);
        // With no drawable, or with neither tint part ever set, the view's drawable is left
        // exactly as it is.
        if (checkMarkDrawable != null && (this.hasCheckMarkTint || this.hasCheckMarkTintMode)) {
            // Mutating the wrapped drawable gives it its own state, so tinting does not spread to
            // other drawables loaded from the same resource.
            Drawable mutate = DrawableCompat.wrap(checkMarkDrawable).mutate();
            if (this.hasCheckMarkTint) {
                DrawableCompat.setTintList(mutate, this.checkMarkTintList);
            }
            if (this.hasCheckMarkTintMode) {
                DrawableCompat.setTintMode(mutate, this.checkMarkTintMode);
            }
            // A tint list picks its color from the drawable state, so the view's current state is
            // copied before the drawable goes back on the view.
            if (mutate.isStateful()) {
                mutate.setState(this.view.getDrawableState());
            }
            this.view.setCheckMarkDrawable(mutate);
        }
    }

    public ColorStateList getCheckMarkTintList() {
        return this.checkMarkTintList;
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.checkMarkTintMode;
    }

    // i is the default style attribute and no default style resource is used; the same arguments
    // go to saveAttributeDataForStyleable so the saved data matches what was read.
    public void loadFromAttributes(@Nullable AttributeSet set, int i) {
        Context context = this.view.getContext();
        int[] iArr = R.styleable.CheckedTextView;
        TintTypedArray obtainStyledAttributes = TintTypedArray.obtainStyledAttributes(context, set, iArr, i, 0);
        View view2 = this.view;
        ViewCompat.saveAttributeDataForStyleable(view2, view2.getContext(), iArr, set, obtainStyledAttributes.getWrappedTypeArray(), i, 0);
        try {
            int i2 = R.styleable.CheckedTextView_checkMarkCompat;
            // Falls back to android:checkMark when the compat check mark is missing or cannot be loaded.
            boolean checkMarkLoaded = false;
            if (obtainStyledAttributes.hasValue(i2)) {
                int resourceId = obtainStyledAttributes.getResourceId(i2, 0);
                // A resource id of 0 means the attribute held no drawable reference, so nothing is
                // set and the android:checkMark fallback runs.
                if (resourceId != 0) {
                    try {
                        this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), resourceId));
                        checkMarkLoaded = true;
                    } catch (Resources.NotFoundException unused) {
                    }
                }
            }
            if (!checkMarkLoaded) {
                int i3 = R.styleable.CheckedTextView_android_checkMark;
                if (obtainStyledAttributes.hasValue(i3)) {
                    int resourceId2 = obtainStyledAttributes.getResourceId(i3, 0);
                    if (resourceId2 != 0) {
                        this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), resourceId2));
                    }
                }
            }
            int i4 = R.styleable.CheckedTextView_checkMarkTint;
            if (obtainStyledAttributes.hasValue(i4)) {
                CheckedTextViewCompat.setCheckMarkTintList(this.view, obtainStyledAttributes.getColorStateList(i4));
            }
            int i5 = R.styleable.CheckedTextView_checkMarkTintMode;
            if (obtainStyledAttributes.hasValue(i5)) {
                // The stored int is turned into a PorterDuff mode with null as the default, so an
                // unrecognised value gives a null mode.
                CheckedTextViewCompat.setCheckMarkTintMode(this.view, DrawableUtils.parseTintMode(obtainStyledAttributes.getInt(i5, -1), null));
            }
        } finally {
            // Recycling in finally returns the typed array even when loading a drawable throws.
            obtainStyledAttributes.recycle();
        }
    }

    // Example: with the flag false, the first call sets it and applies the tint, the second only
    // clears it, and the third applies again.
    public void toggleCheckMarkUpdate() {
        if (this.skipCheckMarkUpdate) {
            this.skipCheckMarkUpdate = false;
            return;
        }
        this.skipCheckMarkUpdate = true;
        applyCheckMark();
    }

    public void setCheckMarkTintList(ColorStateList colorStateList) {
        this.checkMarkTintList = colorStateList;
        this.hasCheckMarkTint = true;
        applyCheckMark();
    }

    public void setCheckMarkTintMode(@Nullable PorterDuff.Mode mode) {
        this.checkMarkTintMode = mode;
        this.hasCheckMarkTintMode = true;
        applyCheckMark();
    }
}
