// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves:
// formatting a range of script source, handed on to the core's code formatter (the tools' own formatter engine is not rebuilt).
package org.eclipse.wst.jsdt.internal.corext.util;

import java.util.Map;

import org.eclipse.text.edits.TextEdit;
import org.eclipse.wst.jsdt.internal.formatter.DefaultCodeFormatter;

public class CodeFormatterUtil {

	/** The edit that formats string[offset, offset + length) of the kind, or null when it cannot be formatted. */
	public static TextEdit format2(int kind, String string, int offset, int length, int indentationLevel,
			String lineSeparator, Map options) {
		return new DefaultCodeFormatter().format(kind, string, offset, length, indentationLevel, lineSeparator);
	}
}
