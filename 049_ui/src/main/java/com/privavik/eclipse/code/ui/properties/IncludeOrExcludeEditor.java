/*
 * Provides a reusable editor for a list of include or exclude patterns. It has a wrapping
 * description, a tree that lists the patterns with an icon for the type, and Add, Edit and Remove
 * buttons. The constructor builds all widgets at once, and initialize replaces the list contents.
 * All three buttons share one listener that dispatches by widget. Add and Edit open
 * SelectExcludedResourceDialog and put its path into the list. refreshButtons enables Edit only
 * for a single selection and Remove for any selection.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.ui.CodeUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.model.WorkbenchContentProvider;

public class IncludeOrExcludeEditor {

    public enum Type {
        INCLUDE, EXCLUDE
    };

    private TreeViewer viewer;

    private Button addButton;
    private Button editButton;
    private Button removeButton;

    private SelectionListener selectionListener;

    /**
     * The same list object is the viewer's input and is never replaced, only cleared and refilled,
     * so a change followed by viewer.refresh shows up in the tree.
     */
    private List<String> entries = new ArrayList<>();

    private Type type;

    private Image icon;

    private IContainer project;

    /** The process the patterns apply to, named in the add/edit dialog. */
    private String context;

    /**
     * This holds the parent passed in, not the inner composite that createControl builds, so
     * setEnabled walks every child of that parent.
     */
    private Composite container;

    public IncludeOrExcludeEditor(Composite parent, Type type, IContainer project, String context) {
        this.type = type;
        // getIcon switches on type, so type must be assigned before this call.
        this.icon = getIcon();
        this.project = project;
        this.context = context;
        this.container = parent;
        createControl(parent);
    }

    /**
     * Initialize the viewer with a given input.
     */
    public void initialize(String[] input) {
        entries.clear();
        // Null or empty input leaves the list empty.
        if (input != null && input.length > 0) {
            entries.addAll(Arrays.asList(input));
        }
        viewer.refresh();
        refreshButtons();
    }

    public String[] getEntries() {
        // Returns a new array, so later edits to the list do not change an array already handed
        // out.
        return entries.toArray(new String[entries.size()]);
    }

    /**
     * Creates the buttons bar. Can be overridden by subclasses.
     */
    public void createButtonsBar(Composite parent) {
        Composite buttonsBar = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, false, true);
        // The width hint of 100 pixels keeps the button column narrow. Vertical FillLayout makes
        // the three buttons equally wide.
        gd.widthHint = 100;
        buttonsBar.setLayoutData(gd);
        buttonsBar.setLayout(new FillLayout(SWT.VERTICAL));
        addButton = createPushButton(buttonsBar, "Add...");
        editButton = createPushButton(buttonsBar, "Edit...");
        removeButton = createPushButton(buttonsBar, "Remove");
        // refreshButtons reads the viewer's selection, so it relies on createControl building the
        // viewer before the buttons bar.
        refreshButtons();
    }

    /**
     * Creates the list viewer. Can be overridden by subclasses.
     */
    public void createListViewer(Composite parent) {
        viewer = new TreeViewer(parent);
        viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        viewer.setContentProvider(new WorkbenchContentProvider() {
            @Override
            public Object[] getChildren(Object element) {
                return super.getChildren(element);
            }

            @Override
            public Object[] getElements(Object element) {
                // The input is the entries list, so the top-level rows are the pattern strings in
                // list order.
                return ((List<String>) element).toArray(new Object[0]);
            }
        });
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                refreshButtons();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                if (element instanceof String) {
                    return (String) element;
                }
                return super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                // Every row gets the same icon, chosen once from the type in the constructor.
                return icon;
            }

        });
        viewer.setInput(entries);
    }

    public void setEnabled(boolean enabled) {
        setEnabled(container, enabled);
    }

    /**
     * Recurses into nested composites so their leaf controls change too, skips disposed controls,
     * and then sets the composite's own flag.
     */
    private void setEnabled(Composite composite, boolean enabled) {
        for (Control control : composite.getChildren()) {
            if (!control.isDisposed()) {
                if (control instanceof Composite) {
                    setEnabled((Composite) control, enabled);
                } else {
                    control.setEnabled(enabled);
                }
            }

        }
        composite.setEnabled(enabled);
    }

    private void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        Label descriptionLabel = new Label(container, SWT.WRAP);
        // The description spans both columns, above the tree and the buttons.
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        descriptionLabel.setText(getDescription());
        createListViewer(container);
        createButtonsBar(container);
    }

    private void handleAddPressed() {

        SelectExcludedResourceDialog dialog = new SelectExcludedResourceDialog(viewer.getControl().getShell(), type, project, entries, context);
        if (dialog.open() == Window.OK) {
            // A confirmed path is appended at the end of the list.
            entries.add(dialog.getPath());
            viewer.refresh();
        }
    }

    private void handleEditPressed() {

        ISelection selection = viewer.getSelection();

        if (selection instanceof IStructuredSelection) {

            Object[] selectedElements = ((IStructuredSelection) selection).toArray();

            if (selectedElements.length > 0) {
                // Only the first selected row is edited; Edit is enabled only when exactly one row
                // is selected.
                String elementToEdit = (String) selectedElements[0];
                SelectExcludedResourceDialog dialog = new SelectExcludedResourceDialog(viewer.getControl().getShell(), type, project, entries, context);
                dialog.initialize(elementToEdit, entries.indexOf(elementToEdit));
                if (dialog.open() == Window.OK) {
                    String elementToAdd = dialog.getPath();
                    // indexOf and remove(Object) both act on the first equal string. With entries
                    // [a, b, a], editing either a replaces the one at index 0.
                    int index = entries.indexOf(elementToEdit);
                    entries.remove(elementToEdit);
                    // Reinserting at the old index keeps the order: editing y to w in [x, y, z]
                    // gives [x, w, z].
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
            for (Object o : toRemove) {
                // remove(Object) drops one matching occurrence for each selected row.
                entries.remove(o);
            }
            viewer.refresh();
        }
    }

    private void refreshButtons() {
        ISelection selection = viewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            if (editButton != null) {
                // Edit needs exactly one selected row.
                editButton.setEnabled(((IStructuredSelection) selection).size() == 1);
            }
        }
        // Remove is enabled whenever at least one row is selected.
        removeButton.setEnabled(!selection.isEmpty());
    }

    private Button createPushButton(Composite parent, String label) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setFont(parent.getFont());
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    private SelectionListener getSelectionListener() {
        // Created lazily, once, and shared by all three buttons, which tell themselves apart by
        // event.widget.
        if (selectionListener == null) {
            selectionListener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    Widget widget = event.widget;
                    if (widget == addButton) {
                        handleAddPressed();
                    } else if (widget == editButton) {
                        handleEditPressed();
                    } else if (widget == removeButton) {
                        handleRemovePressed();
                    }
                }
            };
        }
        return selectionListener;
    }

    private String getDescription() {
        // The description text depends only on whether the editor is for includes or excludes.
        switch (type) {
        case INCLUDE:
            return "Include the following files, folders and/or globs:";
        case EXCLUDE:
            return "Exclude the following files, folders and/or globs:";
        default:
            return "";
        }
    }

    private Image getIcon() {
        switch (type) {
        case INCLUDE:
            return CodeUI.getDefault().getImage("images/include_resource.png");
        case EXCLUDE:
            return CodeUI.getDefault().getImage("images/exclude_resource.png");
        default:
            return null;
        }
    }

}
