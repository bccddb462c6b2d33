/*
 * Returns new builders holding one or two strings, in order; a null argument is appended as
 * "null".
 */
package unnamed;

public final class StringBuilderHelper {
    public static StringBuilder of(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder of(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }
}
