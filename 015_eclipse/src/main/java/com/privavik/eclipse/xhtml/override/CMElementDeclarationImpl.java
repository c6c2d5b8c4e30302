/*
 * Pairs an element name with a caller-supplied attribute map, so override rules can create a
 * declaration and then fill in its attributes through that same map.
 */
package com.privavik.eclipse.xhtml.override;

import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.ui.internal.contentassist.SimpleCMElementDeclaration;

@SuppressWarnings({ "restriction", "rawtypes" })
public class CMElementDeclarationImpl extends SimpleCMElementDeclaration {
	private CMNamedNodeMap attributes;

	public CMElementDeclarationImpl(String name, CMNamedNodeMap attributes) {
		super(name);
		this.attributes = attributes;
	}
	
	public CMNamedNodeMap getAttributes() {
		return attributes;
	}
}
