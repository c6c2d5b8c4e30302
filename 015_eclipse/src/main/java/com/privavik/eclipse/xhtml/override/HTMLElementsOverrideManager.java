/*
 * Supplies a content model for a DOM node with extra attributes layered on top. On first use it
 * indexes the factory's rules by element path. For each node it then runs the rules registered for
 * the node's namespace-qualified name and wraps the base document in a MergeDocument. Nodes
 * without matching rules get the base document back unchanged.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.w3c.dom.Node;

public class HTMLElementsOverrideManager {

	/**
	 * Volatile so that unsynchronized readers in override see the map that initialize publishes in
	 * full.
	 */
	private static volatile Map<String,List<ElementOverrideRule>> overrides = null;

	public static CMDocument override(Node node,
			CMDocument document) {
		
		if (overrides == null)
			initialize();
		if (node.getNodeName() == null)
			return document;
		
		// The key is namespace URI, a colon, then local name; for example, namespace "ns" and
		// local name "form" give "ns:form". Without a namespace the key is the bare local name.
		String elementPath = node.getNamespaceURI() == null ? node.getLocalName() : (node.getNamespaceURI() + ":" + node.getLocalName()); //$NON-NLS-1$
		List<CMElementDeclarationImpl> list = new ArrayList<CMElementDeclarationImpl>();
		
		List<ElementOverrideRule> rules = overrides.get(elementPath);
		if (rules == null || rules.size() == 0)
			return document;

		// Rules receive the node's qualified name, which is the name MergeNodeMap later matches
		// against the base document's element names.
		for (ElementOverrideRule rule : rules)
			rule.apply(node.getNodeName(),list);
		
		return new MergeDocument(document,list);
	}

	private static synchronized void initialize() {
		// Checks again inside the lock so that threads which waited do not rebuild the map.
		if (overrides != null)
			return;
		Map<String,List<ElementOverrideRule>> map = new HashMap<String,List<ElementOverrideRule>>();
		List<ElementOverrideRule> rules = OverridesFactory.getElementOverrides();
		for (ElementOverrideRule rule : rules)
			for (String path : rule.getElementPaths()) {
				List<ElementOverrideRule> list = map.get(path);
				if (list == null) {
					list = new ArrayList<ElementOverrideRule>();
					map.put(path, list);
				}
				list.add(rule);
			}
		// Assigned only after the map is fully built.
		overrides = map;
	}	
	
}
