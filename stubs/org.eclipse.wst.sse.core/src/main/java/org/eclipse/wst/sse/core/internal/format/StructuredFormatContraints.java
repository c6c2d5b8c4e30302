// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the constraints one formatting call runs under.
package org.eclipse.wst.sse.core.internal.format;

public class StructuredFormatContraints implements IStructuredFormatContraints {

	private boolean formatWithSiblingIndent;

	public boolean getFormatWithSiblingIndent() {
		return formatWithSiblingIndent;
	}

	public void setFormatWithSiblingIndent(boolean formatWithSiblingIndent) {
		this.formatWithSiblingIndent = formatWithSiblingIndent;
	}
}
