// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the tag libraries that a JSP document declares,
// read from its taglib directives (<%@ taglib uri=".." prefix=".." %>) and xmlns:prefix="uri" attributes.
package org.eclipse.jst.jsp.core.internal.contentmodel.tld;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.contentmodel.tld.provisional.TLDDocument;

public class TLDCMDocumentManager {

	private static final Pattern DIRECTIVE = Pattern.compile("<%@\\s*taglib\\s([^%]*)%>|<jsp:directive\\.taglib\\s([^>]*)>");

	private static final Pattern XMLNS = Pattern.compile("\\bxmlns:([\\w.-]+)\\s*=\\s*[\"']([^\"']*)[\"']");

	private final IDocument document;

	public TLDCMDocumentManager(IDocument document) {
		this.document = document;
	}

	/** The trackers of the libraries declared before the offset (-1: in the whole document). */
	public List<TaglibTracker> getCMDocumentTrackers(int offset) {
		return getCMDocumentTrackers(null, offset);
	}

	/** The trackers of the libraries declared under the prefix (null: any) before the offset (-1: anywhere). */
	public List<TaglibTracker> getCMDocumentTrackers(String prefix, int offset) {
		List<TaglibTracker> trackers = new ArrayList<TaglibTracker>();
		String text = document.get();
		int end = offset < 0 || offset > text.length() ? text.length() : offset;
		Matcher m = DIRECTIVE.matcher(text);
		while (m.find() && m.start() < end) {
			String attrs = m.group(1) != null ? m.group(1) : m.group(2);
			String uri = attribute(attrs, "uri");
			if (uri == null)
				uri = attribute(attrs, "tagdir");
			add(trackers, uri, attribute(attrs, "prefix"), prefix, m.start());
		}
		m = XMLNS.matcher(text);
		while (m.find() && m.start() < end) {
			String uri = m.group(2).startsWith("urn:jsptld:") ? m.group(2).substring("urn:jsptld:".length()) : m.group(2);
			add(trackers, uri, m.group(1), prefix, m.start());
		}
		return trackers;
	}

	private void add(List<TaglibTracker> trackers, String uri, String declaredPrefix, String wanted, int at) {
		if (uri != null && declaredPrefix != null && (wanted == null || wanted.equals(declaredPrefix)))
			trackers.add(new TaglibTracker(uri, declaredPrefix, TLDDocument.forURI(document, uri), at));
	}

	private static String attribute(String attrs, String name) {
		Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(attrs);
		return m.find() ? m.group(1) : null;
	}
}
