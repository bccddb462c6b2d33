package unnamed;

import com.custom.android.terminal.dao.TerminalUtils;

public final class ScaledAmountAppender {
    /**
     * Appends value * scale as the eight characters of a fixed-width line field.
     */
    public static void appendScaled(double value, double scale, StringBuilder sb) {
        sb.append(TerminalUtils.custom8_format(value * scale));
    }
}
