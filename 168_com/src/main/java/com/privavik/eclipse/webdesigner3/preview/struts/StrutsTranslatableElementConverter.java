/*
 * Holds the JSP info for the current conversion so that subclasses can translate message keys
 * while building output. process records the info before delegating, and translate depends on that
 * having happened.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.webdesigner3.preview.WebDesignerJSPInfo;

import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.converters.HTMLConverter;
import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

/**
 * A tag converter for struts elements that will translate attributes
 * referencing localized messages.
 */
public class StrutsTranslatableElementConverter extends HTMLConverter {

	/**
	 * This is null until process runs, and each call replaces it with the info for the current
	 * tag.
	 */
	protected WebDesignerJSPInfo info;

	public StrutsTranslatableElementConverter( String tagName ) {
		super( tagName );
	}

	public String
			process( Map attrs, FuzzyXMLNode[] children, JSPInfo info ) {
		// The info is stored before delegating so that subclass hooks running inside the inherited
		// processing can translate keys. Info of any other type fails this cast.
		this.info = (WebDesignerJSPInfo) info;
		return super.process( attrs, children, info );
	}

	/**
	 * This works only after process has set info. A call before that would dereference null.
	 */
	protected final String translate( String key ) {
		return info.strutsTranslate( key );
	}
}
