// Stand-in for the JSP editor plug-in's tag-to-HTML converter (tk.eclipse.plugin.jspeditor), written from the web
// designer's JSP preview callers.
package tk.eclipse.plugin.jspeditor.converters;

import java.util.Iterator;
import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/**
 * Writes a custom tag as the HTML tag given at construction (e.g. "input type=\"text\"") with the custom tag's
 * attributes, followed by its converted body and the closing tag.
 */
public class HTMLConverter extends AbstractCustomTagConverter {

	private final String tagName;

	public HTMLConverter(String tagName) {
		this.tagName = tagName;
	}

	public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info) {
		StringBuffer sb = new StringBuffer("<").append(createTag(tagName, attrs)).append('>');
		sb.append(evalBody(children, info));
		int space = tagName.indexOf(' ');
		return sb.append("</").append(space < 0 ? tagName : tagName.substring(0, space)).append('>').toString();
	}

	/** The opening tag's text without its angle brackets: the tag name and the attributes. */
	protected String createTag(String tagName, Map attributes) {
		StringBuffer sb = new StringBuffer(tagName);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
		}
		return sb.toString();
	}
}
