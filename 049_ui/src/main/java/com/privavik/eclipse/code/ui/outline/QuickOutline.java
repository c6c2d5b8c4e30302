/*
 * Shows the editor's outline as a filterable tree in a popup and moves the editor to the element
 * the user picks. The editor's outline reconciler supplies the items. setInput registers this
 * popup as a listener and either shows the already loaded items or shows a loading entry and
 * starts initialization, after which the listener callbacks post the items to the UI thread.
 * Typing in the title text updates a prefix matcher, and the viewer filter keeps every element
 * whose label matches or that has a matching descendant, and the first matching path is then
 * selected. Enter or a default selection in the tree navigates and closes the popup, Escape only
 * closes it, and disposing the shell unregisters the listener.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.ui.contentassist.PrefixMatcher;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

@SuppressWarnings("restriction")
public final class QuickOutline extends PopupDialog implements IInformationControl, IInformationControlExtension2, IOutlineListener {
	/**
	 * Created in createTitleControl; createDialogArea reads and modifies it, so the title area
	 * must be built before the dialog area.
	 */
	private Text searchText;
	private TreeViewer treeViewer;
	/**
	 * Stays null until the first edit of the search text, and isMatchinSearch treats null as
	 * "everything matches".
	 */
	private PrefixMatcher matcher;
	
	/**
	 * Supplies the outline reconciler and is the target of navigation.
	 */
	private CodeEditor editor;

	public QuickOutline(Shell parent, CodeEditor editor) {
		// Resizable popup that takes focus on open, persists its size but not its location, shows
		// the dialog menu and persist actions, and has no title or info text.
		super(parent, SWT.RESIZE, true, true, false, true, true, null, null);
		this.editor = editor;
		// Builds the shell and controls now, so searchText and treeViewer exist before setInput,
		// setFocus or the listener callbacks use them.
		create();
		// Unregisters also when the shell goes away without dispose() being called.
		getShell().addDisposeListener(e -> editor.getOutlineReconciler().removeListener(this));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#addDisposeListener(org.eclipse.swt.events.DisposeListener)
	 */
	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#removeDisposeListener(org.eclipse.swt.events.DisposeListener)
	 */
	public void removeDisposeListener(DisposeListener listener) {
		getShell().removeDisposeListener(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#addFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void addFocusListener(FocusListener listener) {
		getShell().addFocusListener(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#removeFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void removeFocusListener(FocusListener listener) {
		getShell().removeFocusListener(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#computeSizeHint()
	 */
	public Point computeSizeHint() {
		// The hint is the current shell size, so the popup keeps the size it already has.
		return getShell().getSize();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#dispose()
	 */
	public void dispose() {
		// Unregisters before closing so the reconciler stops calling back into a closed popup.
		editor.getOutlineReconciler().removeListener(this);
		close();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#isFocusControl()
	 */
	public boolean isFocusControl() {
		// True only when this popup's shell is the display's active shell.
		if(getShell().getDisplay().getActiveShell() == getShell()) return true; return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setBackgroundColor(org.eclipse.swt.graphics.Color)
	 */
	public void setBackgroundColor(Color background) {
		applyBackgroundColor(background, getContents());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setFocus()
	 */
	public void setFocus() {
		searchText.setFocus();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setForegroundColor(org.eclipse.swt.graphics.Color)
	 */
	public void setForegroundColor(Color foreground) {
		applyForegroundColor(foreground, getContents());
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setInformation(java.lang.String)
	 */
	public void setInformation(String information) {
		throw new UnsupportedOperationException();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// The argument is ignored; items always come from the reconciler. The listener is added
		// before initialize() so the end-of-initialization callback reaches this popup.
		OutlineReconciler reconciler = editor.getOutlineReconciler();
		reconciler.addListener(this);
		if(reconciler.isLoaded()){
			setItems(reconciler.getItems());
		}else{
			treeViewer.setInput("Loading...");
			reconciler.initialize();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setLocation(org.eclipse.swt.graphics.Point)
	 */
	public void setLocation(Point location) {
		// Location persistence is off in the constructor, so the requested location is always
		// applied here.
		if(!getPersistLocation()) getShell().setLocation(location);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		getShell().setSize(width, height);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setSizeConstraints(int, int)
	 */
	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.IInformationControl#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		getShell().setVisible(visible);
	}

	@Override
	public void refreshEnded(OutlineItem[] items) {
	    // The callback may run off the UI thread, so the update is posted to the display thread;
	    // the popup can be disposed before the runnable runs, hence the check.
	    Display.getDefault().asyncExec(() -> {
	        if (treeViewer != null && treeViewer.getControl() != null && !treeViewer.getControl().isDisposed()) {
	            setItems( items);
            }
        });
	}
	
	/**
	 * Nothing to do here, because setInput already shows the loading entry before it starts
	 * initialization.
	 */
	@Override
	public void initializationStarted() {
	}

	@Override
	public void initalizationEnded(OutlineItem[] items) {
		Display.getDefault().asyncExec(() -> {
			if (treeViewer != null && treeViewer.getControl() != null && !treeViewer.getControl().isDisposed()) {
				setItems( items);
			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.PopupDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		int style = SWT.V_SCROLL | SWT.H_SCROLL;
		// Single selection with both scroll bars; the MULTI bit is masked out of the style.
		Tree tree = new Tree(parent, SWT.SINGLE | (style & ~SWT.MULTI));

		tree.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
			}
			// A default selection in the tree (such as a double-click) navigates just like Enter
			// in the search field.
			public void widgetDefaultSelected(SelectionEvent e) {
				selectAndReveal();
			}
		});
		
		GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
		// Makes the tree start about twelve rows tall.
		data.heightHint = tree.getItemHeight() * 12;
		tree.setLayoutData(data);
		
		treeViewer = new TreeViewer(tree);
		// The filter runs on every refresh using the matcher as it stands at that moment.
		treeViewer.addFilter(new QuickOutlineViewerFilter());
		treeViewer.setContentProvider(new OutlineContentProvider());
		treeViewer.setLabelProvider(new OutlineLabelProvider());
		
		// Set before the modify listener is added, so this assignment does not create the matcher.
		searchText.setText(""); //$NON-NLS-1$
		searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (matcher == null) {
					matcher = new PrefixMatcher(false);
				}
				matcher.updatePattern(searchText.getText());
				// Expands first so matches deep in the tree become tree items that
				// getSearchSelection can reach.
				treeViewer.expandAll();
				refreshTree();
			}
		});
		
		return treeViewer.getControl();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.PopupDialog#createTitleControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createTitleControl(Composite parent) {
		searchText = createFilterText(parent);
		return searchText;
	}
	
	/**
	 * Replaces the input, selects the first matching path and expands the roots and their direct
	 * children.
	 */
	private void setItems(OutlineItem[] items) {
		treeViewer.setInput(items);
		treeViewer.setSelection(getSearchSelection());
		treeViewer.expandToLevel(2);
	}
	
	private Text createFilterText(Composite parent) {
		searchText = new Text(parent, SWT.NONE);
		Dialog.applyDialogFont(searchText);
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = GridData.CENTER;
		searchText.setLayoutData(data);
		
		searchText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				switch (e.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					selectAndReveal();
					break;
				case SWT.ESC:
					dispose();
					break;
				// Arrow keys move focus into the tree so the selection can be moved there.
				case SWT.ARROW_DOWN:
				case SWT.ARROW_UP:
					treeViewer.getTree().setFocus();
					break;
				}
			}
			
			public void keyReleased(KeyEvent e) {
			}
		});
		
		return searchText;
	}
	
	/**
	 * Follows the first-child chain from the first root, stopping at the first node whose label
	 * matches or that has no children. The filter keeps only matches and their ancestors, so a
	 * non-matching node's first child leads towards a match. For example, with "ge" typed, root
	 * "Foo" and child "getX", the path is [Foo, getX].
	 */
	private TreeSelection getSearchSelection() {
		Tree tree = treeViewer.getTree();

		java.util.List<Object> segments = Lists.newArrayList();

		// An empty tree, for instance when everything is filtered out, gives an empty selection.
		if (tree.getItemCount() == 0) {
			return new TreeSelection();
		}

		TreeItem item = tree.getItem(0);

		Object itemData = item.getData();
		segments.add(itemData);

		// With no matcher every label matches, so the path is just the first root.
		while (item.getItemCount() > 0 && !isMatchinSearch(((OutlineItem) itemData).getLabel())) {
			item = item.getItem(0);
			itemData = item.getData();
			if (itemData != null) {
				segments.add(itemData);
			}
		}

		TreePath treePath = new TreePath(segments.toArray());
		return new TreeSelection(treePath);
	}
	
	private void selectAndReveal() {
		try {
			OutlineUtil.selectAndReveal(treeViewer.getStructuredSelection(), editor);
		} finally {
			dispose();
			CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.OUTLINE$QUICK$NAVIGATE);
		}
	}
	
	private boolean isMatchinSearch(String label) {
		if (matcher == null) { return true; }
		if (!matcher.matches(label)) { return false; }
		return true;
	}
	
	private void refreshTree() {
		// Turns off redraw during the refresh and reselection so the tree is painted once.
		treeViewer.getControl().setRedraw(false);
		treeViewer.refresh();
		treeViewer.setSelection(getSearchSelection());
		treeViewer.getControl().setRedraw(true);
	}
	
	/**
	 * Keeps an element when its own label matches or any descendant's label does, so matches keep
	 * their path to the root visible.
	 */
	private class QuickOutlineViewerFilter extends ViewerFilter {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Tests the same text the label provider shows in the tree.
			String label = ((ILabelProvider)treeViewer.getLabelProvider()).getText(element);
			
			//Matches the filter
			if (isMatchinSearch(label)) return true;
			
			//A child of child element matches the filter
			if (hasSelectedChild(treeViewer, element)) return true;
			
			return false;
		}
		
		/**
		 * select() calls back into this method for each child, so the search covers the whole
		 * subtree and keeps an ancestor of a match at any depth.
		 */
		private boolean hasSelectedChild(TreeViewer viewer, Object element) {
			Object[] children = ((ITreeContentProvider)treeViewer.getContentProvider()).getChildren(element);
			int childCount = children.length;
			for (int i = 0; i < childCount; i++) {
				Object child = children[i];
				if (select(viewer, element, child)) {
					return true;
				}
			}
			return false;
		}
		
	}
	
}
