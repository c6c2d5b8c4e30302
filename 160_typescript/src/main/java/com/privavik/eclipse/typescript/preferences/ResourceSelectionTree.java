package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.TypeScriptProjects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Checkbox tree over containerRoot's filtered children with Select All and Deselect All buttons. A
 * checked and grayed container means only part of its content is selected. createControl must run
 * before updateRoots or addFilter, which use the viewer directly.
 */
public class ResourceSelectionTree {

	private IContainer root;
	private boolean onlyFolders;
	private CheckboxTreeViewer treeViewer;
	private Composite container;
	private boolean dirty;
	private IContainer containerRoot;
	private boolean allowJs;

	/**
	 * Creates a new ResourceSelectionTree instance.
	 * 
	 * @param containerRoot
	 *         The tree's root container.
	 * @param root
	 *            The root container.
	 * @param onlyFolders
	 *            If only folders should be shown for selection.
	 */
	public ResourceSelectionTree(IContainer containerRoot, IContainer root, boolean onlyFolders, boolean allowJs) {
		this.root = root;
		this.containerRoot = containerRoot;
		this.onlyFolders = onlyFolders;
		this.allowJs = allowJs;
	}
	/**
	 * Updates the root for this tree viewer.
	 * @param containerRoot the root project for this tree.
	 * @param root the current selected root.
	 */
	public void updateRoots(IContainer containerRoot, IContainer root) {
		this.root = root;
		this.containerRoot = containerRoot;
		treeViewer.setInput(containerRoot);
	}

	/**
	 * Returns the selected files list in this tree viewer.
	 * @return List<IResource>.
	 */
	public List<IResource> getSelectedFiles() {
		// Reading the selection clears the dirty flag; the check listener sets it again on the
		// next user change.
		this.dirty = false;
		return getSelectedResources(false);
	}

	/**
	 * Returns the selected folders list in this tree viewer.
	 * @return List<IResource>.
	 */
	public List<IResource> getSelectedFolders() {
		this.dirty = false;
		return getSelectedResources(true);
	}

	/**
	 * Initialize this tree viewer.
	 * @param sourceFolders the source folders at the moment of the
	 * initialization.
	 */
	public void initialize(String[] sourceFolders) {
		if( treeViewer==null || treeViewer.getTree().isDisposed() ) return;
		for (String path: sourceFolders) {
			// Paths are resolved against root, not containerRoot; paths that do not resolve to an
			// existing resource are skipped.
			IResource source = root.findMember(path);
			if( source==null || !source.exists() ) continue;
			treeViewer.setChecked(source, true);
			if( source instanceof IContainer ) {
				treeViewer.setSubtreeChecked(source, true);
			}
			IContainer parent = source.getParent();
			// Ancestors are recounted so they show checked or grayed. The recount stops below
			// containerRoot, which is the viewer input and has no checkbox.
			if (!parent.equals(containerRoot)) updateParentState(parent);
		}
		treeViewer.refresh();
	}

	public void cleanState() {
		if( treeViewer==null || treeViewer.getTree().isDisposed() ) return;
		for (IResource child : getFilteredChildren(containerRoot)) {
			// Unchecked top-level children are skipped; the parent recount checks a container
			// whenever any child is checked or grayed.
			if( !treeViewer.getChecked(child) ) continue;
			treeViewer.setSubtreeChecked(child, false);
		}
	}

	/**
	 * Returns if the tree viewer's state changed or not.
	 * @return boolean
	 */
	public boolean isDirty() {
		return this.dirty;
	}

	public void addFilter(ViewerFilter filter) {
		treeViewer.addFilter(filter);
	}

	protected void setLayoutData(Object layoutData) {
		if( container==null || container.isDisposed() ) return;
		container.setLayoutData( layoutData );
	}
	
