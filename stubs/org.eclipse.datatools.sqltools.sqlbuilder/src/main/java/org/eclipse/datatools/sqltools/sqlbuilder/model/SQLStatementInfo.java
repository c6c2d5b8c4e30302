// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the SQL a builder starts with.
package org.eclipse.datatools.sqltools.sqlbuilder.model;

public class SQLStatementInfo {

	private final String sql;

	public SQLStatementInfo(String sql) {
		this.sql = sql;
	}

	public String getSQLText() {
		return sql;
	}
}
