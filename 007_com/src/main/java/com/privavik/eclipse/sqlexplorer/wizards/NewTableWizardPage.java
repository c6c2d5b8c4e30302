/*
 * Provides the only page of the create-table wizard. Its constructor works out the target catalog
 * and schema from the tree node the wizard was opened on, drops whichever one the database model
 * does not support, and creates the METable that the whole page edits. createControl shows catalog
 * and schema read-only, then adds the table name field and a tab folder holding the table-info and
 * column tabs, which all write into that same METable. The page status is recomputed through
 * validate whenever the name field changes or the table reports a property change, and the wizard
 * reads the result through getMeTable.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;

public class NewTableWizardPage extends NewCoreWizardPage
{
    public static final String PAGE_NAME = "TableWizardPage"; //$NON-NLS-1$
    public static final String PAGE_TITLE = Messages.NewTableWizardPage_page_title; 
    public static final String PAGE_DESC = Messages.NewTableWizardPage_page_description; 
    /**
     * Created once when the class loads and shared by every page instance.
     */
    public static final ImageDescriptor WIZ_BAN = ImageDescriptor.createFromURL(SQLExplorerImages.getTableWizardIcon());

    private StringDialogField tableField;
    private SessionTreeNode sessionNode;
    private Object node;
    private String catalog;
    private String schema;
    private METable meTable;
    private boolean supportsCatalog;
    private boolean supportsSchema;

    public NewTableWizardPage(SessionTreeNode sessionNode, Object node)
    {
        super(PAGE_NAME);
        
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WIZ_BAN);

        this.sessionNode = sessionNode;
        this.node = node;
        // This must run before the support checks below, which throw away values the database
        // cannot use. For example, a SchemaNode under a CatalogNode on a database without catalog
        // support ends up with catalog null and only the schema kept.
        getSchemaAndCatalog(node);
        supportsCatalog = sessionNode.getDatabaseModel().supportsCatalogs();
        supportsSchema = sessionNode.getDatabaseModel().supportsSchemas();
        if (!supportsCatalog)
            catalog = null;
        if (!supportsSchema)
            schema = null;
        meTable = new METable(catalog, schema);

        // Any property change the table reports revalidates the page and updates its status.
        meTable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                updateStatus(validate());
            }});
    }    
    
    /**
     * Walks from the selected node to a table, catalog or schema node. A TableNode gives both
     * names from its table info, a CatalogNode gives only the catalog, and a SchemaNode gives its
     * schema plus the catalog when its parent is a CatalogNode. TableObjectTypeNode and ColumnNode
     * recurse into their parent. Any other node leaves both fields untouched, so they stay null.
     */
    private void getSchemaAndCatalog(Object node)
    {
        if (node instanceof TableNode)
        {
            TableNode tableNode = (TableNode) node;
            ITableInfo tableInfo = tableNode.getTableInfo();
            catalog = tableInfo.getCatalogName();
            schema = tableInfo.getSchemaName();
        }
        else if (node instanceof CatalogNode)
        {
            CatalogNode catalogNode = (CatalogNode) node;
            catalog = catalogNode.getName();
        }
        else if (node instanceof SchemaNode)
        {
            SchemaNode schemaNode = (SchemaNode) node; 
            schema = schemaNode.getName();
            Object parent = schemaNode.getParent();
            if (parent instanceof CatalogNode)
            {
                CatalogNode catalogNode = (CatalogNode) parent;
                catalog = catalogNode.getName();
            }
        }
        else if (node instanceof TableObjectTypeNode)
        {
            getSchemaAndCatalog(((TableObjectTypeNode) node).getParent());
        }
        else if (node instanceof ColumnNode)
        {
            getSchemaAndCatalog(((ColumnNode) node).getParent());
        }
    }

    protected void dialogFieldControlPressed(DialogField field)
    {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index)
    {
    }

    /**
     * Reacts only to the table name field: the text is copied into meTable as its name, and the
     * page is then revalidated.
     */
    protected void dialogFieldChanged(DialogField field)
    {
        if (field == tableField)
        {
            meTable.setName(tableField.getText());
            updateStatus(validate());
        }
    }

    protected void dialogFieldListSelectionChanged(DialogField field)
    {
    }

    protected void dialogFieldDoubleClicked(DialogField field)
    {
    }

    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        
        GridLayout layout = new GridLayout(3, false);
        GridData gd = new GridData(GridData.FILL_BOTH);

        composite.setLayout(layout);

        // Each catalog or schema row fills all three grid columns with a caption, the value (empty
        // text when null) and an empty filler label, so the name field starts on a new row.
        if (supportsCatalog)
        {
            Label catalogLabel = new Label(composite, SWT.LEFT); 
            catalogLabel.setText(Messages.NewTableWizardPage_label_catalog); 
            Label catalog = new Label(composite, SWT.LEFT);
            catalog.setText(meTable.getCatalog() != null ? meTable.getCatalog() : ""); //$NON-NLS-1$
            new Label(composite, SWT.NONE);
        }
        
        if (supportsSchema)
        {
            Label schemaLabel = new Label(composite, SWT.LEFT);
            schemaLabel.setText(Messages.NewTableWizardPage_label_schema); 
            Label schema = new Label(composite, SWT.LEFT);
            schema.setText(meTable.getSchema() != null ? meTable.getSchema() : ""); //$NON-NLS-1$
            new Label(composite, SWT.NONE);
        }

        tableField = new StringDialogField();
        tableField.setLabelText(
                Messages.NewTableWizardPage_label_table_name);
        // Spans all three columns, so the table name gets a full row.
        tableField.doFillIntoGrid(composite, 3);
        LayoutUtil.setHorizontalGrabbing(tableField.getTextControl(composite));
        tableField.setDialogFieldListener(getAdapter());

        // The tab folder spans all three columns and grabs spare space in both directions, so the
        // tabs get the rest of the page.
        TabFolder tf = new TabFolder(composite, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 3;
        tf.setLayoutData(gd);

        // Tabs appear in creation order, table info first and columns second, and both receive the
        // same meTable.
        new NewTableTab(tf, sessionNode, node, meTable);
        new NewColumnTab(tf, sessionNode, meTable);

        SQLExplorerPlugin.getWarningLabel(composite, sessionNode);
        
        setControl(composite);
        // The initial completion state is set once the controls exist; later changes go through
        // updateStatus.
        setPageComplete(validate().getSeverity() != IStatus.ERROR);
    }    
    
    /**
     * Returns an ERROR StatusInfo carrying the table's own message when meTable.validate fails,
     * and otherwise the shared OK_STATUS; no other severity comes from here.
     */
    private IStatus validate()
    {
        IStatus status = OK_STATUS;
        if (!meTable.validate())
        {
            return new StatusInfo(IStatus.ERROR, meTable.getMessage());
        }
        return status;
    }

    /**
     * Returns the live field rather than a copy, so the wizard generates DDL from whatever the
     * name field and the tabs have written into it.
     */
    public METable getMeTable()
    {
        return meTable;
    }
}
