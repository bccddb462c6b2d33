/*
 * Appends line and then separator to sb, and returns all of sb's text so far.
 */
package unnamed;

public final class LineJoiner {
    public static String join(StringBuilder sb, String line, String separator) {
        return sb.append(line).append(separator).toString();
    }
}
