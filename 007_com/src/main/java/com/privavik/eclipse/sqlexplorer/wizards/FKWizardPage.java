/*
 * Builds a wizard page that creates or edits one foreign key of a table through the session's JDBC
 * connection and database metadata. The constructor reads the table's column names and either
 * copies an existing imported key, pairing its foreign key and primary key columns by position, or
 * starts a new key on this table's catalog and schema. createControl lays out the key name, the
 * referenced table and key combos, a two-column grid that maps local columns onto the referenced
 * primary key columns, and delete/update rule combos. Choosing a referenced table runs
 * changePkTableCombo, which loads that table's primary key; setting it as the viewer input makes
 * KeyContentProvider rebuild the row pairs. Every edit is written into importedKey, and its
 * validate result sets the page status that getImportedKey's callers rely on.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.internal.ui.util.TableLayoutComposite;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.MEPrimaryKey;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FKWizardPage extends NewCoreWizardPage
{
   public final static String PAGE_NAME = "ForeignKeyWizardPage";

   public final static String PAGE_TITLE = Messages.FKWizardPage_page_title;

   public final static String PAGE_DESC = Messages.FKWizardPage_page_description;

   public final static ImageDescriptor WIZ_BAN = ImageDescriptor.createFromURL(SQLExplorerImages.getFKWizardIcon());

   /**
    * Column property names for the mapping grid; ColumnCellModifier lets only index 0, the local
    * foreign key column, be edited, while index 1, the referenced column, stays read-only.
    */
   private final static String[] PROPS = {
      "ForeignKeys", "ReferencedKeys"
   };

   private SessionTreeNode sessionNode;

   private TableNode node;
   
   /**
    * Null when the database model has no catalogs; it is then passed to the JDBC metadata calls as
    * a null filter.
    */
   private String catalog;
   
   /**
    * Null when the database model has no schemas, handled the same way as catalog.
    */
   private String schema;

   /**
    * Row model of the mapping grid, one ColumnPair per referenced column; it is built in the
    * constructor for an edited key and otherwise on the first input change of the viewer.
    */
   private List columnPairList;

   private String name;

   /**
    * Candidate local columns for the cell editor combo; entry 0 is an empty string meaning no
    * column, and a cell value is an index into this array.
    */
   private String[] tableColumns;

   private ComboDialogField refTableField;

   private ComboDialogField refNameField;

   private Group fkTable;

   private MEPrimaryKey primaryKey;

   private TableViewer tableViewer;

   private MEImportedKey importedKey;

   private StringDialogField fkNameField;

   private ComboDialogField onDelete;

   private ComboDialogField onUpdate;

   private Group advancedProperties;

   /**
    * The key passed in for editing, or null for a new key; the page reads from it and writes
    * changes into importedKey.
    */
   private MEImportedKey origImportedKey;

   /**
    * Lets KeyContentProvider skip its first input change when editing, so the pairs built in the
    * constructor are kept.
    */
   private boolean initialized;

   public FKWizardPage(
      SessionTreeNode sessionNode,
      TableNode node,
      MEImportedKey origImportedKey)
   {
      super(PAGE_NAME);
      setTitle(PAGE_TITLE);
      setDescription(PAGE_DESC);
      setImageDescriptor(WIZ_BAN);
      this.sessionNode = sessionNode;
      this.node = node;
      ITableInfo tableInfo = node.getTableInfo();
      catalog = tableInfo.getCatalogName();
      schema = tableInfo.getSchemaName();
      name = tableInfo.getSimpleName();
      this.origImportedKey = origImportedKey;

      // Drop the catalog or schema when the database doesn't support it.
      if (!sessionNode.getDatabaseModel().supportsCatalogs())
      {
         catalog = null;
      }
      if (!sessionNode.getDatabaseModel().supportsSchemas())
      {
         schema = null;
      }

      // The columns must be loaded here, before createControl builds the combo cell editor from
      // tableColumns.
      Connection connection = sessionNode.getConnection().getConnection();
      
      loadColumns(connection);

      if (origImportedKey != null)
      {
         importedKey = origImportedKey.copy();

         columnPairList = new ArrayList();

         List fkColumns = origImportedKey.getFkColumns();
         List pkColumns = origImportedKey.getPkColumns();

         // Pairs each primary key column with the foreign key column at the same position; for
         // example pk [ID, CODE] and fk [P_ID, P_CODE] give rows P_ID→ID and P_CODE→CODE.
         for (Iterator iter = pkColumns.iterator(); iter.hasNext();)
         {
            String pkColumnName = (String) iter.next();
            int index = pkColumns.indexOf(pkColumnName);
            ColumnPair pair = new ColumnPair(pkColumnName);
            String fkColumnName = (String) fkColumns.get(index);
            pair.setFkName(fkColumnName);
            columnPairList.add(pair);
         }
      }
      else
      {
         // A new key starts with the referenced side in the same catalog and schema as this table,
         // matching the getTables lookup in createControl that fills the referenced table list.
         importedKey = new MEImportedKey();
         importedKey.setFkCatalog(catalog);
         importedKey.setFkSchema(schema);
         importedKey.setFkTableName(name);
         importedKey.setPkCatalog(catalog);
         importedKey.setPkSchema(schema);
      }
      initialized = false;
   }

   /**
    * Fills tableColumns from DatabaseMetaData.getColumns, where the pattern "%" matches every
    * column of the table. On SQLException the trace is printed and any names read so far are kept.
    */
   private void loadColumns(Connection connection)
   {
      ResultSet rs = null;
      List list = new ArrayList();
      try
      {
         rs = connection.getMetaData().getColumns(catalog, schema, name, "%");
         while (rs.next())
         {
            list.add(rs.getString("COLUMN_NAME"));
         }
      }
      catch (SQLException e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (rs != null)
         {
            try
            {
               rs.close();
            }
            catch (SQLException e2)
            {
               // ignore
            }
         }
      }
      // One slot is added for the leading empty entry; columns A and B give ["", "A", "B"].
      this.tableColumns = new String[list.size() + 1];
      tableColumns[0] = "";
      int i = 1;
      for (Iterator iter = list.iterator(); iter.hasNext();)
      {
         String element = (String) iter.next();
         tableColumns[i++] = element;
      }
   }

   protected void dialogFieldControlPressed(DialogField field)
   {
   }

   protected void dialogFieldCustomButtonPressed(
      DialogField field,
      int index)
   {
   }

   /**
    * Copies the edited field into importedKey, turning rule combo text into a rule code through
    * TableEditUtil.getRuleAction, then revalidates the key.
    */
   protected void dialogFieldChanged(DialogField field)
   {
      if (field == fkNameField)
      {
         importedKey.setFkName(fkNameField.getText());
      }
      if (field == onDelete)
      {
         String text = onDelete.getComboControl(advancedProperties).getText();
         importedKey.setDeleteRule(TableEditUtil.getRuleAction(text));
      }
      if (field == onUpdate)
      {
         String text = onUpdate.getComboControl(advancedProperties).getText();
         importedKey.setUpdateRule(TableEditUtil.getRuleAction(text));
      }
      updateStatus(validate());
   }

   protected void dialogFieldListSelectionChanged(DialogField field)
   {
   }

   protected void dialogFieldDoubleClicked(DialogField field)
   {
   }

   /**
    * Builds the controls in order: name and referenced-table group, mapping grid, rule group, then
    * the table list and primary key loading. Listeners are attached only after initial values are
    * set, so setup does not fire dialogFieldChanged or the modify listener.
    */
   public void createControl(Composite parent)
   {
      initializeDialogUnits(parent);

      Composite composite = new Composite(parent, SWT.NONE);
      GridLayout layout;
      GridData gd;

      layout = new GridLayout(1, false);
      // This layout data is given to the foreign key group below.
      gd = new GridData(GridData.FILL_HORIZONTAL);
      composite.setLayout(layout);

      fkTable = new Group(composite, SWT.NONE);
      layout = new GridLayout(3, false);
      fkTable.setLayout(layout);
      fkTable.setLayoutData(gd);

      Connection connection = sessionNode.getConnection().getConnection();

      // The group title shows the qualified table name without quotes; if building it fails, the
      // title uses an empty name.
      boolean useQuote = false;
      String tableText = "";
      try
      {
         tableText =
            TableEditUtil.getQualifiedName(
               connection,
               catalog,
               schema,
               name,
               useQuote);
      }
      catch (SQLException e2)
      {
         e2.printStackTrace();
      }

      fkTable.setText(
         Messages.format(
            Messages.FKWizardPage_group_foreign_key_for_table,
            tableText));
      
      fkNameField = new StringDialogField();
      fkNameField.setLabelText(Messages.FKWizardPage_label_foreign_key_name);
      fkNameField.doFillIntoGrid(fkTable, 3);
      LayoutUtil.setHorizontalGrabbing(fkNameField.getTextControl(fkTable));

      // When editing, a null key name is shown as an empty field; importedKey already holds the
      // copied name, so no listener is needed yet.
      if (origImportedKey != null)
      {
         String text = origImportedKey.getFkName();
         if (text == null)
         {
            text = "";
         }
         fkNameField.setText(text);
      }
      
      refTableField = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
      refTableField.setLabelText(Messages.FKWizardPage_label_referenced_tabel_name);
      refTableField.doFillIntoGrid(fkTable, 3);
      LayoutUtil.setHorizontalGrabbing(refTableField.getComboControl(fkTable));

      refNameField = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
      refNameField.setLabelText(Messages.FKWizardPage_label_referenced_key_name);
      refNameField.doFillIntoGrid(fkTable, 3);
      LayoutUtil.setHorizontalGrabbing(refNameField.getComboControl(fkTable));

      TableLayoutComposite tableLayout =
         new TableLayoutComposite(
            composite,
            SWT.NONE);
      tableLayout.addColumnData(new ColumnWeightData(30, true));
      tableLayout.addColumnData(new ColumnWeightData(30, true));

      final Table table =
         new Table(
            tableLayout,
            SWT.FULL_SELECTION | SWT.SINGLE);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      final GridData tableGridData = new GridData(GridData.FILL_BOTH);
      tableGridData.heightHint = SWTUtil.getTableHeightHint(table, 6);
      tableGridData.widthHint = 400;
      tableLayout.setLayoutData(tableGridData);

      TableColumn tc = new TableColumn(table, SWT.NONE);
      tc.setResizable(true);
      tc.setText(Messages.FKWizardPage_column_foreign_key);

      tc = new TableColumn(table, SWT.NONE);
      tc.setResizable(true);
      tc.setText(Messages.FKWizardPage_column_referenced_key);

      tableViewer = new TableViewer(table);
      tableViewer.setColumnProperties(PROPS);
      tableViewer.setLabelProvider(new KeyLabelProvider());
      tableViewer.setContentProvider(new KeyContentProvider());

      // Only the foreign key column has an editor, a read-only combo over tableColumns; the null
      // entry leaves the referenced column without one.
      CellEditor[] editors = new CellEditor[2];
      editors[0] =
         new ComboBoxCellEditor(table, tableColumns, SWT.READ_ONLY);
      editors[1] = null;
      tableViewer.setCellEditors(editors);
      tableViewer.setCellModifier(new ColumnCellModifier(tableViewer));

      advancedProperties = new Group(composite, SWT.NONE);
      layout = new GridLayout(3, false);
      advancedProperties.setLayout(layout);
      advancedProperties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      advancedProperties.setText(Messages.FKWizardPage_group_advanced_properties);

      // The dialect of the connection supplies the rule labels; the rule code of each label comes
      // from TableEditUtil.getRuleAction.
      String[] deleteActions = TableEditUtil.getDialect(connection).getDeleteActions();
      String[] updateActions = TableEditUtil.getDialect(connection).getUpdateActions();

      onDelete = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
      onDelete.setLabelText(Messages.FKWizardPage_label_on_delete);
      onDelete.doFillIntoGrid(advancedProperties, 3);
      LayoutUtil.setHorizontalGrabbing(onDelete.getComboControl(advancedProperties));

      Combo deleteCombo = onDelete.getComboControl(advancedProperties);
      for (int i = 0; i < deleteActions.length; i++)
      {
         deleteCombo.add(deleteActions[i]);
      }

      // Selects the label whose rule code equals the original delete rule, the last match winning;
      // if none matches the combo text stays empty and the first label is selected.
      if (origImportedKey != null)
      {
         short deleteRule = origImportedKey.getDeleteRule();
         for (int i = 0; i < deleteActions.length; i++)
         {
            if (TableEditUtil.getRuleAction(deleteActions[i]) == deleteRule)
            {
               deleteCombo.select(i);
            }
         }
         if ("".equals(deleteCombo.getText()))
         {
            deleteCombo.select(0);
         }
      }
      else
      {
         deleteCombo.select(0);
      }

      onUpdate = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
      onUpdate.setLabelText(Messages.FKWizardPage_label_on_update);
      onUpdate.doFillIntoGrid(advancedProperties, 3);
      LayoutUtil.setHorizontalGrabbing(onUpdate.getComboControl(advancedProperties));

      Combo updateCombo = onUpdate.getComboControl(advancedProperties);
      for (int i = 0; i < updateActions.length; i++)
      {
         updateCombo.add(updateActions[i]);
      }

      // Same selection logic as for the delete rule, applied to the update rule.
      if (origImportedKey != null)
      {
         short updateRule = origImportedKey.getUpdateRule();
         for (int i = 0; i < updateActions.length; i++)
         {
            if (TableEditUtil.getRuleAction(updateActions[i]) == updateRule)
            {
               updateCombo.select(i);
            }
         }
         if ("".equals(updateCombo.getText()))
         {
            updateCombo.select(0);
         }
      }
      else
      {
         updateCombo.select(0);
      }

      // Lists tables of type TABLE in this table's catalog and schema as referenced-table choices;
      // found records whether at least one was returned.
      ResultSet rs = null;
      boolean found = false;
      try
      {
         rs = sessionNode.getConnection().getConnection().getMetaData().
            getTables(catalog, schema, "%", new String[] {"TABLE"});

         while (rs.next())
         {
            refTableField.getComboControl(fkTable).add(rs.getString("TABLE_NAME"));
            found = true;
         }
      }
      catch (SQLException e1)
      {
         final String title = Messages.FKWizardPage_dialog_error_title;
         final String message =
            Messages.FKWizardPage_dialog_error_message;
         // Severity 4 is IStatus.ERROR; the dialog reports the failure and the combo keeps
         // whatever names were added before it.
         final IStatus status =
            new Status(
               4,
               "com.privavik.eclipse.sqlexplorer",
               0,
               message,
               e1);
         ErrorDialog.openError(
            getShell(),
            title,
            message,
            status);
         e1.printStackTrace();
      }
      finally
      {
         if (rs != null)
         {
            try
            {
               rs.close();
            }
            catch (SQLException e)
            {
               // ignore
            }
         }
      }

      // For a new key the first listed table is picked and its name stored; with no tables the
      // text stays empty and changePkTableCombo returns without loading a key.
      if (origImportedKey == null)
      {
         if (found)
         {
            refTableField.getComboControl(fkTable).select(0);
         }
         importedKey.setPkTableName(refTableField.getText());
      }
      else
      {
         refTableField.getComboControl(fkTable).setText(origImportedKey.getPkTableName());
      }
      
      if (origImportedKey == null)
      {
         // The modify listener is not attached yet, so the primary key for the preselected table
         // is loaded explicitly here.
         changePkTableCombo();
      }
      else
      {
         // When editing, the referenced primary key is rebuilt from the values stored in the
         // original key instead of being read from the database, and the key name combo gets only
         // that one name.
         primaryKey = new MEPrimaryKey();
         primaryKey.setCatalog(origImportedKey.getPkCatalog());
         primaryKey.setSchema(origImportedKey.getPkSchema());
         primaryKey.setTableName(origImportedKey.getPkTableName());
         primaryKey.setPkName(origImportedKey.getPkName());
         primaryKey.getColumns().addAll(origImportedKey.getPkColumns());

         String text = primaryKey.getPkName();
         if (text == null)
         {
            text = "";
         }
         refNameField.getComboControl(fkTable).add(text);
         refNameField.getComboControl(fkTable).select(0);
      }
      
      // primaryKey stays null for a new key when no table was found or loading its primary key
      // failed; then the grid gets no input. For an edited key this setInput is the first input
      // change and keeps the constructor's pairs.
      if (primaryKey != null)
      {
         tableViewer.setInput(primaryKey);
         importedKey.setPkColumns(primaryKey.getColumns());
      }
      
      onDelete.setDialogFieldListener(getAdapter());
      onUpdate.setDialogFieldListener(getAdapter());

      // Each change of the referenced table reloads its primary key, rebuilds the rows and
      // revalidates.
      refTableField.getComboControl(fkTable).addModifyListener(
         new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               changePkTableCombo();
               updateStatus(validate());
            }
         });
      
      fkNameField.setDialogFieldListener(getAdapter());

      SQLExplorerPlugin.getWarningLabel(composite, sessionNode);

      setControl(composite);
      // The page starts complete unless the key in its initial state already fails validation.
      setPageComplete(validate().getSeverity() != IStatus.ERROR);
   }

   /**
    * Delegates to importedKey.validate and wraps its message in an error status; a valid key gives
    * OK_STATUS.
    */
   private IStatus validate()
   {
      IStatus status = OK_STATUS;
      if (!importedKey.validate())
      {
         return new StatusInfo(IStatus.ERROR, importedKey.getMessage());
      }
      return status;
   }

   private class KeyLabelProvider extends LabelProvider implements ITableLabelProvider
   {
      public Image getColumnImage(Object element, int columnIndex)
      {
         return null;
      }

      /**
       * Column 0 shows the chosen local column, which is null until one is picked; column 1 shows
       * the referenced primary key column.
       */
      public String getColumnText(Object element, int columnIndex)
      {
         ColumnPair pair = (ColumnPair) element;
         if (columnIndex == 0)
         {
            return pair.getFkName();
         }
         else if (columnIndex == 1)
         {
            return pair.getRefName();
         }
         else
         {
            return null;
         }
      }
   }

   class KeyContentProvider implements IStructuredContentProvider
   {
      public Object[] getElements(Object inputElement)
      {
         return columnPairList.toArray();
      }

      public void dispose()
      {
      }

      /**
       * Rebuilds the rows for the new primary key input, each with the referenced column set and
       * the local column empty; a key with columns [ID, CODE] gives two rows with no local column
       * chosen.
       */
      public void inputChanged(
         Viewer viewer,
         Object oldInput,
         Object newInput)
      {
         // The first call for an edited key only sets the flag, so rows carrying the existing
         // foreign key columns are not wiped.
         if (origImportedKey != null && !initialized)
         {
            initialized = true;
            return;
         }

         MEPrimaryKey pk = (MEPrimaryKey) newInput;

         if (pk == null)
         {
            return;
         }

         if (columnPairList == null)
         {
            columnPairList = new ArrayList();
         }
         // The list is emptied before refilling, so rows of a previously chosen table do not
         // remain.
         columnPairList.clear();

         for (Iterator iter = pk.getColumns().iterator(); iter.hasNext();)
         {
            String pkColumnName = (String) iter.next();
            ColumnPair pair = new ColumnPair(pkColumnName);
            columnPairList.add(pair);
         }

         updateStatus(validate());
      }
   }

   /**
    * One grid row; the referenced column is given at construction and the local column is chosen
    * later through the cell editor.
    */
   private class ColumnPair
   {
      private String fkName;

      private String refName;

      public ColumnPair(String pkName)
      {
         refName = pkName;
      }

      public String getFkName()
      {
         return fkName;
      }

      public void setFkName(String fkName)
      {
         this.fkName = fkName;
      }

      public String getRefName()
      {
         return refName;
      }

      public void setRefName(String pkName)
      {
         this.refName = pkName;
      }
   }

   private class ColumnCellModifier implements ICellModifier
   {
      private Viewer viewer;

      public ColumnCellModifier(Viewer viewer)
      {
         this.viewer = viewer;
      }

      public boolean canModify(
         Object element,
         String property)
      {
         if (PROPS[1].equals(property))
         {
            return false;
         }
         return true;
      }

      /**
       * Returns the index of the row's local column in tableColumns; an unset or unknown name
       * gives 0, the empty entry.
       */
      public Object getValue(Object element, String property)
      {
         ColumnPair pair = (ColumnPair) element;
         if (PROPS[0].equals(property))
         {
            for (int i = 0; i < tableColumns.length; i++)
            {
               if (tableColumns[i].equals(pair.getFkName()))
               {
                  return new Integer(i);
               }
            }
            return Integer.valueOf("0");
         }
         return Integer.valueOf("0");
      }

      /**
       * Stores the chosen local column in the row and in importedKey's foreign key column list,
       * then revalidates and refreshes the grid.
       */
      public void modify(
         Object element,
         String property,
         Object value)
      {
         // The viewer may pass the table Item instead of the row, so the ColumnPair is unwrapped
         // from its data.
         if (element instanceof Item)
         {
            element = ((Item) element).getData();
         }

         ColumnPair pair = (ColumnPair) element;
         if (PROPS[0].equals(property))
         {
            Integer integerValue = (Integer) value;
            // Index 0 gives the empty string, clearing the local column for this row.
            String valueString = tableColumns[integerValue.intValue()];
            pair.setFkName(valueString);

            String refName = pair.getRefName();
            // The chosen column is stored at the referenced column's position in the key's primary
            // key list. When the foreign key list is not yet that long, set() throws, the list is
            // filled with empty entries up to that position and the value is appended there.
            int index = importedKey.getPkColumns().indexOf(refName);
            List fkColumns = importedKey.getFkColumns();
            try
            {
               fkColumns.set(index, valueString);
            }
            catch (IndexOutOfBoundsException e)
            {
               // For example, with the referenced column at index 2 and an empty list, two empty
               // entries are added and the value lands at position 2.
               while (fkColumns.size() < index)
               {
                  fkColumns.add("");
               }
               fkColumns.add(valueString);
            }
            updateStatus(validate());
            // Refreshes the grid so the changed row shows the new local column.
            viewer.refresh();
         }
      }
   }

   /**
    * Returns the working key holding all edits made on this page.
    */
   public MEImportedKey getImportedKey()
   {
      return importedKey;
   }

   /**
    * Loads the primary key of the table selected in refTableField and resets the mapping to it; an
    * empty selection returns without any change.
    */
   private void changePkTableCombo()
   {
      String tableName = refTableField.getText();
      if (Util.isNullOrEmpty(tableName))
      {
         return;
      }
      
      // The referenced table name is stored before the lookup, so it is kept even when loading the
      // primary key fails.
      importedKey.setPkTableName(tableName);
      
      ResultSet rs = null;
      try
      {
         rs = sessionNode.getConnection().getConnection().getMetaData().
            getPrimaryKeys(catalog, schema, tableName);

         // The primary key is built from the rows of DatabaseMetaData.getPrimaryKeys; a null key
         // name is stored in importedKey as an empty string.
         primaryKey = new MEPrimaryKey(rs);

         String text = primaryKey.getPkName();
         if (text == null)
         {
            text = "";
         }
         importedKey.setPkName(text);
         
         // The key name combo is emptied first, so it only ever offers the one primary key name of
         // the current table.
         refNameField.getComboControl(fkTable).removeAll();
         refNameField.getComboControl(fkTable).add(text);
         refNameField.getComboControl(fkTable).select(0);

         // Setting the input rebuilds the rows through KeyContentProvider, so every row starts
         // with no local column chosen.
         tableViewer.setInput(primaryKey);
         importedKey.setPkColumns(primaryKey.getColumns());
         importedKey.getFkColumns().clear(); // Clear old mappings from previous primary key.
      }
      catch (SQLException e1)
      {
         // On failure the error is shown and logged, while primaryKey, the grid rows and the key
         // name combo keep their values from the previous table.
         final String message =
            Messages.format(
               Messages.FKWizardPage_error_obtaining_primary_key_for_table,
               tableName);
         final IStatus status =
            new Status(
               4,
               "com.privavik.eclipse.sqlexplorer",
               0,
               message,
               e1);
         ErrorDialog.openError(
            getShell(),
            Messages.FKWizardPage_dialog_error_generation_title,
            Messages.FKWizardPage_dialog_error_generation_message,
            status);
         SQLExplorerPlugin.getDefault().getLog().log(status);
      }
      finally
      {
         if (rs != null)
         {
            try
            {
               rs.close();
            }
            catch (SQLException e)
            {
               // ignore
            }
         }
      }
   }
}
