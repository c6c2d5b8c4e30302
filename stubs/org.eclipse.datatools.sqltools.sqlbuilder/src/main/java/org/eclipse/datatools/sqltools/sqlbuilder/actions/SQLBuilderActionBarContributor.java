// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the contributor of a builder's actions; the global handlers follow the active builder.
package org.eclipse.datatools.sqltools.sqlbuilder.actions;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.EditorActionBarContributor;

public class SQLBuilderActionBarContributor extends EditorActionBarContributor {

	private final Map<String, IAction> actions = new HashMap<String, IAction>();
	private SQLBuilder sqlBuilder;

	protected void setAction(String id, IAction action) {
		actions.put(id, action);
	}

	public IAction getAction(String id) {
		return actions.get(id);
	}

	public void setActiveSQLBuilder(SQLBuilder sqlBuilder) {
		this.sqlBuilder = sqlBuilder;
	}

	public SQLBuilder getActiveSQLBuilder() {
		return sqlBuilder;
	}

	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
	}

	public void setActiveEditor(IEditorPart editor) {
		if (editor instanceof org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilderEditor) {
			SQLBuilder builder = ((org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilderEditor) editor).getSQLBuilder();
			if (builder.getActionBarContributor() != null && builder.getActionBarContributor() != this)
				builder.getActionBarContributor().setActiveSQLBuilder(builder);
			setActiveSQLBuilder(builder);
		}
	}
}
