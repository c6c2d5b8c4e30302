/*
 * Named node map backed by a LinkedHashMap keyed by each node's name, so lookups go by name while
 * iteration and item indexes follow insertion order.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

@SuppressWarnings("rawtypes")
public class CMnamedNodeMapImpl implements CMNamedNodeMap {
	private LinkedHashMap<String,CMNode> nodes = new LinkedHashMap<String,CMNode>();
	
	public CMnamedNodeMapImpl() {
		
	}
	
	public CMnamedNodeMapImpl(List<CMNode> nodeCollection) {
		// Adding a node whose name is already present replaces the stored node but keeps its
		// original position.
		for (CMNode node : nodeCollection)
			nodes.put(node.getNodeName(),node);
	}

	@Override
	public int getLength() {
		return nodes.size();
	}

	@Override
	public CMNode getNamedItem(String name) {
		return nodes.get(name);
	}

	@Override
	public CMNode item(int index) {
		// Walks the iterator index steps, so cost grows with the index; an index at or past
		// getLength() makes it.next() throw NoSuchElementException.
		Iterator<CMNode> it = nodes.values().iterator();
		for (int i = 0; i < index; i++)
			it.next();
		return it.next();
	}
	
	@Override
	public Iterator iterator() {
		return nodes.values().iterator();
	}

	public void addNode(CMNode node) {
		nodes.put(node.getNodeName(), node);
	}

}
