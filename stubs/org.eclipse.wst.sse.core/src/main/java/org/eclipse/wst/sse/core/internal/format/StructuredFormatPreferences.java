// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the formatter settings as plain values.
package org.eclipse.wst.sse.core.internal.format;

public class StructuredFormatPreferences implements IStructuredFormatPreferences {

	private boolean clearAllBlankLines;

	public boolean getClearAllBlankLines() {
		return clearAllBlankLines;
	}

	public void setClearAllBlankLines(boolean clearAllBlankLines) {
		this.clearAllBlankLines = clearAllBlankLines;
	}
}
