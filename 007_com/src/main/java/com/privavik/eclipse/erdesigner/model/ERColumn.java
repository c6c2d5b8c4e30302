/*
 * Model of one table column in the diagram, built from a catalog column node, from the current row
 * of a JDBC column metadata result set, or from a saved XML element. It holds the name, type,
 * size, nullability and key and uniqueness flags, and formats them for display. toXML writes them
 * back as a Column element with a nested Data child, which is the shape the XML constructor reads.
 */
package com.privavik.eclipse.erdesigner.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdom.Element;

public class ERColumn extends ERBasicModel { 

	private ColumnNode columnNode;

	private String columnName;
	private String typeName;
	private String columnSize;
	private String decimalDigits;
	private boolean notNull;
	private boolean primaryKey;
	private boolean foreignKey;

	/**
	 * Only the result-set constructor sets this; the other constructors leave it false.
	 */
	private boolean firstColumn;
	private boolean nonUnique;

	public ERColumn(ColumnNode node) {
		super();
		columnNode = node;
	}

	/**
	 * Reads type, size, nullability and scale from the current row; the column name is
	 * passed in.
	 */
	public ERColumn(ResultSet rs, String colName, boolean primaryKey, boolean foreignKey, boolean nonUnique, boolean first)
			throws SQLException {
		super();
		columnName = colName;
		typeName = rs.getString("TYPE_NAME"); 
		columnSize = rs.getString("COLUMN_SIZE"); 

		// Only an explicit "NO" marks the column required; "YES", an empty string or null all
		// leave it nullable.
		notNull = "NO".equalsIgnoreCase(rs.getString("IS_NULLABLE")); 

		int dDigits;
        try {
			// A null or non-numeric DECIMAL_DIGITS falls back to zero, because Integer.parseInt
			// throws NumberFormatException in both cases.
			dDigits = Integer.parseInt(rs.getString("DECIMAL_DIGITS")); 
        } catch (NumberFormatException e) {
            dDigits = 0;
        }
        // A positive scale turns the size into precision,scale: size "12" and 2 digits give
        // "12,2".
        if (dDigits > 0) {
            columnSize = columnSize + "," + dDigits; //$NON-NLS-1$
        }
        
		this.primaryKey = primaryKey;
		this.foreignKey = foreignKey;
		firstColumn = first;
		this.nonUnique = nonUnique;
	}

	public ERColumn(Element columnNode) {
		columnName = columnNode.getAttributeValue("name"); 
		// Boolean.valueOf yields false for a missing attribute, so absent key and required flags
		// read as false, and a missing unique attribute reads as non-unique.
		primaryKey = Boolean.valueOf(columnNode.getAttributeValue("primary_key")).booleanValue(); 
		foreignKey = Boolean.valueOf(columnNode.getAttributeValue("foreign_key")).booleanValue(); 
		notNull = Boolean.valueOf(columnNode.getAttributeValue("required")).booleanValue(); 
		nonUnique = !Boolean.valueOf(columnNode.getAttributeValue("unique")).booleanValue(); 
		// The Data child must be present, or the next line fails with a NullPointerException.
		Element dataNode = columnNode.getChild("Data"); 
		typeName = dataNode.getAttributeValue("type"); 
		columnSize = dataNode.getAttributeValue("size"); 
	}

	public String getName() {
		return columnName;
	}

	public String getTypeName() {
		// The size is appended in parentheses only when it is non-empty: type DECIMAL with size
		// "12,2" gives "DECIMAL(12,2)", and an empty size gives just "DECIMAL".
		return !Util.isNullOrEmpty(columnSize) ? typeName + "(" + columnSize + ")" //$NON-NLS-1$ //$NON-NLS-2$
				: typeName;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public boolean isPrimaryAndForeignKey() {
		return primaryKey & foreignKey;
	}

	public boolean isRequired()
	{
		return notNull;
	}

	public String getNullString()
	{
		if ( notNull )
			return "NN"; //$NON-NLS-1$
		else
			return ""; //$NON-NLS-1$
	}

	public String getDisplayString() {
		// Unlike getTypeName, this always wraps the size in parentheses, even when it is empty.
		String dString = columnName + ":" + typeName + "(" + columnSize + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return dString;
	}

	public boolean isFirstColumn() {
		return firstColumn;
	}

	public boolean isUnique() {
		return !nonUnique;
	}

	public Element toXML() {
		Element columnNode = new Element("Column"); 
		columnNode.setAttribute("name", columnName); 
		columnNode.setAttribute("primary_key", Boolean.toString(isPrimaryKey())); 
		columnNode.setAttribute("foreign_key", Boolean.toString(isForeignKey())); 
		columnNode.setAttribute("required", Boolean.toString(isRequired())); 
		columnNode.setAttribute("unique", Boolean.toString(isUnique())); 
		Element dataNode = new Element("Data"); 
		columnNode.addContent(dataNode);
		dataNode.setAttribute("type", typeName); 
		// The size attribute is written only when non-empty. Reading such an element back yields a
		// null size, and getTypeName then prints the bare type.
		if (!Util.isNullOrEmpty(columnSize))
			dataNode.setAttribute("size", columnSize); 
		return columnNode;
	}
}
