package com.privavik.eclipse.sqlexplorer.edittable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Meta information about the primary key of a table.  
 *  
 */
public class MEPrimaryKey {

	/** Catalog name for primary key table name.*/
	private String catalog;
	
	/** Schema name for primary key table name.*/
	private String schema;
	
	/** Primary key table table name.*/
	private String tableName;
	
	private String pkName;
		
	/** List of columns.*/
	private List columns = new LinkedList();

	public String getCatalog() {
		return catalog;
	}
	
	/**
	 * Consumes every row of the result set without closing it. The table fields come from the
	 * first row, and each row appends COLUMN_NAME in result order. An empty result leaves
	 * everything null and no columns.
	 */
	public MEPrimaryKey(final ResultSet primary)throws SQLException{
		while (primary.next()) {
			// A null tableName serves as the first-row marker. If the first row's TABLE_NAME is
			// null, the following row overwrites all four fields.
			if (tableName == null) {
				catalog = primary.getString("TABLE_CAT");
				schema = primary.getString("TABLE_SCHEM");
				tableName = primary.getString("TABLE_NAME");
				pkName = primary.getString("PK_NAME");
			}
			columns.add(primary.getString("COLUMN_NAME"));
		}
	}
	
	public MEPrimaryKey(){
	}
	
	public void setCatalog(final String catalog) {
		this.catalog = catalog;
	}
	
	public String getPkName() {
		return pkName;
	}
	
	public void setPkName(final String pkName) {
		this.pkName = pkName;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public void setSchema(final String schema) {
		this.schema = schema;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}
	
	public List getColumns() {
		return columns;
	}

}
