/*
 * Listens to a Mozilla editor and folds its stream of edit callbacks into one started/finished
 * pair for a mutation delegate. Every will* callback marks an edit as in progress, and the
 * observer callback editAction() clears that mark. setEditActionInProgress reports only changes of
 * the flag, so a run of will* calls produces one editActionStarted and the following editAction()
 * one editActionFinished. Every did* callback only prints diagnostics when
 * WebDesigner3Plugin.DEBUG_EDITACTION is on, and does nothing otherwise. Subclasses override these
 * callbacks to add behaviour and reach the delegate through getEditActionDelegate().
 */
package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIDOMCharacterData;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIEditActionListener;
import org.mozilla.xpcom.nsIEditorObserver;
import org.mozilla.xpcom.nsISelection;
import org.mozilla.xpcom.nsISupports;

/**
 * Implements both interfaces so that one object receives the per-step edit callbacks and also the
 * end-of-action notification that closes them.
 */
public class EditActionAdapter implements nsIEditActionListener, nsIEditorObserver {
	/**
	 * True from the first will* callback until editAction(). It starts false, so the first will*
	 * call triggers editActionStarted.
	 */
	private boolean editActionInProgress = false;
	/**
	 * May be null. setEditActionInProgress then still tracks the flag but notifies no one.
	 */
	private IEditorDOMMutationDelegate editActionDelegate;

