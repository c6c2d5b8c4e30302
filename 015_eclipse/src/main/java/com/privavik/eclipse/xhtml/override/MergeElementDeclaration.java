/*
 * Element declaration that keeps every property of a base element except its attributes. The
 * attributes are replaced with a merge of the base attributes and those of a second declaration.
 */
package com.privavik.eclipse.xhtml.override;

import org.eclipse.wst.xml.core.internal.contentmodel.CMContent;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;

public class MergeElementDeclaration implements CMElementDeclaration {
	private CMElementDeclaration originalElement;
	private MergeNodeMap attributes;

	public MergeElementDeclaration(CMElementDeclaration originalElement, CMElementDeclaration toMerge) {
		this.originalElement = originalElement;
		// Example: base attributes "action" and "method" plus additions "action" and "jsfc" give
		// "action" and "method" from the base, followed by "jsfc". An added
		// AttributeWithDescription never replaces a same-named base attribute, because
		// MergeNodeMap combines only element declarations.
		this.attributes = new MergeNodeMap(originalElement.getAttributes(), toMerge.getAttributes());
	}

	@Override
	public CMNamedNodeMap getAttributes() {
		return attributes;
	}

	@Override
	public CMContent getContent() {
		// This getter and the ones below delegate to the base element, so the name, content, data
		// type and occurrence limits stay as the base defines them.
		return originalElement.getContent();
	}

	@Override
	public int getContentType() {
		return originalElement.getContentType();
	}

	@Override
	public CMDataType getDataType() {
		return originalElement.getDataType();
	}

	@Override
	public String getElementName() {
		return originalElement.getElementName();
	}

	@Override
	public CMNamedNodeMap getLocalElements() {
		return originalElement.getLocalElements();
	}

	@Override
	public int getMaxOccur() {
		return originalElement.getMaxOccur();
	}

	@Override
	public int getMinOccur() {
		return originalElement.getMinOccur();
	}

	@Override
	public String getNodeName() {
		return originalElement.getNodeName();
	}

	@Override
	public int getNodeType() {
		return originalElement.getNodeType();
	}

	@Override
	public Object getProperty(String propertyName) {
		return originalElement.getProperty(propertyName);
	}

	@Override
	public boolean supports(String propertyName) {
		return originalElement.supports(propertyName);
	}

}
