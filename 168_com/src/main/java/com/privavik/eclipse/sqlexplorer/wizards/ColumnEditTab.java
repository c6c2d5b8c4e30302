/*
 * Builds a tab holding a JFace table of a database table's columns, one row per column with eleven
 * properties, cell editors for most of them and a row of five buttons. Whenever the viewer asks
 * for elements, loadColumns reads the node's column metadata, then sets primary-key, foreign-key,
 * unique and indexed flags from further result sets. Each Column caches its values in an array
 * ordered like propList, and both the label provider and the cell modifier index into that array.
 * Because of this, propList order, column creation order, layout entries and editor slots must
 * stay aligned.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.ResultSetReader;

import org.eclipse.jdt.internal.ui.dialogs.TableTextCellEditor;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.internal.ui.util.TableLayoutComposite;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wst.xml.ui.internal.properties.StringComboBoxCellEditor;
import org.hibernate.dialect.Dialect;

public class ColumnEditTab {
	/**
	 * Created once per class and shared by every tab; pkImage marks primary-key cells, and the two
	 * check images draw the other flag cells.
	 */
	private static final Image pkImage = ImageDescriptor
			.createFromURL(SQLExplorerImages.getPrimaryKeyColumnIcon()).createImage();
	private static final Image checkedImage = ImageDescriptor
			.createFromURL(SQLExplorerImages.getCheckOnIcon()).createImage();
	private static final Image uncheckedImage = ImageDescriptor
			.createFromURL(SQLExplorerImages.getCheckOffIcon()).createImage();

	public static final String PK = Messages.ColumnEditTab_primary_key;
	public static final String NAME = Messages.ColumnEditTab_name;
	public static final String TYPE = Messages.ColumnEditTab_type;
	public static final String SIZE = Messages.ColumnEditTab_size;
	public static final String DEC = Messages.ColumnEditTab_precision;
	public static final String DEFAULT = Messages.ColumnEditTab_default_value;
	public static final String NULLABLE = Messages.ColumnEditTab_nullable;
	public static final String UNIQUE = Messages.ColumnEditTab_unique;
	public static final String FK = Messages.ColumnEditTab_foreign_key;
	public static final String INDEX = Messages.ColumnEditTab_index;
	public static final String REMARK = Messages.ColumnEditTab_remarks;

	/**
	 * This order fixes each property's index in Column.valueArray, in the table columns and in the
	 * editor array: NAME is 0, PK is 5 and REMARK is 10.
	 */
	static ArrayList propList = new ArrayList();
	static {
		propList.add(NAME);
		propList.add(TYPE);
		propList.add(SIZE);
		propList.add(DEC);
		propList.add(DEFAULT);
		propList.add(PK);
		propList.add(UNIQUE);
		propList.add(NULLABLE);
		propList.add(FK);
		propList.add(INDEX);
		propList.add(REMARK);
		// propArray is assigned here, before its declaration below; since that declaration has no
		// initializer, this value stays.
		propArray = (String[]) propList.toArray(new String[propList.size()]);
	}

	static String[] propArray;

	private TabFolder tabFolder;
	private SessionTreeNode sessionNode;
	private TableNode node;

	/**
	 * Maps a column name to its Column so the key and index passes of loadColumns can flag rows by
	 * name; it is filled again on each load and is never cleared.
	 */
	private HashMap columnMap = new HashMap();
	
	private Button newButton;
	private Button insertButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;

	
	public ColumnEditTab(TabFolder folder, SessionTreeNode sessionNode,
			TableNode node) {
		this.tabFolder = folder;
		this.sessionNode = sessionNode;
		this.node = node;

		// The fields must be set first, because createTab hands node to the viewer and the dialect
		// lookup reads sessionNode.
		createTab();
	}

	/**
	 * Adds a tab to the folder, fills it with the column table and the button row, and wires the
	 * label, content and cell-modifier providers to the viewer.
	 */
	private void createTab() {
		final TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(Messages.ColumnEditTab_tab_columns);

		Composite composite = new Composite(tabFolder, SWT.NONE);
		item.setControl(composite);

		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableLayoutComposite layouter = new TableLayoutComposite(composite,
				SWT.NONE);
		// One layout entry per table column, in propList order: weighted widths for the text
		// columns and fixed pixel widths for the five flag columns.
		layouter.addColumnData(new ColumnWeightData(100, true));
		layouter.addColumnData(new ColumnWeightData(75, true));
		layouter.addColumnData(new ColumnWeightData(30, true));
		layouter.addColumnData(new ColumnWeightData(30, true));
		layouter.addColumnData(new ColumnWeightData(50, true));
		layouter.addColumnData(new ColumnPixelData(28, false));
		layouter.addColumnData(new ColumnPixelData(24, false));
		layouter.addColumnData(new ColumnPixelData(24, false));
		layouter.addColumnData(new ColumnPixelData(28, false));
		layouter.addColumnData(new ColumnPixelData(24, false));
		layouter.addColumnData(new ColumnWeightData(75, false));

		Table table = new Table(layouter, SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = SWTUtil.getTableHeightHint(table, 12);
		gd.widthHint = 600;
		layouter.setLayoutData(gd);

		createColumn(table, true, NAME);
		createColumn(table, true, TYPE);
		createColumn(table, true, SIZE);
		createColumn(table, true, DEC);
		createColumn(table, true, DEFAULT);
		createColumn(table, false, PK);
		createColumn(table, false, UNIQUE);
		createColumn(table, false, NULLABLE);
		createColumn(table, false, FK);
		createColumn(table, false, INDEX);
		createColumn(table, true, REMARK);

		final TableViewer tableViewer = new TableViewer(table);
		tableViewer.setColumnProperties(propArray);
		tableViewer.setLabelProvider(new ColumnLabelProvder());
		tableViewer.setContentProvider(new ColumnContentProvider());
		// Setting the input makes the content provider run loadColumns; the node itself is not
		// used as the element list.
		tableViewer.setInput(node);

		loadDialectClass();

		// Editor slots follow the propList indexes; slots 8 and 9 (FK and INDEX) stay null, which
		// matches canModify refusing those two properties.
		CellEditor[] editors = new CellEditor[11];
		editors[0] = new TableTextCellEditor(tableViewer, 0);
		editors[1] = new StringComboBoxCellEditor(table, new String[] {});
		editors[2] = new IntegerCellEditor(tableViewer, 2);
		editors[3] = new IntegerCellEditor(tableViewer, 3);
		editors[4] = new TableTextCellEditor(tableViewer, 4);
		editors[5] = new CheckboxCellEditor(table);
		editors[6] = new CheckboxCellEditor(table);
		editors[7] = new CheckboxCellEditor(table);
		editors[10] = new TableTextCellEditor(tableViewer, 10);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ICellModifier() {

			public boolean canModify(Object element, String property) {
				return !FK.equals(property) && !INDEX.equals(property);
			}

			public Object getValue(Object element, String property) {
				// A null value becomes an empty string so that text editors get a value; this
				// relies on the row's value array having been built earlier by the label provider.
				Object value = ((Column) element).getValue(property);
				return value == null ? "" : value; //$NON-NLS-1$
			}

			// JFace may pass the TableItem rather than the Column, so in that case the Column is
			// taken from the item's data; a null value is ignored.
			public void modify(Object element, String property, Object value) {
				if (value == null)
					return;
				Column column;
				if (element instanceof Column)
					column = (Column) element;
				else
					column = (Column) ((TableItem) element).getData();

				Object oldValue = column.getValue(property);
				// Only a changed value is written, and only that property's cell is refreshed; the
				// change goes into the cached value array, not into the Column's fields.
				if (!value.equals(oldValue)) {
					column.setValue(property, value);
					tableViewer.update(column, new String[] { property });
				}
			}

		});
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		LayoutUtil.setHorizontalGrabbing(buttonComposite);
		buttonComposite.setLayout(new GridLayout(5, true));
		
		newButton = new Button(buttonComposite, SWT.PUSH);
		newButton.setText(Messages.ColumnEditTab_button_new);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		newButton.setLayoutData(gd);
		
		insertButton = new Button(buttonComposite, SWT.PUSH);
		insertButton.setText(Messages.ColumnEditTab_button_insert);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		insertButton.setLayoutData(gd);

		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText(Messages.ColumnEditTab_button_remove);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		removeButton.setLayoutData(gd);

		upButton = new Button(buttonComposite, SWT.PUSH);
		upButton.setText(Messages.ColumnEditTab_button_up);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		upButton.setLayoutData(gd);

		downButton = new Button(buttonComposite, SWT.PUSH);
		downButton.setText(Messages.ColumnEditTab_button_down);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		downButton.setLayoutData(gd);

	}

	private TableColumn createColumn(Table table, boolean resizable, String text) {
		TableColumn tc = new TableColumn(table, SWT.NULL);
		tc.setResizable(resizable);
		tc.setText(text);
		return tc;
	}

	/**
	 * Finds the driver of the session profile, maps its driver class name to a Hibernate dialect
	 * class name and instantiates that class through the plugin's class loader. It returns null
	 * when the class cannot be found, created or accessed, after printing the stack trace.
	 */
	private Dialect loadDialectClass() {
		IIdentifier di = sessionNode.getProfile().getDriverIdentifier();
		ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel()
				.getDriver(di);

		String dialect = HibernateDialectUtils.getDialectClassName(driver
				.getDriverClassName());
		ClassLoader loader = SQLExplorerPlugin.getDefault().getDescriptor()
				.getPluginClassLoader();

		try {
			return (Dialect) Class.forName(dialect, true, loader).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the Column list in passes: column metadata gives name, type, size, precision,
	 * default, nullability and remarks; then primary-key names set pk, imported-key rows set fk
	 * and index rows set unique and indexed. It returns an empty array when the column result set
	 * is null or reading it fails, while failures in the key and index passes only leave those
	 * flags unset.
	 */
	private Column[] loadColumns() {
		ArrayList columnList = new ArrayList();
		ResultSet rs = null;
		try {
			rs = node.getColumns();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rs == null) {
			return new Column[0];
		}
		try {
			ResultSetReader rsreader = new ResultSetReader(rs);
			Object[] obj = null;
			while ((obj = rsreader.readRow()) != null) {
				String name = (String) obj[3];
				Column column = new Column(name);
				column.type = (String) obj[5];
				column.size = (Integer) obj[6];
				column.precision = (Integer) obj[8];
				column.defaultValue = (String) obj[12];
				// Only the text YES, in any letter case, marks a column nullable; any other value,
				// null included, leaves the flag false.
				column.nullable = "YES".equalsIgnoreCase((String) obj[17]);
				column.remarks = (String) obj[11];
				// A repeated name replaces the earlier map entry, but both Columns stay in the
				// returned list.
				columnMap.put(name, column);
				columnList.add(column);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return new Column[0];
		} catch (Exception e) {
			e.printStackTrace();
			return new Column[0];
		} finally {
			closeResultSet(rs);
		}

		String[] pkColumns = node.getPrimaryKeyColumns();
		for (int i = 0; i < pkColumns.length; i++) {
			Column column = (Column) columnMap.get(pkColumns[i]);
			column.pk = true;
		}

		try {
			rs = node.getImportedKeys();
			// Each imported-key row names one local column that belongs to a foreign key; a column
			// that belongs to several keys is just flagged again.
			while (rs.next()) {
				String name = rs.getString("FKCOLUMN_NAME"); //$NON-NLS-1$
				Column column = (Column) columnMap.get(name);
				column.fk = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResultSet(rs);
		}

		try {
			rs = node.getIndexes();
			while (rs.next()) {
				String name = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
				Column column = (Column) columnMap.get(name);
				if (column == null)
					continue;
				// A column listed in several index rows keeps the value from the last row read;
				// for example, a unique index row followed by a non-unique one leaves unique
				// false.
				column.unique = !rs.getBoolean("NON_UNIQUE"); //$NON-NLS-1$
				column.indexed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResultSet(rs);
		}
		return (Column[]) columnList.toArray(new Column[columnList.size()]);
	}

	/**
	 * Accepts a null result set and prints any SQLException rather than throwing it, so the
	 * callers' finally blocks complete.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs == null)
			return;
		try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one table column's metadata in fields, plus a lazily built value array that the viewer
	 * reads and edits.
	 */
	class Column {
		boolean pk;
		String name;
		String type;
		Integer size;
		Integer precision;
		String defaultValue;
		boolean unique;
		boolean nullable;
		boolean fk;
		boolean indexed;
		String remarks;

		private Object[] valueArray;

		public Column(String name) {
			this.name = name;
		}

		public Object[] getValueArray() {
			// Built only on the first call, and later calls return the same array, so later field
			// changes do not show here and setValue edits land only here. The booleans are boxed,
			// which the label provider relies on to pick images.
			if (valueArray == null) {
				valueArray = new Object[11];
				valueArray[0] = name;
				valueArray[1] = type;
				valueArray[2] = size;
				valueArray[3] = precision;
				valueArray[4] = defaultValue;
				valueArray[5] = pk;
				valueArray[6] = unique;
				valueArray[7] = nullable;
				valueArray[8] = fk;
				valueArray[9] = indexed;
				valueArray[10] = remarks;
			}
			return valueArray;
		}

		/**
		 * Finds the slot from the property's position in propList; valueArray must already exist,
		 * which holds once getValueArray has run for this row.
		 */
		public Object getValue(String property) {
			int index = propList.indexOf(property);
			return valueArray[index];
		}

		public void setValue(String property, Object value) {
			int index = propList.indexOf(property);
			valueArray[index] = value;
		}
	}

	class ColumnContentProvider implements IStructuredContentProvider {
		/**
		 * Ignores the input and reloads the columns from the database on every call, for example
		 * each time the input is set or the viewer is refreshed.
		 */
		public Object[] getElements(Object inputElement) {
			return loadColumns();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class ColumnLabelProvder extends LabelProvider implements
			ITableLabelProvider {
		/**
		 * Boolean cells get an image: the primary-key column (index 5) shows the key icon only
		 * when set, and the other flags show a checked or unchecked box; other cells get no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			Object label = ((Column) element).getValueArray()[columnIndex];
			if (!(label instanceof Boolean))
				return null;
			boolean on = ((Boolean) label).booleanValue();
			if (columnIndex == 5)
				return on ? pkImage : null;
			return on ? checkedImage : uncheckedImage;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Boolean and null cells show no text, so the flag columns show only their image.
			Object label = ((Column) element).getValueArray()[columnIndex];
			return (label == null || (label instanceof Boolean)) ? "" : label
					.toString();
		}
	}

	static class IntegerCellEditor extends TableTextCellEditor {
		public IntegerCellEditor(TableViewer tableViewer, int column) {
			super(tableViewer, column);
			this.setValidator(new IntegerCellEditorValidator());
		}

		@Override
		protected void doSetValue(Object value) {
			if (value instanceof Integer)
				value = ((Integer) value).toString();
			super.doSetValue(value);
		}
	}

	static class IntegerCellEditorValidator implements ICellEditorValidator {
		/**
		 * Accepts an Integer, or a string that Integer.parseInt can read such as "12" or "-3"; a
		 * string such as "12.5" or "abc" returns the invalid-number message.
		 */
		public String isValid(Object value) {
			if (value instanceof Integer) {
				return null;
			}

			try {
				Integer.parseInt((String) value);
				return null;
			} catch (NumberFormatException e) {
				return Messages.ColumnEditTab_invalid_number;
			}
		}
	}
}
