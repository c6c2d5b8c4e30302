// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): finds the encoding that a markup document
// declares in its head: the XML declaration's encoding, an HTML meta charset or a JSP page directive's
// pageEncoding / contentType charset.
package org.eclipse.wst.xml.core.internal.encoding;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector;

public class XMLDocumentCharsetDetector implements IDocumentCharsetDetector {
	private static final Pattern DECLARED = Pattern.compile(
			"<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)|<meta[^>]*?charset\\s*=\\s*[\"']?([\\w.:-]+)|<%@\\s*page[^%]*?(?:pageEncoding\\s*=\\s*[\"']([^\"']+)|charset\\s*=\\s*([\\w.:-]+))",
			Pattern.CASE_INSENSITIVE);

	private IDocument document;

	public void set(IDocument document) {
		this.document = document;
	}

	public String getEncoding() throws IOException {
		if (document == null)
			return null;
		String head = document.get().substring(0, Math.min(document.getLength(), 8192));
		Matcher m = DECLARED.matcher(head);
		if (!m.find())
			return null;
		for (int group = 1; group <= m.groupCount(); group++) {
			if (m.group(group) != null)
				return m.group(group);
		}
		return null;
	}
}
