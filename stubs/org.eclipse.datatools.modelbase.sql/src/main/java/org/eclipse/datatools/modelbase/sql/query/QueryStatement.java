// Stand-in for the Data Tools SQL model (org.eclipse.datatools.modelbase.sql, not on Maven Central): only the members the parts
// call. A statement of the query model; this stand-in keeps its SQL text (it parses none).
package org.eclipse.datatools.modelbase.sql.query;

public class QueryStatement {

	private final String sql;

	public QueryStatement(String sql) {
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}
}
