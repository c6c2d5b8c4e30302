package com.privavik.eclipse.sqlexplorer.actions;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.ExecuteAction;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Contributes global action handlers to connect global retarget actions to the action
 * contributed by this type.
 */
public class MESQLBuilderActionBarContributor extends
		SQLBuilderActionBarContributor {
	 /**
	  * Replaces the builder's run action with ExecQueryBuilderSQLAction.
	  */
	 private ExecuteAction fRunSQLAction;
	
	public MESQLBuilderActionBarContributor() {
		fRunSQLAction = new ExecQueryBuilderSQLAction();
		fRunSQLAction.setId("RunSQLAction");
		fRunSQLAction.setActionDefinitionId("RunSQLAction");
		// Registered under the same "RunSQLAction" id that it was given.
		setAction("RunSQLAction", fRunSQLAction);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor#setActiveSQLBuilder(org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder)
	 */
	public void setActiveSQLBuilder(SQLBuilder sqlBuilder) {
		super.setActiveSQLBuilder(sqlBuilder);
		
		// Runs after super so the action always points at the currently active builder.
		fRunSQLAction.setSQLBuilder(sqlBuilder);
	}
	/**
	 * Registers the run SQL action as handler of the global run SQL actions.
	 * 
	 * @see org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor#init(org.eclipse.ui.IActionBars, org.eclipse.ui.IWorkbenchPage)
	 */
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
		// The run menu, the SQL menu and the toolbar all route to this one action instance.
		bars.setGlobalActionHandler("RunMenuRunSQLAction",fRunSQLAction); //$NON-NLS-1$
		bars.setGlobalActionHandler("SQLMenuRunSQLAction",fRunSQLAction); //$NON-NLS-1$
		bars.setGlobalActionHandler("ToolBarRunSQLAction",fRunSQLAction); //$NON-NLS-1$
	}
}
