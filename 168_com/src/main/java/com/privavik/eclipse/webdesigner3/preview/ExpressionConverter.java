package com.privavik.eclipse.webdesigner3.preview;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.NullConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/**
 * This class converts JSP expressions (eg. &lt;%= whatever %&gt;)
 * to {whatever}, so that the rendered HTML displays them nicely.
 */
public class ExpressionConverter extends NullConverter {

	/**
	 * Wraps whatever the base converter produces for the children in braces, e.g. output "foo"
	 * becomes "{foo}".
	 */
	public String process(Map map, FuzzyXMLNode[] childNodes, JSPInfo info) {
		return new StringBuffer("{").append(super.process(map, childNodes, info)).append("}").toString();
	}
}
