/*
 * A singleton that attaches one shared JspNodeAdapter to every node of a JSP DOM tree and gives
 * each child node an LPNodeHelper. Each helper records the child's index and, for elements, a
 * position such as "div[2]" among siblings with the same name. listenOn registers the model id
 * with its file before adapting the tree. unregister strips both adapters from the whole tree and
 * then drops the id. The single adapter instance is shared by every model.
 */
package com.privavik.eclipse.code.livepreview.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.jsp.core.internal.domdocument.DOMModelForJSP;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JspListenerService {
	
	private static JspListenerService instance = new JspListenerService();
	
	private JspNodeAdapter adapter = new JspNodeAdapter();
	
	private JspListenerService() {		
	}

	public static JspListenerService getInstance() {
		return instance;
	}
	
	public void listenOn(IFile file, IStructuredModel model) {
		// Models that are not JSP DOM models are ignored.
		if (!(model instanceof DOMModelForJSP)) {
			return;
		}
		DOMModelForJSP domModel = (DOMModelForJSP) model;
		IDOMDocument document = domModel.getDocument();
		
		// initiate listening for the model
		adapter.register(domModel.getId(), file);
		// Only the document node is checked, so a tree whose document already carries the adapter
		// is not walked again.
		if (!document.getAdapters().contains(adapter)){
			addAdapter(document, false);
		}
	}
	
	public void unregister(IDOMModel domModel, IFile file) {
		removeAdapter(domModel.getDocument());
		adapter.unregister(domModel.getId());
	}

	private void removeAdapter(IDOMNode element) {
		if (element.getAdapters().contains(adapter)) {
			element.removeAdapter(adapter);
		}
		// Each node's helper is removed too, so a later addAdapter builds fresh positions.
		INodeAdapter adapterFor = element.getAdapterFor(LPNodeHelper.class); 
		if (adapterFor != null) {
			element.removeAdapter(adapterFor); 
		}
		NodeList children = element.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				IDOMNode child = (IDOMNode) children.item(i);
				removeAdapter(child);
			}
			return; 
		}
	}

	/**
	 * Mutable holder so the per-name count can be incremented in place inside the map.
	 */
	private class Counter {
		int offset = 0;
	}
	
	public void addAdaptersTo(IDOMNode element, boolean rebuildHelpers){
		addAdapter(element, rebuildHelpers);
	}

	/**
	 * Adds adapter for html node to acknowledge for changes
	 * Adapter contains information about structural changes as well as
	 * preferences about each node
	 */
	private void addAdapter(IDOMNode element, boolean rebuildHelper) {
		if (!element.getAdapters().contains(adapter)) {
			element.addAdapter(adapter);
		}
		NodeList children = element.getChildNodes();
		if (children != null) {
			Map<String, Counter> offsets = null;
			for (int i = 0; i < children.getLength(); i++) {
				IDOMNode child = (IDOMNode) children.item(i);				
				
				if (child.getNodeType() == Node.ELEMENT_NODE ){
					if (child instanceof ElementImpl){
						// Elements without a start tag get no helper, no count and no recursion,
						// but they still take up an index i.
						if (!((ElementImpl)child).hasStartTag()){			
							continue;
						}
					}
				}
				
				Counter offset = null;
				String name = null;
				// Counts start at 0 per lowercased name: children p, div, p get p[0], div[0] and
				// p[1]. Non-element children get no position, only their index.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (offsets == null) {
						offsets = new HashMap<String, Counter>();
					}
					name = child.getNodeName().toLowerCase();
					offset = offsets.get(name);
					if (offset == null) {
						offset = new Counter();
						offsets.put(name, offset);
					} else {
						offset.offset++ ;
					}
				}
				LPNodeHelper helper = (LPNodeHelper) child.getAdapterFor(LPNodeHelper.class);
				// With rebuildHelper set, existing helpers are replaced so their positions match
				// the current structure.
				if (helper != null && rebuildHelper){ 					
						child.removeAdapter(helper);
						helper = null;
				}
				if (helper == null) {

					String elementPosition = null;
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						StringBuffer buf = new StringBuffer(name);
						buf.append('[');
						buf.append(offset.offset);
						buf.append(']');
						elementPosition = buf.toString();
					}
					helper = new LPNodeHelper( i, elementPosition, element);
					if (child.getNodeType() == Node.TEXT_NODE) {
						// Text nodes store a hash of their current value in their new helper.
						helper.setLastTextHash(child.getNodeValue().hashCode());
					}
					child.addAdapter(helper);
				}
				addAdapter(child, rebuildHelper);
			}
		}
	}
}
