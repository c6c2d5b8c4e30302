/*
 * Turns change notifications from registered structured DOM models into live-preview events
 * (attribute, text, new, moved and deleted elements), once for each deployment of the model's
 * file, each inside its own read-write transaction. Per-node state lives in LPNodeHelper adapters
 * attached to DOM nodes: element position such as "div[1]", last child offset, old parent, last
 * text hash, element ID and old path. Comparing that stored state with the live tree is how
 * additions, moves, removals and text edits are told apart. Structural changes run a fixed
 * sequence of passes while processingStructuralChange is set. A model's notifications are ignored
 * until register has been called for its ID.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.events.LPEvent;
import com.privavik.eclipse.code.livepreview.events.LPEventManager;
import com.privavik.eclipse.code.livepreview.events.LPEventType;
import com.privavik.eclipse.code.livepreview.events.LPMoveNodeEvent;
import com.privavik.eclipse.code.livepreview.events.LPNewNodeEvent;
import com.privavik.eclipse.code.livepreview.events.LPTextChangedEvent;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.exceptions.OutOfSyncException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlNodeAdapter implements INodeAdapter {

	/**
	 * Orders paths by segment count first, then by portable string, so "html[0]/body[0]" (2
	 * segments) sorts before "html[0]/body[0]/div[0]" (3). Paths with equal strings compare as 0
	 * and collapse to one TreeMap key.
	 */
	public class PathComparator implements Comparator<IPath> {

		public int compare(IPath o1, IPath o2) {
			int comp = o1.segmentCount() - o2.segmentCount();
			if (comp != 0)
				return comp;
			return o1.toPortableString().compareTo(o2.toPortableString());
		}

	}

	/**
	 * True only while fireEventsForStructuralChanges runs its passes. In that window getIDFor
	 * throws instead of looking an ID up by old DOM path. The finally block there always resets
	 * it.
	 */
	private boolean processingStructuralChange = false;

	/**
	 * Keyed by the DOM model ID from getModel().getId(). Filled by register and emptied by
	 * unregister.
	 */
	private Map<String, IFile> modelsToFiles = new HashMap<String, IFile>();

	/**
	 * Answers false for every type, so lookups by type through getAdapterFor never resolve to this
	 * adapter.
	 */
	public boolean isAdapterForType(Object type) {
		return false;
	}

	/**
	 * Exceptions from the inner handling are logged rather than thrown back into the model's
	 * notification loop. The only exception is LivePreviewCoreException, which reaches the outer
	 * catch and is logged there.
	 */
	public void notifyChanged(INodeNotifier notifier, int eventType,
			Object changedFeature, Object oldValue, Object newValue, int pos) {
		Node node = (Node) notifier;
		// Both casts assume the notifier is an IDOMNode, which is also a DOM Node.
		IDOMModel domModel = ((IDOMNode)notifier).getModel();
		IFile file = modelsToFiles.get(domModel.getId());
		if(file==null) {
			// models that are not registered are ignored
			return;
		}
		
		try {
			// Runs once for each deployment of the file, so a file deployed twice queues every
			// event twice, each time against its own transaction.
			for (LPDeploymentID deployment : LPMappingService.getInstance()
					.getDeploymentsFor(file)) {
				final LPTransaction txn = LPMappingService.getInstance()
						.newReadWriteTransactionFor(deployment);
				try {
					switch (eventType) {
					case INodeNotifier.STRUCTURE_CHANGED:
						fireEventsForStructuralChanges(txn, file, node);
						break;
					case INodeNotifier.CHANGE:
					case INodeNotifier.ADD:
					case INodeNotifier.REMOVE:
					case INodeNotifier.CONTENT_CHANGED:	
						try {
							if (isInterestingElement(node)) {
								// A replaced child element (old or new value is an element) first
								// updates the parent helper's record of removed nodes, which
								// notifyRemovals reads on the next structural change.
								if (oldValue instanceof IDOMElement
										|| newValue instanceof IDOMElement)
									childReplaced(txn, file,node, (Node) newValue, (Node) oldValue);
								if (changedFeature != null) {
									
									// With both old and new values present, the attribute was
									// edited in place and becomes ATTR_CHANGED. With one side
									// null, it was added or removed.
									if (changedFeature instanceof Attr) {
										Attr attr = (Attr) changedFeature;
										if (newValue != null && oldValue != null)
											valueChanged(txn, file, null, attr, null, eventType);
										else
											attrReplaced(txn, file, node, attr,
												newValue, oldValue);
									} 
									else if (changedFeature instanceof IDOMNode) {	
										Node changed = (Node) changedFeature;
										if (changed.getNodeType() == Node.TEXT_NODE) {
											switch( eventType ){
											case INodeNotifier.CHANGE:
											case INodeNotifier.CONTENT_CHANGED:
												// only text nodes that already have a helper
												if (helper(changed) != null)
													valueChanged(txn, file, node,
														changed,
														(String) newValue, eventType);
												break;
											// Unlike CHANGE, a removal is reported even without a
											// helper. valueChanged then returns early if the node
											// also has no parent.
											case INodeNotifier.REMOVE:
												// text removed
												valueChanged(txn, file, node, changed,
													(String) newValue, eventType);
												break;
											}
										}
									}
								}  else {
									// No changed feature: the element's own value changed,
									// reported only when a string value is involved.
									if (newValue instanceof String
											|| oldValue instanceof String)
										valueChanged(txn, file, null, node,
												(String) newValue, eventType);
								}
							}
							else {
								// The notifier is not an interesting element, such as a text node,
								// a name with ':', or an element without a start tag. A text node
								// reports only CHANGE with a String new value.
								if (node.getNodeType() == Node.TEXT_NODE) {
									if (eventType == INodeNotifier.CHANGE) {
										if (newValue instanceof String)
											valueChanged(txn, file, null, node,
													(String) newValue, eventType);
									}
								} else if (newValue instanceof String
										|| oldValue instanceof String)
									valueChanged(txn, file, null, node,
											(String) newValue, eventType);
							}
						} catch (OutOfSyncException e) {
							// An out-of-sync state is logged and handling moves on to the commit.
							// Core exceptions are rethrown to the outer catch. Anything else is
							// wrapped with the event type and logged.
							Activator.getDefault().log(e);
						} catch (LivePreviewCoreException ce) {
							throw ce;
						} catch (Exception ex) {
							Exception e = new LivePreviewCoreException(
									"Low level error occurred while handling event: "
											+ eventType, ex);
							Activator.getDefault().log(e);
						}
						break;
					}
				} finally {
					// Reached even when handling threw, so work recorded in the transaction before
					// a failure still goes through commit.
					txn.getTransaction().commit();
				}
			}
		} catch (Throwable e) {
			Activator.getDefault().log(e);
		}
	}

	/**
	 * Nothing is queued when the element has no ID. notifyChanged calls this only when one of the
	 * values is null, so at most one event results: ATTR_REMOVED for an old value, ATTR_ADDED for
	 * a new one.
	 */
	private void attrReplaced(LPTransaction txn, IFile file, Node node,
			Attr attr, Object newValue, Object oldValue)
			throws OutOfSyncException, LivePreviewCoreException {
		LPElementID id = getIDFor(txn, file, node);
		if (id == null)
			return;
		if (oldValue != null) {
			LPEventManager.getInstance().addAttrEvent(id, node, null, attr,
					LPEventType.ATTR_REMOVED);
		}
		if (newValue != null) {
			LPEventManager.getInstance().addAttrEvent(id, node, attr, null,
					LPEventType.ATTR_ADDED);
		}
	}

	/**
	 * Attribute nodes resolve their owner element's ID and queue ATTR_CHANGED. Text nodes queue a
	 * change only when the hash of the new text differs from the helper's last text hash. Other
	 * node types are ignored.
	 */
	private void valueChanged(LPTransaction txn, IFile file, Node parent,
			Node node, String newText, int eventType)
			throws OutOfSyncException, LivePreviewCoreException {
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			Attr attr = (Attr) node;
			LPElementID idForNode = getIDFor(txn, file, attr.getOwnerElement());
			if (idForNode != null) {
				LPEventManager.getInstance().addAttrEvent(idForNode,
						attr.getOwnerElement(), attr, null,
						LPEventType.ATTR_CHANGED);
			}
			break;
		case Node.TEXT_NODE:
			LPNodeHelper helper = helper(node);
			// A text node seen for the first time gets a helper here so its hash can be tracked
			// from now on. A detached node with no helper has nothing to report.
			if (helper == null) {
				// removed node, skipped
				if (node.getParentNode() == null)
					return;

				// new node
				helper = new LPNodeHelper(-1, null, node.getParentNode());
				((IDOMNode) node).addAdapter(helper);
			}
			// Null text hashes to 0. The -1 written by the sibling-clearing code forces a mismatch
			// for any text whose hash is not -1. For example, "a" hashes to 97.
			int newTextHash = newText != null ? newText.hashCode() : 0;
			if (helper.getLastTextHash() != newTextHash) {
				// use the current parent first
				if (parent == null)
					parent = node.getParentNode();

				// then the parent of a removed node
				if (parent == null)
					parent = helper.getOldParent();

				// Nothing is sent unless the parent itself carries a helper.
				if (parent != null && helper(parent) != null) {
					List<Node> siblings = NodeUtil.previousChildren(parent,
							parent.getOwnerDocument(), node);
					LPElementID beforeNodeID = null;
					LPElementID nextNodeID = null;
					// The node's neighbour IDs are searched outward from its index. For siblings
					// [p, text, div] with the text at 1, the left search starts at 0 and finds p,
					// and the right search starts at 2 and finds div.
					int indexOf = siblings.indexOf(node);
					if (indexOf >= 0) {
						beforeNodeID = findElementID(txn, file, siblings,
								indexOf - 1, -1);
						nextNodeID = findElementID(txn, file, siblings,
								indexOf + 1, 1);
					}
					if (indexOf == -1 && node.getNextSibling() != null) {
						// The node is missing from the list, but it would sit just before its next
						// sibling at k. So the left search starts at k-1 and the right search at
						// k.
						indexOf = siblings.indexOf(node.getNextSibling());
						if (indexOf >= 0) {
							beforeNodeID = findElementID(txn, file, siblings,
									indexOf - 1, -1);
							nextNodeID = findElementID(txn, file, siblings,
									indexOf, 1);
						}
					}
					if (indexOf == -1 && node.getPreviousSibling() != null) {
						// Mirror case: the node would sit just after its previous sibling at k, so
						// the left search starts at k and the right search at k+1.
						indexOf = siblings.indexOf(node.getPreviousSibling());
						if (indexOf >= 0) {
							beforeNodeID = findElementID(txn, file, siblings,
									indexOf, -1);
							nextNodeID = findElementID(txn, file, siblings,
									indexOf + 1, 1);
						}
					}
					// text node without a parent that was not found in the
					// siblings: fall back to its last known offset
					if (indexOf == -1 && node.getParentNode() == null) {
						indexOf = helper.getLastOffset();
						if (indexOf >= 0) {
							beforeNodeID = findElementID(txn, file, siblings,
									indexOf - 1, -1);
							nextNodeID = findElementID(txn, file, siblings,
									indexOf, 1);
						}
					}
					if (indexOf == -1)
						throw Activator
								.getDefault()
								.prepareFileCorruptException(txn, file,
										"The text node could not be found in the siblings of the DOM model");
					// No element neighbour on either side, so the element with the lowest last
					// offset among the parent's previous children is used as the following anchor.
					if (beforeNodeID == null && nextNodeID == null)
						nextNodeID = inferFirstNodeIDBeforeChanges(parent);
					boolean removalWithSiblings = false;
					// if text deleted, clear siblings hash
					if (eventType == INodeNotifier.REMOVE && indexOf >= 0) {
						int leftMostIndex = indexOf;
						int rightMostIndex = indexOf;
						for (int i = indexOf; i > 0
								&& !isInterestingElement(siblings.get(i)); i--) {
							Node currentNode = siblings.get(i);
							if (currentNode.getNodeType() != Node.TEXT_NODE
									|| currentNode.getParentNode() != parent)
								continue;
							leftMostIndex = i;
							LPNodeHelper tHelper = helper(currentNode);
							if (tHelper != null)
								tHelper.setLastTextHash(-1);
						}
						for (int i = indexOf; i < siblings.size() - 1
								&& !isInterestingElement(siblings.get(i)); i++) {
							Node currentNode = siblings.get(i);
							if (currentNode.getNodeType() != Node.TEXT_NODE
									|| currentNode.getParentNode() != parent)
								continue;
							rightMostIndex = i;
							LPNodeHelper tHelper = helper(currentNode);
							if (tHelper != null)
								tHelper.setLastTextHash(-1);
						}
						removalWithSiblings = leftMostIndex != rightMostIndex;
					}
					// Recomputed because the reset above may have set this node's own hash to -1.
					newTextHash = newText != null ? newText.hashCode() : 0;
					// if hashcode is still different, we may need to update the
					// node
					if (helper.getLastTextHash() != newTextHash
							&& !removalWithSiblings)
						fireTextChangeIfNeeded(txn, file, newText, parent,
								nextNodeID, beforeNodeID, node, siblings);
				}

			}
		}
	}

	/**
	 * Sends the whole text run between interesting elements rather than one node's text. For a
	 * live node, the walk goes back to the run's start, then forward, joining with single spaces
	 * and substituting newText for the node. Texts "Hello" and "world", with the second edited to
	 * "there", give "Hello there". Non-text nodes in the run still add a space.
	 */
	private void fireTextChangeIfNeeded(LPTransaction txn, IFile file, String newText, Node parent,
			LPElementID nextNodeID, LPElementID beforeNodeID, Node node,
			List<Node> previousSiblings) throws OutOfSyncException,
			LivePreviewCoreException {
		// insertTextNode can pass a text node that never had a helper.
		LPNodeHelper helper = helper(node);
		if (helper == null) {
			helper = new LPNodeHelper(-1, null, parent);
			((IDOMNode) node).addAdapter(helper);
		}
		int newTextHash = newText != null ? newText.hashCode() : 0;

		StringBuffer text = new StringBuffer();
		if (node.getParentNode() == parent) {
			// if we're dealing with the live node
			Node visit = node;
			while (visit.getPreviousSibling() != null
					&& !isInterestingElement(visit.getPreviousSibling()))
				visit = visit.getPreviousSibling();
			while (visit != null && !isInterestingElement(visit)) {
				if (text.length() > 0)
					text.append(' ');
				if (visit == node) {
					if (newText != null)
						text.append(newText);
				} else if (visit.getNodeType() == Node.TEXT_NODE
						&& visit.getNodeValue() != null)
					text.append(visit.getNodeValue());
				visit = visit.getNextSibling();
			}
		} else {
			// removed node: only its own text is sent and the hashes of
			// neighbouring text nodes are cleared
			if (previousSiblings != null) {
				List<Node> siblings = NodeUtil
						.previousChildren(parent,
								parent.getOwnerDocument(), node);
				clearSiblingTextNodes(node, siblings);
				if (newText != null)
					text.append(newText);
			} else {
				if (newText != null)
					text.append(newText);
			}
		}
		// The hash is stored only after an event is queued. If the parent has no ID, the old hash
		// stays, and the next notification compares against it again.
		LPElementID idForParent = getIDFor(txn, file, parent);
		if (idForParent != null) {
			LPTextChangedEvent event = new LPTextChangedEvent(idForParent,
					parent, text.toString(), beforeNodeID, nextNodeID);
			LPEventManager.getInstance().addHTMLEvent(event);
			helper.setLastTextHash(newTextHash);
		}
	}

	/**
	 * From the node's index, scans left and right until an interesting element, setting the last
	 * text hash of each text node with a helper to -1. A node not in the list changes nothing.
	 */
	private void clearSiblingTextNodes(Node node, List<Node> siblings) {
		int indexOf = siblings.indexOf(node);
		if (indexOf >= 0) {
			for (int i = indexOf - 1; i >= 0; i--) {
				Node currentNode = siblings.get(i);
				if (isInterestingElement(currentNode))
					break;
				if (currentNode.getNodeType() != Node.TEXT_NODE)
					continue;
				LPNodeHelper tHelper = helper(currentNode);
				if (tHelper != null)
					tHelper.setLastTextHash(-1);
			}
			for (int i = indexOf + 1; i < siblings.size(); i++) {
				Node currentNode = siblings.get(i);
				if (isInterestingElement(currentNode))
					break;
				if (currentNode.getNodeType() != Node.TEXT_NODE)
					continue;
				LPNodeHelper tHelper = helper(currentNode);
				if (tHelper != null)
					tHelper.setLastTextHash(-1);
			}
		}
	}

	/**
	 * Returns the ID of the interesting element with the lowest last offset among all previous
	 * children, such as offset 1 over offset 3. Returns null when there is none.
	 */
	private LPElementID inferFirstNodeIDBeforeChanges(Node parent)
			throws LivePreviewCoreException {
		// we need to look at ALL siblings including the ones that have been
		// removed
		// in order to find all of them, in order to compute their original
		// offsets
		List<Node> siblings = NodeUtil.previousChildren(parent,
				parent.getOwnerDocument());
		// Starting at MAX_VALUE lets the first element found replace it.
		int offset = Integer.MAX_VALUE;
		Node element = null;
		for (Node next : siblings) {
			if (!isInterestingElement(next))
				continue;
			LPNodeHelper helper = helper(next);
			if (helper.getLastOffset() < offset) {
				element = next;
				offset = helper.getLastOffset();
			}
		}
		if (element != null)
			return helper(element).getLPID();
		return null;
	}

	/**
	 * A null path yields a null locator, so callers such as removeHelpersAndLocators can skip the
	 * removal.
	 */
	private LPLocator locator(IFile file, IPath path) {
		if (path == null)
			return null;
		LPLocator locator = new LPLocator();
		locator.setResource(file);
		locator.setPath(path);
		locator.setType(LPLocatorType.HTMLDomPath);
		return locator;
	}

	/**
	 * Returns the node's LPNodeHelper adapter, or null. The cast assumes an IDOMNode.
	 */
	private LPNodeHelper helper(Node node) {
		IDOMNode idomNode = (IDOMNode) node;
		INodeAdapter adapter = idomNode.getAdapterFor(LPNodeHelper.class);
		if (adapter != null)
			return (LPNodeHelper) adapter;
		return null;
	}

	/**
	 * Records a removed child on the parent helper when it is a non-element or an interesting
	 * element. A new child is taken off that record if it was there, so re-inserting a node does
	 * not produce a delete.
	 */
	private void childReplaced(LPTransaction txn, IFile file, Node parentNode,
			Node newChild, Node oldChild) {
		LPNodeHelper parent = helper(parentNode);
		if (oldChild != null
				&& (oldChild.getNodeType() != Node.ELEMENT_NODE || isInterestingElement(oldChild)))
			parent.trackRemovedNode(oldChild);
		if (newChild != null)
			parent.untrackRemovedNodeIfWasAddedBack(newChild);
	}

	/**
	 * The passes' order matters. IDs and old paths must be read first, because the later passes
	 * may not look IDs up while the flag is set. Additions and moves are decided from the stored
	 * old parents before removals and text additions. Locator updates run last, because they
	 * overwrite positions, offsets and old parents. On any failure, fixHelpers rebuilds the helper
	 * state of the subtree.
	 */
	private void fireEventsForStructuralChanges(LPTransaction txn,
			IFile file, Node node) throws LivePreviewCoreException {
		try {
			if (LPCodeSaveListener.INSTANCE.isAboutToBeSaved(file)) {
				// ignore parsing of the changes when file save is happening.
				// we're going to reparse them anyway
				return;
			}

			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				// entire document replaced
					throw Activator
							.getDefault()
							.prepareFileCorruptException(txn, file,
								"Full source file replacment, whether entire file copy/paste, revert or external file update, is not current supported");
			}

			// Computed before the flag is set, so this lookup may still fall back to the old DOM
			// path.
			LPElementID nodeID = getIDFor(txn, file, node);
			IPath nodePath = DomUtil.getInstance().getDomPath(node);

			try {
				processingStructuralChange = true;
				final Document ownerDoc = node.getOwnerDocument();

				readElementIDsAndPathFromDB(txn, file, nodePath, nodeID, node,
						ownerDoc);

				notifyElementAdditionsAndMoves(txn, file, node);
				notifyRemovals(txn, file, node);
				notifyTextAdditions(txn, file, node);
				updateChangedLocatorsInDB(txn, file, nodePath, nodeID, node);
			} finally {
				processingStructuralChange = false;
				resetAdapter(node);
			}
		} catch (Exception e) {
			Activator.getDefault().log(e);
			// we try to fix helpers if any error is actually occurring
			fixHelpers(txn, file, node);
		}
	}

	/**
	 * Hands the node back to HtmlListenerService to add adapters again after a structural pass.
	 */
	public void resetAdapter(Node node) {
		HtmlListenerService.getInstance().addAdaptersTo((IDOMNode) node, true);
	}

	/**
	 * Mutable per-tag-name occurrence count. The first occurrence is 0.
	 */
	private class Counter {
		int offset = 0;
	}

	/**
	 * Changed locators are collected in a PathComparator-ordered map and written after the whole
	 * subtree is walked, so shallower paths are written first. The node's removed list is cleared
	 * first because notifyRemovals has already reported those removals.
	 */
	private void updateChangedLocatorsInDB(LPTransaction txn, IFile file, IPath nodePath,
			LPElementID nodeID, Node node) throws OutOfSyncException,
			LivePreviewCoreException {
		Map<IPath, LPElementID> additions = new TreeMap<IPath, LPElementID>(
				new PathComparator());
		// we reset the list of removed nodes as any removed node has already
		// had its removal recorded
		helper(node).clearRemovedNodes();
		updateChangedLocatorsInDB(txn, file, nodePath, nodeID, node, additions);
		for (Map.Entry<IPath, LPElementID> next : additions.entrySet())
			LPMappingService.getInstance().updateLocatorForID(txn, next.getValue(),
					locator(file, next.getKey()));
	}

	/**
	 * For every child, records the child's index as its last offset and its current parent as its
	 * old parent. Interesting elements get a position name[n], counted per lowercase tag name.
	 * Children div, text, p, div give div[0], p[0], div[1].
	 */
	private void updateChangedLocatorsInDB(LPTransaction txn, IFile file, IPath nodePath,
			LPElementID nodeID, Node node, Map<IPath, LPElementID> additions)
			throws OutOfSyncException, LivePreviewCoreException {
		NodeList children = node.getChildNodes();
		if (children != null) {
			Map<String, Counter> offsets = new HashMap<String, Counter>();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// elements without a start tag are partially parsed and skipped
				if (child.getNodeType() == Node.ELEMENT_NODE && child instanceof ElementImpl && !((ElementImpl)child).hasStartTag())
					continue;
				LPNodeHelper helper = helper(child);
				String oldElementPosition = null;
				Node oldParent = null;
				if (helper == null) {
					// An interesting element without a helper means the stored state is corrupt,
					// unless the parent's name starts with "jsp:".
					if (isInterestingElement(child)
							&& !node.getNodeName().startsWith("jsp:")) //$NON-NLS-1$
						throw Activator.getDefault().prepareFileCorruptException(
								txn, file,
										"All DOM elements must have helpers");
					helper = new LPNodeHelper(-1, null, (Node) null);
					((IDOMNode) child).addAdapter(helper);
				} else {
					oldElementPosition = helper.getElementPosition();
					oldParent = helper.getOldParent();
				}
				helper.setLastOffset(i);
				helper.setOldParent(child.getParentNode());
				if (isInterestingElement(child)) {
					String name = child.getNodeName().toLowerCase();
					Counter offset = offsets.get(name);
					if (offset == null) {
						offset = new Counter();
						offsets.put(name, offset);
					} else
						offset.offset++;
					StringBuffer buf = new StringBuffer(name);
					buf.append('[');
					buf.append(offset.offset);
					buf.append(']');
					String elementPosition = buf.toString();
					helper.setElementPosition(elementPosition);
					helper.clearRemovedNodes();
					IPath childPath = nodePath.append(elementPosition);
					// Recursing first gives descendants their new positions before this child's
					// own locator is queued.
					updateChangedLocatorsInDB(txn, file, childPath,
							helper.getLPID(), child, additions);
					// Compares the old parent and position saved before the updates with the new
					// ones. Any difference queues the new path and drops the locator at the old
					// path.
					if (oldParent == null
							|| !oldParent.equals(helper.getOldParent())
							|| oldElementPosition == null
							|| !oldElementPosition.equals(helper
									.getElementPosition())) {
						additions.put(childPath, helper.getLPID());
						if (helper.getOldPath() != null)
							LPMappingService.getInstance().removeLocator(txn,
									locator(file, helper.getOldPath()));
					}
					helper.setOldPath(null);
				}
			}
		}
	}

	/**
	 * Element nodes only. An ElementImpl whose name contains ':' is excluded. One without a start
	 * tag counts only if its helper already has a position. Other element implementations always
	 * count.
	 */
	protected boolean isInterestingElement(Node child) {
		if (child.getNodeType() == Node.ELEMENT_NODE) {         
			if (child instanceof ElementImpl) {
				// exclude elements with ":" in their names, such as custom JSP tags
				if (child.getNodeName() != null && child.getNodeName().contains(":")) { //$NON-NLS-1$
					return false;
				}
				// elements without a start tag only count if they already
				// have an element position assigned
				if (!((ElementImpl)child).hasStartTag()){
					LPNodeHelper helper = helper(child);
					if (helper != null && helper.getElementPosition() != null) {
						return true;
					}
						
					// unfinished or partially parsed nodes are treated like text
					return false;
				}
					
				return true;
			} else {
				// other element implementations are accepted as well
				return true;
			}
		}
		return false;
	}

	/**
	 * Recovery after a failed structural pass: resets the removed list and old path, then
	 * recomputes offsets, old parents and positions for the subtree. Missing IDs are looked up by
	 * the current DOM path. Unlike the normal pass, it queues no events.
	 */
	private void fixHelpers(LPTransaction txn, IFile file, Node node) throws LivePreviewCoreException {
		LPNodeHelper nodeHelper = helper(node);
		if(nodeHelper!=null){
			nodeHelper.clearRemovedNodes();
			nodeHelper.setOldPath(null);
		}
		
		NodeList children = node.getChildNodes();
		if (children != null) {
			Map<String, Counter> offsets = new HashMap<String, Counter>();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// elements without a start tag are partially parsed and skipped
				if (child.getNodeType() == Node.ELEMENT_NODE && child instanceof ElementImpl && !((ElementImpl)child).hasStartTag()){
					continue;
				}	
				LPNodeHelper helper = helper(child);
				if (helper == null) {
					helper = new LPNodeHelper(-1, null, (Node) null);
					((IDOMNode) child).addAdapter(helper);
				}
				helper.setLastOffset(i);
				helper.setOldParent(child.getParentNode());
				if (isInterestingElement(child)) {
					if(helper.getLPID()==null){
						LPLocator locator = locator(file, DomUtil.getInstance().getDomPath(child));
						helper.setLPID(LPMappingService.getInstance().lookupIDForLocator(txn, locator, true));
					}
					String name = child.getNodeName().toLowerCase();
					Counter offset = offsets.get(name);
					if (offset == null) {
						offset = new Counter();
						offsets.put(name, offset);
					} else
						offset.offset++;
					StringBuffer buf = new StringBuffer(name);
					buf.append('[');
					buf.append(offset.offset);
					buf.append(']');
					String elementPosition = buf.toString();
					helper.setElementPosition(elementPosition);
					fixHelpers(txn, file, child);
				}
			}
		}
	}	

	/**
	 * Walks old and new children, including removed ones. Each interesting element with a helper
	 * gets its old path and ID. An element still under this node, with a known parent ID, is
	 * looked up as a child of that ID by its position. Otherwise it counts as moved and is looked
	 * up by its old path.
	 */
	private void readElementIDsAndPathFromDB(LPTransaction txn, IFile file,
			IPath nodePath, LPElementID nodeID, Node node, Document document)
			throws OutOfSyncException, LivePreviewCoreException {
		Set<Node> activeChildrenIncludingRemovals = NodeUtil
				.getAllOldAndNewChildren(node, document);
		for (final Node child : activeChildrenIncludingRemovals) {
			if (!isInterestingElement(child))
				continue;
			
			LPNodeHelper helper = helper(child);
			if (helper == null) {
				// missing helper: only descend into the children
				readElementIDsAndPathFromDB(txn, file, null, null, child, document);
				continue;
			}
			String offset = helper.getElementPosition();
			if (offset == null)
				throw Activator
						.getDefault()
						.prepareFileCorruptException(txn, file,
								"All active children are required to have their element offset clearly defined");
			LPElementID childID = helper.getLPID();
			IPath childPath;
			if (helper.getOldParent() == node && nodeID != null) {
				// this is a non-moved element
				childPath = nodePath.append(offset);
				helper.setOldPath(childPath);
				if (childID == null) {
					childID = LPMappingService.getInstance()
							.lookupIDForChild(txn, nodeID, offset);
					if (childID == null)
						throw Activator
								.getDefault()
								.prepareFileCorruptException(txn, file,
										"All active children are required to have their"
												+ " parentage in the database");
					helper.setLPID(childID);
				}
			} else {
				// this is a moved element
				childPath = getOldDomPath(txn, file, child);
				helper.setOldPath(childPath);
				if (childID == null) {
					childID = LPMappingService.getInstance()
							.lookupIDForLocator(txn, locator(file, childPath), false);
					if (childID == null)
						throw Activator
								.getDefault()
								.prepareFileCorruptException(txn, file,
										"All active children are required to have their existing paths in the database");
					helper.setLPID(childID);
				}
			}
			readElementIDsAndPathFromDB(txn, file, childPath, childID, child, document);
		}
	}

	/**
	 * Builds the path from stored state by following old parents upward until a null or document
	 * parent. div[1] under body[0] under html[0] under the document gives html[0]/body[0]/div[1].
	 */
	private IPath getOldDomPath(LPTransaction txn, IFile file, Node child) throws OutOfSyncException {
		final LPNodeHelper helper = helper(child);
		if (helper == null)
			throw Activator
					.getDefault()
					.prepareFileCorruptException(
							txn, file,
							child
									+ " does not have a helper, though required based on model");
		Node oldParent = helper.getOldParent();
		if (oldParent == null || oldParent.getNodeType() == Node.DOCUMENT_NODE) {
			return new Path(helper.getElementPosition());
		} else {
			return getOldDomPath(txn, file, oldParent).append(helper.getElementPosition());
		}
	}

	/**
	 * Children whose helper's old parent is this node act as anchors. A new or moved element right
	 * after an anchor, with no non-blank text between, is inserted after it and becomes the next
	 * anchor. Otherwise it waits and is placed before the next anchor. For [a, "x", b, c], with b
	 * new, b is placed before c.
	 */
	private void notifyElementAdditionsAndMoves(LPTransaction txn, IFile file, Node node)
			throws OutOfSyncException, LivePreviewCoreException {

		NodeList children = node.getChildNodes();
		if (children != null) {
			Node previousSibling = null;
			boolean hasTextBefore = false;
			List<Node> awaitingAddition = null;
			// new or moved elements are inserted after the last known sibling,
			// or, when text lies in between or no such sibling exists, before
			// the next known sibling

			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// Whitespace-only text does not separate an element from its anchor.
				if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0)
					hasTextBefore = true;
				if (isInterestingElement(child)) {
					LPNodeHelper helper = helper(child);
					if (helper != null && helper.getOldParent() == node) {
						// previous and not new
						if (awaitingAddition != null) {
							for (Node next : awaitingAddition)
								insertOrMoveNode(txn, file, null, child, next);
							awaitingAddition = null;
						}
						previousSibling = child;
						hasTextBefore = false;
					} else {
						if (previousSibling != null) {
							if (!hasTextBefore) {
								// new and the previous one is already passed
								insertOrMoveNode(txn, file, previousSibling, null,
										child);
								previousSibling = child;
								hasTextBefore = false;
							} else {
								// new and waiting for future additions to be
								// passed first
								if (awaitingAddition == null)
									awaitingAddition = new ArrayList<Node>();
								awaitingAddition.add(child);
							}
						} else {
							// new and waiting for future additions to be passed
							// first
							if (awaitingAddition == null)
								awaitingAddition = new ArrayList<Node>();
							awaitingAddition.add(child);
						}
					}
				}
			}
			// Elements still waiting at the end have no anchors on either side.
			if (awaitingAddition != null) {
				for (Node next : awaitingAddition)
					insertOrMoveNode(txn, file, null, null, next);
			}
			for (int i = 0; i < children.getLength(); i++) {
				notifyElementAdditionsAndMoves(txn, file, children.item(i));
			}
		}
	}

	/**
	 * A helper whose old parent differs from the current parent marks a moved element that keeps
	 * its ID. Otherwise the element is treated as new and gets a fresh ID.
	 */
	private void insertOrMoveNode(LPTransaction txn, IFile file, Node previousSibling,
			Node nextSibling, Node child) throws OutOfSyncException,
			LivePreviewCoreException {
		LPNodeHelper helper = helper(child);
		if (helper != null && helper.getOldParent() != child.getParentNode())
			moveNode(txn, file, previousSibling, nextSibling, child, helper);
		else
			insertNode(txn, file, previousSibling, nextSibling, child);
	}

	private void moveNode(LPTransaction txn, IFile file, Node previousSibling, Node nextSibling,
			Node child, LPNodeHelper helper) throws OutOfSyncException,
			LivePreviewCoreException {
		// With the flag set, the child's ID must already be on its helper from the read pass.
		LPMoveNodeEvent event = new LPMoveNodeEvent(getIDFor(txn, file, child), child);
		if (previousSibling == null)
			event.setBeforeNodeID(null);
		else
			event.setBeforeNodeID(getIDFor(txn, file, previousSibling));
		if (nextSibling == null)
			event.setNextNodeID(null);
		else
			event.setNextNodeID(getIDFor(txn, file, nextSibling));
		event.setParentID(getIDFor(txn, file, child.getParentNode()));
		LPEventManager.getInstance().addHTMLEvent(event);
	}

	private void insertNode(LPTransaction txn, IFile file, Node previousSibling,
			Node nextSibling, Node child) throws OutOfSyncException,
			LivePreviewCoreException {
		// The new helper and ID are created before the event, so this child can anchor later
		// siblings.
		LPElementID newID = prepareNewNode(txn, file, child);

		LPNewNodeEvent event = new LPNewNodeEvent(newID, child);
		if (previousSibling == null)
			event.setBeforeNodeID(null);
		else
			event.setBeforeNodeID(getIDFor(txn, file, previousSibling));
		if (nextSibling == null)
			event.setNextNodeID(null);
		else
			event.setNextNodeID(getIDFor(txn, file, nextSibling));
		event.setParentID(getIDFor(txn, file, child.getParentNode()));
		LPEventManager.getInstance().addHTMLEvent(event);
	}

	/**
	 * Runs before locator updates, so old parents still show the state before the change. A text
	 * node with no helper, a different old parent, or a changed hash is sent.
	 */
	private void notifyTextAdditions(LPTransaction txn, IFile file, Node node)
			throws OutOfSyncException, LivePreviewCoreException {
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					LPNodeHelper helper = helper(child);
					int newTextHash = child.getNodeValue().hashCode();
					if (helper == null
							|| helper.getOldParent() != child.getParentNode()
							|| helper.getLastTextHash() != newTextHash) {
						insertTextNode(txn, file, child);
					}
				}
			}
			for (int i = 0; i < children.getLength(); i++) {
				notifyTextAdditions(txn, file, children.item(i));
			}
		}
	}

	private void insertTextNode(LPTransaction txn, IFile file, Node child)
			throws OutOfSyncException, LivePreviewCoreException {
		// Uses the current children, and passes a null list so the detached-node branch in
		// fireTextChangeIfNeeded is never taken here.
		List<Node> siblings = NodeUtil.children(child.getParentNode());
		LPElementID beforeNodeID = null;
		LPElementID nextNodeID = null;
		int indexOf = siblings.indexOf(child);
		if (indexOf == -1)
			throw Activator
					.getDefault()
					.prepareFileCorruptException(txn, file,
							"The text node could not be found in the siblings of the DOM model");
		beforeNodeID = findElementID(txn, file, siblings, indexOf - 1, -1);
		nextNodeID = findElementID(txn, file, siblings, indexOf + 1, 1);

		String nodeValue = child.getNodeValue();
		fireTextChangeIfNeeded(txn, file, nodeValue, child.getParentNode(),
				nextNodeID, beforeNodeID, child, null);
	}

	/**
	 * Steps by direction (+1 or -1) from index. Non-interesting nodes and elements without an ID
	 * are skipped. A start outside the list returns null. Any node named "jsp:..." on the way
	 * throws.
	 */
	private LPElementID findElementID(LPTransaction txn, IFile file, List<Node> siblings, int index,
			int direction) throws OutOfSyncException, LivePreviewCoreException {
		while (index >= 0 && index < siblings.size()) {
			Node next = siblings.get(index);
			if (next.getNodeName().startsWith("jsp:")) //$NON-NLS-1$
				throw Activator.getDefault().prepareFileCorruptException(txn,
						file, "JSP Dynamic code IDs are not implemented");
			if (isInterestingElement(next)) {
				LPElementID id = getIDFor(txn, file, next);
				if (id != null)
					return id;
			}
			index += direction;
		}
		return null;
	}

	/**
	 * New elements are refused directly under the document, and their parent needs an ID. The
	 * fresh helper gets its position later, in updateChangedLocatorsInDB.
	 */
	private LPElementID prepareNewNode(LPTransaction txn, IFile file, Node child)
			throws OutOfSyncException, LivePreviewCoreException {
		Node parent = child.getParentNode();
		if (parent.getNodeType() == Node.DOCUMENT_NODE)
			throw Activator
					.getDefault()
					.prepareFileCorruptException(txn, file,
							"Document level structural changes are not supported."
									+ " It's required to re-reploy file in order to use Live Preview");

		LPElementID parentID = getIDFor(txn, file, parent);
		if (parentID == null)
			throw Activator.getDefault().prepareFileCorruptException(txn,
					file, "Parent must have a valid ID assigned");

		LPElementID newID = LPMappingService.getInstance().generateIDForChild(txn,
				parentID);
		LPNodeHelper helper = new LPNodeHelper(-1, null, parent);
		((IDOMNode) child).addAdapter(helper);
		helper.setLPID(newID);
		return newID;
	}

	/**
	 * Each recorded removed node still detached gets a DELETE event with its helper's ID. Its
	 * subtree's helpers and locators are then dropped, and neighbouring text hashes are reset.
	 * Nodes that have a parent again are skipped. The list is cleared, then each child is visited.
	 */
	private void notifyRemovals(LPTransaction txn, IFile file, Node node) throws LivePreviewCoreException {
		final LPNodeHelper nodeHelper = helper(node);
		if (nodeHelper == null)
			return;
		List<Node> removedNodes = nodeHelper.getRemovedNodes();
		if (removedNodes != null && !removedNodes.isEmpty()) {
			List<Node> previousSiblings = null;
			if (node.getOwnerDocument() != null) {
				previousSiblings = NodeUtil.previousChildren(node,
						node.getOwnerDocument());
			}
			for (Node child : removedNodes) {
				if (child.getParentNode() != null)
					continue;

				LPNodeHelper childHelper = helper(child);
				if (childHelper == null)
					continue;

				LPElementID removeID = childHelper.getLPID();
				LPEventManager.getInstance().addHTMLEvent(
						new LPEvent(removeID, child, LPEventType.DELETE));
				removeHelpersAndLocators(txn, file, child);

				if (previousSiblings != null)
					clearSiblingTextNodes(child, previousSiblings);
			}
			nodeHelper.clearRemovedNodes();
		}
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				notifyRemovals(txn, file, children.item(i));
			}
		}
	}

	/**
	 * Detaches the helper and removes the locator at its old path, which the read pass sets. A
	 * null old path yields no locator and no removal. Then recurses into children.
	 */
	private void removeHelpersAndLocators(LPTransaction txn, IFile file, Node node) throws LivePreviewCoreException {
		IDOMNode idomNode = (IDOMNode) node;
		LPNodeHelper adapter = (LPNodeHelper) idomNode.getAdapterFor(LPNodeHelper.class);
		if (adapter != null)
			idomNode.removeAdapter(adapter);
		if (adapter != null) {
			LPLocator removeLocator = locator(file, adapter.getOldPath());
			if (removeLocator != null)
				LPMappingService.getInstance().removeLocator(txn, removeLocator);
		}
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				removeHelpersAndLocators(txn, file, child);
			}
		}
	}

	/**
	 * Returns the cached ID first, and null for a null node or a node without a helper. Outside a
	 * structural pass, it looks the ID up by old DOM path and caches it on the helper. A failed
	 * lookup throws.
	 */
	private LPElementID getIDFor(LPTransaction txn, IFile file, Node node) throws OutOfSyncException, LivePreviewCoreException {
		if (node == null)
			return null;

		LPNodeHelper helper = helper(node);
		if (helper == null)
			return null;

		LPElementID id = helper.getLPID();
		if (id != null)
			return id;

		if (processingStructuralChange)
			throw Activator
					.getDefault()
					.prepareFileCorruptException(txn, file,
							"All elements during a structural change should have IDs already assigned");

		IPath domPath = getOldDomPath(txn, file, node);
		LPLocator locator = new LPLocator();
		locator.setPath(domPath);
		locator.setType(LPLocatorType.HTMLDomPath);
		locator.setResource(file);

		id = LPMappingService.getInstance().lookupIDForLocator(txn, locator, false);
		if (id != null) {
			helper.setLPID(id);
			return id;
		}
		throw Activator.getDefault()
				.prepareFileCorruptException(txn, file, "No ID found for " + domPath);
	}

	public void register(String domModelID, IFile file) {
		modelsToFiles.put(domModelID, file);
	}

	/**
	 * Models removed here are ignored by notifyChanged from then on.
	 */
	public synchronized void unregister(String domModelID) {
		modelsToFiles.remove(domModelID);
	}

}
