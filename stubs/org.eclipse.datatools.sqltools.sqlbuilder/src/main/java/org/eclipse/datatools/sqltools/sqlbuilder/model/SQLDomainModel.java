// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the statement being built (as text; the stand-in parses no SQL) and its connection.
package org.eclipse.datatools.sqltools.sqlbuilder.model;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;

public class SQLDomainModel {

	/** The statement skeleton of each type: 0 select, 1 insert, 2 update, 3 delete. */
	private static final String[] SKELETONS = { "SELECT ", "INSERT INTO ", "UPDATE ", "DELETE FROM " }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private QueryStatement statement = new QueryStatement(""); //$NON-NLS-1$
	private SQLBuilderConnectionInfo connectionInfo;

	public QueryStatement getSQLStatement() {
		return statement;
	}

	public void setSQL(String sql) {
		statement = new QueryStatement(sql == null ? "" : sql); //$NON-NLS-1$
	}

	/** Starts an empty statement of the type (0 select, 1 insert, 2 update, 3 delete). */
	public void initializeFromType(int type) {
		setSQL(SKELETONS[type >= 0 && type < SKELETONS.length ? type : 0]);
	}

	public SQLBuilderConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(SQLBuilderConnectionInfo info) {
		connectionInfo = info;
	}
}
