/*
 * Extends the stock HTML attribute declaration so it also answers a "description" property with
 * the text given at construction. Every other property query falls through to the superclass.
 */
package com.privavik.eclipse.xhtml.override;

import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLAttrDeclImpl;
import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLCMDataTypeImpl;

@SuppressWarnings("restriction")
public class AttributeWithDescription extends HTMLAttrDeclImpl {
	private String description;

	public AttributeWithDescription(String attrName,
			HTMLCMDataTypeImpl valueType, int valueUsage, String description) {
		super(attrName, valueType, valueUsage);
		this.description = description;
	}
	
	@Override
	public boolean supports(String propertyName) {
		// Claims "description" even when the stored text is null.
		if (propertyName.equals("description")) //$NON-NLS-1$
			return true;
		return super.supports(propertyName);
	}

	@Override
	public Object getProperty(String propertyName) {
		if (propertyName.equals("description")) //$NON-NLS-1$
			return description;
		return super.getProperty(propertyName);
	}
}
