// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): a property or method of a bean, with the Java
// method behind it.
package org.eclipse.jst.jsf.context.symbol;

import org.eclipse.jdt.core.IMethod;

public interface IMemberSymbol extends IDescribedInDetail {

	/** The getter of a property, the method itself for a method. */
	IMethod getMethod();
}
