/*
 * Renders a button tag as an HTML input of the configured type for preview, folding the tag's body
 * into the value attribute instead of emitting it as content. process first stores the child nodes
 * and then delegates to the translating superclass, which records the JSP info. createTag reads
 * both: getChildrenText needs the children, and translate needs the info. The value comes from an
 * explicit value attribute, then from non-blank body text, then from the constructor default. alt
 * and title prefer their message-key forms, which are translated.
 */
package com.privavik.eclipse.webdesigner3.preview.struts;

import com.privavik.eclipse.core.util.Util;

import java.util.Iterator;
import java.util.Map;

import jp.aonir.fuzzyxml.FuzzyXMLElement;
import jp.aonir.fuzzyxml.FuzzyXMLNode;

import tk.eclipse.plugin.jspeditor.editors.JSPInfo;

public class StrutsButtonConverter extends
		StrutsTranslatableElementConverter {

	private static final String ATTR_TITLE = "title";
	private static final String ATTR_TITLE_KEY = "titleKey";
	private static final String ATTR_ALT = "alt";
	private static final String ATTR_ALT_KEY = "altKey";
	private static final String ATTR_VALUE = "value";

	/**
	 * Child nodes of the tag currently being processed; they are only valid between the assignment
	 * in process and the end of that call.
	 */
	private FuzzyXMLNode[] children;
	/**
	 * Used as the value when the tag has neither a value attribute nor usable body text.
	 */
	private final String defaultValue;

	public StrutsButtonConverter( String buttonType, String defaultValue ) {
		super( "input type=\"" + buttonType + "\"" );
		this.defaultValue = defaultValue;
	}

	public String
			process( Map attrs, FuzzyXMLNode[] children, JSPInfo info ) {
		// This must be set before super.process, because getChildrenText reads the field during
		// tag creation.
		this.children = children;
		return super.process( attrs, children, info );
	}

	/**
	 * Returns null for no children or for a single whitespace-only text node. A lone non-element
	 * child is returned as its raw XML text. Any other mix is rendered through the inherited body
	 * evaluation, not through the empty override below.
	 */
	private String getChildrenText() {
		if ( children.length == 0 )
			return null;
		else if ( children.length == 1
				&& !( children[ 0 ] instanceof FuzzyXMLElement ) ) {
			String text = children[ 0 ].toXMLString();
			if (text != null && !Util.isNullOrEmpty(text.trim())) return text;
			return null;
		} else {
			return super.evalBody( children, info );
		}
	}

	protected String createTag( String tagName, Map attributes ) {
		StringBuffer sb = new StringBuffer();
		sb.append( tagName );

		String value = null, alt = null, title = null;

		String childrenText = getChildrenText();

		// An explicit value wins even if the body has text. For example, a tag with body "Save"
		// and no value attribute yields value="Save". A blank body falls through to defaultValue.
		if ( attributes.containsKey( ATTR_VALUE ) ) {
			value = (String) attributes.get( ATTR_VALUE );
		} else if ( childrenText != null ) {
			value = childrenText.trim();
		} else {
			value = defaultValue;
		}

		if ( attributes.containsKey( ATTR_ALT_KEY ) ) {
			alt = translate( (String) attributes.get( ATTR_ALT_KEY ) );
		} else {
			alt = (String) attributes.get( ATTR_ALT );
		}

		if ( attributes.containsKey( ATTR_TITLE_KEY ) ) {
			title = translate( (String) attributes.get( ATTR_TITLE_KEY ) );
		} else {
			title = (String) attributes.get( ATTR_TITLE );
		}

		// These five attributes are skipped here because their resolved forms are appended after
		// the loop. Other attributes are copied unchanged in map iteration order.
		Iterator ite = attributes.keySet().iterator();
		while ( ite.hasNext() ) {
			Object key = ite.next();
			if ( key.equals( ATTR_VALUE ) || key.equals( ATTR_ALT_KEY )
					|| key.equals( ATTR_ALT ) || key.equals( ATTR_TITLE_KEY )
					|| key.equals( ATTR_TITLE ) ) {
				continue;
			}
			sb.append( " " + key + "=\"" + attributes.get( key ) + "\"" );
		}

		if ( value != null ) {
			sb.append( " value=\"" + value + "\"" );
		}
		if ( alt != null ) {
			sb.append( " alt=\"" + alt + "\"" );
		}
		if ( title != null ) {
			sb.append( " title=\"" + title + "\"" );
		}
		return sb.toString();
	}

	/**
	 * The body is returned empty because it has already been consumed as the value attribute.
	 * Emitting it again would duplicate the text after the input.
	 */
	protected String evalBody( FuzzyXMLNode[] children, JSPInfo info ) {
		return "";
	}
}
