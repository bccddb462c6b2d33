/*
 * Returns a new builder holding str, then value in decimal, then str2.
 */
package unnamed;

public final class TextBuilder {
    public static StringBuilder build(String str, int value, String str2) {
        return new StringBuilder().append(str).append(value).append(str2);
    }
}
