package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;

/**
 * A column of a table being created or edited: name, type with size and precision, default,
 * nullability, key and auto-increment flags, remarks.
 */
public class MEColumn {

	private final METable _table;

	private String _name;

	private String _type;

	private Integer _size;

	private Integer _precision;

	private String _defaultValue;

	private String _remarks;

	private boolean _nullable = true;

	private boolean _primary;

	private boolean _unique;

	private boolean _autoIncrement;

	private String _message;

	public MEColumn(METable table) {
		_table = table;
	}

	public METable getTable() {
		return _table;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public Integer getSize() {
		return _size;
	}

	public void setSize(Integer size) {
		_size = size;
	}

	public Integer getPrecision() {
		return _precision;
	}

	public void setPrecision(Integer precision) {
		_precision = precision;
	}

	/** The type as DDL writes it: TYPE, TYPE(size) or TYPE(size,precision). */
	public String getPrettyType() {
		if (_type == null) {
			return ""; //$NON-NLS-1$
		}
		if (_size == null) {
			return _type;
		}
		StringBuilder buf = new StringBuilder(_type).append('(').append(_size);
		if (_precision != null) {
			buf.append(',').append(_precision);
		}
		return buf.append(')').toString();
	}

	public String getDefaultValue() {
		return _defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		_defaultValue = defaultValue;
	}

	public String getRemarks() {
		return _remarks;
	}

	public void setRemarks(String remarks) {
		_remarks = remarks;
	}

	public boolean isNullable() {
		return _nullable;
	}

	public void setNullable(boolean nullable) {
		_nullable = nullable;
	}

	public boolean isPrimary() {
		return _primary;
	}

	public void setPrimary(boolean primary) {
		_primary = primary;
	}

	public boolean isUnique() {
		return _unique;
	}

	public void setUnique(boolean unique) {
		_unique = unique;
	}

	public boolean isAutoIncrement() {
		return _autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		_autoIncrement = autoIncrement;
	}

	/** A column needs a name and a type; getMessage tells what is missing. */
	public boolean validate() {
		if (_name == null || _name.trim().length() == 0) {
			_message = Messages.MEColumn_name_is_required;
			return false;
		}
		if (_type == null || _type.trim().length() == 0) {
			_message = Messages.MEColumn_type_is_required;
			return false;
		}
		_message = null;
		return true;
	}

	public String getMessage() {
		return _message;
	}

	public String toString() {
		return _name;
	}
}
