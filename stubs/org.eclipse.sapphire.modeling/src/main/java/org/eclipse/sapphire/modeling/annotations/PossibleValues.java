/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling.annotations;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface PossibleValues {
    String[] values() default {};
    String property() default "";
    boolean caseSensitive() default true;
    String invalidValueMessage() default "";
    org.eclipse.sapphire.modeling.Status.Severity invalidValueSeverity() default org.eclipse.sapphire.modeling.Status.Severity.ERROR;
}
