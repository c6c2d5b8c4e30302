/*
 * Builds a path for a DOM element by walking up to the root, each step written as name[k], where k
 * counts earlier element siblings with the same name. Non-element nodes, the document included,
 * give an empty path, so the root element becomes html[0] and a second div under body becomes
 * html[0]/body[0]/div[1].
 */
package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {
	
	private static DomUtil singleton; 
	
	private DomUtil() {
	}
	
	public static synchronized DomUtil getInstance() {
		if (singleton == null) {
			singleton = new DomUtil();
		}
		return singleton;
	}
	
	public IPath getDomPath(Node currentNode) {
		if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
			return new Path("");
		}
		Node parent = currentNode.getParentNode();
		if (parent != null) {
			NodeList children = parent.getChildNodes();
			int count = 0;
			for (int i = 0; i < children.getLength(); i++) {
				Node siblingNode = children.item(i);
				if (siblingNode.getNodeType() == Node.ELEMENT_NODE) {
					if (currentNode.equals(siblingNode)) {
						IPath result = getDomPath(parent).append(
							new StringBuffer().append(currentNode.getNodeName()).append('[').append(String.valueOf(count)).append(']').toString());
						return result;
					}
					if (siblingNode.getNodeName().equals(currentNode.getNodeName()))
						count++;
				}
			}
		}
		// Reached for an element with no parent, or one not found among its parent's children.
		return new Path(new StringBuffer().append(currentNode.getNodeName()).append("[0]").toString());
	}

}
