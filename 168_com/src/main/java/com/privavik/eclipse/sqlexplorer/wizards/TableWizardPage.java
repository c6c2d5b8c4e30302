/*
 * Builds the single page of the table-editing wizard, which is a one-column composite holding a
 * tab folder that fills it. The session and table nodes given to the constructor are kept only so
 * that createControl can pass them to ColumnEditTab. The other three tabs are bare labelled items,
 * and every dialog field callback has an empty body.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Wizard page which manages tabs for editing existing tables.
 */
public class TableWizardPage extends NewCoreWizardPage {
    public final static String PAGE_NAME = "TableWizardPage";
    public final static String PAGE_TITLE = Messages.TableWizardPage_page_title;
    public final static String PAGE_DESC = Messages.TableWizardPage_page_description;
    /**
     * The banner image is loaded once, when the class is initialised, from the edit-table icon
     * URL.
     */
    public static final ImageDescriptor WIZ_BAN =
        ImageDescriptor.createFromURL(
            SQLExplorerImages.getEditTableIcon());

    private SessionTreeNode sessionNode;
    private TableNode node;

    public TableWizardPage(SessionTreeNode sessionNode, TableNode node) {
        super(PAGE_NAME);
        setTitle(PAGE_TITLE);
        setDescription(PAGE_DESC);
        setImageDescriptor(WIZ_BAN);
        this.sessionNode = sessionNode;
        this.node = node;
    }

    protected void dialogFieldControlPressed(DialogField field) {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
    }

    protected void dialogFieldChanged(DialogField field) {
    }

    protected void dialogFieldListSelectionChanged(DialogField field) {
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
    }

    public void createControl(Composite parent) {
    	Composite composite = new Composite(parent, SWT.NONE);
        // Dialog units are computed from the new composite, so later unit conversions use its
        // font.
        initializeDialogUnits(composite);

        composite.setLayout(new GridLayout(1, false));

        TabFolder tf = new TabFolder(composite, SWT.NONE);
        tf.setLayoutData(new GridData(GridData.FILL_BOTH));

        // ColumnEditTab receives the folder before the three labelled items are created, so
        // anything it adds to the folder comes before them.
        new ColumnEditTab(tf, sessionNode, node);
        TabItem item = new TabItem(tf, SWT.NONE);
        item.setText(Messages.TableWizardPage_tab_foreign_keys);
        item = new TabItem(tf, SWT.NONE);
        item.setText(Messages.TableWizardPage_tab_unique_keys);
        item = new TabItem(tf, SWT.NONE);
        item.setText(Messages.TableWizardPage_tab_indices);

        // The page's control must be set here, because the wizard dialog reads it after
        // createControl returns.
        setControl(composite);
    }


}
