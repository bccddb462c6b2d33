/*
 * Appends value to prefix, which stays changed, and writes the result as an info log.
 */
package unnamed;

import com.custom.android.log.LibLog;

public final class ResultLogger {
    public static void log(int value, StringBuilder prefix) {
        LibLog.WriteI(prefix.append(value).toString());
    }
}
