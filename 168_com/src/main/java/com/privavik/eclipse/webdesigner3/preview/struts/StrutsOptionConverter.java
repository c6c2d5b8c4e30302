/*
 * Renders an option tag as an HTML option element whose body can come from a message key. process
 * stores the attribute map before delegating, because evalBody reads it to decide the body text.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLElement;
import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class StrutsOptionConverter extends HTMLConverter {

	public StrutsOptionConverter() {
		super("option");
	}

	private Map attrs;

	/**
	 * The key attribute is used only when there are no children or there is a single non-element
	 * child; in those cases it overrides any text child. Otherwise the body is the lone child's
	 * XML text, or empty when there are no children. Mixed or element children go to the inherited
	 * body evaluation, which ignores key.
	 */
	protected String evalBody( FuzzyXMLNode[] children, JSPInfo info ) {
		String bodyString = "";
		if ( children.length == 0
				|| ( children.length == 1 && !( children[ 0 ] instanceof FuzzyXMLElement ) ) ) {
			if ( attrs.containsKey( "key" ) ) {
				bodyString = ( (WebDesignerJSPInfo) info )
						.strutsTranslate( (String) attrs.get( "key" ) );
			} else bodyString = children.length == 0 ? "" : children[ 0 ]
					.toXMLString();
		} else
			bodyString = super.evalBody( children, info );

		return bodyString;
	}

	public String
			process( Map attrs, FuzzyXMLNode[] children, JSPInfo info ) {
		this.attrs = attrs;
		return super.process( attrs, children, info );
	}

}
