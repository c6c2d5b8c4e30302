/*
 * Rule that adds one attribute declaration to one element. The manager finds the rule by its
 * single element path, and apply then puts an AttributeWithDescription into the matching
 * declaration of the caller's list. When the list has no such declaration, apply creates one
 * first.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.List;

import org.eclipse.wst.html.core.internal.contentmodel.chtml.HTMLCMDataTypeImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;

public class ElementAttributeOverrideRule implements ElementOverrideRule {
	private String elementPath;
	private String attributeName;
	private String attributeType;
	private boolean optional;
	private String description;

	public ElementAttributeOverrideRule(String elementPath, String attributeName, String attributeType, boolean optional, String description) {
		this.attributeName = attributeName;
		this.attributeType = attributeType;
		this.optional = optional;
		this.elementPath = elementPath;
		this.description = description;
	}
	
	public void apply(String elementName, List<CMElementDeclarationImpl> declarations) {
		CMElementDeclarationImpl element = getElement(declarations, elementName);
		
		// The cast holds for declarations made by getElement, which gives each of them a
		// CMnamedNodeMapImpl.
		CMnamedNodeMapImpl attributes = (CMnamedNodeMapImpl)element.getAttributes();
		HTMLCMDataTypeImpl atype = new HTMLCMDataTypeImpl(attributeType);
		// optional true maps to OPTIONAL usage and false to REQUIRED; an attribute name already in
		// the map is replaced.
		AttributeWithDescription attr = new AttributeWithDescription(attributeName,atype,optional?CMAttributeDeclaration.OPTIONAL:CMAttributeDeclaration.REQUIRED,description);
		attributes.addNode(attr);
	}

	private CMElementDeclarationImpl getElement(List<CMElementDeclarationImpl> declarations, String elementName) {
		// Searches by node name and skips nameless entries; if nothing matches, it appends a new
		// empty declaration so later rules for the same element name reuse it.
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
		return new String[] {elementPath};
	}
}
