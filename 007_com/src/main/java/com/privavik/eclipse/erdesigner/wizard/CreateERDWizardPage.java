/*
 * Lets the user move database tables between an Available list and a Selected list to choose what
 * an ER diagram, or a mode-specific generation step, will contain. createControl resolves the
 * table-type node, fills both lists and builds the filter group, the two viewers and the
 * add/remove buttons. Every button press, filter edit or schema change arrives in
 * dialogFieldChanged, which edits the lists, pushes them back into the viewers and revalidates.
 * The mode field is -1 unless the three-argument constructor sets it, and it decides whether a
 * schema combo may appear and whether an empty selection is a warning or an error.
 */
package com.privavik.eclipse.erdesigner.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.CreateERD;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseModel;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseLabelProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;

public class CreateERDWizardPage extends NewCoreWizardPage {

    /**
     * Modes passed to the three-argument constructor; each picks its own page title, and any of
     * them allows the schema combo and turns an empty selection into an error.
     */
    public static final int HIBERNATE_MODE = 0;
    public static final int EJB3_MODE = 1;
    public static final int JPA_MODE = 2;

    public static final String PAGE_NAME = "CREATE_ERD";
    public static final String PAGE_TITLE = Messages.CreateERDWizardPage_title_create;
    public static final String PAGE_DESC = Messages.CreateERDWizardPage_description;
    public static final ImageDescriptor WIZ_BAN = ImageDescriptor
            .createFromURL(SQLExplorerImages.getEditTableIcon());

    private AbstractSchemaCatalogNode ascNode;
    private TableObjectTypeNode tableObjNode;
    private ERDiagram diagram;
    private StringDialogField filterDF;
    private TableViewer fAvailableViewer;
    private TableViewer fSelectedViewer;
    private SelectionButtonDialogField addDF;
    private SelectionButtonDialogField addAllDF;
    private SelectionButtonDialogField removeDF;
    private SelectionButtonDialogField removeAllDF;
    /**
     * Hold the TableNode children of tableObjNode; every move takes a table out of one list and
     * appends it to the other, and the viewers display these same list objects as their input.
     */
    private List availableList;
    private List selectedList;
    /**
     * -1 means plain ERD creation or refresh; only the mode constructor sets 0 to 2.
     */
    private int mode = -1;
    private ComboDialogField schemaDF;
    /**
     * Only set by the mode constructor; it is passed to the default-schema lookup, which
     * createControl calls only when mode is 0 or more.
     */
    private IProject project;
    private Method getSetRESchemaMethod;

    public CreateERDWizardPage(AbstractSchemaCatalogNode ascNode) {
        this();
        this.ascNode = ascNode;
    }

    public CreateERDWizardPage(AbstractSchemaCatalogNode ascNode, int mode,
            IProject project) {
        this(ascNode);
        this.mode = mode;
        this.project = project;
        // Any other mode value keeps the default title set by the no-argument constructor.
        switch (mode) {
            case HIBERNATE_MODE:
                setTitle(Messages.CreateERDWizardPage_title_hibernate_mapping_app_generation);
                break;
            case EJB3_MODE:
                setTitle(Messages.CreateERDWizardPage_title_ejb3_re);
                break;
            case JPA_MODE:
                setTitle(Messages.CreateERDWizardPage_title_jpa_re);
                break;
        }
        setDescription(Messages.CreateERDWizardPage_description_select_tables);
    }

    /**
     * Setting tableObjNode here makes createControl skip schema resolution, and diagram marks the
     * tables already present so they start in the Selected list.
     */
    public CreateERDWizardPage(TableObjectTypeNode tableObjNode, ERDiagram diagram) {
        this();
        setTitle(Messages.CreateERDWizardPage_title_refresh);
        this.tableObjNode = tableObjNode;
        this.diagram = diagram;

    }

