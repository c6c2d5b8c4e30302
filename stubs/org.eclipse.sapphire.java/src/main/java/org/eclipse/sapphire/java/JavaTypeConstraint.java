/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.java), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.java;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface JavaTypeConstraint { JavaTypeKind[] kind() default {}; String[] type() default {}; }
