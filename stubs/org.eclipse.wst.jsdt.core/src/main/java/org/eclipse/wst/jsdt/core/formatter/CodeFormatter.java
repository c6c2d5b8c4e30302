// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a
// formatter of script source: the edit that formats a range of it.
package org.eclipse.wst.jsdt.core.formatter;

import org.eclipse.text.edits.TextEdit;

public abstract class CodeFormatter {

	/**
	 * The edit that formats source[offset, offset + length) of the kind (a script unit, statements, an expression, ...),
	 * indented by indentationLevel; null when it cannot be formatted.
	 */
	public abstract TextEdit format(int kind, String source, int offset, int length, int indentationLevel, String lineSeparator);
}
