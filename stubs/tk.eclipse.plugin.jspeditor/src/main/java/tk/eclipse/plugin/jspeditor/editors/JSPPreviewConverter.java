// Stand-in for the JSP editor plug-in's preview converter (tk.eclipse.plugin.jspeditor), written from the web
// designer's JSP preview callers.
package tk.eclipse.plugin.jspeditor.editors;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLAttribute;
import jp.aonir.fuzzyxml.FuzzyXMLElement;
import jp.aonir.fuzzyxml.FuzzyXMLNode;
import tk.eclipse.plugin.htmleditor.ICustomTagConverter;

/**
 * Turns a JSP page's elements into plain HTML for a browser preview: a tag whose prefix names a taglib with a
 * registered converter is replaced by that converter's HTML; other elements are written as they are, with their
 * bodies converted.
 */
public class JSPPreviewConverter {

	private static final Map<String, ICustomTagConverter> CONVERTERS = new HashMap<String, ICustomTagConverter>();

	/** Registers the converter for the tag <code>tagName</code> of the taglib <code>uri</code>. */
	public static synchronized void addCustomTagConverter(String uri, String tagName, ICustomTagConverter converter) {
		CONVERTERS.put(uri + "#" + tagName, converter);
	}

	private static synchronized ICustomTagConverter getConverter(String uri, String tagName) {
		return CONVERTERS.get(uri + "#" + tagName);
	}

	/** The HTML for one element of the page and its body. */
	public static String processElement(FuzzyXMLElement element, JSPInfo info) {
		String name = element.getName();
		int colon = name.indexOf(':');
		if (colon > 0) {
			String uri = info.getTaglibUri(name.substring(0, colon));
			ICustomTagConverter converter = uri == null ? null : getConverter(uri, name.substring(colon + 1));
			if (converter != null) {
				return converter.process(getAttributes(element), element.getChildren(), info);
			}
		}
		StringBuffer sb = new StringBuffer("<").append(name);
		FuzzyXMLAttribute[] attrs = element.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			sb.append(' ').append(attrs[i].getName()).append("=\"").append(attrs[i].getValue()).append('"');
		}
		if (!element.hasChildren()) {
			return sb.append("/>").toString();
		}
		sb.append('>').append(processNodes(element.getChildren(), info));
		return sb.append("</").append(name).append('>').toString();
	}

	/** The HTML for a run of nodes: elements converted, other nodes (text, comments) as they are. */
	public static String processNodes(FuzzyXMLNode[] nodes, JSPInfo info) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FuzzyXMLElement) {
				sb.append(processElement((FuzzyXMLElement) nodes[i], info));
			} else {
				sb.append(nodes[i].toXMLString());
			}
		}
		return sb.toString();
	}

	static Map<String, String> getAttributes(FuzzyXMLElement element) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		FuzzyXMLAttribute[] attrs = element.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			map.put(attrs[i].getName(), attrs[i].getValue());
		}
		return map;
	}
}
