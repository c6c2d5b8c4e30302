/*
 * Wizard page with two sorted lists of database tables, available and selected, and buttons,
 * double-click and a name filter to move tables between them. createControl loads the children of
 * a table type node, putting those already in the given diagram into the selected list. It lays
 * out the filter, available list, buttons and selected list in a three-column grid. The two
 * ArrayLists are the shared state: every button handler and the double-click listener changes
 * them, then refreshLists hands them to the viewers again. getSelectedTables returns the selected
 * list itself.
 */
package com.privavik.eclipse.erdesigner.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.CreateERD;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseLabelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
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

public class CreateERDWizardPage extends NewCoreWizardPage {

    public final static String PAGE_NAME = "CREATE_ERD";  //$NON-NLS-1$
    public final static String PAGE_TITLE = Messages.CreateERDWizardPage_title_create; 
    public final static String PAGE_DESC  = Messages.CreateERDWizardPage_description; 
    
    /**
     * Banner image built from the edit-table icon URL when the class loads.
     */
    public static final ImageDescriptor WIZ_BAN  = ImageDescriptor.createFromURL(SQLExplorerImages.getEditTableIcon());
    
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
     * The two lists start as a split of the table type node's children, and each move takes nodes
     * out of one list and puts them in the other.
     */
    private List availableList;
    private List selectedList;
    
    public CreateERDWizardPage(AbstractSchemaCatalogNode ascNode) {
        this();
        this.ascNode = ascNode;
    }
    
    public CreateERDWizardPage(TableObjectTypeNode tableObjNode, ERDiagram diagram) {
        this();
        // this() sets the create title first, so the refresh title set here replaces it.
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

    @Override
    protected void dialogFieldControlPressed(DialogField field) {
    }

    @Override
    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
    }

    @Override
    protected void dialogFieldChanged(DialogField field) {
        // Handlers match the field by identity; all four buttons and the filter field send their
        // changes here.
        if (field == addAllDF) {
            // Add all moves everything to the selected list and empties the available one; remove
            // all does the reverse.
            selectedList.addAll(availableList);
            availableList.clear();
            refreshLists();
        } else if (field == removeAllDF) {
            availableList.addAll(selectedList);
            selectedList.clear();
            refreshLists();
        } else if (field == addDF) {
            // With nothing selected the button does nothing. Otherwise each selected node is
            // moved, and both viewers are refreshed once after the loop.
            if (!fAvailableViewer.getSelection().isEmpty()) {
                for (Iterator iter = ((IStructuredSelection)fAvailableViewer.getSelection()).iterator();iter.hasNext();) {
                    TableNode node  = (TableNode)iter.next();
                    availableList.remove(node);
                    selectedList.add(node);
                }
                refreshLists();
            }
        } else if (field == removeDF) {
            if (!fSelectedViewer.getSelection().isEmpty()) {
                for (Iterator iter = ((IStructuredSelection)fSelectedViewer.getSelection()).iterator();iter.hasNext();) {
                    TableNode node  = (TableNode)iter.next();
                    selectedList.remove(node);
                    availableList.add(node);
                }
                refreshLists();
            } 
        } else if (field == filterDF) {
            // The pattern text always ends in '*': 'cust' becomes 'cust*', while 'cust*' is kept
            // as it is.
            String text = filterDF.getText().trim();
            if (!text.endsWith("*"))
                text = text + "*"; //$NON-NLS-1$ //$NON-NLS-2$
            
            Pattern pattern = PatternConstructor.createPattern(text, false);
            // Filtering only selects the matching rows of the available table, tested against each
            // node's toString; it moves nothing, so the user still has to press add.
            TableItem[] tableItems = fAvailableViewer.getTable().getItems();
            ArrayList results = new ArrayList();
            for (int i = 0; i < tableItems.length; i++) {
                Object data  = tableItems[i].getData();
                TableNode node = (TableNode)data;
                if ( pattern.matcher(node.toString()).matches() ) {
                        results.add(tableItems[i]);
                    }
                }
            if (results.size() > 0) {
                TableItem[] selectionList = (TableItem[]) results.toArray(new TableItem[results.size()]);
                fAvailableViewer.getTable().setSelection(selectionList);
            } else {
                // With no match, the viewer's selection is reset.
                fAvailableViewer.setSelection(null);
            }
        }

    }
    
    /**
     * Setting the same list objects as input again makes each viewer re-read them through its
     * content provider. This is how changes to the lists become visible.
     */
    private void refreshLists() {
        fAvailableViewer.setInput(availableList);
        fSelectedViewer.setInput(selectedList);
    }

    @Override
    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    @Override
    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        initializeDialogUnits(composite);
        // Three columns: available list, button bar and selected list, with the filter group
        // spanning all three above them.
        GridLayout layout = new GridLayout(3,false);
        composite.setLayout(layout);
        
        createFilterArea(composite);
        