    public CreateERDWizardPage() {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WIZ_BAN);
    }

    protected void dialogFieldControlPressed(DialogField field) {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
    }

    /**
     * Every registered field reports here; each branch changes the lists, the selection or the
     * schema, and the status is recomputed at the end whichever field fired.
     */
    protected void dialogFieldChanged(DialogField field) {
		if(field == addAllDF) {
			//add all to table right
			selectedList.addAll(availableList);
			availableList.clear();
			refreshLists();
		}
		else if(field == removeAllDF) {
			//move all to table left
			availableList.addAll(selectedList);
			selectedList.clear();
			refreshLists();
		}
		else if(field == addDF) {
			// Only the highlighted rows move; selecting A and C out of A, B, C leaves B available
			// and appends A and C to the selection.
			if(!fAvailableViewer.getSelection().isEmpty()) {
				Iterator iter = ((IStructuredSelection)fAvailableViewer.getSelection()).iterator();
				while(iter.hasNext()) {
					TableNode node = (TableNode)iter.next();
					availableList.remove(node);
					selectedList.add(node);
				}
				refreshLists();
			}
		}
		else if(field == removeDF) {
			if(!fSelectedViewer.getSelection().isEmpty()) {
				Iterator iter = ((IStructuredSelection)fSelectedViewer.getSelection()).iterator();
				while(iter.hasNext()) {
					TableNode node = (TableNode)iter.next();
					selectedList.remove(node);
					availableList.add(node);
				}
				refreshLists();
			}
		}
		else if (field == filterDF) {
			// A trailing star is added, so typing emp becomes emp* and highlights every name
			// starting with emp; the filter only selects rows in the Available list and moves
			// nothing.
			String text = filterDF.getText().trim();
			if (!text.endsWith("*"))
				text += "*";
			Pattern pattern = PatternConstructor.createPattern(text, false);
			TableItem tableItems[] = fAvailableViewer
					.getTable().getItems();
			ArrayList results = new ArrayList();
			for (int i = 0; i < tableItems.length; i++) {
				Object data = tableItems[i].getData();
				TableNode node = (TableNode)data;
				if (pattern.matcher(node.toString()).matches()) {
					results.add(tableItems[i]);
				}
			}
			// No match clears the selection, so highlights from an earlier filter don't linger.
			if (results.size() > 0) {
				TableItem[] selectionList = (TableItem[]) results
						.toArray(new TableItem[results.size()]);
				fAvailableViewer.getTable().setSelection(selectionList);
			} else
				fAvailableViewer.setSelection(null);
		}
		else if(field == schemaDF) {
			// createControl stored each SchemaNode on the combo under its name, so the displayed
			// text retrieves the node; switching schema discards both lists, including tables
			// already selected.
			SchemaNode node = (SchemaNode)schemaDF.getComboControl(null).getData(schemaDF.getText());
			tableObjNode = CreateERD.findTable(node);
			availableList.clear();
			selectedList.clear();
			Object[] children = tableObjNode.getChildren();
			for (int i = 0; i < children.length; i++) {
				availableList.add(children[i]);
			}
			fAvailableViewer.setInput(availableList);
			fSelectedViewer.setInput(selectedList);
		}
		
		updateStatus(validate());
    }

	/**
	 * Resetting the input, even to the same list object, makes each viewer re-read its contents
	 * after the lists were edited in place.
	 */
	private void refreshLists() {
		fAvailableViewer.setInput(availableList);
		fSelectedViewer.setInput(selectedList);
	}

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        // Three columns: the Available viewer, the button bar and the Selected viewer; the filter
        // group spans all three.
        initializeDialogUnits(composite);
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        
        Group group = createFilterArea(composite);
        // Null only on the create path; the refresh path already has its node.
        if (tableObjNode == null) {
            DatabaseModel dbModel = ascNode.getSessionNode().getDatabaseModel();
            // The schema combo appears only for the mode-specific pages, and only when the
            // database model supports both catalogs and schemas.
            if (mode >= 0 && dbModel.supportsCatalogs()
                    && dbModel.supportsSchemas()) {
                Composite comp = new Composite(group, SWT.NONE);
                GridLayout gl = new GridLayout(2, false);
                gl.marginHeight = 0;
                gl.marginWidth = 0;
                comp.setLayout(gl);

                schemaDF = new ComboDialogField(SWT.READ_ONLY);
                schemaDF.setLabelText(Messages.CreateERDWizardPage_label_schema);
                schemaDF.doFillIntoGrid(comp, 2);
                List schemaList = new ArrayList();
                Object[] children = ascNode.getChildren();
                for (int i = 0; i < children.length; i++) {
                    if (children[i] instanceof SchemaNode) {
                        String name = ((SchemaNode) children[i]).getName();
                        schemaDF.getComboControl(comp).setData(name,
                                children[i]);
                        schemaList.add(name);
                    }
                }
                schemaDF.setItems((String[]) schemaList.toArray(new String[schemaList.size()]));
                
                // A default schema from the persistence bundle wins if it names one of the listed
                // schemas; otherwise the first combo item and the first child of ascNode are used.
                String schema = getRESchema();
                if (!Util.isNullOrEmpty(schema) && schemaList.contains(schema)) {
                    schemaDF.setText(schema);
                    tableObjNode = CreateERD.findTable((AbstractSchemaCatalogNode)schemaDF.getComboControl(comp).getData(schema));
                }
                else {
                    schemaDF.selectItem(0);
                    tableObjNode = CreateERD
                            .findTable((AbstractSchemaCatalogNode)children[0]);
                }
                // The listener is attached after the initial pick, so setting the starting value
                // can't reach dialogFieldChanged, whose schema branch needs the viewers created
                // further down.
                schemaDF.setDialogFieldListener(getAdapter());
            }
            else {
                tableObjNode = CreateERD.findTable(ascNode);
            }
        }
        fAvailableViewer = createTableList(composite,
                Messages.CreateERDWizardPage_label_available_tables);
        // Tables the existing diagram already contains, looked up by their toString name, start on
        // the Selected side; with no diagram every table starts as available.
        Object[] children = tableObjNode.getChildren();
        availableList = new ArrayList();
        selectedList = new ArrayList();
        for(int i=0;i<children.length;i++) {
            if(diagram != null && diagram.getTableNode(children[i].toString()) != null) {
                selectedList.add(children[i]);
            }
            else {
                availableList.add(children[i]);
            }
        }
        fAvailableViewer.setInput(availableList);
        
        createButtonBar(composite);
        
        fSelectedViewer = createTableList(composite,
                Messages.CreateERDWizardPage_label_selected_tables);
        fSelectedViewer.setInput(selectedList);
        
		// Plain ERD pages show the status through updateStatus; mode pages only set page
		// completion from it.
		IStatus status = validate();
        if (mode < 0)
			updateStatus(status, true);
		else
			setPageComplete(status.isOK());

        setControl(composite);        
    }
    
	/**
	 * Having no tables at all under the chosen schema is an error only when the combo exists; an
	 * empty selection is a warning for ERD pages but an error for the mode pages.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;
		
		if(this.schemaDF != null && availableList.isEmpty() && selectedList.isEmpty()) 
			return new StatusInfo(IStatus.ERROR, Messages.CreateERDWizardPage_error_no_tables_found );
		
		if(selectedList.isEmpty()) {
			if(mode < 0)
				status = new StatusInfo(IStatus.WARNING, Messages.CreateERDWizardPage_newerd_dialog_warning);				
			else
				status = new StatusInfo(IStatus.ERROR, Messages.CreateERDWizardPage_error_no_tables_selected);
		}		
		
		return status;
	}
    
	private Group createFilterArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setText(Messages.CreateERDWizardPage_group_locate_tables);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		group.setLayoutData(gd);
		filterDF = new StringDialogField();
		filterDF.setLabelText(Messages.CreateERDWizardPage_label_table);
		filterDF.doFillIntoGrid(group, 2);
		filterDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(filterDF.getTextControl(group));
		return group;
	}

    private TableViewer createTableList(
            Composite parent, String labelString) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);

        Label label = new Label(composite, SWT.NONE);
        label.setText(labelString);

        Table table = new Table(composite, SWT.MULTI | SWT.BORDER
                | SWT.V_SCROLL);

        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 300;
        gd.widthHint =  200;
        table.setLayoutData(gd);

		TableViewer tableViewer = new TableViewer(table);

        tableViewer.setContentProvider(new IStructuredContentProvider() {
			// Every input given here is an ArrayList, so the collection branch is the one used.
			public Object[] getElements(Object inputElement) {
				if(inputElement instanceof Collection)
					return ((Collection)inputElement).toArray();
				else
					return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
        });

        tableViewer.setLabelProvider(new DatabaseLabelProvider(
                SQLExplorerPlugin.getDefault().getExtensionManager()));
        
        // A double-click moves the first selected table to the other list, choosing the direction
        // by which list holds it, then refreshes and revalidates just as the buttons do.
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				TableNode table = (TableNode)selection.getFirstElement();
				//move selected table from one list to another
				if(availableList.contains(table)) {
					availableList.remove(table);
					selectedList.add(table);
				}
				else {
					selectedList.remove(table);
					availableList.add(table);
				}
				refreshLists();
				updateStatus(validate());
			}
        });
        
		// Both viewers sort by name, so the order of entries in availableList and selectedList
		// never shows.
		tableViewer.setSorter(new TableSorter());		
    
        return tableViewer;  
    }
    
	private void createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		addDF = new SelectionButtonDialogField(SWT.PUSH);
		addDF.setLabelText(Messages.CreateERDWizardPage_button_add);
		addDF.doFillIntoGrid(composite, 1);
		addDF.setDialogFieldListener(getAdapter());
		
		addAllDF = new SelectionButtonDialogField(SWT.PUSH);
		addAllDF.setLabelText(Messages.CreateERDWizardPage_button_add_all);
		addAllDF.doFillIntoGrid(composite, 1);
		addAllDF.setDialogFieldListener(getAdapter());

        removeDF = new SelectionButtonDialogField(SWT.PUSH);
        removeDF.setLabelText(Messages.CreateERDWizardPage_button_remove);
        removeDF.doFillIntoGrid(composite, 1);
        removeDF.setDialogFieldListener(getAdapter());
        
        removeAllDF = new SelectionButtonDialogField(SWT.PUSH);
        removeAllDF.setLabelText(Messages.CreateERDWizardPage_button_remove_all);
        removeAllDF.doFillIntoGrid(composite, 1);
        removeAllDF.setDialogFieldListener(getAdapter());
	}
    
    /**
     * Looks up the JPA persistence bundle at run time and calls its static
     * getDefaultSchema(IProject) by reflection with the page's project. A missing bundle returns
     * null, and any failure in loading or invoking is logged and also returns null, which
     * createControl treats as having no preferred schema.
     */
    public String getRESchema() {
        Bundle bundle = PlatformUtil.getBundle("com.privavik.eclipse.persistence.jpa");
        if (bundle != null) {
            try {
                Class pmmClass = bundle.loadClass("com.privavik.eclipse.persistence.jpa.core.JPACore");
                getSetRESchemaMethod = pmmClass.getMethod("getDefaultSchema", new Class[] {IProject.class});
                return (String) getSetRESchemaMethod.invoke(null, new Object[] {project});
            }
            catch (Exception ex) {
                SQLExplorerPlugin.error("Unable to get RE schema", ex);
                return null;
            }
        }
        else {
            return null;
        }
    }

    public void save() {
    }
    
    /**
     * Returns the page's live list rather than a copy, so it reflects every later move.
     */
    public List getSelectedTables() {
        return selectedList;
    }
    
	static class TableSorter extends ViewerSorter {

		/**
		 * @see ViewerSorter#compare(Viewer, Object, Object)
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			// String.compareTo orders by character code, so upper-case names come before
			// lower-case ones: Zeta sorts ahead of alpha.
			return e1.toString().compareTo(e2.toString());
		}
	}
}
