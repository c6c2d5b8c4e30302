package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A table being created or edited: where it lives, its name, type, remarks, primary key name and
 * columns. Listeners hear of every change.
 */
public class METable {

	private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

	private final String _catalog;

	private final String _schema;

	private String _name;

	private String _type;

	private String _remarks;

	private String _pkName;

	private final List _columns = new ArrayList();

	private String _message;

	public METable(String catalog, String schema) {
		this(catalog, schema, null);
	}

	public METable(String catalog, String schema, String name) {
		_catalog = catalog;
		_schema = schema;
		_name = name;
	}

	public String getCatalog() {
		return _catalog;
	}

	public String getSchema() {
		return _schema;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		String old = _name;
		_name = name;
		_changes.firePropertyChange("name", old, name); //$NON-NLS-1$
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		String old = _type;
		_type = type;
		_changes.firePropertyChange("type", old, type); //$NON-NLS-1$
	}

	public String getRemarks() {
		return _remarks;
	}

	public void setRemarks(String remarks) {
		String old = _remarks;
		_remarks = remarks;
		_changes.firePropertyChange("remarks", old, remarks); //$NON-NLS-1$
	}

	public String getPkName() {
		return _pkName;
	}

	public void setPkName(String pkName) {
		String old = _pkName;
		_pkName = pkName;
		_changes.firePropertyChange("pkName", old, pkName); //$NON-NLS-1$
	}

	public MEColumn[] getColumns() {
		return (MEColumn[]) _columns.toArray(new MEColumn[_columns.size()]);
	}

	public void addColumn(MEColumn column) {
		_columns.add(column);
		_changes.firePropertyChange("columns", null, column); //$NON-NLS-1$
	}

	public void removeColumn(MEColumn column) {
		_columns.remove(column);
		_changes.firePropertyChange("columns", column, null); //$NON-NLS-1$
	}

	/** Whether another column of the table has the column's name (case ignored). */
	public boolean containsColumn(MEColumn column) {
		for (int i = 0; i < _columns.size(); i++) {
			MEColumn other = (MEColumn) _columns.get(i);
			if (other != column && other.getName() != null && other.getName().equalsIgnoreCase(column.getName())) {
				return true;
			}
		}
		return false;
	}

	/** A table needs a name and at least one valid column; getMessage tells what is wrong. */
	public boolean validate() {
		if (_name == null || _name.trim().length() == 0) {
			_message = Messages.METable_table_name_required;
			return false;
		}
		if (_columns.isEmpty()) {
			_message = Messages.METable_table_must_have_one_columns;
			return false;
		}
		for (int i = 0; i < _columns.size(); i++) {
			MEColumn column = (MEColumn) _columns.get(i);
			if (!column.validate()) {
				_message = Messages.format(Messages.METable_message_Column_message,
						String.valueOf(column.getName()), column.getMessage());
				return false;
			}
		}
		_message = null;
		return true;
	}

	public String getMessage() {
		return _message;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_changes.removePropertyChangeListener(listener);
	}
}