	public EditActionAdapter(IEditorDOMMutationDelegate theDelegate) {
		editActionDelegate = theDelegate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didCreateNode(java.lang.String,
	 * org.mozilla.xpcom.nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, int, long)
	 */
	public void didCreateNode(String tag, nsIDOMNode node, nsIDOMNode parent, int position, long result) {
		// Only the will* callbacks change the in-progress flag, so this method and the other did*
		// methods have no effect when debugging is off.
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didCreateNode: tag=" + tag + " node=" + node.getNodeName()
					+ " position=" + position + " result=" + result);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didDeleteText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, int, long)
	 */
	public void didDeleteText(nsIDOMCharacterData theTextNode, int theOffset, int theLength, long theResult) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didDeleteText: textNode=" + theTextNode.getData() + " offset="
					+ theOffset + " length=" + theLength + " result" + theResult);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didInsertNode(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, int, long)
	 */
	public void didInsertNode(nsIDOMNode theNode, nsIDOMNode theParent, int thePosition, long theResult) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didInsertNode: node=" + theNode.getNodeName() + " parent="
					+ theParent.getNodeName() + " postion=" + thePosition + " result=" + theResult);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didInsertText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, java.lang.String, long)
	 */
	public void didInsertText(nsIDOMCharacterData theTextNode, int theOffset, String theString, long theResult) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didInsertText: textNode=" + theTextNode.getData() + " offset="
					+ theOffset + " string=" + theString + " result=" + theResult);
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
	public void didJoinNodes(nsIDOMNode theLeftNode, nsIDOMNode theRightNode, nsIDOMNode theParent, long theResult) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didJoinNodes: leftNode=" + theLeftNode.getNodeName() + " rightNode="
					+ theRightNode.getNodeName() + " parent=" + theParent.getNodeName() + " result=" + theResult);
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
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didSplitNode: existingRightNode"
					+ theExistingRightNode.getNodeName() + " offset=" + theOffset + " newLeftNode="
					+ theNewLeftNode.getNodeName() + " result=" + theResult);
		}
	}

	/**
	 * Tells callers whether the adapter is between a will* callback and the closing editAction().
	 */
	public boolean isEditActionInProgress() {
		return editActionInProgress;
	}

	/**
	 * Reports only transitions. With the flag already true, a further will* call returns at once,
	 * so the sequence willDeleteSelection, willDeleteNode, willDeleteText yields a single
	 * editActionStarted. A repeated editAction() likewise sends editActionFinished only once.
	 */
	protected void setEditActionInProgress(boolean theEditorActionInProgress) {
		if (theEditorActionInProgress == isEditActionInProgress())
			return;
		// The flag is updated before the delegate is told, so a delegate that calls
		// isEditActionInProgress() during the notification sees the new state.
		editActionInProgress = theEditorActionInProgress;
		if (editActionDelegate != null) {
			if (theEditorActionInProgress) {
				// The action name is fixed, so every edit made through the design view is reported
				// under this one label.
				editActionDelegate.editActionStarted("Design Edit");
			} else {
				editActionDelegate.editActionFinished();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsISupports#queryInterface(java.lang.String)
	 */
	public nsISupports queryInterface(String theInterfaceId) {
		// Uses the JavaXPCOM bridge's generic lookup, which answers for the XPCOM interfaces this
		// class implements, so the editor can hold it as a listener or as an observer.
		return Mozilla.queryInterface(this, theInterfaceId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mozilla.xpcom.nsIEditorObserver#editAction()
	 */
	public void editAction() {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction: editAction()");
		}
		// This observer callback is the only place the flag returns to false, closing the edit
		// opened by the will* callbacks.
		setEditActionInProgress(false);
	}

	/**
	 * Returns the constructor argument unchanged, which may be null.
	 */
	public IEditorDOMMutationDelegate getEditActionDelegate() {
		return editActionDelegate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willDeleteText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, int)
	 */
	public void willDeleteText(nsIDOMCharacterData theTextNode, int theOffset, int theLength) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willDeleteText: textNode(" + theTextNode.hashCode() + ")="
					+ theTextNode.getData() + " offset" + theOffset + " length=" + theLength);
		}
		// The debug line is printed before the flag changes, so in a debug trace the text appears
		// ahead of the editActionStarted notification it causes.
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willInsertNode(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, int)
	 */
	public void willInsertNode(nsIDOMNode theNode, nsIDOMNode theParent, int thePosition) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willInsertNode: node=" + theNode.getNodeName() + " parent="
					+ theParent.getNodeName() + " position=" + thePosition);
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willInsertText(org.mozilla.xpcom
	 * .nsIDOMCharacterData, int, java.lang.String)
	 */
	public void willInsertText(nsIDOMCharacterData theTextNode, int theOffset, String theString) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willInsertText: textNode(" + theTextNode.hashCode() + ")="
					+ theTextNode.getData() + " offset=" + theOffset + " string=" + theString);
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willJoinNodes(org.mozilla.xpcom
	 * .nsIDOMNode, org.mozilla.xpcom.nsIDOMNode, org.mozilla.xpcom.nsIDOMNode)
	 */
	public void willJoinNodes(nsIDOMNode theLeftNode, nsIDOMNode theRightNode, nsIDOMNode theParent) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willJoinNodes: leftNode= " + theLeftNode.getNodeName()
					+ " rightNode=" + theRightNode.getNodeName() + " parent=" + theParent.getNodeName());
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willSplitNode(org.mozilla.xpcom
	 * .nsIDOMNode, int)
	 */
	public void willSplitNode(nsIDOMNode theExistingRightNode, int theOffset) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willSplitNode: existingRightNode="
					+ theExistingRightNode.getNodeName() + " offset=" + theOffset);
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willDeleteNode(org.mozilla.xpcom
	 * .nsIDOMNode)
	 */
	public void willDeleteNode(nsIDOMNode theNode) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willDeleteNode node=" + theNode.getNodeName());
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willCreateNode(java.lang.String,
	 * org.mozilla.xpcom.nsIDOMNode, int)
	 */
	public void willCreateNode(String theTag, nsIDOMNode theParent, int thePosition) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willCreateNode: tag=" + theTag + " parent=" + theParent.getNodeName()
					+ " position=" + thePosition);
		}
		setEditActionInProgress(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didDeleteSelection(org.mozilla
	 * .xpcom.nsISelection)
	 */
	public void didDeleteSelection(nsISelection theSelection) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didDeleteSelection:");
			// Each range's contents are cloned only to print them, so the selection's DOM is left
			// untouched. The loop runs only in debug mode.
			for (int i = 0; i < theSelection.getRangeCount(); ++i) {
				nsIDOMRange range = theSelection.getRangeAt(i);
				DOMUtil.debugPrintDom(XPCOMUtil.getDOMNode(range.cloneContents()));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#didDeleteNode(org.mozilla.xpcom
	 * .nsIDOMNode, long)
	 */
	public void didDeleteNode(nsIDOMNode theChild, long theResult) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#didDeleteNode: child=" + theChild.getNodeName() + " result="
					+ theResult);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.mozilla.xpcom.nsIEditActionListener#willDeleteSelection(org.mozilla
	 * .xpcom.nsISelection)
	 */
	public void willDeleteSelection(nsISelection theSelection) {
		if (WebDesigner3Plugin.DEBUG_EDITACTION) {
			System.out.println("MozillaEditAction#willDeleteSelection:");
			for (int i = 0; i < theSelection.getRangeCount(); ++i) {
				nsIDOMRange range = theSelection.getRangeAt(i);
				DOMUtil.debugPrintDom(XPCOMUtil.getDOMNode(range.cloneContents()));
			}
		}
		// Unlike didDeleteSelection, the will form also opens the edit action, after the debug
		// dump.
		setEditActionInProgress(true);
	}
}
