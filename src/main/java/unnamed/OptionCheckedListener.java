package unnamed;

import android.widget.CompoundButton;

import com.custom.android.ordermanager.OptionActivity;

/**
 * Passes every checked-state change, with the button and its new state, to
 * OptionActivity.checkAndExecutePaxAndroidUserCopyMethod.
 */
public final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public OptionCheckedListener() {}

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        OptionActivity.checkAndExecutePaxAndroidUserCopyMethod(compoundButton, isChecked);
    }

    public OptionCheckedListener(int i) {}
}
