// Stand-in for the JSP editor plug-in's body-only converter (tk.eclipse.plugin.jspeditor), written from the web
// designer's JSP preview callers.
package tk.eclipse.plugin.jspeditor.converters;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/** Drops the tag itself and keeps its converted body. */
public class NullConverter extends AbstractCustomTagConverter {

	public String process(Map attrs, FuzzyXMLNode[] children, JSPInfo info) {
		return evalBody(children, info);
	}
}
