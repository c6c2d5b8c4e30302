/*
 * Attribute-adding rule like the single-path variant, except that it carries several element
 * paths. The manager registers it under each path, so one instance serves every listed element.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.List;

import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLCMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;

public class ElementListAttributeOverrideRule implements ElementOverrideRule {
	private String[] elementPaths;
	private String attributeName;
	private String attributeType;
	private boolean optional;
	private String description;

	public ElementListAttributeOverrideRule(String[] elementPaths, String attributeName, String attributeType, boolean optional, String description) {
		this.attributeName = attributeName;
		this.attributeType = attributeType;
		this.optional = optional;
		this.elementPaths = elementPaths;
		this.description = description;
	}
	
	@SuppressWarnings({ "rawtypes", "restriction" })
	public void apply(String elementName, List<CMElementDeclarationImpl> declarations) {
		CMElementDeclarationImpl element = getElement(declarations, elementName);
		
		// The cast holds because getElement creates declarations with a CMnamedNodeMapImpl.
		CMnamedNodeMapImpl attributes = (CMnamedNodeMapImpl)element.getAttributes();
		HTMLCMDataTypeImpl atype = new HTMLCMDataTypeImpl(attributeType);
		// optional true gives OPTIONAL usage and false gives REQUIRED; a same-named attribute
		// already in the map is replaced.
		AttributeWithDescription attr = new AttributeWithDescription(attributeName,atype,optional?CMAttributeDeclaration.OPTIONAL:CMAttributeDeclaration.REQUIRED,description);
		attributes.addNode(attr);
	}

	private CMElementDeclarationImpl getElement(List<CMElementDeclarationImpl> declarations, String elementName) {
		// Searches by node name and skips nameless entries; if none match, it appends a new empty
		// declaration so later rules for that name share it.
		CMElementDeclarationImpl result = null;
		for (CMElementDeclarationImpl element : declarations) {
			if (element.getNodeName() != null && element.getNodeName().equals(elementName)) {
				result = element;
				break;
			}
		}
		if (result == null) {
			result = new CMElementDeclarationImpl(elementName, new CMnamedNodeMapImpl());
			declarations.add(result);
		}
		return result;
	}

	public String[] getElementPaths() {
		// Returns the stored array itself; the manager only reads it to build its lookup table.
		return elementPaths;
	}
}
