/*
 * Renders a select tag for preview. Its opening tag is built by the shared attribute helper, which
 * resolves alt and title keys. The body is left to the inherited handling. process stores the JSP
 * info before delegating, because createTag reads it.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public final class StrutsSelectConverter extends HTMLConverter {

	private WebDesignerJSPInfo info;

	public StrutsSelectConverter( String tagName ) {
		super( tagName );
	}

	public String
			process( Map attrs, FuzzyXMLNode[] children, JSPInfo info ) {
		this.info = (WebDesignerJSPInfo) info;
		return super.process( attrs, children, info );
	}

	protected String createTag( String tagName, Map attributes ) {
		return StrutsConverterUtils.convertOpeningStrutsTag( tagName,
				attributes,
				info );
	}
}