        fAvailableViewer = createTableList(composite, Messages.CreateERDWizardPage_label_available_tables); 
        
        // On the create path, the table type node is looked up from the schema or catalog node
        // here, not in the constructor.
        if (tableObjNode == null)
            tableObjNode = CreateERD.findTable(ascNode);
        Object[] children = tableObjNode.getChildren();
        
        availableList = new ArrayList();
        selectedList = new ArrayList();
        
        for (int i = 0; i < children.length; i++) {
            // Tables whose toString name is already in the diagram start as selected. With no
            // diagram, all start as available.
            if (diagram != null && diagram.getTableNode(children[i].toString()) != null)
                selectedList.add(children[i]);
            else
                availableList.add(children[i]);
        }
        fAvailableViewer.setInput(availableList);

        // Children fill the grid in creation order, so the button bar must be created between the
        // two viewers to land in the middle column.
        createButtonBar(composite);
        
        fSelectedViewer = createTableList(composite, Messages.CreateERDWizardPage_label_selected_tables); 
        fSelectedViewer.setInput(selectedList);

        setControl(composite);
    }

    private void createFilterArea(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout(2,false));
        group.setText(Messages.CreateERDWizardPage_group_locate_tables);  
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        group.setLayoutData(gd);
        // Edits to this field reach dialogFieldChanged through the page adapter.
        filterDF = new StringDialogField();
        filterDF.setLabelText(Messages.CreateERDWizardPage_label_table); 
        filterDF.doFillIntoGrid(group, 2);
        filterDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(filterDF.getTextControl(group));
        
    }
    
    /**
     * Builds the labelled list used for both sides, wiring in content, labels, sorting and the
     * double-click toggle.
     */
    private TableViewer createTableList(Composite parent, String labelString) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1,false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);
        
        Label label = new Label(composite, SWT.NONE);
        label.setText(labelString);
        
        // Multi-selection lets add and remove move several rows at once; the size hints are 200
        // wide by 300 high.
        Table table = new Table(composite, SWT.BORDER | SWT.V_SCROLL  | SWT.MULTI);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 300;
        gd.widthHint = 200;
        table.setLayoutData(gd);
        
       TableViewer tableViewer = new TableViewer (table);
       tableViewer.setContentProvider ( new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// Input that is not a collection yields null instead of elements.
				if (inputElement instanceof Collection) {
					return ((Collection)inputElement).toArray();
				}
				return null;
			}
			
			public void dispose() {
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		
       tableViewer.setLabelProvider ( new DatabaseLabelProvider(SQLExplorerPlugin.getDefault().getExtensionManager()));
       // Shared by both viewers, this listener toggles the first selected node, using membership
       // in the available list to decide which way it moves.
       tableViewer.addDoubleClickListener(new IDoubleClickListener() {
    	   public void doubleClick(DoubleClickEvent event) {
    		   IStructuredSelection selection = (IStructuredSelection) event.getSelection();
    		   TableNode table = (TableNode) selection.getFirstElement();
    		   if (availableList.contains(table)) {
    			   availableList.remove(table);
    			   selectedList.add(table);
    		   } else {
    			   selectedList.remove(table);
    			   availableList.add(table);
    		   }
    		   refreshLists();
    	   }
       });
       // Sorting by toString with String.compareTo is case-sensitive, so 'Orders' comes before
       // 'customers'.
       tableViewer.setSorter ( new TableSorter() );
       
       return tableViewer;
    }
    
    private void createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1,false));
        
        // Four push buttons in one column; each is registered with the page adapter and recognised
        // in dialogFieldChanged by reference.
        addDF = new SelectionButtonDialogField(SWT.PUSH);
        addDF.setLabelText(Messages.CreateERDWizardPage_button_add); 
        addDF.doFillIntoGrid(composite,1);
        addDF.setDialogFieldListener(getAdapter());
        
        addAllDF = new SelectionButtonDialogField(SWT.PUSH);
        addAllDF.setLabelText(Messages.CreateERDWizardPage_button_add_all); 
        addAllDF.doFillIntoGrid(composite,1);
        addAllDF.setDialogFieldListener(getAdapter());
        
        removeDF = new SelectionButtonDialogField(SWT.PUSH);
        removeDF.setLabelText(Messages.CreateERDWizardPage_button_remove); 
        removeDF.doFillIntoGrid(composite,1);
        removeDF.setDialogFieldListener(getAdapter());
        
        removeAllDF = new SelectionButtonDialogField(SWT.PUSH);
        removeAllDF.setLabelText(Messages.CreateERDWizardPage_button_remove_all); 
        removeAllDF.doFillIntoGrid(composite,1);
        removeAllDF.setDialogFieldListener(getAdapter());
    }
    
    static class TableSorter extends ViewerSorter {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            return e1.toString().compareTo(e2.toString());
        }
     }

    
    public List getSelectedTables() {
        // Returns the live list, not a copy; it is null until createControl has run.
        return selectedList;
    }
}
