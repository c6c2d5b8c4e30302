// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): formats a range of an HTML document by
// re-indenting its lines after the nesting of their tags.
package org.eclipse.wst.html.core.internal.format;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public class HTMLFormatProcessorImpl implements IStructuredFormatProcessor {

	private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z][\\w:.-]*)[^>]*?(/?)>");

	private static final String EMPTY_ELEMENTS = " area base br col hr img input link meta param ";

	private static final String INDENT = "\t";

	/** Re-indents the lines of the node's text. */
	public void formatNode(Node node) {
		if (node instanceof IDOMNode && ((IDOMNode) node).getStructuredDocument() != null) {
			IndexedRegion region = (IndexedRegion) node;
			try {
				formatDocument(((IDOMNode) node).getStructuredDocument(), region.getStartOffset(), region.getLength());
			} catch (IOException | CoreException e) {
				// nothing is read or written here: not thrown
			}
		}
	}

	/**
	 * Re-indents the lines that the range touches: the first keeps its indentation, each further line is indented
	 * one step deeper for each tag left open by the lines before it, and one step less when it starts with a
	 * closing tag.
	 */
	public void formatDocument(IStructuredDocument document, int start, int length) throws IOException, CoreException {
		try {
			int firstLine = document.getLineOfOffset(start);
			int lastLine = document.getLineOfOffset(Math.min(document.getLength(), start + length));
			IRegion first = document.getLineInformation(firstLine);
			String firstText = document.get(first.getOffset(), first.getLength());
			String baseIndent = firstText.substring(0, firstText.length() - firstText.replaceAll("^\\s+", "").length());
			int depth = depthChange(firstText.trim());
			for (int line = firstLine + 1; line <= lastLine; line++) {
				IRegion info = document.getLineInformation(line);
				String text = document.get(info.getOffset(), info.getLength());
				String trimmed = text.trim();
				int lineDepth = trimmed.startsWith("</") ? depth - 1 : depth;
				StringBuffer indent = new StringBuffer(baseIndent);
				for (int i = 0; i < lineDepth; i++)
					indent.append(INDENT);
				String formatted = trimmed.length() == 0 ? "" : indent + trimmed;
				if (!formatted.equals(text))
					document.replace(info.getOffset(), info.getLength(), formatted);
				depth += depthChange(trimmed);
				if (depth < 0)
					depth = 0;
			}
		} catch (BadLocationException e) {
			// the range no longer fits the document: leave it as it is
		}
	}

	/** Tags opened less tags closed on one line (empty elements and self-closed tags count for nothing). */
	static int depthChange(String line) {
		int change = 0;
		Matcher m = TAG.matcher(line);
		while (m.find()) {
			if (m.group(1).length() > 0)
				change--;
			else if (m.group(3).length() == 0 && EMPTY_ELEMENTS.indexOf(" " + m.group(2).toLowerCase() + " ") < 0)
				change++;
		}
		return change;
	}
}
