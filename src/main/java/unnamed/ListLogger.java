/*
 * Appends the list's size to prefix, which stays changed, and writes the result as an info log.
 */
package unnamed;

import com.custom.android.log.LibLog;

import java.util.List;

public final class ListLogger {
    public static void log(List list, StringBuilder prefix) {
        LibLog.WriteI(prefix.append(list.size()).toString());
    }
}
