/*
 * Turns Mozilla editor callbacks into DOMNodeRemovedEvent, DOMNodeInsertedEvent and
 * DOMTextChangedEvent notifications for the delegate, on top of the in-progress tracking it
 * inherits. Removals are announced from will* callbacks, before the editor changes anything, and
 * insertions and text changes from did* callbacks, once the new content is in place. A selection
 * delete is planned range by range in willDeleteSelection. For each range, deleteRange picks a
 * handler by the layout of the start and end containers and emits removal and trimmed-text events.
 * A layout it does not cover only sets needToProcessDidDeleteSelection, and didDeleteSelection
 * then asks the delegate to rebuild the children of the first range's common ancestor. Joins and
 * splits of a mixed text/element pair are logged and raise UnsupportedEditAction.
 */
package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import org.eclipse.core.runtime.IStatus;
import org.mozilla.xpcom.nsIDOMCharacterData;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMText;
import org.mozilla.xpcom.nsISelection;

public class EditorDOMMutationAdapter extends EditActionAdapter {
	// Set when a deleted range could not be mapped to events; the range's common ancestor is rebuilt afterwards
	private boolean needToProcessDidDeleteSelection;

	/**
	 * Unlike the base class, every event path here calls the delegate directly, so theDelegate
	 * must not be null.
	 */
	public EditorDOMMutationAdapter(IEditorDOMMutationDelegate theDelegate) {
		super(theDelegate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willDeleteNode(org.mozilla.xpcom
	 * .nsIDOMNode)
	 */
	public void willDeleteNode(nsIDOMNode theNode) {
		// Calling super first opens the edit action before the delegate hears of the removal.
		super.willDeleteNode(theNode);
		doDOMNodeRemoved(theNode);
	}

	private void doDOMNodeRemoved(nsIDOMNode theNode) {
		// The event is built from the node alone, whereas removeNode also sets the parent as the
		// related node.
		DOMNodeRemovedEvent event = new DOMNodeRemovedEvent(theNode);
		getEditActionDelegate().editorDOMNodeRemoved(event);
	}

	public void willDeleteSelection(nsISelection theSelection) {
		super.willDeleteSelection(theSelection);
		// Every range is mapped before the deletion happens, so its containers and offsets still
		// describe the content that is about to go.
		for (int i = 0; i < theSelection.getRangeCount(); ++i) {
			nsIDOMRange range = theSelection.getRangeAt(i);
			deleteRange(range);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willJoinNodes(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, org.mozilla.xpcom.nsIDOMNode)
	 */
	public void willJoinNodes(nsIDOMNode theLeftNode, nsIDOMNode theRightNode, nsIDOMNode theParent) {
		super.willJoinNodes(theLeftNode, theRightNode, theParent);
		// For a text pair or an element pair, the left node is announced as removed. didJoinNodes
		// later reports the right node as the one that holds the merged result.
		if (DOMUtil.isTextNode(theLeftNode) && DOMUtil.isTextNode(theRightNode)) {
			doDOMNodeRemoved(theLeftNode);
		} else if (DOMUtil.isElement(theLeftNode) && DOMUtil.isElement(theRightNode)) {
			doDOMNodeRemoved(theLeftNode);
		} else {
			// A mixed pair is logged and aborts with UnsupportedEditAction. The in-progress flag
			// set by super stays true.
			WebDesigner3Plugin.getDefault().log(IStatus.ERROR, "willJoinNodes: Unsupported node types.", null);
			throw new UnsupportedEditAction("willJoinNodes");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didJoinNodes(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, org.mozilla.xpcom.nsIDOMNode,
	 * long)
	 */
	public void didJoinNodes(nsIDOMNode theLeftNode, nsIDOMNode theRightNode, nsIDOMNode theParent, long result) {
		super.didJoinNodes(theLeftNode, theRightNode, theParent, result);
		if (DOMUtil.isTextNode(theLeftNode) && DOMUtil.isTextNode(theRightNode)) {
			// For text, only the right node's current data is sent, as its new value.
			doDOMTextChanged(XPCOMUtil.getDOMText(theRightNode));
		} else if (DOMUtil.isElement(theLeftNode) && DOMUtil.isElement(theRightNode)) {
			// An element join is reported as removing and then re-inserting the right node, so the
			// delegate receives that subtree again in its merged state.
			doDOMNodeRemoved(theRightNode);
			doDOMNodeInserted(theRightNode, theParent);
		} else {
			WebDesigner3Plugin.getDefault().log(IStatus.ERROR, "didJoinNodes: Unsupported node types.", null);
			throw new UnsupportedEditAction("didJoinNodes");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didSplitNode(org.mozilla.xpcom
	 * .nsIDOMNode, int, org.mozilla.xpcom.nsIDOMNode, long)
	 */
	public void didSplitNode(nsIDOMNode theExistingRightNode, int theOffset, nsIDOMNode theNewLeftNode, long theResult) {
		super.didSplitNode(theExistingRightNode, theOffset, theNewLeftNode, theResult);
		if (DOMUtil.isTextNode(theExistingRightNode) && DOMUtil.isTextNode(theNewLeftNode)) {
			// The right text node is reported with its current data, and the new left node is
			// announced as inserted under the parent it now has.
			doDOMTextChanged(XPCOMUtil.getDOMText(theExistingRightNode));
			doDOMNodeInserted(theNewLeftNode, theNewLeftNode.getParentNode());
		} else if (DOMUtil.isElement(theExistingRightNode) && DOMUtil.isElement(theNewLeftNode)) {
			// The new left element is announced first. The existing right element is then removed
			// and re-inserted under its current parent, so its shortened content is sent again.
			doDOMNodeInserted(theNewLeftNode, theNewLeftNode.getParentNode());
			doDOMNodeRemoved(theExistingRightNode);
			doDOMNodeInserted(theExistingRightNode, theExistingRightNode.getParentNode());
		} else {
			WebDesigner3Plugin.getDefault().log(IStatus.ERROR, "didSplitNode: Unsupported node types.", null);
			throw new UnsupportedEditAction("didSplitNode");
		}
	}

	private void deleteRange(nsIDOMRange theRange) {
		// The common ancestor is used only by the text-to-text paths, to find where the start
		// branch and the end branch meet.
		nsIDOMNode rangeParent = theRange.getCommonAncestorContainer();
		nsIDOMNode startContainer = theRange.getStartContainer();
		nsIDOMNode endContainer = theRange.getEndContainer();
		int startOffset = theRange.getStartOffset();
		int endOffset = theRange.getEndOffset();
		// When both ends are the same element, the offsets are child indexes. For example, offsets
		// 1 and 3 remove children 1 and 2.
		if (DOMUtil.isElement(startContainer) && DOMUtil.isElement(endContainer)
				&& startContainer.equals(endContainer)) {
			deleteChildrenOffset(startContainer, startOffset, endOffset);
		} else if (DOMUtil.isTextNode(startContainer) && DOMUtil.isTextNode(endContainer)) {
			// For a single text node, the offsets are character positions, and one trimmed-text
			// event covers the whole deletion.
			if (startContainer.equals(endContainer)) {
				deleteTextOffset(XPCOMUtil.getDOMText(startContainer), startOffset, endOffset);
			} else if (DOMUtil.nodesAreSiblings(startContainer, endContainer)) {
				deleteTextToTextSiblingsRange(rangeParent, XPCOMUtil.getDOMText(startContainer), startOffset,
						XPCOMUtil.getDOMText(endContainer), endOffset);
			} else {
				deleteTextToTextRange(rangeParent, XPCOMUtil.getDOMText(startContainer), startOffset,
						XPCOMUtil.getDOMText(endContainer), endOffset);
			}
		} else if (DOMUtil.isTextNode(startContainer) && DOMUtil.isElement(endContainer)
				&& startContainer.getParentNode().equals(endContainer)) {
			// For a text start whose parent is the end element, the text is trimmed from
			// startOffset, and the siblings after it are removed up to, but not including, the
			// child at endOffset. For example, with children [t, a, b, c] and endOffset 3, the
			// stop node is c, so a and b are removed.
			nsIDOMText startText = XPCOMUtil.getDOMText(startContainer);
			deleteTextOffset(startText, startOffset, startText.getData().length());
			nsIDOMNode endDeleteNode = endContainer.getChildNodes().item(endOffset);
			for (nsIDOMNode deleteNode = startContainer.getNextSibling(); (deleteNode != null)
					&& !deleteNode.equals(endDeleteNode); deleteNode = deleteNode.getNextSibling()) {
				removeNode(deleteNode, endContainer);
			}
		} else if (DOMUtil.isElement(startContainer) && DOMUtil.isTextNode(endContainer)
				&& startContainer.equals(endContainer.getParentNode())) {
			// This is the mirror case: children of the start element are removed from index
			// startOffset up to the end text, and the text is then trimmed to [endOffset, length).
			nsIDOMNode startDeleteNode = startContainer.getChildNodes().item(startOffset);
			for (nsIDOMNode deleteNode = startDeleteNode; !deleteNode
					.equals(endContainer); deleteNode = deleteNode.getNextSibling()) {
				removeNode(deleteNode, startContainer);
			}
			deleteTextOffset(XPCOMUtil.getDOMText(endContainer), 0, endOffset);
		} else {
			// Bang out and force a rebuild
			needToProcessDidDeleteSelection = true;
		}
	}

	/**
	 * Works for two texts with a common parent. For example, with children [t1 "abc", a, t2
	 * "xyz"], startOffset 1 and endOffset 2, t1 becomes "a", a is removed and t2 becomes "z".
	 */
	private void deleteTextToTextSiblingsRange(nsIDOMNode rangeParent, nsIDOMText startContainer, int startOffset,
			nsIDOMText endContainer, int endOffset) {
		/*
		 * Delete Start Container
		 */
		deleteTextOffset(startContainer, startOffset, startContainer.getData().length());
		/*
		 * Delete Middle Siblings
		 */
		nsIDOMNode startContainerParent = startContainer.getParentNode();
		// The walk stops at the end text or after the parent's last child.
		for (nsIDOMNode deleteNode = startContainer.getNextSibling(); (deleteNode != null)
				&& !deleteNode.equals(endContainer); deleteNode = deleteNode.getNextSibling()) {
			removeNode(deleteNode, startContainerParent);
		}
		/*
		 * Delete End Container
		 */
		deleteTextOffset(endContainer, 0, endOffset);
	}

	/**
	 * Handles texts nested at different depths. For example, with rangeParent P holding [A(t1, x),
	 * y, B(z, t2)], t1 is trimmed, y is removed as a middle sibling, x as a follower of t1, z as a
	 * predecessor of t2, and t2 is trimmed.
	 */
	private void deleteTextToTextRange(nsIDOMNode rangeParent, nsIDOMText startContainer, int startOffset,
			nsIDOMText endContainer, int endOffset) {
		/*
		 * Delete Start Container
		 */
		deleteTextOffset(startContainer, startOffset, startContainer.getData().length());
		/*
		 * Process Start Container Ancestors
		 */
		nsIDOMNode startAncestor = startContainer.getParentNode();
		// Climbs until reaching the node whose parent is rangeParent. A text that sits directly in
		// rangeParent is its own top-level ancestor. The climb relies on rangeParent being an
		// ancestor of both texts.
		if (!startAncestor.equals(rangeParent)) {
			while (!startAncestor.getParentNode().equals(rangeParent))
				startAncestor = startAncestor.getParentNode();
		} else
			startAncestor = startContainer;
		/*
		 * Process End Container Ancestors
		 */
		nsIDOMNode endAncestor = endContainer.getParentNode();
		// Same climb for the end text. In the example above it stops at B.
		if (!endAncestor.equals(rangeParent)) {
			while (!endAncestor.getParentNode().equals(rangeParent))
				endAncestor = endAncestor.getParentNode();
		} else
			endAncestor = endContainer;
		/*
		 * Delete Middle siblings between start ancestry and end ancestry
		 */
		nsIDOMNode startAncestorParent = startAncestor.getParentNode();
		// Siblings strictly between the two top-level ancestors are announced as removed whole.
		// Their parent is rangeParent.
		nsIDOMNode deleteNode = startAncestor.getNextSibling();
		while ((deleteNode != null) && !deleteNode.equals(endAncestor)) {
			removeNode(deleteNode, startAncestorParent);
			deleteNode = deleteNode.getNextSibling();
		}
		/*
		 * Delete the start text's following siblings
		 */
		if (!startContainer.equals(startAncestor)) {
			nsIDOMNode startContainerParent = startContainer.getParentNode();
			deleteNode = startContainer.getNextSibling();
			while (deleteNode != null) {
				removeNode(deleteNode, startContainerParent);
				deleteNode = deleteNode.getNextSibling();
			}
		}
		/*
		 * Delete the end text's preceding siblings
		 */
		if (!endContainer.equals(endAncestor)) {
			nsIDOMNode endContainerParent = endContainer.getParentNode();
			deleteNode = endContainer.getPreviousSibling();
			// Walks backwards from the end text. The startContainer check stops it if both texts
			// share this parent.
			while ((deleteNode != null) && !deleteNode.equals(startContainer)) {
				removeNode(deleteNode, endContainerParent);
				deleteNode = deleteNode.getPreviousSibling();
			}
		}
		/*
		 * Delete End Container
		 */
		deleteTextOffset(endContainer, 0, endOffset);
	}

	/**
	 * Leaves the node unchanged: it computes what the text will be after the deletion and sends
	 * both the old and the new value. For example, "hello" with offsets 1 and 3 gives "h" + "lo" =
	 * "hlo". An offset outside 0..length makes substring throw StringIndexOutOfBoundsException.
	 */
	private void deleteTextOffset(nsIDOMText theText, int theStartOffset, int theEndOffset) {
		String currentText = theText.getData();
		int currentTextLength = currentText.length();
		String start = currentText.substring(0, theStartOffset);
		String end = null;
		if (theEndOffset == currentTextLength) {
			end = "";
		} else {
			end = currentText.substring(theEndOffset, currentTextLength);
		}
		String newText = new StringBuffer(start).append(end).toString();

		DOMTextChangedEvent event = new DOMTextChangedEvent();
		event.setTargetNode(XPCOMUtil.getDOMNode(theText));
		event.setPrevValue(currentText);
		event.setNewValue(newText);
		getEditActionDelegate().editorDOMTextChanged(event);
	}

	/**
	 * Child indexes past the end of the list yield null, and those items are skipped.
	 */
	private void deleteChildrenOffset(nsIDOMNode theNode, int theStartOffset, int theEndOffset) {
		nsIDOMNodeList children = theNode.getChildNodes();
		for (int i = theStartOffset; i < theEndOffset; i++) {
			nsIDOMNode deleteNode = children.item(i);
			if (deleteNode != null) {
				removeNode(deleteNode, theNode);
			}
		}
	}

	/**
	 * A null node or parent is ignored. The event carries the parent as its related node.
	 */
	private void removeNode(nsIDOMNode theDeleteNode, nsIDOMNode theParent) {
		if ((theDeleteNode == null) || (theParent == null))
			return;
		DOMNodeRemovedEvent event = new DOMNodeRemovedEvent();
		event.setTargetNode(theDeleteNode);
		event.setRelatedNode(theParent);
		getEditActionDelegate().editorDOMNodeRemoved(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didDeleteText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, int, long)
	 */
	public void didDeleteText(nsIDOMCharacterData theTextNode, int theOffset, int theLength, long theResult) {
		super.didDeleteText(theTextNode, theOffset, theLength, theResult);
		// Sent after the change, so the event carries the node's current text as its new value.
		doDOMTextChanged(XPCOMUtil.getDOMText(theTextNode));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didInsertNode(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, int, long)
	 */
	public void didInsertNode(nsIDOMNode theNode, nsIDOMNode theParent, int thePosition, long theResult) {
		super.didInsertNode(theNode, theParent, thePosition, theResult);
		// Announced only after insertion, when the node already sits in theParent.
		doDOMNodeInserted(theNode, theParent);
	}

	private void doDOMNodeInserted(nsIDOMNode theNode, nsIDOMNode theParent) {
		DOMNodeInsertedEvent event = new DOMNodeInsertedEvent(theNode);
		getEditActionDelegate().editorDOMNodeInserted(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didInsertText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, java.lang.String, long)
	 */
	public void didInsertText(nsIDOMCharacterData theTextNode, int theOffset, String theString, long theResult) {
		super.didInsertText(theTextNode, theOffset, theString, theResult);
		doDOMTextChanged(XPCOMUtil.getDOMText(theTextNode));
	}

	/**
	 * Unlike deleteTextOffset, which predicts the result before the deletion, this reads the
	 * node's data after the change and sets no previous value.
	 */
	private void doDOMTextChanged(nsIDOMText theText) {
		DOMTextChangedEvent event = new DOMTextChangedEvent();
		event.setTargetNode(XPCOMUtil.getDOMNode(theText));
		event.setNewValue(theText.getData());
		getEditActionDelegate().editorDOMTextChanged(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didCreateNode(java.lang.String,
	 * org.mozilla.xpcom.nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, int, long)
	 */
	public void didCreateNode(String theTag, nsIDOMNode theNode, nsIDOMNode theParent, int thePosition, long theResult) {
		super.didCreateNode(theTag, theNode, theParent, thePosition, theResult);
		// A created node is reported the same way as an inserted one.
		doDOMNodeInserted(theNode, theParent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didDeleteSelection(org.mozilla
	 * .xpcom.nsISelection)
	 */
	public void didDeleteSelection(nsISelection theSelection) {
		super.didDeleteSelection(theSelection);
		// The flag was set by deleteRange during the preceding willDeleteSelection, for a range it
		// could not map.
		if (needToProcessDidDeleteSelection) {
			try {
				// Only the first range's common ancestor is rebuilt, whichever range triggered the
				// flag.
				nsIDOMRange range = theSelection.getRangeAt(0);
				nsIDOMNode rebuildNode = range.getCommonAncestorContainer();
				getEditActionDelegate().editorDOMNodeRebuildChildren(rebuildNode);
			} finally {
				// The flag is cleared in finally, so a failing rebuild does not leave it set for
				// the next selection delete.
				needToProcessDidDeleteSelection = false;
			}
		}
	}
}
