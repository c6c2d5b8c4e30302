package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.TypeHierarchyDirection;
import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.privavik.eclipse.codetogether.api.CoreServices;

/**
 * The type hierarchy view: the combined hierarchy of the type at a position, from its topmost
 * supertype down to its subtypes. Opening an item shows its source.
 */
public class LSTypeHierarchyView extends ViewPart {

	private TreeViewer treeViewer;

	@Override
	public void createPartControl(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		treeViewer.setUseHashlookup(true);
		treeViewer.setComparator(new LSHierarchyViewerSorter());
		treeViewer.setContentProvider(new LSHierarchyContentProvider.BothTypeContentProvider(null));
		treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new LSHierarchyLabelProvider()));
		treeViewer.addOpenListener(event -> {
			Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (selected instanceof TypeHierarchyItem && ((TypeHierarchyItem) selected).getUri() != null) {
				CoreServices.instance().resolveRangeContext((TypeHierarchyItem) selected);
				LSPEclipseUtils.openInEditor((TypeHierarchyItem) selected, getSite().getPage());
			}
		});
		setContentDescription("To display the type hierarchy, select a type and open its type hierarchy."); //$NON-NLS-1$
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	/** Asks the server for the combined hierarchy at the params' position and shows it. */
	public void computeHierarchy(TypeHierarchyParams params, LanguageServer languageServer) {
		params.setDirection(TypeHierarchyDirection.Both);
		Job job = Job.create("Requesting Type Hierarchy...", (IProgressMonitor monitor) -> { //$NON-NLS-1$
			TypeHierarchyItem item = null;
			try {
				item = languageServer.getTextDocumentService().typeHierarchy(params).get();
			} catch (Exception e) {
				LanguageServerPlugin.logError(e);
			}
			TypeHierarchyItem result = item;
			getSite().getShell().getDisplay().asyncExec(() -> show(result));
			return Status.OK_STATUS;
		});
		job.schedule();
	}

	void show(TypeHierarchyItem item) {
		if (treeViewer.getControl().isDisposed()) {
			return;
		}
		if (item == null) {
			setContentDescription("There is no type hierarchy for selected element"); //$NON-NLS-1$
			treeViewer.setInput(null);
			return;
		}
		setContentDescription(""); //$NON-NLS-1$
		LSHierarchyContentProvider.BothTypeContentProvider provider = new LSHierarchyContentProvider.BothTypeContentProvider(item);
		treeViewer.setContentProvider(provider);
		treeViewer.setInput(new Object[] { provider.getTop() });
		treeViewer.expandAll();
		treeViewer.setSelection(new StructuredSelection(item), true);
	}
}
