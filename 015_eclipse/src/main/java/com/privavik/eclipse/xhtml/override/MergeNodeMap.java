/*
 * Name-keyed map built from a base map and an addition map. Base nodes keep their order,
 * same-named element declarations are combined, and addition-only nodes go at the end.
 */
package com.privavik.eclipse.xhtml.override;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

public class MergeNodeMap extends CMnamedNodeMapImpl {

	@SuppressWarnings("restriction")
	public MergeNodeMap(CMNamedNodeMap original, CMNamedNodeMap addition) {
		for (int i = 0; i < original.getLength(); i++) {
			CMNode originalNode = original.item(i);
			CMNode additionalNode = addition.getNamedItem(originalNode.getNodeName());
			// Same-named nodes are combined only when both are element declarations; otherwise the
			// base node is kept, and the second loop's name check drops the addition.
			if (additionalNode == null || !(additionalNode instanceof CMElementDeclaration) || !(originalNode instanceof CMElementDeclaration))
				addNode(originalNode);
			else 
				addNode(new MergeElementDeclaration((CMElementDeclaration)originalNode, (CMElementDeclaration)additionalNode));
		}
		
		for (int i = 0; i < addition.getLength(); i++) {
			CMNode additonalNode = addition.item(i);
			// Skips names already present, so no addition overrides a base node.
			if (getNamedItem(additonalNode.getNodeName()) == null)
				addNode(additonalNode);
		}
	}
	
}
