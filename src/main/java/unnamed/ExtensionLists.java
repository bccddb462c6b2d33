/*
 * Two helpers for a JUnit Jupiter ExtensionRegistry. One collects the extensions of a type into a
 * new list from a supplier. The other reverses the list returned by getExtensions in place and
 * returns it.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.engine.extension.ExtensionRegistry;

public final class ExtensionLists {
    public static List collectExtensions(ExtensionRegistry extensionRegistry, Class cls) {
        return (List) extensionRegistry.stream(cls).collect(Collectors.toCollection(new ArrayListSupplier(0)));
    }

    public static List reverseExtensions(ExtensionRegistry extensionRegistry, Class cls) {
        List extensions = extensionRegistry.getExtensions(cls);
        Collections.reverse(extensions);
        return extensions;
    }
}
