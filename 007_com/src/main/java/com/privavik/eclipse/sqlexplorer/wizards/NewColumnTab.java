/*
 * Builds one tab in a given TabFolder that lists an METable's columns in a seven-column
 * TableViewer, with add, edit and remove buttons below it. Add and edit open a NewColumnWizard in
 * a WizardDialog, passing null or the selected MEColumn plus a map of database types, then refresh
 * the viewer so it re-reads meTable's columns. Remove changes meTable directly and moves the
 * selection to a nearby row. The edit and remove buttons follow the selection through
 * updateButtons. The type map is fetched from the session's connection on first use and cached in
 * typesMap for every later wizard.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class NewColumnTab {
	private TabFolder tabFolder;
	private METable meTable;
	
	// buttons
	private Button addButton;
	private Button editButton;
	private Button deleteButton;
	private TableViewer tableViewer;
	private SessionTreeNode sessionNode;
	/**
	 * Null until getTypeNames first runs; after that it holds either the loaded types or an empty
	 * map left by a failed load, and it is never reloaded.
	 */
	private Map typesMap;
	
	public NewColumnTab(TabFolder folder, SessionTreeNode sessionNode, 
	                        METable table) {
		this.tabFolder = folder;
		this.meTable = table;
		this.sessionNode = sessionNode;
		// All widgets are built here, so the tab is complete once the constructor returns and the
		// folder must already exist.
		createTab();
	}
	
	private void createTab() {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.NewColumnTab_tab_columns);

		Composite composite = new Composite(tabFolder, SWT.NONE);
		item.setControl(composite);

		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// table editor
		tableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.SINGLE);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The names, widths and alignments arrays are read by the same index in the loop below, so
		// they must stay the same length and follow the order of the cases in
		// MEColumnTableLabelProvider.getColumnText.
		String[] columnNames = new String[] {
			Messages.NewColumnTab_column_name,
			Messages.NewColumnTab_column_type,
			Messages.NewColumnTab_column_null,
			Messages.NewColumnTab_column_default_value,
			Messages.NewColumnTab_column_primary,
			Messages.NewColumnTab_column_unique,
			Messages.NewColumnTab_column_auto_increment };
		int[] columnWidths = new int[] {
			120, 120, 50, 120, 50, 50, 50 };
		int[] columnAlignments = new int[] {
		    SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT };
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn tableColumn = new TableColumn(table, columnAlignments[i]);
			tableColumn.setText(columnNames[i]);
			tableColumn.setWidth(columnWidths[i]);
		}
		tableViewer.setLabelProvider(new MEColumnTableLabelProvider());
		tableViewer.setContentProvider(new MEColumnContentProvider());
		// The content provider ignores this input and asks meTable for its columns on every
		// refresh, so later changes to meTable appear after refresh without another setInput.
		tableViewer.setInput(meTable.getColumns());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 550;
		gd.heightHint = 200;
		table.setLayoutData(gd);
		
		// buttons
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		// The three equal-width grid cells keep the add, edit and remove buttons the same size
		// across the row.
		LayoutUtil.setHorizontalGrabbing(buttonComposite);
		buttonComposite.setLayout(new GridLayout(3, true));
		
		// add column
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(Messages.NewColumnTab_button_add);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WizardDialog dialog = 
					new WizardDialog(getShell(), 
					                 new NewColumnWizard(sessionNode, meTable, null, getTypeNames()));
				// WizardDialog.open blocks until the wizard closes, and the refresh below runs
				// whether the user finished or cancelled.
				dialog.open();
				tableViewer.refresh();
			}
		});
		
		// edit column
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(Messages.NewColumnTab_button_edit);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Does nothing when no column row is selected, although the button is normally
				// disabled in that state anyway.
				MEColumn column = getSelectionColumn();
				if (column == null)
					return;
				
				// edit column
				WizardDialog dialog = 
					new WizardDialog(getShell(), 
					                 new NewColumnWizard(sessionNode, meTable, column, getTypeNames()));
				dialog.open();
				tableViewer.refresh();
			}
		});
		
		// remove column
		deleteButton = new Button(buttonComposite, SWT.PUSH);
		deleteButton.setText(Messages.NewColumnTab_button_remove);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		deleteButton.setLayoutData(gd);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MEColumn column = getSelectionColumn();
				if (column == null)
					return;
				
			    // remove column from table
				int index = getColumnIndex(column) - 1;
				meTable.removeColumn(column);
				tableViewer.refresh();
				
				if (0 > index) {
					index = 0;
				}
				// Skips the selection when the removed column was the last one and the table is
				// now empty.
				if (meTable.getColumns().length > index) {
					tableViewer.getTable().select(index);
				}
				tableViewer.refresh();
				// A programmatic select sends no selection event, so the button states are
				// recomputed here.
				updateButtons();
			}
		});
		// No row is selected yet, so edit and remove start disabled; the add button is never
		// disabled.
		updateButtons();
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
			}
		});
	}
	
	private MEColumn getSelectionColumn() {
		ISelection selection = tableViewer.getSelection();
		// Any selection that is not structured, or whose first element is not an MEColumn, counts
		// as no selection.
		if (! (selection instanceof IStructuredSelection)) {
			return null;
		}
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object obj = structuredSelection.getFirstElement();
		if (obj == null || !(obj instanceof MEColumn)) {
			return null;
		}
		return (MEColumn)obj;
	}
	
	/**
	 * Compares the column with equals against meTable's current array, so the index reflects the
	 * order before any removal; it returns -1 when the column is absent.
	 */
	private int getColumnIndex(MEColumn column) {
		MEColumn[] columns = meTable.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column))
				return i;
		}
		return -1;
	}
	
	private void updateButtons() {
		if (getSelectionColumn() == null) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		else {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}
	
	
	/**
	 * Only text is shown; the column index follows the order of columnNames in createTab.
	 */
	private class MEColumnTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof MEColumn))
				return null;
			MEColumn meColumn = (MEColumn)element;
			switch(columnIndex) {
			case 0:
				return meColumn.getName();
			case 1:
				return meColumn.getPrettyType();
			case 2:
				return booleanToYN(meColumn.isNullable());
			case 3:
				return meColumn.getDefaultValue();
			case 4:
				return booleanToYN(meColumn.isPrimary());
			case 5:
				return booleanToYN(meColumn.isUnique());
			case 6:
				return booleanToYN(meColumn.isAutoIncrement());
			}
			// Any column index beyond the seven known ones gives an empty cell.
			return null;
		}
		
		/**
		 * Maps false to null, which leaves the cell blank, so only true flags show as Y.
		 */
		private String booleanToYN(boolean yesNo) {
			if (yesNo) {
				return "Y"; //$NON-NLS-1$
			}
			return null;
		}
	}
	
	private class MEColumnContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		public Object[] getElements(Object inputElement) {
			return meTable.getColumns();
		}
	}
	
	/**
	 * Loads the type map lazily on the first add or edit and returns the cached map on every later
	 * call.
	 */
	private Map getTypeNames() {
		if (typesMap != null)
			return typesMap;
		try {
			typesMap = TableEditUtil.
			               getTypes(sessionNode.getConnection().getConnection());
		}
		catch (SQLException sqlexp) {
			ILog log = SQLExplorerPlugin.getDefault().getLog();
			// On failure the warning is logged and an empty map is cached, so the wizard still
			// opens without type names and the load is not retried.
			log.log(new Status(IStatus.WARNING, "com.privavik.eclipse.sqlexplorer", 0, Messages.NewColumnTab_error_cannot_load_type_information, sqlexp)); //$NON-NLS-1$
			sqlexp.printStackTrace();
			typesMap = new HashMap();
		}
		return typesMap;
	}
	
	
	/**
	 * Parents the wizard dialogs on the shell of the active workbench window.
	 */
	private Shell getShell() {
		return PlatformUI.getWorkbench().
		               getActiveWorkbenchWindow().getShell(); 
	}
}
