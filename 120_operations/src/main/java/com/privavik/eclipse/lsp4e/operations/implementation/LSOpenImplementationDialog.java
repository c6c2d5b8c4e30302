/*
 * Shows a resizable popup tree of implementation locations, titled with the target element's name
 * when it has one. The tree keeps only Location elements and uses single selection. It is sorted
 * by enclosing type kind and labelled by the implementation label provider. Choosing an entry with
 * a non-empty URI resolves its range context and opens it in the active page's editor. A null
 * input only changes the title.
 */
package com.privavik.eclipse.lsp4e.operations.implementation;

import com.privavik.eclipse.codetogether.api.CoreServices;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.ui.AbstractInformationPopup;
import org.eclipse.lsp4j.Location;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

public class LSOpenImplementationDialog extends AbstractInformationPopup {

	public LSOpenImplementationDialog(Shell parent, ITextEditor editor, String targetElementName) {
		super(parent, editor, SWT.RESIZE, SWT.H_SCROLL | SWT.V_SCROLL, null, false);
		
		// MessageFormat turns doubled single quotes into literal quotes, so the name "run" gives
		// Choose implementation of 'run':.
		setTitleText(
				targetElementName != null
				? MessageFormat.format("Choose implementation of ''{0}'':", targetElementName)
				: "Choose implementation:"
		);
	}

	@Override
	protected TreeViewer createTreeViewer(Composite parent, int style) {
		// Clearing the MULTI bit from the given style keeps selection single even if the caller
		// asks for multi.
		final Tree tree = new Tree(parent, SWT.SINGLE | (style & ~SWT.MULTI));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Initial height fits twelve rows.
		gd.heightHint = tree.getItemHeight() * 12;
		tree.setLayoutData(gd);

		TreeViewer treeViewer = new TreeViewer(tree);
		treeViewer.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return element instanceof Location;
			}
		});
		treeViewer.setUseHashlookup(true);
		treeViewer.setComparator(new LSOpenImplementationViewerSorter());
		// All levels are expanded, so nested locations are visible without clicking.
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		treeViewer.setContentProvider(new LSOpenImplementationContentProvider());
		treeViewer.setLabelProvider(new StyledLabelProvider(new LSOpenImplementationLabelProvider()));

		return treeViewer;
	}

	@Override
	protected String getId() {
		return "LSOpenImplementationDialog"; //$NON-NLS-1$
	}

	@Override
	protected void openElement(Object selectedElement) {
		if(selectedElement instanceof Location) {
			Location location = (Location)selectedElement;
			// Entries without a URI cannot be opened, so selecting them does nothing.
			if (location.getUri() != null && !location.getUri().isEmpty()) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
 				// Range context is resolved before the editor opens the location.
 				CoreServices.instance().resolveRangeContext(location);
				LSPEclipseUtils.openInEditor(location, page);
			}
		}
	}
	
	@Override
	protected void doSetInput(Object input) {
		// Input may arrive after the popup has closed, and a disposed popup is left alone.
		if (isDisposed()) {
			return;
		}
		
		// Null means no results, so the tree keeps its old input and only the title reports it.
		if (input == null) {
			setTitleText("No implementations found for selected element");
			return;
		}

		getTreeViewer().setInput(input);
	}
	
	@Override
	protected boolean hasHeader() {
		return true;
	}
}
