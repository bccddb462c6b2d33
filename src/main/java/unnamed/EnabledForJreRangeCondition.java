/*
 * JUnit Jupiter condition that enables a test only when the running JRE lies in the
 * @EnabledForJreRange min..max range. The constructor gives the base class the shared enabled and
 * disabled messages and a reason function, and isEnabled checks the annotation before passing the
 * range to JRE.e.
 */
package unnamed;

import org.junit.jupiter.api.condition.EnabledForJreRange;
import org.junit.jupiter.api.condition.JRE;
import org.junit.platform.commons.util.Preconditions;

public class EnabledForJreRangeCondition extends ConditionEvaluatorBase<EnabledForJreRange> {
    public EnabledForJreRangeCondition() {
        super(EnabledForJreRange.class, ConditionMessages.enabledReason, ConditionMessages.disabledReason, new JreRangeReasonFunction(0));
    }

    @Override
    public boolean isEnabled(EnabledForJreRange enabledForJreRange) {
        JRE min = enabledForJreRange.min();
        JRE max = enabledForJreRange.max();
        // JAVA_8 to OTHER is the default pair and spans every JRE, so at least one bound must
        // differ.
        Preconditions.condition((min == JRE.JAVA_8 && max == JRE.OTHER) ? false : true, "You must declare a non-default value for min or max in @EnabledForJreRange");
        // Enum compareTo follows declaration order, so max must not come before min.
        Preconditions.condition(max.compareTo(min) >= 0, "@EnabledForJreRange.min must be less than or equal to @EnabledForJreRange.max");
        return JRE.e(min, max);
    }
}
