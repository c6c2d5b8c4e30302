/*
 * Content-model document that reports the base document's elements merged with a list of extra
 * element declarations. Every other query goes to the base document.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

@SuppressWarnings("restriction")
public class MergeDocument implements CMDocument {
	private CMDocument original;
	private MergeNodeMap elements;

	public MergeDocument(CMDocument document, List<? extends CMElementDeclaration> elements) {
		this.original = document;
		// The extras go into a name-keyed map first because MergeNodeMap looks them up by name.
		// Same-named elements get their attributes merged, and new elements are appended after the
		// base elements.
		List<CMNode> nodes = new ArrayList<CMNode>(elements);
		this.elements = new MergeNodeMap(original.getElements(), new CMnamedNodeMapImpl(nodes));
	}

	@Override
	public CMNamedNodeMap getElements() {
		return elements;
	}

	@Override
	public CMNamedNodeMap getEntities() {
		return original.getEntities();
	}

	@Override
	public CMNamespace getNamespace() {
		return original.getNamespace();
	}

	@Override
	public String getNodeName() {
		return original.getNodeName();
	}

	@Override
	public int getNodeType() {
		return original.getNodeType();
	}

	@Override
	public Object getProperty(String propertyName) {
		return original.getProperty(propertyName);
	}

	@Override
	public boolean supports(String propertyName) {
		return original.supports(propertyName);
	}
}
