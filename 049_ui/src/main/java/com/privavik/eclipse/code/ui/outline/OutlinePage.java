/*
 * Shows the editor's outline as a single-selection tree and keeps it in step with both the editor
 * and the outline reconciler. createControl wires the providers, a collapse-all action and a
 * selection listener, then shows loaded items or starts the first load. The IOutlineListener
 * callbacks post tree updates to the UI thread through Display.asyncExec. Refreshes keep expanded
 * nodes by label and re-select the item under the caret.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public final class OutlinePage extends ContentOutlinePage implements IOutlineListener {
	
	private final CodeEditor editor;

	private TextViewer sourceViewer;

	private OutlineItem[] rootItems;
	
	public OutlinePage(CodeEditor editor, TextViewer sourceViewer) {
		this.editor = editor;
		this.sourceViewer = sourceViewer;

	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		TreeViewer treeViewer = getTreeViewer();
		treeViewer.addSelectionChangedListener(new OutlineSelectionListener());
		treeViewer.setContentProvider(new OutlineContentProvider());
		treeViewer.setLabelProvider(new OutlineLabelProvider());

		registerActions(getSite().getActionBars().getToolBarManager());

		OutlineReconciler reconciler = editor.getOutlineReconciler();
		// If the reconciler has already loaded, its items are shown directly; otherwise the load
		// starts, and its result comes back through initalizationEnded.
		if (reconciler.isLoaded()) {
			setItems(reconciler.getItems());
		} else {
			reconciler.initialize();
		}

	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Returns false when the control has not been created, has been disposed, or is hidden.
	 */
	public boolean isVisible() {
		Control control = getControl();
		if (control == null || control.isDisposed() || !control.isVisible()) return false;
		
		return true;
	}

	@Override
	protected int getTreeStyle() {
		// SWT.SINGLE allows only one selected item, which is why the selection listener and
		// OutlineUtil read only the first element.
		return SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL;
	}
	
	@Override
	public void refreshEnded(OutlineItem[] newItems) {
		Display.getDefault().asyncExec(() -> {
			if (!getControl().isDisposed()) {
				// Expanded paths are read and mapped before setInput, because setInput replaces
				// the tree and the old paths refer to the previous items. With no new items,
				// nothing is restored.
				List<TreePath> newExpandedTreePaths = newItems.length > 0 ? mapTreePaths(newItems, rootItems, getTreeViewer().getExpandedTreePaths()) : Collections.emptyList();
				getTreeViewer().setInput(newItems);
				this.rootItems = newItems;
				if(newItems.length > 0) {
					getTreeViewer().setExpandedTreePaths(newExpandedTreePaths.toArray(new TreePath[newExpandedTreePaths.size()]));
					ISelection selection = editor.getSelectionProvider().getSelection();
					if (selection instanceof ITextSelection) {
						setOutlineSelection(editor, selection);
					}
				}
			}
		});
	}
	
	@Override
	public void initalizationEnded(OutlineItem[] items) {
		Display.getDefault().asyncExec(() -> {
			if (!getControl().isDisposed()) {
				setItems(items);
			}
		});
	}
	
	@Override
	public void initializationStarted() {
		if(getTreeViewer().getControl().isDisposed()) {
			return;
		}
		// Disposal is checked before queuing and again inside the task, since the page can close
		// while the task waits.
		Display.getDefault().asyncExec(() -> {
			if (!getControl().isDisposed()) {
				getTreeViewer().setInput(OutlineLabelProvider.LOADING_LABEL);
			}
		});
	}
	
	private void setItems(OutlineItem[] items) {
		this.rootItems = items;
		getTreeViewer().setInput(rootItems);
		getTreeViewer().expandToLevel(2);
		ISelection selection = sourceViewer.getSelection();
		if (selection instanceof ITextSelection) {
			setOutlineSelection(editor, selection);
		}
	}

	/**
	 * Rebuilds expanded paths against the new items by label. Each old segment is looked up among
	 * all items at that depth, where the next depth holds the children of every item at the
	 * current one. Unmatched segments are dropped, so a path can come back shorter. Roots whose
	 * label is missing from the previous roots are added expanded; when previousItems is null,
	 * every labelled root is. Example: old roots A and B with A/f expanded, and new roots A, B and
	 * C, give paths A/f and C.
	 */
	private List<TreePath> mapTreePaths(OutlineItem[] newItems, OutlineItem[] previousItems, TreePath[] expandedPaths) {
		List<TreePath> treePaths = new ArrayList<>();
		for (TreePath treePath : expandedPaths) {

			TreePath newTreePath = TreePath.EMPTY;
			List<OutlineItem> currentLevel = new ArrayList<>();
			currentLevel.addAll(Arrays.asList(newItems));
			for (int segmentIndex = 0; segmentIndex < treePath.getSegmentCount(); segmentIndex++) {
				OutlineItem segment = (OutlineItem) treePath.getSegment(segmentIndex);
				OutlineItem newSegment = mapSegment(currentLevel, segment);
				if (newSegment != null) {
					newTreePath = newTreePath.createChildPath(newSegment);
				}
				if (segmentIndex + 1 < treePath.getSegmentCount()) {
					List<OutlineItem> nextLevel = new ArrayList<>();
					currentLevel.stream().filter(i -> i.getChildren().length > 0)
							.forEach(i -> nextLevel.addAll(Arrays.asList(i.getChildren())));
					currentLevel = nextLevel;
				}
			}
			treePaths.add(newTreePath);
		}

		for (OutlineItem item : newItems) {
			OutlineItem matchedItem = null;
			if(previousItems != null) {
				for(Object previousItem : previousItems) {
					if(item.getLabel() != null && item.getLabel().equals(((OutlineItem)previousItem).getLabel())) {
						matchedItem = item;
						break;
					}
				}
			}
			if(item.getLabel() != null && matchedItem == null) {
				treePaths.add(TreePath.EMPTY.createChildPath(item));
			}
		}
		return treePaths;
	}

	/**
	 * Returns the first item at this depth whose label equals the segment's label, so duplicate
	 * labels map to the earliest item.
	 */
	private OutlineItem mapSegment(List<OutlineItem> lexicalStructure, OutlineItem segment) {
		for (OutlineItem item : lexicalStructure) {
			if (segment.getLabel().equals(item.getLabel())) {
				return item;				
			}
		}
		return null;
	}

	private void registerActions(IToolBarManager manager) {
		manager.add(new CollapseAllAction());
	}

	private void setOutlineSelection(CodeEditor editor, ISelection selection) {
		TreePath newTreePath = OutlineUtil.setOutlineSelection(editor, selection, rootItems);
		setOutlineSelection(newTreePath);
	}
	public void setOutlineSelection(TreePath newTreePath) {
		// An empty path, meaning no item contains the caret, leaves the tree selection as it is;
		// otherwise the item is selected and revealed.
		if (newTreePath.getSegmentCount() > 0) {			
			getTreeViewer().setSelection(new TreeSelection(newTreePath), true);
		}

	}

	private final class OutlineSelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			// Only selections made in a focused tree move the editor. Selections set here while
			// the editor has focus are ignored, which prevents a loop between the two.
			if(getTreeViewer().getTree().isFocusControl()) {
				OutlineUtil.selectAndReveal((ITreeSelection) event.getSelection(), editor);
				CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.OUTLINE$VIEW$NAVIGATE);
			}
		}

	}

	private class CollapseAllAction extends Action {
		public CollapseAllAction() {
			setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));
			setText("Collapse All");
		}

		@Override
		public void run() {
			// Redraw is suspended during the collapse and restored in finally, even if collapsing
			// throws.
			getTreeViewer().getControl().setRedraw(false);
			try {
				getTreeViewer().collapseAll();
			} finally {
				getTreeViewer().getControl().setRedraw(true);
			}
		}
	}
}
