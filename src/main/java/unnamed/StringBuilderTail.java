/*
 * Appends both strings to sb in order and returns sb's whole text.
 */
package unnamed;

public final class StringBuilderTail {
    public static String appendAndBuild(StringBuilder sb, String str, String str2) {
        return sb.append(str).append(str2).toString();
    }
}
