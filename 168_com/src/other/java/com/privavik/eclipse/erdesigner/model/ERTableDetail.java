/*
 * Holds the column children of one ER table, filled either from live JDBC metadata of a TableNode
 * or from a saved Columns element. The metadata path reads columns, primary keys, indexes and
 * foreign keys. It registers each foreign-key row as a diagram relationship, then builds one
 * ERColumn per column with its key and uniqueness flags. getERColumns lets relationships map names
 * to columns, and toXML writes the Columns element that the XML constructor reads back.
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

public class ERTableDetail extends ERBasicModel 
{
	private TableNode tableNode;
	private ERDiagram erd;
	private String name;
	/**
	 * Keys from ERRelationship.getRelationshipKey for each foreign-key row read; never set for
	 * instances loaded from XML.
	 */
	private HashSet relationshipNamesSet;

	public ERTableDetail(TableNode tableNode, ERDiagram diagram)
	{
		this.tableNode = tableNode;
		this.erd = diagram;
		name = tableNode.toString();

		addColumns();
	}

	/**
	 * Keeps no TableNode, so only the metadata constructor supports addExportedRelationships.
	 */
	public ERTableDetail(Element tableNode, ERDiagram diagram)
	{
		erd = diagram;

		addColumns(tableNode);
	}

	private void addColumns(Element tableNode)
	{
		Element columnsNode = tableNode.getChild("Columns");
		if(columnsNode == null) return;

		Iterator iter = columnsNode.getContent().iterator();

		while(iter.hasNext())
		{
			Object obj = iter.next();
			if(!(obj instanceof Element)) continue;

			Element columnNode = (Element) obj;
			if(columnNode.getName().equals("Column"))
				addChild(new ERColumn(columnNode));
		}
	}

	/**
	 * Each metadata query is tried separately, so a failure is logged and the others still run; a
	 * null result set is then skipped by its loop.
	 */
	private void addColumns()
	{
		boolean first = true;
		ResultSet rs = null, pk = null, fk = null, is = null;

		try
		{
			try{ rs = tableNode.getColumns(); } 
			catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_column, e); }

			try{ pk = tableNode.getPK(); } 
			catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_primary_key, e); }

			try{ is = tableNode.getIndexes(); } 
			catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_index, e); }

			HashMap uniqueColMap = new HashMap();
			try{ fk = tableNode.getFK(); }
			catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_foreign_key, e); }

			List primaryKeys = new ArrayList(), foreignKeys;

			while(pk != null && pk.next())
				primaryKeys.add(pk.getString("COLUMN_NAME")); //$NON-NLS-1$

			// Must exist before addRelationshipsFromRS adds keys to it.
			relationshipNamesSet = new HashSet();
			foreignKeys = addRelationshipsFromRS(fk);

			// Maps column name to its NON_UNIQUE flag; a column in several indexes keeps the flag
			// from the last row read.
			while(is != null && is.next())
				uniqueColMap.put(is.getString("COLUMN_NAME"), new Boolean(is.getBoolean("NON_UNIQUE"))); //$NON-NLS-1$ //$NON-NLS-2$

			while(rs.next())
			{
				String colName = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
				Boolean NonUnique = (Boolean)uniqueColMap.get(colName);
				// Columns in no index count as non-unique.
				boolean nonUnique = NonUnique == null ? true : NonUnique.booleanValue();
				boolean primaryKey = primaryKeys.contains(colName);
				boolean foreignKey = foreignKeys.contains(colName);

				addChild(new ERColumn(rs, colName, primaryKey, foreignKey, nonUnique, first));

				// first is true only for the first column added.
				first = false;
			}
		}
		catch(Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_column, e); }
		finally
		{
			// Each result set closes in its own try, so one failed close still lets the others
			// close.
			if(rs != null) try { rs.close(); } catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_column_result_set, e); }
			if(pk != null) try { pk.close(); } catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_primary_key_result_set, e); }
			if(fk != null) try { fk.close(); } catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_foreign_key_result_set, e); }
			if(is != null) try { is.close(); } catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_index_result_set, e); }
		}
	}

	/**
	 * Each row is one column pair of a foreign key, so a two-column key calls erd.addRelationship
	 * twice with the same FK_NAME. The set keeps that key once, while the returned list holds
	 * every foreign-key column, duplicates included.
	 */
	private List addRelationshipsFromRS(ResultSet rs) throws SQLException
	{
		List keys = new ArrayList();

		while(rs != null && rs.next())
		{
			String pkTable  = rs.getString("PKTABLE_NAME"); //$NON-NLS-1$
			String fkTable  = rs.getString("FKTABLE_NAME"); //$NON-NLS-1$
			String pkColumn = rs.getString("PKCOLUMN_NAME"); //$NON-NLS-1$
			String fkColumn = rs.getString("FKCOLUMN_NAME"); //$NON-NLS-1$
			String fkName = rs.getString("FK_NAME"); //$NON-NLS-1$

			erd.addRelationship(fkName, pkTable, fkTable, pkColumn, fkColumn);

			keys.add(fkColumn);
			relationshipNamesSet.add(ERRelationship.getRelationshipKey(fkTable, fkName));
		}

		return keys;
	}

	/**
	 * Adds relationships in which other tables reference this one, using the same row handling;
	 * relationshipNamesSet must already have been created by addColumns.
	 */
	public void addExportedRelationships()
	{
		ResultSet ek = null;

		try
		{
			ek = tableNode.getExportedKeys();
			addRelationshipsFromRS(ek);
		}
		catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_could_not_retrieve_exported_key, e); }
		finally
		{
			if(ek != null) try { ek.close(); } catch (Exception e) { SQLExplorerPlugin.error(Messages.ERTableDetail_error_closing_exported_key_result_set, e); }
		}
	}

	public HashSet getRelationshipNames()
	{
		return relationshipNamesSet;
	}

	/**
	 * Result follows the order of the children, not of the given names; names with no matching
	 * column are dropped.
	 */
	public ArrayList getERColumns(List columns)
	{
		ArrayList erColumns = new ArrayList();

		for (Iterator iter = getChildren().iterator(); iter.hasNext();) 
		{
			ERColumn column = (ERColumn) iter.next();
			if(columns.contains(column.getName()))
				erColumns.add(column);
		}

		return erColumns;
	}

	/**
	 * Sends the new font to each column as a "Detail Font" property event.
	 */
	public void fontChanged(Font font)
	{
		for (Iterator iter = getChildren().iterator(); iter.hasNext();) 
		{
			ERColumn column = (ERColumn) iter.next();
			column.firePropertyChange("Detail Font", null, font);			
		}
	}

	/**
	 * Writes one child per column in child order, inside the Columns element that
	 * addColumns(Element) reads back.
	 */
	public Element toXML()
	{
		Element columnsNode = new Element("Columns");

		for (Iterator iter = getChildren().iterator(); iter.hasNext();) 
		{
			ERColumn column = (ERColumn) iter.next();
			columnsNode.addContent(column.toXML());
		}

		return columnsNode;
	}
}
