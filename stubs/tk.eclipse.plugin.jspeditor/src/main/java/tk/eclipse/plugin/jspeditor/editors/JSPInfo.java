// Stand-in for the JSP editor plug-in's page information (tk.eclipse.plugin.jspeditor), written from the web
// designer's JSP preview callers.
package tk.eclipse.plugin.jspeditor.editors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

/** The JSP page being previewed: its project, document and text; resolves taglib prefixes to URIs. */
public class JSPInfo {

	private final IProject project;

	private final IDocument document;

	private final String documentData;

	public JSPInfo(IProject project, IDocument document, String documentData) {
		this.project = project;
		this.document = document;
		this.documentData = documentData;
	}

	public IProject getProject() {
		return project;
	}

	public IDocument getDocument() {
		return document;
	}

	public String getDocumentData() {
		return documentData;
	}

	/**
	 * The URI that a taglib prefix stands for in this page: read from the page's
	 * <code>&lt;%@ taglib uri="..." prefix="..." %&gt;</code> directives; null when the page declares none.
	 */
	public String getTaglibUri(String prefix) {
		if (documentData == null || prefix == null) {
			return null;
		}
		java.util.regex.Matcher directive = java.util.regex.Pattern.compile("<%@\\s*taglib\\s([^%]*)%>").matcher(documentData);
		while (directive.find()) {
			String attrs = directive.group(1);
			if (prefix.equals(attribute(attrs, "prefix"))) {
				return attribute(attrs, "uri");
			}
		}
		return null;
	}

	private static String attribute(String attrs, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(attrs);
		return m.find() ? m.group(1) : null;
	}
}
