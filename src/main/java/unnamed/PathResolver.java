/*
 * Joins base and name exactly as given; no separator is added between them.
 */
package unnamed;

public final class PathResolver {
    public static String resolve(String base, String name) {
        return base + name;
    }
}
