/*
 * Holds the column children of one table, filled either from live database metadata through a
 * table node or from a saved Columns element. On the metadata path it also reads foreign-key rows,
 * registers each one as a relationship on the owning diagram, and records their keys for
 * getRelationshipNames. Each metadata result set is fetched in its own try block so one failure is
 * logged without stopping the others, and every result set is closed in the finally block. The
 * relationship-name set exists only after the metadata path has run, and addExportedRelationships
 * reads through the same table node.
 */
package com.privavik.eclipse.erdesigner.model;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.jdom.Element;

/**
 * A node used to store details about a table. This is added as a child to each
 * of the tables listed in a ERDiagram node.
 * 
 */
public class ERTableDetail extends ERBasicModel {

	private TableNode tableNode;
	private ERDiagram erd;
	private String name;
	private HashSet relationshipNamesSet;
	
	public ERTableDetail(TableNode tableNode, ERDiagram diagram) {
		this.tableNode = tableNode;
		this.erd = diagram;
		name = tableNode.toString();
		addColumns();
	}

	/**
	 * Name and table node stay unset on this path, so the metadata-based methods have no table to
	 * query.
	 */
	public ERTableDetail(Element tableNode, ERDiagram diagram) {
		this.erd = diagram;
		addColumns(tableNode);
	}

	private void addColumns(Element tableNode) {
		Element columnsNode = tableNode.getChild("Columns"); //$NON-NLS-1$
		if (columnsNode == null)
			return;
		Iterator iter = columnsNode.getContent().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (!(obj instanceof Element)) continue;
			Element columnNode = (Element) obj;
			if (columnNode.getName().equals("Column")) { //$NON-NLS-1$
				addChild(new ERColumn(columnNode));
			}
		}
	}
	
	private void addColumns() {
		
		ResultSet rs = null;
		ResultSet pk = null;
		ResultSet fk = null;
		ResultSet is = null;
		
		try {
			try {
				rs = tableNode.getColumns();
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_column, e);
			}
			try {
				pk = tableNode.getPK();
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_primary_key, e);
			}
			try {
				is = tableNode.getIndexes();
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_index, e);
			}
			HashMap uniqueColMap = new HashMap();
			try {
				fk = tableNode.getFK();
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_foreign_key, e);
			}
			// Passed as true only for the first column built, then cleared.
			boolean first = true;
			
			// retrieve the primary key columns
			List primaryKeys = new ArrayList();
			while(pk != null && pk.next()) {
				primaryKeys.add(pk.getString("COLUMN_NAME")); //$NON-NLS-1$
			}
			// retrieve the foreign key columns
			relationshipNamesSet = new HashSet();
			List foreignKeys = addRelationshipsFromRS(fk);
			// retrieve the unique indexed columns
			Boolean NonUnique;
			while(is != null && is.next()) {
				// Maps column name to its NON_UNIQUE flag; a column in several indexes keeps the
				// last row read.
				uniqueColMap.put(is.getString("COLUMN_NAME"), new Boolean(is.getBoolean("NON_UNIQUE"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
				NonUnique = (Boolean) uniqueColMap.get(colName);
				// if we can't find information about an indexed column assume not unique
				boolean nonUnique = NonUnique == null? true :NonUnique.booleanValue();
				boolean primaryKey = primaryKeys.contains(colName);
				boolean foreignKey = foreignKeys.contains(colName);
				addChild(new ERColumn(rs, colName, primaryKey, foreignKey, nonUnique, first));
				first = false;
			}
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_column, e);
			
		} finally {
			if(rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_column_result_set, e);
				}
			if(pk != null)
				try {
					pk.close();
				} catch (Exception e) {
					SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_primary_key_result_set, e);
				}
			if(fk != null)
				try {
					fk.close();
				} catch (Exception e) {
					SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_foreign_key_result_set, e);
				}
			if(is != null)
				try {
					is.close();
				} catch (Exception e) {
					SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_index_result_set, e);
				}
		}
	}
	
	
	/**
	 * Each result row is one column pair, so a two-column key calls addRelationship twice with the
	 * same FK_NAME. Returns the foreign-key column names in row order, possibly repeated;
	 * addExportedRelationships ignores this return value.
	 */
	private List addRelationshipsFromRS(ResultSet rs) throws SQLException {
		String pkTable, fkTable, pkColumn, fkColumn, fkName;
		List keys = new ArrayList();
		while (rs != null && rs.next()) {
			pkTable  = rs.getString("PKTABLE_NAME"); //$NON-NLS-1$
			fkTable  = rs.getString("FKTABLE_NAME");//$NON-NLS-1$
			pkColumn = rs.getString("PKCOLUMN_NAME"); //$NON-NLS-1$
			fkColumn = rs.getString("FKCOLUMN_NAME"); //$NON-NLS-1$
			fkName = rs.getString("FK_NAME");
			erd.addRelationship(fkName, pkTable, fkTable, pkColumn, fkColumn);
			keys.add(fkColumn);
			// The key has the same format the relationship class uses for lookups, so the diagram
			// can match these names to saved relationships.
			relationshipNamesSet.add(ERRelationship.getRelationshipKey (fkTable, fkName));
		} 
		return keys;
	}
	
	public void addExportedRelationships() {
		ResultSet ek = null;
		try {
			ek = tableNode.getExportedKeys();
			addRelationshipsFromRS(ek);
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_exported_key, e);
		} finally {
			if(ek != null)
				try {
					ek.close();
				} catch (Exception e) {
					SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_exported_key_result_set, e);
				}
		}
	}
	
	public HashSet getRelationshipNames() {
		return relationshipNamesSet;
	}
	/**
	 * Returns an ArrayList of columns named in list. 
	 */
	public ArrayList getERColumns(List columns) {
		// Results follow the table's own column order, not the order of the requested names, and
		// names with no matching column are skipped. For example, asking for [B, A] on columns A,
		// B, C returns [A, B].
		ArrayList erColumns = new ArrayList();
		Iterator iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			ERColumn column = (ERColumn) iter.next();
			if (columns.contains(column.getName())) {
				erColumns.add(column);
			}
		}
		return erColumns;
	}
	
	public void fontChanged(Font font) {
		Iterator iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			ERColumn column = (ERColumn) iter.next();
			// Fires "Detail Font" on every column with the new font as the new value, so column
			// views can refresh.
			column.firePropertyChange("Detail Font", null, font); //$NON-NLS-1$
		}
	}

	public	Element	toXML () {
		// Builds the Columns element that addColumns(Element) looks for as a child of the table
		// element.
		Element	columnsNode = new Element ( "Columns" ); //$NON-NLS-1$
		Iterator	iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			ERColumn column = (ERColumn) iter.next();
			columnsNode.addContent(column.toXML());
		}
		return columnsNode;
	}
}
