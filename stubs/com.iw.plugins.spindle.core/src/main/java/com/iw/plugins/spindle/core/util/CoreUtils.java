// Stand-in for Spindle's (Tapestry tools) CoreUtils: the type check its callers use.
package com.iw.plugins.spindle.core.util;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class CoreUtils {

    /** Whether the type is the base type or has it among its superclasses and interfaces. */
    public static boolean extendsType(IType type, IType baseType) throws JavaModelException {
        if (type == null || baseType == null) {
            return false;
        }
        if (type.equals(baseType)) {
            return true;
        }
        return type.newSupertypeHierarchy(null).contains(baseType);
    }
}
