// Stand-in for WTP's org.eclipse.jst.jsf.common (served by no registry): an EL variable that is a bean of a Java class.
package org.eclipse.jst.jsf.context.symbol;

public interface IBeanInstanceSymbol extends IDescribedInDetail {

	/** Whether the bean's class was found in the project. */
	boolean isTypeResolved();

	IJavaTypeDescriptor2 getJavaTypeDescriptor();
}
