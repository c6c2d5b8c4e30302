/*
 * Shows an ordered list of string entries in a tree viewer, with Add/Edit/Remove buttons, a
 * description label and an icon chosen by Type, for editing a TypeScript project's build settings.
 * The entries list is both the editor's state and the viewer's input, so every handler changes the
 * list first and then calls viewer.refresh(). initialize replaces the contents and getEntries
 * copies them out. For FILES, Add opens a workspace file dialog and stores project-relative paths;
 * the other types use AddBuildPathEntryDialog. Button enablement follows the viewer selection
 * through refreshButtons.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.core.ui.dialog.WorkspaceResourceSelectionDialog;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.TypeScriptProjects;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectWorkingCopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class InclusionExclusionEditor {
	/**
	 * Type picks the description text, the icon, whether an Edit button exists and which dialog
	 * Add opens.
	 */
	public enum Type {
		INCLUDE, EXCLUDE, FILES
	}

	private TreeViewer viewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;

	private SelectionListener selectionListener;
	/**
	 * Backing list for the viewer, passed to setInput as the live object, so changes appear only
	 * after viewer.refresh(); list order is the order shown and returned.
	 */
	private List<String> entries = new ArrayList<String>();
	private Type type;
	private Image icon;

	private ITypeScriptProjectWorkingCopy project;

	public InclusionExclusionEditor(Composite parent, Type type,
			ITypeScriptProjectWorkingCopy project) {
		this.type = type;
		// The icon is resolved before createControl so the label provider already has it when
		// setInput first fills the viewer.
		this.icon = getIcon();
		this.project = project;
		createControl(parent);
	}

	/**
	 * Replaces all entries; null or empty input leaves the list empty. Buttons are refreshed
	 * because the refresh may change what is selected.
	 */
	public void initialize(String[] input) {
		entries.clear();
		if (input != null && input.length > 0) {
			entries.addAll(Arrays.asList(input));
		}
		viewer.refresh();
		refreshButtons();
	}

	/**
	 * The sized array passed to toArray is new, so callers get a snapshot that does not change the
	 * editor.
	 */
	public String[] getEntries() {
		return entries.toArray(new String[entries.size()]);
	}

	/**
	 * Creates the control bar having the Add/Edit/Remove buttons.
	 * 
	 * @param parent
	 *            the parent composite to contain the group
	 */
	public void createButtonsBar(Composite parent) {
		Composite buttonsBar = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, false, true);
		gd.widthHint = 100;
		buttonsBar.setLayoutData(gd);
		buttonsBar.setLayout(new FillLayout(SWT.VERTICAL));
		addButton = createPushButton(buttonsBar, "Add...");
		// For FILES the editButton field stays null, which refreshButtons and the shared listener
		// both tolerate.
		if (type != Type.FILES)
			editButton = createPushButton(buttonsBar, "Edit..."); //$NON-NLS-1$
		removeButton = createPushButton(buttonsBar, "Remove"); //$NON-NLS-1$
		// This reads the viewer selection, so createListViewer must already have run, as
		// createControl ensures.
		refreshButtons();
	}

	/**
	 * Creates the tree viewer control in the top level.
	 * 
	 * @param parent
	 *            the parent composite to contain the group
	 */
	public void createListViewer(Composite parent) {
		viewer = new TreeViewer(parent);
		viewer.getTree().setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL
						| GridData.GRAB_HORIZONTAL
						| GridData.HORIZONTAL_ALIGN_FILL
						| GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL
						| GridData.VERTICAL_ALIGN_FILL));
		viewer.setContentProvider(new WorkbenchContentProvider() {
			@Override
			public Object[] getChildren(Object element) {
				return super.getChildren(element);
			}

			@Override
			public Object[] getElements(Object element) {
				// The input is cast to List, so setInput must be given a List such as entries.
				return ((List<?>) element).toArray(new Object[0]);
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				refreshButtons();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof String) {
					return (String) element;
				} else {
					return super.getText(element);
				}
			}

			@Override
			public Image getImage(Object element) {
				return icon;
			}
		});
		// The live list is handed over rather than a copy, which is why the handlers only edit
		// entries and refresh.
		viewer.setInput(entries);
	}

	private void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL));

		// The label spans both grid columns; the viewer and the buttons bar then fill the two
		// columns of the next row.
		Label descriptionLabel = new Label(container, SWT.WRAP);
		descriptionLabel
				.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,
						2, 1));
		descriptionLabel.setText(getDescription());

		createListViewer(container);
		createButtonsBar(container);
	}

	private void handleAddPressed() {
		if (type == Type.FILES) {
			
			WorkspaceResourceSelectionDialog dialog = new WorkspaceResourceSelectionDialog(viewer.getControl().getShell(), WorkspaceResourceSelectionDialog.Mode.FILE, "Files Selection", "Select included files:");
			
			// A file is shown only if it has a TypeScript file name and its project-relative path
			// is not listed yet. Closed projects are hidden. A container is shown only if some
			// member passes this same test, checked recursively. A container whose members cannot
			// be read is hidden.
			dialog.addFilter(new ViewerFilter() {

				@Override
				public boolean select(Viewer viewer, Object parent,
						Object element) {
					if (element instanceof IFile) {
						IFile file = (IFile) element;
						if (TypeScriptProjects.isTypeScriptFileName(file.getName())) {
							String newPath = project.getRelativePath(file).toString();
							return !entries.contains(newPath);
						}
					}
					else if (element instanceof IProject && !((IProject)element).isOpen()) {
						return false;
					}
					else if (element instanceof IContainer) {
						// show a container only if it holds a selectable file
						try {
							IResource[] resources = ((IContainer)element).members();
							for (int i = 0; i < resources.length; i++) {
								// The recursion follows folder depth: for folder a holding b/x.ts,
								// select(a) calls select(b), which calls select(x.ts) and returns
								// true.
								if (select(viewer, parent, resources[i])) {
									return true;
								}
							}
						}
						catch(CoreException e) {
							return false;
						}
					}
					return false;
				}
			});
			
			dialog.setInput(project.getProject());
			if (dialog.open() == Window.OK) {
				Object[] results = dialog.getResult();
				if (results.length > 0) {
					for (Object result : results) {
						if (result instanceof IFile) {
							String newPath = project.getRelativePath((IFile) result).toString();
							// Duplicates are skipped again at insertion time. With entries
							// ["src/a.ts"] and results a.ts and b.ts, only "src/b.ts" is appended.
							if (!entries.contains(newPath)) {
								entries.add(newPath);
							}
						}
					}
					viewer.refresh();
				}
			}
		}
		else {
			// The dialog receives the current entries; the path it returns is appended at the end
			// of the list.
			AddBuildPathEntryDialog dialog = new AddBuildPathEntryDialog(
					viewer.getControl().getShell(), type, project.getRoot(), entries);
			
			if (dialog.open() == Window.OK) {
				entries.add(dialog.getPath());
				viewer.refresh();
			}
		}
	}

	private void handleEditPressed() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] selectedElements = ((IStructuredSelection) selection)
					.toArray();
			if (selectedElements.length > 0) {
				// Elements are Strings from entries. Only the first selected element is edited,
				// and Edit is enabled only when exactly one element is selected.
				String elementToEdit = (String) selectedElements[0];
				AddBuildPathEntryDialog dialog = new AddBuildPathEntryDialog(
						viewer.getControl().getShell(), type, project.getRoot(), entries);
				dialog.initialize(elementToEdit, entries.indexOf(elementToEdit));

				if (dialog.open() == Window.OK) {
					String elementToAdd = dialog.getPath();
					// The entry is replaced at its own position, so order is kept: editing b to x
					// in [a, b, c] gives [a, x, c]. Both indexOf and remove act on the first equal
					// occurrence, so they refer to the same element.
					int index = entries.indexOf(elementToEdit);
					entries.remove(elementToEdit);
					entries.add(index, elementToAdd);
					viewer.refresh();
				}
			}
		}
	}

	private void handleRemovePressed() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] toRemove = ((IStructuredSelection) selection).toArray();
			// remove(Object) drops the first equal string for each selected element.
			for (Object object : toRemove) {
				entries.remove(object);
			}
			viewer.refresh();
		}
	}

	/**
	 * Sets the enablement of the Edit, Remove, ... buttons.
	 */
	private void refreshButtons() {
		ISelection selection = viewer.getSelection();
		if (selection instanceof IStructuredSelection && editButton != null) {
			// Edit is enabled only for a single selection; it is skipped when the button does not
			// exist (FILES).
			editButton.setEnabled(((IStructuredSelection) selection).size() == 1);
		}
		// Remove is enabled whenever anything is selected, including a multiple selection.
		removeButton.setEnabled(!selection.isEmpty());
	}

	/*
	 * Creates a new push button with the given label.
	 * 
	 * @param parent the parent control
	 * 
	 * @param label the button label
	 * 
	 * @return a new push button
	 */
	private Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(parent.getFont());
		// All buttons share one listener, which tells them apart by widget identity.
		button.addSelectionListener(getSelectionListener());
		return button;
	}

	/**
	 * Returns SelectionListener implementation used with buttons.
	 * 
	 * @return the SelectionListener used with buttons
	 */
	private SelectionListener getSelectionListener() {
		// Created lazily on first use and then reused. A null editButton never matches, because
		// event.widget is a real button.
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					Widget widget = event.widget;
					if (widget == addButton)
						handleAddPressed();
					else if (widget == editButton)
						handleEditPressed();
					else if (widget == removeButton)
						handleRemovePressed();
				}
			};
		}
		return selectionListener;
	}
	
	private String getDescription() {
		switch(type) {
		case INCLUDE:
			return "Specify a list of folders and glob patterns included during a build process:";
		case EXCLUDE:
			return "Specify a list of folders and glob patterns excluded from a build process:";
		case FILES:
			return "Specify a list of files compiled during a build process (leave empty to compile all sources):";
		}
		// Java requires a return after a switch without a default; each of the three constants
		// returns earlier.
		return "";
	}
	
	private Image getIcon() {
		String name = null;
		switch(type) {
		// Only EXCLUDE has its own icon; INCLUDE and FILES share the include icon through the
		// default branch.
		case EXCLUDE:
			name = "$nl$/icons/elcl16/exclude_from_buildpath.png";
			break;
		default:
			name = "$nl$/icons/elcl16/include_on_buildpath.png";
			break;
		}
		return TypeScriptPlugin.getDefault().getImage(name);
	}
}
