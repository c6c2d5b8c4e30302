/*
 * Fills the outline's context menu for JSF models. Most of the XML add, replace and grammar
 * contributions are switched off by overriding them with empty bodies. What is left is edit,
 * show-class and delete for editable nodes, plus wizard actions offered at the document level. The
 * wizard action chosen depends on the outline Category that is selected. Selections that are not
 * DOM nodes, such as those categories, reach the superclass as an empty selection. The inner
 * action opens the wizard editor for one element.
 */
package com.privavik.eclipse.jsf.sse.model;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.action.DeleteElementsAction;
import com.privavik.eclipse.jsf.action.OpenClassAction;
import com.privavik.eclipse.jsf.action.OpenWizardAction;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.actions.NodeAction;
import org.eclipse.wst.xml.ui.internal.contentoutline.XMLNodeActionManager;
import org.eclipse.wst.xml.ui.internal.util.XMLCommonResources;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JSFNodeActionManager extends XMLNodeActionManager {

	/**
	 * Created once per manager on the viewer and reused for every menu, so its enabled state, not
	 * a new instance, decides whether it appears.
	 */
	private final Action deleteAction;
	private final OpenClassAction showClassAction;

	public JSFNodeActionManager(IStructuredModel model, Viewer viewer) {
		super(model, viewer);
		deleteAction = new DeleteElementsAction(viewer);
		showClassAction = new OpenClassAction(viewer);
	}

	/**
	 * When the first selected element is not a DOM Node, for example a Category folder, the
	 * superclass gets an empty selection instead. An empty or non-structured selection is passed
	 * through unchanged.
	 */
	@Override
	public void fillContextMenu(IMenuManager menuManager, ISelection s) {

		if (!s.isEmpty() && s instanceof IStructuredSelection
				&& !(((IStructuredSelection) s).getFirstElement() instanceof Node)) {
			super.fillContextMenu(menuManager, new StructuredSelection());
		} else {
			super.fillContextMenu(menuManager, s);
		}
	}

	/**
	 * Adds the edit, show class and delete actions that apply to the node.
	 */
	protected void contributeEditActions(IMenuManager menuManager, Node theNode) {
		// The edit and show-class entries are offered only for nodes OutlineUtil accepts as
		// editable. Delete below is checked independently of this.
		if (OutlineUtil.isEditableNode(theNode)) {
			JSFNodeActionManager.this.contributeAction(menuManager, new OpenWizardAsEditorAction(theNode));
			menuManager.add(new Separator());
			// update() runs before isEnabled() so the check uses refreshed state rather than
			// whatever the last menu left.
			showClassAction.update();
			if (showClassAction.isEnabled()) {
				JSFNodeActionManager.this.contributeAction(menuManager, showClassAction);
				menuManager.add(new Separator());
			}
		}
		if (deleteAction.isEnabled()) {
			JSFNodeActionManager.this.contributeAction(menuManager, deleteAction);
			menuManager.add(new Separator());
		}
	}

	protected void contributeEditGrammarInformationActions(IMenuManager menuManager, Node theNode) {
		// don't support now
	}

	protected void contributeAddSiblingActions(IMenuManager menuManager, Node theNode, int startIndex, int length) {
		// don't support now
	}

	protected void contributeAddChildActions(IMenuManager menuManager, Node theNode, int startIndex, int length) {
		// don't support now
	}

	/**
	 * Adds the wizard action matching the selected category, or all wizard
	 * actions when nothing is selected.
	 */
	protected void contributeAddDocumentChildActions(IMenuManager menuManager, Document node, int startIndex,
			int length) {

		// Reads the viewer's current selection rather than the document argument, which is not
		// used here.
		ISelection selection = fViewer.getSelection();
		Collection actions = OutlineUtil.getWizardActions((IDOMModel) getModel());
		if (!selection.isEmpty()) {
			// The first selected element is expected to be a Category here.
			Category category = (Category) ((IStructuredSelection) selection).getFirstElement();
			int type = category.getType();
			Iterator it = actions.iterator();
			while (it.hasNext()) {
				OpenWizardAction action = (OpenWizardAction) it.next();
				// Only the first wizard action whose element type equals the category's type is
				// added, then the method returns. For example, with a navigation-rule category
				// selected, at most one action appears.
				if (action.getElementType() == type) {
					menuManager.add(action);
					return;
				}
			}
		} else {
			// With nothing selected, every wizard action OutlineUtil returns for the model is
			// added, in the collection's order.
			Iterator it = actions.iterator();
			while (it.hasNext()) {
				IAction action = (IAction) it.next();
				menuManager.add(action);
			}
		}

	}

	protected void contributeReplaceActions(IMenuManager menuManager, List selNodes, int startIndex, int length) {
		// don't support now
	}

	protected void contributeDeleteActions(IMenuManager menuManager, List selNodes, int startIndex, int length) {
		// don't support now
	}

	protected void contributePIAndCommentActions(IMenuManager menuManager, Element parentElement,
			CMElementDeclaration parentEd, int startIndex) {
		// don't support now
	}

	protected void contributePIAndCommentActions(IMenuManager menuManager, Document selectedNode, int startIndex) {
		// don't support now
	}


	protected void contributeUnconstrainedAddElementAction(IMenuManager menuManager, Element parentElement,
			CMElementDeclaration parentEd, int startIndex) {
		// don't support now
	}

	protected void contributeUnconstrainedAddElementAction(IMenuManager menuManager, Document selectedNode,
			int startIndex) {
		// don't support now
	}


	protected void contributeUnconstrainedAttributeActions(IMenuManager menuManager, Element parentElement,
			CMElementDeclaration parentEd) {
		// don't support now
	}

	/**
	 * Menu action that opens the wizard editor on the node it was built for. Being an inner class,
	 * it can be created only through a manager instance.
	 */
	public class OpenWizardAsEditorAction extends NodeAction {


		protected String description;
		protected String undoDescription;


		protected Node parent;

		public OpenWizardAsEditorAction(Node theParent) {

			super();
			parent = theParent;

			// The description and undo text come from the XML CDATA-section resource keys, while
			// the visible menu text comes from the JSF messages.
			this.description = XMLCommonResources.getInstance().getString("_UI_MENU_CDATA_SECTION");
			this.undoDescription = XMLCommonResources.getInstance().getString("_UI_MENU_ADD_CDATA_SECTION");
			String text = Messages.JSFNodeActionManager_title_edit_action;
			setText(text);
		}

		public String getUndoDescription() {
			return this.undoDescription;
		}

		public void run() {
			vU.A__111164asdfae2342fa(true);
			// The stored node must be an ElementImpl, because it is cast to one here.
			OutlineUtil.openWizardAsEditor((ElementImpl) parent);
		}

	}
}
