/*
 * Outline page that shows the Tern outline of a JavaScript file in a CommonViewer and keeps it in
 * step with the editor. The constructor subscribes to the Tern server and to the document.
 * Document edits and server starts call refreshOutline, which forwards to a RefreshOutlineJob that
 * createControl builds and sets as the viewer input. Selecting or double-clicking a node opens it
 * in the editor, and Show In maps an editor offset back to the innermost matching tree item.
 * dispose removes both subscriptions.
 */
package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import tern.server.ITernServer;
import tern.server.ITernServerListener;
import tern.server.protocol.outline.IJSNode;

public class JSContentOutlinePage extends Page implements
		IContentOutlinePage, ITernServerListener, IDocumentListener,
		IAdaptable {

	private CommonViewer viewer;

	private LexicalSortingAction sortAction;
	private TerminateTernServerAction terminateAction;
	private final TernFileContext context;

	private final IDocument doc;

	private RefreshOutlineJob refreshJob;

	private ITextEditor editor;
	

	/**
	 * Listeners are registered before createControl, so document events can arrive while
	 * refreshJob is still null; refreshOutline checks for that.
	 */
	public JSContentOutlinePage(TernFileContext context, ITextEditor editor) {
		this.context = context;
		if (this.context.getProject() != null) {
			this.context.getProject().addServerListener(this);
		}
		this.doc = (IDocument) this.context.getFile().getAdapter(
				IDocument.class);
		if (this.doc != null) {
			this.doc.addDocumentListener(this);
		}
		this.editor = editor;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// The selection methods delegate to viewer, which exists only after createControl.
		viewer.addSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return viewer.getSelection();
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}

	@Override
	public Control getControl() {
		return viewer != null ? viewer.getControl() : null;
	}

	@Override
	public void setFocus() {
		getControl().setFocus();
	}
	
	/**
	 * Nodes from another file are opened by the helper with the force flag. Nodes of this file are
	 * revealed in the page's own editor, where force is not passed.
	 */
	protected void openInEditor(IJSNode node, boolean force) {
		if (OpenInEditorHelper.isFromOtherFile(node)) {
			OpenInEditorHelper.openInEditor(node, force);
		} else {
			OpenInEditorHelper.openInEditor(node, editor);
		}
	}

	@Override
	@SuppressWarnings("hiding")
	public synchronized void createControl(Composite parent) {
		this.viewer = new CommonViewer(
				"com.privavik.eclipse.javascript.tern.outline", parent,
				SWT.MULTI);
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				if (!selection.isEmpty()
						&& selection.getFirstElement() instanceof IJSNode) {
					IJSNode node = (IJSNode) selection.getFirstElement();
					openInEditor(node, true);
				}
			}
		});
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				updateEnabledActions();
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				if (!selection.isEmpty()
						&& selection.getFirstElement() instanceof IJSNode) {
					IJSNode node = (IJSNode) selection.getFirstElement();
					// A plain selection change passes force false, whereas a double-click passes
					// true.
					openInEditor(node, false);
				}
			}
		});
		// The refresh job is created here and used as the viewer input; refreshOutline does
		// nothing before this point.
		this.refreshJob = new RefreshOutlineJob(viewer, this.context);
		viewer.setInput(refreshJob);
		registerActions(getSite().getActionBars().getToolBarManager());
		registerContextMenu(viewer.getControl());
		updateEnabledActions();
		refreshOutline();
	}

	protected void registerActions(IToolBarManager manager) {
		// onStart and onStop enable and disable this action as the Tern server starts and stops.
		terminateAction = new TerminateTernServerAction(context.getProject());
		manager.add(terminateAction);
		sortAction = new LexicalSortingAction(viewer);
		manager.add(sortAction);
	}
	
	protected void registerContextMenu(Control control) {
	
	}

	public CommonViewer getViewer() {
		return viewer;
	}

	protected void updateEnabledActions() {
	}

	@Override
	public void onStart(ITernServer server) {
		refreshOutline();
		terminateAction.setEnabled(true);
	}

	@Override
	public void onStop(ITernServer server) {
		terminateAction.setEnabled(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (doc != null) {
			doc.removeDocumentListener(this);
		}
		if (context.getProject() != null) {
			context.getProject().removeServerListener(this);
		}
	}

	public synchronized void refreshOutline() {
		if (refreshJob != null) {
			refreshJob.refreshOutline();
		}
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		refreshOutline();
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {

	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IShowInTarget.class) {
			return getShowInTarget();
		}
		return null;
	}

	protected IShowInTarget getShowInTarget() {
		return new IShowInTarget() {

			@Override
			public boolean show(ShowInContext context) {
				ISelection selection = context.getSelection();
				if (selection instanceof ITextSelection) {
					final ITextSelection textSelection = ((ITextSelection) selection);
					final int offset = textSelection.getOffset();
					// Selection waits until the refresh job next finishes, so the tree matches the
					// current document before the offset is looked up. The listener removes itself
					// after one run, and the selection is applied on the UI thread.
					refreshJob.addJobChangeListener(new JobChangeAdapter() {

						@Override
						public void done(IJobChangeEvent event) {
							event.getJob().removeJobChangeListener(this);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									setSelection(offset);
								}
							});
						}

					});
				}
				// Reports success for any selection, even a non-text one for which nothing is
				// scheduled.
				return true;
			}
		};
	}
	
	/**
	 * If the first selected node already spans the offset, nothing changes. Otherwise each
	 * top-level item is searched and the narrower of the matches is kept. That item is then
	 * selected asynchronously, checking first that the tree and the item are not disposed, since
	 * either may be gone by the time the runnable runs.
	 */
	public void setSelection(int offset) {
		final TreeViewer treeViewer = getViewer();
		ISelection selection = treeViewer.getSelection();
		if (!selection.isEmpty()) {
			TreeSelection currentSelection = (TreeSelection) selection;
			Object element = currentSelection.getFirstElement();
			if (element instanceof JSOutlineNode) {
				JSOutlineNode n = (JSOutlineNode) element;
				// already in selection, do not process further
				if (n.getStart() <= offset && n.getEnd() >= offset) {
					return;
				}
			}
		}
		TreeItem[] items = treeViewer.getTree().getItems();
		TreeItem selectedItem = null;
		for (TreeItem i : items) {
			// Each root is searched separately; a later root's match may replace an earlier one
			// through getNarrowerBlock.
			TreeItem currentItem = findSelection(offset, i);
			if (currentItem != null) {
				selectedItem = getNarrowerBlock(selectedItem, currentItem);
			}
		}
		if (selectedItem != null) {
			final TreeItem treeItem = selectedItem;
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					Tree tree = treeViewer.getTree();
					if (tree != null && !tree.isDisposed() && !treeItem.isDisposed()) {
						tree.setSelection(treeItem);
					}
				}
			});
		}

	}
	
	/**
	 * Returns the item itself when its start..end range contains the offset, with both ends
	 * inclusive. Otherwise it returns the first matching child, searched depth first, and failing
	 * that the item itself if its block range contains the offset. Example: a node with range
	 * 10..20 and block 10..80, offset 50, no matching child, is returned by its block range. Items
	 * whose data is not a JSOutlineNode never match, and their children are not searched.
	 */
	private TreeItem findSelection(int offset, TreeItem item) {
		JSOutlineNode node = getNode(item);
		if (node != null) {
			if (node.getStart() <= offset && node.getEnd() >= offset) {
				return item;
			}
			TreeItem selectedItem = null;
			for (TreeItem i : item.getItems()) {
				selectedItem = findSelection(offset, i);
				if (selectedItem != null) {
					break;
				}
			}
			if (selectedItem == null && node.isBlock() && node.getBlockStart() <= offset && node.getBlockEnd() >= offset) {
				selectedItem = item;
			}
			return selectedItem;
		} else {
			return null;
		}
	}
 
	/**
	 * A null side yields the other item. If the selected node is not a block, it is kept. If it is
	 * a block, a non-block current replaces it, and a block current replaces it only when its
	 * block starts later: with block starts 10 and 40, the one at 40 wins; equal starts keep the
	 * selected item.
	 */
	private TreeItem getNarrowerBlock(TreeItem selectedItem, TreeItem currentItem) {
		JSOutlineNode selectedNode = getNode(selectedItem);
		JSOutlineNode currentNode = getNode(currentItem);
		if (selectedNode == null) {
			return currentItem;
		}
		if (currentNode == null) {
			return selectedItem;
		}
		if (selectedNode.isBlock()) {
			if (currentNode.isBlock()) {
				if (selectedNode.getBlockStart() < currentNode.getBlockStart()) {
					return currentItem;
				}
			} else {
				return currentItem;
			}
		} 
		return selectedItem;
	}

	private JSOutlineNode getNode(TreeItem item) {
		if (item != null) {
			Object data = item.getData();
			if (data instanceof JSOutlineNode) {
				return (JSOutlineNode) data;
			}
		}
		return null;
	}

}
