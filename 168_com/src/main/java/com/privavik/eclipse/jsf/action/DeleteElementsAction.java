/*
 * Global delete action for DOM nodes in a selection provider, registered under the workbench
 * delete id with the shared delete icons. Enablement follows the selection. A structured selection
 * enables it only when it is non-empty and every element is a Node that OutlineUtil reports as
 * editable, while any other selection disables it. run calls the license check, then removes each
 * selected node from its parent inside a single recording on the first element's model, so the
 * deletion is recorded as one change under the action's text.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.core.LicenseChecker;
import com.privavik.eclipse.core.portability.WorkbenchMessages;
import com.privavik.eclipse.jsf.sse.model.OutlineUtil;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Node;

/**
 * Global action for deleting elements.
 */
public final class DeleteElementsAction extends SelectionProviderAction {

	/**
	 * Creates a new instance of the receiver.
	 */
	public DeleteElementsAction(ISelectionProvider provider) {
		super(provider, WorkbenchMessages.Workbench_delete);

		setToolTipText(WorkbenchMessages.Workbench_deleteToolTip);
		setId(ActionFactory.DELETE.getId());

		ISharedImages sharedImages = PlatformUI.getWorkbench()
				.getSharedImages();
		setImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		setDisabledImageDescriptor(sharedImages
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
	}

    private boolean isRemovable(Object selectedElement) {
        if (selectedElement instanceof Node) {
            Node node = (Node) selectedElement;
            if (OutlineUtil.isEditableNode(node)) {
                return true;
            }
        }
        return false;
    }

	public void run() {
        LicenseChecker.checkLicense(true);
		IStructuredSelection structuredSelection = getStructuredSelection();
        ElementImpl firstElement = (ElementImpl) structuredSelection
                .getFirstElement();
        IDOMModel model = firstElement.getModel();

        model.beginRecording(this, getText());

        // Each selected node is detached from its own parent, so nodes with different parents are
        // removed in the same recorded step.
        for (Iterator iter = structuredSelection.iterator(); iter.hasNext();) {
            Node node = (Node) iter.next();
            node.getParentNode().removeChild(node);
        }

        model.endRecording(this);
	}

	/*
	 * @see ISelectionChangedListener
	 */
	public void selectionChanged(ISelection selection) {
		setEnabled(false);
	}

	/*
	 * @see ISelectionChangedListener
	 */
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(canRemoveNodes(selection));
	}

	/**
	 * An empty selection gives false; otherwise a single non-removable element is enough to
	 * disable the action.
	 */
	private boolean canRemoveNodes(IStructuredSelection selection) {
		if (selection.size() == 0) {
			return false;
		}

		for (Iterator it = selection.iterator(); it.hasNext();) {
			if (!isRemovable(it.next())) {
				return false;
			}
		}
		return true;
	}
	
}
