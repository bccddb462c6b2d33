/*
 * Supplies the JUnit Jupiter extension context for a test template. The element, method, class and
 * execution mode all come from the template descriptor held by the base class. Test instances come
 * from the object passed at construction, and the lifecycle comes from the parent context. No
 * execution exception is ever reported here.
 */
package unnamed;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExecutableInvoker;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.TestInstances;
import org.junit.jupiter.engine.config.JupiterConfiguration;
import org.junit.jupiter.engine.descriptor.TestTemplateTestDescriptor;
import org.junit.platform.engine.EngineExecutionListener;
import org.junit.platform.engine.support.hierarchical.Node;

public final class TestTemplateContext extends JupiterExecutionContext<TestTemplateTestDescriptor> {

    /**
     * May be null; getTestInstance and getTestInstances then return empty Optionals.
     */
    public final TestInstances testInstances;

    public TestTemplateContext(ExtensionContext extensionContext, EngineExecutionListener engineExecutionListener, TestTemplateTestDescriptor testTemplateTestDescriptor, JupiterConfiguration jupiterConfiguration, TestInstances testInstances, ExecutableInvoker executableInvoker) {
        super(extensionContext, engineExecutionListener, testTemplateTestDescriptor, jupiterConfiguration, executableInvoker);
        this.testInstances = testInstances;
    }

    @Override
    public Optional<AnnotatedElement> getElement() {
        // getElement and getTestMethod both report the template method, so that method is the
        // annotated element seen by extensions.
        return Optional.of(((TestTemplateTestDescriptor) this.testDescriptor).getTestMethod());
    }

    @Override
    public Node.ExecutionMode getExecutionMode() {
        return ((TestTemplateTestDescriptor) this.testDescriptor).getExecutionMode();
    }

    @Override
    public Optional<Throwable> getExecutionException() {
        return Optional.empty();
    }

    @Override
    public Optional<Class<?>> getTestClass() {
        return Optional.of(((TestTemplateTestDescriptor) this.testDescriptor).getTestClass());
    }

    @Override
    public Optional<Object> getTestInstance() {
        // A null instances object gives empty without calling the mapping function.
        return Optional.ofNullable(this.testInstances).map(new TestInstanceFunction(0));
    }

    @Override
    public Optional<TestInstance.Lifecycle> getTestInstanceLifecycle() {
        // flatMap yields empty both when there is no parent and when the parent reports no
        // lifecycle.
        return Optional.ofNullable(this.parent).flatMap(new TestInstanceLifecycleFunction(0));
    }

    @Override
    public Optional<TestInstances> getTestInstances() {
        return Optional.ofNullable(this.testInstances);
    }

    @Override
    public Optional<Method> getTestMethod() {
        return Optional.of(((TestTemplateTestDescriptor) this.testDescriptor).getTestMethod());
    }
}