	protected void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginWidth = 0;
		containerLayout.marginHeight = 0;
		container.setLayout(containerLayout);
		treeViewer = new CheckboxTreeViewer(container);
		treeViewer.setContentProvider(new WorkbenchContentProvider() {
			@Override
			public Object[] getChildren(Object element) {
				if (element instanceof IContainer) {
					return getFilteredChildren((IContainer) element);
				} else {
					return super.getChildren(element);
				}
			}
			@Override
			public Object[] getElements(Object element) {
				if (element instanceof IContainer) {
					return getFilteredChildren((IContainer)element);
				}
				return super.getElements(element);
			}
		});
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.setInput(containerRoot);
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				dirty = true;
				Object element = event.getElement();
				// A user check cascades to the whole subtree first, so the ancestor recount that
				// follows sees the new child states.
				treeViewer.setSubtreeChecked(event.getElement(), event.getChecked());
				if (element instanceof IResource) {
					IResource res = (IResource) element;
					IContainer parent = res.getParent();
					// The selection changed so the parent state need to be updated.
					if (!parent.equals(containerRoot)) updateParentState(parent);
				}
			}
		});
		treeViewer.getTree().setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true ) );
		Composite buttonsBar = new Composite(container, SWT.NONE);
		GridData buttonsData = new GridData(SWT.FILL, SWT.TOP, false, true);
		buttonsBar.setLayoutData(buttonsData);
		buttonsBar.setLayout(new FillLayout(SWT.VERTICAL));
		final Button selectAllButton = new Button(buttonsBar, SWT.PUSH);
		selectAllButton.setText("Select All");
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only top-level children are visited; checking each subtree covers everything
				// below, and grayed marks are cleared so they show as fully checked.
				for (IResource child : getFilteredChildren(containerRoot)) {
					if (treeViewer.getChecked(child)) {
						if (treeViewer.getGrayed(child)) {
							treeViewer.setSubtreeChecked(child, true);
							treeViewer.setGrayed(child, false);
						}
					} else {
						// child not checked
						treeViewer.setGrayed(child, false);
						treeViewer.setSubtreeChecked(child, true);
					}
					treeViewer.setChecked(child, true);
				}
			}
		});
		final Button deselectAllButton = new Button(buttonsBar, SWT.PUSH);
		deselectAllButton.setText("Deselect All");
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cleanState();
			}
		});
	}

	/**
	 * onlyFolders drops every non-folder. Files stay only with a TypeScript name, or a JavaScript
	 * name when allowJs is set. Hidden and dot-prefixed names are always dropped. An empty
	 * container yields an empty array, and a CoreException is rethrown unchecked.
	 */
	private IResource[] getFilteredChildren(IContainer element) {
		try {
			IResource[] files = element.members();
			if (files.length > 0) {
				List<IResource> filteredChildren = new ArrayList<IResource>();
				for (IResource file: files) {
					if (onlyFolders && file.getType()!=IResource.FOLDER) continue;
					if (file.getType()==IResource.FILE) {
						if (! (TypeScriptProjects.isTypeScriptFileName(file.getName()) || (allowJs &&  TypeScriptProjects.isJavaScriptFileName(file.getName()))) ) continue;
					}
					if (file.isHidden()) continue;
					if (file.getName().startsWith(".")) continue; // .svn etc.
					filteredChildren.add(file);
				}
				return filteredChildren.toArray(new IResource[filteredChildren.size()]);
			}
		} catch (CoreException ex) {
			throw new RuntimeException(ex);
		}
		// Return an empty list;
		return new IResource[0];
	}
	
	/*
	 * Returns the selected resources for folders or/and files.
	 */
	private List<IResource> getSelectedResources(boolean onlyFolders) {
		TreeResourceVisitor visitor = new TreeResourceVisitor(onlyFolders);
		try {
			if (onlyFolders) {
				// Folder mode walks only below root, so root itself is never collected; file mode
				// walks the whole containerRoot.
				for (IResource child : root.members()) {
					child.accept(visitor);
				}
			} else containerRoot.accept(visitor);
		} catch (CoreException ex) {
			throw new RuntimeException(ex);
		}
		return visitor.getResources();
	}

	private void updateParentState(IContainer element) {
		int checkedCount = 0;
		boolean grayedChild = false;
		// To determine the state the number of folders and file must match.
		IResource[] children = getFilteredChildren(element);
		for (IResource resource : children) {
			// A grayed child container adds one and ends the scan. With three children and the
			// first grayed, the count is 1, so the parent becomes checked and grayed.
			if (resource instanceof IContainer) {
				if (treeViewer.getGrayed(resource)) {
					checkedCount++;
					grayedChild = true;
					break;
				}
			}
			if (treeViewer.getChecked(resource)) checkedCount++;
		}
		// A container with no filtered children gives 0 == 0 and is marked fully checked.
		if (checkedCount == children.length && !grayedChild) {
			// All the children were checked.
			treeViewer.setGrayed(element, false);
			treeViewer.setChecked(element, true);
		} else if ((checkedCount > 0) && (grayedChild || checkedCount < children.length) ) {
			// Some children were selected.
			treeViewer.setGrayed(element, true);
			treeViewer.setChecked(element, true);
		} else {
			treeViewer.setGrayed(element, false);
			treeViewer.setChecked(element, false);
		}
		// Recurse upward until the parent is containerRoot.
		if (!element.equals(this.containerRoot)) {
			IContainer parent = element.getParent();
			// Stop once the parent is the root container.
			if (!parent.equals(this.containerRoot)) updateParentState(parent);
		}
	}

	/*
	 * Resource visitor implementation that will check if a folder or file are using check state.
	 */
	private class TreeResourceVisitor implements IResourceVisitor {
		private boolean onlyFolders;
		private List<IResource> resources;
		public TreeResourceVisitor(boolean onlyFiles) {
			this.onlyFolders = onlyFiles;
			this.resources = new ArrayList<IResource>();
		}
		public List<IResource> getResources() {
			return this.resources;
		}
		/**
		 * Returning false prunes the subtree. A checked, non-grayed folder is taken whole unless
		 * its checked, non-grayed parent already covers it. Files are collected only if checked.
		 * An unchecked, non-grayed folder has no checked content and is skipped.
		 */
		public boolean visit(IResource resource) throws CoreException {
			// Checked files and folders!!
			if (treeViewer.getChecked(resource)) {
				if (resource.getType()==IResource.FOLDER && onlyFolders) {
					IResource parent = resource.getParent();
					if (!parent.equals(containerRoot)) {
						// don't continue traversing if the parent is checked.
						if (treeViewer.getChecked(parent) && !treeViewer.getGrayed(parent)) return false;
						// if the current element is not gray, add it and stop traversing, we are
						// after folders and this one is checked (or the root).
						if (!treeViewer.getGrayed(resource)) {
							resources.add(resource);
							return false;
						}
					} else if (!treeViewer.getGrayed(resource)) { // parent is the root.
						// if the current element is not gray, add it and stop traversing, we are
						// after folders and this one is checked.
						resources.add(resource);
						return false;
					}
				} else if (resource.getType()==IResource.FILE) {
					resources.add(resource);
				}
			} else if (resource.getType()==IResource.FOLDER && !treeViewer.getGrayed(resource)) {
				// an unchecked folder that is not grayed has no checked content.
				return false;
			}
			return true;
		}
	}

}
