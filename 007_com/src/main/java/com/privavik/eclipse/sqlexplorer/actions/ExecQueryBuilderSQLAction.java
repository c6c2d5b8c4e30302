/*
 * Executes the statement of a SQL query builder editor. run forces a reparse of the editor text
 * and asks for values of any parameter markers. When execution should proceed, it runs
 * SqlBuilderExecProgress with the substituted SQL and the builder's connection in a progress
 * dialog, then notifies the builder. setSQLBuilder must be called before run.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.editors.MESQLBuilderEditorInput;
import com.privavik.eclipse.sqlexplorer.views.SqlBuilderExecProgress;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.ExecuteAction;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLDomainModel;
import org.eclipse.datatools.sqltools.sqlbuilder.views.execute.ParameterMarkers;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;

public class ExecQueryBuilderSQLAction extends ExecuteAction {

	private String _sSQL;
	private SQLBuilder _sqlBuilder;
	
	/**
	 * ParameterMarkers yields the SQL with parameter values filled in and stores it in _sSQL. The
	 * returned flag says whether execution should go on.
	 */
	private boolean substituteParameters(QueryStatement stmt) {
		ParameterMarkers pm = new ParameterMarkers(stmt);
		_sSQL = pm.substituteParameters();
		return pm.getContinueExecution();
	}

	public void setSQLBuilder(SQLBuilder sqlBuilder) {
		_sqlBuilder = sqlBuilder;
	}
	
	@Override
	public void run() {
		
		// Cleared first so SQL from an earlier run is never reused.
		_sSQL = null;
		// reparse - just in case the model wasnt updated
		boolean currentTextModified = _sqlBuilder.getSourceViewer()
				.isTextChanged();
		_sqlBuilder.getSourceViewer().setTextChanged(true);// set as modified -
		// to force use the
		// text and not the
		// model
		_sqlBuilder.getSourceViewer().setParseRequired(true);

		_sqlBuilder.reparseIfRequired();
		// The text-changed flag is forced to true only for the reparse and then restored, so the
		// editor's modified state after run matches its state before.
		_sqlBuilder.getSourceViewer().setTextChanged(currentTextModified);

		// check for parameter markers
		SQLDomainModel domainModel = _sqlBuilder.getDomainModel();
		QueryStatement stmt = domainModel.getSQLStatement();
		boolean continueExecution = substituteParameters(stmt);

		// if there were no parameters or continue was pressed, execute
		if (continueExecution) {
			// The builder's connection info must be an MESQLBuilderConnectionInfo; any other kind
			// makes this cast fail.
			MESQLBuilderEditorInput.MESQLBuilderConnectionInfo info = (MESQLBuilderEditorInput.MESQLBuilderConnectionInfo) _sqlBuilder
					.getDomainModel().getConnectionInfo();
			
			SqlBuilderExecProgress progress = new SqlBuilderExecProgress();
			progress.init(_sSQL,info.getSQLConnection());

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(_sqlBuilder
					.getDesignViewer().getShell());
			try {
				// Forked and cancelable; any exception from the dialog is reported to the user.
				dialog.run(true, true, progress);
			} catch (Exception e) {
				// For an InvocationTargetException the wrapped cause is shown, so the dialog names
				// the real failure rather than the wrapper.
				Throwable t = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
				MessageDialog.openError(_sqlBuilder.getDesignViewer().getShell(), "SQL Execution", t.toString());
			}
			
			// Called after success or failure, but only when execution went ahead.
			_sqlBuilder.notifySQLExecuted();
		}
	}

}
