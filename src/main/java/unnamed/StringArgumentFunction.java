/*
 * Casts its input to String and hands it to a DefaultArgumentConverter call, packaged as a raw
 * Function; the int constructor ignores its argument.
 */
package unnamed;

import java.util.function.Function;

import org.junit.jupiter.params.converter.DefaultArgumentConverter;

public final class StringArgumentFunction implements Function {
    public StringArgumentFunction() {
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return DefaultArgumentConverter.c.d((String) obj);
    }

    public StringArgumentFunction(int i) {
    }
}
