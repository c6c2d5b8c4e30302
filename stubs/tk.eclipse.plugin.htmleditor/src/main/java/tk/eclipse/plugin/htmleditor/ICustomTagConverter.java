// Stand-in for the HTML editor plug-in's custom tag converter type (tk.eclipse.plugin.htmleditor), written from the
// web designer's JSP preview callers.
package tk.eclipse.plugin.htmleditor;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/** Turns one custom (taglib) tag of a JSP page into the HTML that the preview shows. */
public interface ICustomTagConverter {

	/**
	 * @param attrValues the tag's attributes, name to value
	 * @param children the tag's body
	 * @param info the page being previewed
	 * @return the HTML for the tag
	 */
	String process(Map attrValues, FuzzyXMLNode[] children, JSPInfo info);
}
