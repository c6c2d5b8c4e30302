package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.views.SQLExplorerViewConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The refresh of the Database view for the object type nodes that contributions add: the
 * selected type nodes read their children again.
 */
public class RefreshTypeNodeAction extends Action {

	public RefreshTypeNodeAction() {
		super(Messages.RefreshTableObjectType_text, ImageDescriptor.createFromURL(SQLExplorerImages.getRefreshIcon()));
	}

	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView(SQLExplorerViewConstants.SQLEXPLORER_DATABASES);
		if (view == null) {
			return;
		}
		ISelection selection = view.getSite().getSelectionProvider().getSelection();
		StructuredViewer viewer = (StructuredViewer) view.getSite().getSelectionProvider();
		if (selection instanceof IStructuredSelection) {
			Object[] nodes = ((IStructuredSelection) selection).toArray();
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i] instanceof AbstractTypeNode) {
					((AbstractTypeNode) nodes[i]).refreshDetails();
					viewer.refresh(nodes[i]);
				}
			}
		}
	}
}
