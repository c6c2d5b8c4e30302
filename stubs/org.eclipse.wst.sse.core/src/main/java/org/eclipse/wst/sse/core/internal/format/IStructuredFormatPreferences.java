// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the settings a structured formatter formats with.
package org.eclipse.wst.sse.core.internal.format;

public interface IStructuredFormatPreferences {

	boolean getClearAllBlankLines();

	void setClearAllBlankLines(boolean clearAllBlankLines);
}
