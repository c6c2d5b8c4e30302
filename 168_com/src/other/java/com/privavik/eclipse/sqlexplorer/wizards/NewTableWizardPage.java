/*
 * Collects a new table's name and layout for NewTableWizard, keeping everything in one METable
 * that the wizard reads through getMeTable. The constructor works out the catalog and schema from
 * the tree node the wizard was opened on, drops whichever one the database model does not support,
 * and creates the METable with them. createControl shows those values read-only, followed by a
 * name field and a tab folder whose two tabs share the same METable. Any property change on the
 * METable, and each edit of the name field, re-runs validate and updates the page status.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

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
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Wizard page which provides an entry page for the Table wizard.
 */
public class NewTableWizardPage extends NewCoreWizardPage {
    public final static String PAGE_NAME = "TableWizardPage";
    public final static String PAGE_TITLE = Messages.NewTableWizardPage_page_title;
    public final static String PAGE_DESC = Messages.NewTableWizardPage_page_description;
    public static final ImageDescriptor WIZ_BAN =
        ImageDescriptor.createFromURL(
            SQLExplorerImages.getTableWizardIcon());

    private SessionTreeNode sessionNode;
    private Object node;
    private String catalog;
    private String schema;
    private METable meTable;
    /**
     * These flags are read once from the session's database model. They decide both whether the
     * catalog and schema are kept and whether their rows appear on the page.
     */
    private boolean supportsCatalog;
    private boolean supportsSchema;
    private StringDialogField tableField;

    public NewTableWizardPage(SessionTreeNode sessionNode, Object node) {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WIZ_BAN);
        this.sessionNode = sessionNode;
        this.node = node;
        // This call must run before the support checks below, so that an unsupported catalog or
        // schema found on the node is still cleared to null.
        getSchemaAndCatalog(node);
        supportsCatalog = sessionNode.getDatabaseModel().supportsCatalogs();
        supportsSchema = sessionNode.getDatabaseModel().supportsSchemas();
        if (!supportsCatalog)
            catalog = null;
        if (!supportsSchema)
            schema = null;
        meTable = new METable(catalog,schema);
        // Any property change on the METable, from whichever control causes it, updates the page
        // status through this listener.
        meTable.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                updateStatus(validate());
            }
        });
    }

    /**
     * Sets only the fields that the node carries and leaves the others as they are; node types not
     * listed set nothing. For a SchemaNode named SALES whose parent is a CatalogNode named DB1, it
     * sets schema SALES and catalog DB1. TableObjectTypeNode and ColumnNode recurse through their
     * parents.
     */
    private void getSchemaAndCatalog(Object node) {
        if (node instanceof TableNode) {
            TableNode tableNode = (TableNode)node;
            ITableInfo tableInfo = tableNode.getTableInfo();
            catalog = tableInfo.getCatalogName();
            schema = tableInfo.getSchemaName();
        } else if (node instanceof CatalogNode) {
            CatalogNode catalogNode = (CatalogNode)node;
            catalog = catalogNode.getName();
        } else if (node instanceof SchemaNode) {
            SchemaNode schemaNode = (SchemaNode)node;
            schema = schemaNode.getName();
            Object parent = schemaNode.getParent();
            if (parent instanceof CatalogNode) {
                CatalogNode catalogNode = (CatalogNode)parent;
                catalog = catalogNode.getName();
            }
        } else if (node instanceof TableObjectTypeNode) {
            TableObjectTypeNode tableObjectTypeNode = (TableObjectTypeNode)node;
            getSchemaAndCatalog(tableObjectTypeNode.getParent());
        } else if (node instanceof ColumnNode) {
            ColumnNode columnNode = (ColumnNode)node;
            getSchemaAndCatalog(columnNode.getParent());
        }
    }

    protected void dialogFieldControlPressed(DialogField field) {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
    }

    protected void dialogFieldChanged(DialogField field) {
        if (field == tableField) {
            // The typed text becomes the table name at once, so validate always sees the current
            // name.
            meTable.setName(tableField.getText());
            updateStatus(validate());
        }
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        // Each row has three columns: a caption, a value and an empty filler label. This lets the
        // name field and the tab folder below span all three.
        GridLayout layout = new GridLayout(3,false);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayout(layout);
        if (supportsCatalog) {
            Label catalogLabel = new Label(composite,SWT.LEFT);
            catalogLabel.setText(Messages.NewTableWizardPage_label_catalog);
            Label catalog = new Label(composite,SWT.LEFT);
            catalog.setText(meTable.getCatalog() == null ? "" : meTable.getCatalog());
            new Label(composite,SWT.NONE);
        }
        if (supportsSchema) {
            Label schemaLabel = new Label(composite,SWT.LEFT);
            schemaLabel.setText(Messages.NewTableWizardPage_label_schema);
            Label schema = new Label(composite,SWT.LEFT);
            schema.setText(meTable.getSchema() == null ? "" : meTable.getSchema());
            new Label(composite,SWT.NONE);
        }
        
        tableField = new StringDialogField();
        tableField.setLabelText(Messages.NewTableWizardPage_label_table_name);
        tableField.doFillIntoGrid(composite,3);
        LayoutUtil.setHorizontalGrabbing(tableField.getTextControl(composite));
        tableField.setDialogFieldListener(getAdapter());
        
        TabFolder tf = new TabFolder(composite, SWT.NONE);
        gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan=3;
        tf.setLayoutData(gd);

        new NewTableTab(tf, sessionNode, node, meTable);
        new NewColumnTab(tf, sessionNode, meTable);
        
        SQLExplorerPlugin.getWarningLabel(composite, sessionNode);

        setControl(composite);
        // The initial completeness is set from the METable before any input, so a table that does
        // not validate yet starts with Finish disabled.
        setPageComplete(validate().getSeverity()!=IStatus.ERROR);
    }

    private IStatus validate() {
        IStatus status = OK_STATUS;
        // Any METable failure becomes an ERROR status carrying its message; otherwise OK_STATUS is
        // returned.
        if (!meTable.validate())
            return new StatusInfo(IStatus.ERROR,meTable.getMessage());
        return status;
    }

    public METable getMeTable() {
        return meTable;
    }


}
