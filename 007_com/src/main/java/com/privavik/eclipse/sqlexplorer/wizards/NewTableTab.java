/*
 * Builds the table-information tab of the new-table wizard inside a caller-supplied TabFolder and
 * binds its inputs to a shared METable. The constructor creates the tab at once, so the folder
 * must already exist. After that the tab needs no further calls: each widget copies its full
 * current text into the table through a ModifyListener on every edit. The fields are the primary
 * key name, a table-type drop-down shown only for MySQL connections, and a description box that
 * takes the remaining height.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.MySQLTableType;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class NewTableTab
{
    private TabFolder tabFolder;
    private SessionTreeNode sessionNode;
    private Object node;
    private METable table;

    public NewTableTab(TabFolder folder, SessionTreeNode sessionNode, Object node, METable table)
    {
        tabFolder = folder;
        this.sessionNode = sessionNode;
        this.node = node;
        this.table = table;
        // The tab is built inside the constructor, so every field must be assigned before this
        // call; the listeners created there reach the table through the field.
        createTab();
    }

    private void createTab()
    {
        TabItem item = new TabItem (tabFolder, SWT.NONE);
        item.setText(Messages.NewTableTab_tab_table_info); 
        Composite composite = createComposite();
        item.setControl(composite);
    }

    private Composite createComposite()
    {
        // Each dialog field below is told to fill nColumns cells of this grid, so each field
        // starts its own row.
        int nColumns = 3;
        GridLayout gridLayout = new GridLayout(nColumns, false);
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayout(gridLayout);
        
        // Primary Key Name
        final StringDialogField pkField = new StringDialogField();
        pkField.setLabelText(Messages.NewTableTab_label_primary_key_name); 
        pkField.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setHorizontalGrabbing(pkField.getTextControl(composite));
        pkField.getTextControl(composite).addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                // Each keystroke replaces the table's primary key name with the whole field text,
                // so clearing the field sets an empty name.
                table.setPkName(pkField.getText());
            }
        });

        // Table Type
        boolean isMySQL = TableEditUtil.getDialect(sessionNode.getConnection().getConnection()).isMySQL();
        if (isMySQL)
        {
            final ComboDialogField typeField = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
            typeField.setLabelText(Messages.NewTableTab_label_table_type); 
            typeField.doFillIntoGrid(composite, nColumns);
            LayoutUtil.setHorizontalGrabbing(typeField.getComboControl(composite));
            final Combo combo = typeField.getComboControl(composite);
            String[] types = MySQLTableType.mySQLTableTypes;
            for (int i = 0; i < types.length; i++)
                combo.add(types[i]);
            // The listener is attached after this select, so the preselected first type does not
            // reach the table through it; the table only gets a type once the user picks an entry.
            combo.select(0);
            combo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e)
                {
                    table.setType(combo.getText());
                }});
        }
       
        // Description
        final MultilineTextDialogField remarksField = new MultilineTextDialogField();
        remarksField.setLabelText(Messages.NewTableTab_label_description); 
        remarksField.doFillIntoGrid(composite, nColumns + 1);
        Text remarksControl = remarksField.getTextControl(composite);
        LayoutUtil.setHorizontalGrabbing(remarksControl);
        ((GridData) remarksControl.getLayoutData()).grabExcessVerticalSpace = true;
        remarksControl.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                table.setRemarks(remarksField.getText());
            }
        });
        
        return composite;
    }
}
