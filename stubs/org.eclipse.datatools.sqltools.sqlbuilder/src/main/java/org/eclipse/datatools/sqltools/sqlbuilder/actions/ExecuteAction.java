// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the action that runs the built statement.
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;

public class ExecuteAction extends Action {

	public ExecuteAction() {
		super("Run SQL"); //$NON-NLS-1$
	}

	private SQLBuilder sqlBuilder;

	public void setSQLBuilder(SQLBuilder sqlBuilder) {
		this.sqlBuilder = sqlBuilder;
	}

	protected SQLBuilder getSQLBuilder() {
		return sqlBuilder;
	}
}
