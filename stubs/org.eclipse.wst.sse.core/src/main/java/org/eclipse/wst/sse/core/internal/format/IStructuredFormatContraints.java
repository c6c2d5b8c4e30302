// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the constraints one formatting call runs under.
package org.eclipse.wst.sse.core.internal.format;

public interface IStructuredFormatContraints {

	boolean getFormatWithSiblingIndent();

	void setFormatWithSiblingIndent(boolean formatWithSiblingIndent);
}
