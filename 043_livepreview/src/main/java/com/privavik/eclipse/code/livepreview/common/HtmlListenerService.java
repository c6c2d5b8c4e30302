/*
 * A singleton that attaches one shared HtmlNodeAdapter to each node of a DOM model, tracking which
 * workspace file a model belongs to by model id. Child nodes also get an LPNodeHelper recording
 * their child index, their parent, and for elements a position such as "div[1]" among same-named
 * siblings. listenOn registers the model and adds adapters only the first time a document lacks
 * the shared adapter; unregister strips both adapter kinds from every node.
 */
package com.privavik.eclipse.code.livepreview.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlListenerService {
	/**
	 * Created eagerly when the class loads, so each caller shares the one adapter.
	 */
	private static HtmlListenerService instance = new HtmlListenerService();

	/**
	 * One instance serves every model; models are told apart by the id passed to register.
	 */
	private HtmlNodeAdapter adapter;


	private HtmlListenerService() {
		adapter = new HtmlNodeAdapter();
	}

	public static HtmlListenerService getInstance() {
		return instance;
	}

	/**
	 * Models that are not DOM models are ignored. Registration happens on every call, but adapters
	 * are added only if the document does not already carry the shared adapter, so repeated calls
	 * do not rebuild helpers.
	 */
	public void listenOn(IFile file, IStructuredModel model) {
		if (!(model instanceof IDOMModel)) {
			return;
		}
		IDOMModel domModel = (IDOMModel) model;
		adapter.register(domModel.getId(), file);
		if (!domModel.getDocument().getAdapters().contains(adapter)) {
			addAdapter(domModel.getDocument(), false);
		}
	}

	/**
	 * Adapters are removed from the whole tree before the model id is dropped from the shared
	 * adapter.
	 */
	public void unregister(IDOMModel domModel, IFile file) {
		removeAdapter(domModel.getDocument());
		adapter.unregister(domModel.getId());
	}

	/**
	 * Mutable per-tag sibling counter, so the map value can be incremented in place.
	 */
	private class Counter {
		int offset = 0;
	}

	/**
	 * Passing true replaces every existing LPNodeHelper in the subtree instead of keeping it.
	 */
	public void addAdaptersTo(IDOMNode element, boolean rebuildHelpers){
		addAdapter(element, rebuildHelpers);
	}

	private void addAdapter(IDOMNode element, boolean rebuildHelper) {

		if (!element.getAdapters().contains(adapter)) {
			element.addAdapter(adapter);
		}

		// check new children
		NodeList children = element.getChildNodes();

		if (children != null) {
			// Example: children "p", "div", text, "DIV" give positions "p[0]", "div[0]" and
			// "div[1]", because names are lower-cased. The text node gets no position but keeps
			// index 2, since the index counts every child node.
			Map<String, Counter> offsets = null;
			for (int i = 0; i < children.getLength(); i++) {
				IDOMNode child = (IDOMNode) children.item(i);

				// filter out elements with no start tag to add adapters,
				// but still keep going ...
				if (child.getNodeType() != Node.ELEMENT_NODE
						|| !(child instanceof ElementImpl)
						|| ((ElementImpl) child).hasStartTag()) {

					Counter offset = null;
					String name = null;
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
							offset.offset++;
						}
					}
					// retrieve current helper
					LPNodeHelper helper = (LPNodeHelper) child
							.getAdapterFor(LPNodeHelper.class);
					//do we need to update?
					if (helper != null && rebuildHelper) {
						//remove to update
						child.removeAdapter(helper);
						helper = null;
					}
					if (helper == null) {
						// add a helper
						String elementPosition = null;
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							StringBuffer buf = new StringBuffer();
							buf.append(name);
							buf.append('[');
							buf.append(offset.offset);
							buf.append(']');
							elementPosition = buf.toString();
						}
						helper = new LPNodeHelper(i, elementPosition, element);
						if (child.getNodeType() == Node.TEXT_NODE) {
							// The text node's content hash is stored in its new helper.
							helper.setLastTextHash(child.getNodeValue()
									.hashCode());
						}
						child.addAdapter(helper);
					}
					// add adapter for children as well
					addAdapter(child, rebuildHelper);
				}
			}
		}
	}

	/**
	 * Unlike addAdapter, this visits every child, including elements without a start tag, so
	 * helpers anywhere below the node are removed.
	 */
	private void removeAdapter(IDOMNode element) {

		if (element.getAdapters().contains(adapter)) {
			element.removeAdapter(adapter);
		}
		// remove the node helper
		INodeAdapter adapterFor = element.getAdapterFor(LPNodeHelper.class);
		if (adapterFor != null) {
			element.removeAdapter(adapterFor);
		}

		// check children
		NodeList children = element.getChildNodes();

		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				IDOMNode child = (IDOMNode) children.item(i);
				removeAdapter(child);
			}
		}
	}
}
