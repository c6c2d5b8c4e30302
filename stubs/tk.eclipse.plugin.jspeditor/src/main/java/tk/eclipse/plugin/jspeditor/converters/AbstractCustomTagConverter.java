// Stand-in for the JSP editor plug-in's converter base (tk.eclipse.plugin.jspeditor), written from the web
// designer's JSP preview callers.
package tk.eclipse.plugin.jspeditor.converters;

import jp.aonir.fuzzyxml.FuzzyXMLNode;
import tk.eclipse.plugin.htmleditor.ICustomTagConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;
import tk.eclipse.plugin.jspeditor.editors.JSPPreviewConverter;

/** Base of the custom tag converters: converts a tag's body for the preview. */
public abstract class AbstractCustomTagConverter implements ICustomTagConverter {

	/** The preview HTML of the tag's body. */
	protected String evalBody(FuzzyXMLNode[] children, JSPInfo info) {
		return children == null ? "" : JSPPreviewConverter.processNodes(children, info);
	}
}
