// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the
// tools' own script formatter is an engine that is not rebuilt: this plain formatter gives no edit, so a subclass formats.
package org.eclipse.wst.jsdt.internal.formatter;

import org.eclipse.text.edits.TextEdit;
import org.eclipse.wst.jsdt.core.formatter.CodeFormatter;

public class DefaultCodeFormatter extends CodeFormatter {

	@Override
	public TextEdit format(int kind, String source, int offset, int length, int indentationLevel, String lineSeparator) {
		return null;
	}
}
