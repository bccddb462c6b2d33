/*
 * Wraps a call on a class-based test descriptor as a raw Function, so it can be passed where a
 * Function is expected; the int constructor ignores its argument.
 */
package unnamed;

import java.util.function.Function;

import org.junit.jupiter.engine.descriptor.ClassBasedTestDescriptor;

public final class ClassDescriptorFunction implements Function {
    public ClassDescriptorFunction() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return org.junit.jupiter.engine.discovery.b.q((ClassBasedTestDescriptor) obj);
    }

    public ClassDescriptorFunction(int i) {
    }
}
