// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): the Java type of a symbol.
package org.eclipse.jst.jsf.context.symbol;

import org.eclipse.jdt.core.IType;

public interface IJavaTypeDescriptor2 {

	IType getType();
}
