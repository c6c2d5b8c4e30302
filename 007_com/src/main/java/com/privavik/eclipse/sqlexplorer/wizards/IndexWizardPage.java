/*
 * Builds the wizard page that defines an index on one table. The constructor reads the table's
 * catalog, schema and name, nulls whichever the database model doesn't support, and loads the
 * table's column names through JDBC metadata. It then works on either a copy of the original index
 * or a fresh MEIndex. createControl adds a name field, a unique checkbox, and a two-column table
 * viewer whose rows are meIndex's columns, edited through combo cell editors and add, remove and
 * remove-all buttons. Each edit feeds validate() into updateStatus, and IndexWizard reads the
 * result through getMEIndex.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.internal.ui.util.TableLayoutComposite;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndexColumn;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class IndexWizardPage extends NewCoreWizardPage {
	public static final String PAGE_NAME = "IndexWizardPage"; //$NON-NLS-1$
	public static final String PAGE_TITLE = Messages.IndexWizardPage_page_title; 
	public static final String PAGE_DESC = Messages.IndexWizardPage_page_description; 
	public static final ImageDescriptor WIZ_BAN = ImageDescriptor.createFromURL(SQLExplorerImages.getIndexIcon()); 

	/**
	 * Column property names for the viewer; ColumnCellModifier treats PROPS[0] as the column-name
	 * cell and any other property as the order cell.
	 */
	private static final String[] PROPS = { "Name", "Order" //$NON-NLS-1$ //$NON-NLS-2$
	};

	private SessionTreeNode sessionNode;
	private TableNode node;

	private String catalog;
	private String schema;
	private String name;
	/**
	 * Table column names in metadata order; these are the name editor's items, and cell values are
	 * indexes into this array.
	 */
	private String[] tableColumns;
	/**
	 * Set only when loading columns fails; validate() then reports it as an error, so the page
	 * can't complete.
	 */
	private String columnsError;
	/**
	 * Order codes stored on MEIndexColumn. They are parallel to orderValuesDescription: index 1
	 * pairs "A" with the ascending label, and index 2 pairs "D" with the descending label.
	 */
	private static String[] orderValues = { "", "A", "D" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static String[] orderValuesDescription = { "", Messages.IndexWizardPage_description_ascending, Messages.IndexWizardPage_description_descenting }; 
	/**
	 * Sole choice of the order editor when the dialect has no ascending/descending support, so
	 * every order maps to index 0, the empty code.
	 */
	private static String[] noAscDesc = { "" }; //$NON-NLS-1$
	
	private Group tableGroup;
	private TableViewer tableViewer;
	/**
	 * Working copy edited by the page and handed to IndexWizard; origIndex itself is not modified
	 * here.
	 */
	private MEIndex meIndex; 
	private StringDialogField indexNameField;
	private MEIndex origIndex;
	/**
	 * Lets KeyContentProvider skip validation on the first input change when editing an existing
	 * index.
	 */
	private boolean initialized;
	private SelectionButtonDialogField uniqueField;
	private Button deleteButton;
	private Button deleteAllButton;
	
	public IndexWizardPage(SessionTreeNode sessionNode, TableNode node, MEIndex origIndex) {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setImageDescriptor(WIZ_BAN);
		
		this.sessionNode = sessionNode;
		this.node = node;
		
		ITableInfo tableInfo = node.getTableInfo();
		this.catalog = tableInfo.getCatalogName();
		this.schema = tableInfo.getSchemaName();
		this.name = tableInfo.getSimpleName();
		this.origIndex = origIndex;
		
		// Unsupported qualifiers become null so getColumns doesn't filter on them (a JDBC null
		// catalog or schema means no filter), and the new index carries no value for them.
		if (!sessionNode.getDatabaseModel().supportsCatalogs()) {
			catalog = null;
		}
		
		if (!sessionNode.getDatabaseModel().supportsSchemas()) {
			schema = null;
		}
		
		Connection connection = sessionNode.getConnection().getConnection();
		
		loadColumns(connection);
		
		// Editing works on a copy, so abandoning the wizard leaves origIndex unchanged; a new
		// index takes the table's catalog, schema and name.
		if (origIndex != null) {
			meIndex = origIndex.copy();
			origIndex.getIndexColumns();
			
		} else {
			this.meIndex = new MEIndex();
			meIndex.setCatalog(catalog);
			meIndex.setSchema(schema);
			meIndex.setTableName(name);
		}
		
		this.initialized = false;
	}

	private void loadColumns(Connection connection) {
		ResultSet rs = null;
		List list = new ArrayList();
		
		try {
			// The "%" pattern matches every column of the table.
			rs = connection.getMetaData().getColumns(catalog, schema, name, "%"); //$NON-NLS-1$
			
			while (rs.next()) {
				list.add(rs.getString("COLUMN_NAME")); //$NON-NLS-1$
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			columnsError = e.getLocalizedMessage();
			
		} finally {
			if (rs != null) {
				try {
					rs.close();
					
				} catch (SQLException e) {
					// nothing
				}
			}
		}
		
		// Copies the collected names into an array, which the combo editor and the index lookups
		// need.
		this.tableColumns = new String[list.size()];
		
		int i = 0;
		String element;
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			element = (String) iter.next();
			tableColumns[i++] = element;
		}
	}

	protected void dialogFieldControlPressed(DialogField field) {}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {}

	/**
	 * Keeps meIndex in step with the name field and the unique checkbox, then revalidates after
	 * any field change.
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (field == indexNameField) {
			meIndex.setName(indexNameField.getText());
		}
		if (field == uniqueField) {
			meIndex.setUnique(uniqueField.isSelected());
		}
		
		updateStatus(validate());
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {}

	protected void dialogFieldDoubleClicked(DialogField field) {}


	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayout(layout);
		
		tableGroup = new Group(composite, SWT.NONE);
		layout = new GridLayout(3, false);
		tableGroup.setLayout(layout);
		tableGroup.setLayoutData(gd);
		
		Connection connection = sessionNode.getConnection().getConnection();
		boolean useQuote = false;
		String tableText = ""; //$NON-NLS-1$
		
		try {
			tableText = TableEditUtil.getQualifiedName(connection, catalog, schema, name, useQuote);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		tableGroup.setText(Messages.format(Messages.IndexWizardPage_group_index_for_table, tableText)); 
		MESQLDialect dialect = TableEditUtil.getDialect(connection);
		// The qualifier row is shown only when the dialect prefixes names with a catalog or a
		// schema.
		boolean havePrefix = dialect.useCatalogPrefix() || dialect.useSchemaPrefix();
		
		if (havePrefix) {
			Label indexQualifierLabel = new Label(tableGroup, SWT.LEFT);
			indexQualifierLabel.setText(Messages.IndexWizardPage_label_index_identifier); 
			Label indexQualifier = new Label(tableGroup, SWT.LEFT);
			String text = null;

			// Editing shows the original qualifier. A new index joins the non-empty catalog and
			// schema with a dot; for example catalog "SALES" and schema "DBO" give "SALES.DBO",
			// and either one alone gives just that part.
			if (origIndex != null) {
				text = origIndex.getIndexQualifier();
				
			} else {
				if (catalog != null && catalog.length() > 0) {
					text = catalog;
				}
				
				if (schema != null && schema.length() > 0) {
					if (text != null) {
						text += "." + schema; //$NON-NLS-1$
						
					} else {
						text = schema;
					}
				}
			}
			
			// An empty qualifier is still stored on meIndex, so it never stays null once this row
			// is built.
			if (text == null) {
				text = ""; //$NON-NLS-1$
			}
			
			indexQualifier.setText(text);
			meIndex.setIndexQualifier(text);
			
			// Empty label that fills the third cell of the three-column grid row.
			new Label(tableGroup, SWT.NONE);
		}
		
		indexNameField = new StringDialogField();
		indexNameField.setLabelText(Messages.IndexWizardPage_label_index_name);
		indexNameField.doFillIntoGrid(tableGroup, 3);
		LayoutUtil.setHorizontalGrabbing(indexNameField.getTextControl(tableGroup));
		
		if (origIndex != null) {
			indexNameField.setText(origIndex.getName());
		}

		uniqueField = new SelectionButtonDialogField(SWT.CHECK);
		uniqueField.setLabelText(Messages.IndexWizardPage_label_unique);
		uniqueField.doFillIntoGrid(tableGroup, 3);
		
		if (origIndex != null) {
			uniqueField.setSelection(origIndex.isUnique());
			
		} else {
			uniqueField.setSelection(false);
		}
		
		TableLayoutComposite tableLayout = new TableLayoutComposite(composite, SWT.NONE);
		tableLayout.addColumnData(new ColumnWeightData (50, true));
		tableLayout.addColumnData(new ColumnWeightData (50, true));
		Table table = new Table(tableLayout, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		// Sizes the table to show about six rows.
		tableGridData.heightHint = SWTUtil.getTableHeightHint(table, 6);
		tableGridData.widthHint = 500;
		tableLayout.setLayoutData(tableGridData);
		
		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText(Messages.IndexWizardPage_column_index); 
		tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText(Messages.IndexWizardPage_column_order); 
		
		
		tableViewer = new TableViewer(table);
		tableViewer.setColumnProperties(PROPS);
		tableViewer.setLabelProvider(new KeyLabelProvider());
		tableViewer.setContentProvider(new KeyContentProvider());
		CellEditor[] editors = new CellEditor[2];
		// The name editor offers only the loaded table columns, and read-only combos return the
		// selected index, not free text.
		editors[0] = new ComboBoxCellEditor(table, tableColumns, SWT.READ_ONLY);
		
		if (dialect.supportsAscDesc()) {
			editors[1] = new ComboBoxCellEditor(table, orderValuesDescription, SWT.READ_ONLY);
			
		} else {
			editors[1] = new ComboBoxCellEditor(table, noAscDesc, SWT.READ_ONLY);			
		}
		
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ColumnCellModifier(tableViewer));

		// Setting the input calls KeyContentProvider.inputChanged and fills the rows from meIndex.
		tableViewer.setInput(meIndex);
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		LayoutUtil.setHorizontalGrabbing(buttonComposite);
		buttonComposite.setLayout(new GridLayout(3, true));
		
		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(Messages.IndexWizardPage_button_add); 
		gd = new GridData(GridData.FILL_HORIZONTAL);
		addButton.setLayoutData(gd);
		
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new row takes the first table column that List.contains (MEIndexColumn's
				// equals) doesn't find in the index. If every column is already used, the loop
				// ends on the last table column; if none were loaded, the name stays empty.
				MEIndexColumn column = new MEIndexColumn();
				column.setAscDesc(""); //$NON-NLS-1$
				column.setName(""); //$NON-NLS-1$
				
				for (int i = 0; i < tableColumns.length; i++) {
					column.setName(tableColumns[i]);
					
					if (!meIndex.getIndexColumns().contains(column)) {
						break;
					}
				}
				
				meIndex.addColumn(column);
				tableViewer.refresh();
				updateButtons();
				updateStatus(validate());
			}
		});
		
		deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText(Messages.IndexWizardPage_button_remove); 
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deleteButton.setLayoutData(gd);
		
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MEIndexColumn column = getSelectionColumn();
				
				if (column == null) {
					return;
				}
				
				// select the row before the removed one
				int index = meIndex.getIndexColumns().indexOf(column) - 1;
				meIndex.removeColumn(column);
				
				if (index < 0) {
					index = 0;
				}
				
				if (meIndex.getIndexColumns().size() > index) {
					tableViewer.getTable().select(index);
				}
				
				tableViewer.refresh();
				updateButtons();
				updateStatus(validate());
			}
		});
		
		deleteAllButton = new Button(buttonComposite, SWT.PUSH);
		deleteAllButton.setText(Messages.IndexWizardPage_button_remove_all); 
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deleteAllButton.setLayoutData(gd);
		
		deleteAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				meIndex.getIndexColumns().clear();
				tableViewer.refresh();
				updateButtons();
				updateStatus(validate());
			}
		});
		
		// Sets the initial button state before any selection exists.
		updateButtons();
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});
		
		indexNameField.setDialogFieldListener(getAdapter());
		uniqueField.setDialogFieldListener(getAdapter());
		
		SQLExplorerPlugin.getWarningLabel(composite, sessionNode);
		
		setControl(composite);
		
		// Sets the initial completion state directly, so Finish reflects the loaded or empty
		// definition before any edit.
		setPageComplete(validate().getSeverity() != IStatus.ERROR);
	}
	
	/**
	 * Returns null when nothing is selected or the first selected element is not an index column.
	 */
	private MEIndexColumn getSelectionColumn() {
		ISelection selection = tableViewer.getSelection();
		
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object obj = structuredSelection.getFirstElement();
		
		if (obj == null || !(obj instanceof MEIndexColumn)) {
			return null;
		}
		
		return (MEIndexColumn) obj;
	}
	
	/**
	 * Remove needs a selected row, and remove-all needs at least one column in meIndex.
	 */
	private void updateButtons() {
		if (getSelectionColumn() == null) {
			deleteButton.setEnabled(false);
			
		} else {
			deleteButton.setEnabled(true);
		}
		
		if (meIndex.getIndexColumns().size() <= 0) {
			deleteAllButton.setEnabled(false);
			
		} else {
			deleteAllButton.setEnabled(true);
		}
	}

	/**
	 * The error status carries the column loading error or meIndex's own message, so the page
	 * shows why the index is invalid.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;

		if (columnsError != null) {
			return new StatusInfo(IStatus.ERROR, columnsError);
		}

		if (!meIndex.validate()) {
			return new StatusInfo(IStatus.ERROR, meIndex.getMessage());
		}

		return status;
	}
	
	/**
	 * Maps a stored order code to its label; anything other than "A" or "D", including null, shows
	 * the empty entry.
	 */
	private String ascDescDescription(String ascDesc) {
		if ("A".equals(ascDesc)) { //$NON-NLS-1$
			return orderValuesDescription[1];
			
		} else if ("D".equals(ascDesc)) { //$NON-NLS-1$
			return orderValuesDescription[2];
		}

		return orderValues[0];
	}

	private class KeyLabelProvider extends LabelProvider implements
		ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the column name, and column 1 shows the order label from
		 * ascDescDescription.
		 */
		public String getColumnText(Object element, int columnIndex) {
			MEIndexColumn column = (MEIndexColumn) element;

			if (columnIndex == 0) {
				return column.getName();

			} else if (columnIndex == 1) {
				return ascDescDescription(column.getAscDesc());
			}

			return null;
		}
	}

	class KeyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			return meIndex.getIndexColumns().toArray();
		}

		public void dispose() {}


		/**
		 * When editing, the first call (from setInput in createControl) only marks the page
		 * initialized and skips validation; later calls, and every call for a new index, validate
		 * unless the new input is null.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (origIndex != null && !initialized) {
				initialized = true;
				return;
			}
			
			MEIndex index = (MEIndex) newInput;

			if (index == null) {
				return;
			}

			for (Iterator iter = index.getIndexColumns().iterator(); iter.hasNext(); ) {
				MEIndexColumn column = (MEIndexColumn) iter.next();
			}

			updateStatus(validate());
		}
	}
	
	private class ColumnCellModifier implements ICellModifier {
		private Viewer viewer;
		
		public ColumnCellModifier(Viewer viewer) {
			super();
			this.viewer = viewer;
		}
		
		public boolean canModify(Object element, String property) {
			return true;
		}
		
		/**
		 * Turns a row's value into the combo index the editor expects. For example, a name stored
		 * at tableColumns[2] gives 2, and order "D" gives 2. A value not found falls back to 0.
		 */
		public Object getValue(Object element, String property) {
			MEIndexColumn column = (MEIndexColumn) element;

			if (PROPS[0].equals(property)) {
				for (int i = 0; i < tableColumns.length; i++) {
					if (tableColumns[i].equals(column.getName())) {
						return new Integer(i);							
					}
				}

			} else {
				for (int i = 0; i < orderValues.length; i++) {
					if (orderValues[i].equals(column.getAscDesc())) {
						return new Integer(i);

					}
				}
			}
			
			return Integer.valueOf("0"); //$NON-NLS-1$
		}

		/**
		 * The viewer may pass the table Item instead of the row object, so the MEIndexColumn is
		 * taken from its data. The Integer from the combo is mapped back through the same arrays
		 * used by getValue, so order choice 1 stores "A".
		 */
		public void modify(Object element, String property, Object value) {
			if (element instanceof Item) {
				element = ((Item) element).getData();
			}

			MEIndexColumn column = (MEIndexColumn) element;
			if (PROPS[0].equals(property)) {
				Integer integerValue = (Integer) value;
				String valueString = tableColumns[integerValue.intValue()];
				column.setName(valueString);

			} else {
				Integer integerValue = (Integer) value;
				String valueString = orderValues[integerValue.intValue()];
				column.setAscDesc(valueString);
			}
			
			// Revalidates before refreshing, so the page status reflects the edit that was just
			// made.
			updateStatus(validate());
			viewer.refresh();
		}
	}

	/**
	 * Read by IndexWizard.execute to build the create statement.
	 */
	public MEIndex getMEIndex() {
		return meIndex;
	}
}
