/*
 * Modal SQL builder dialog that edits a statement against an existing SQL Explorer session and
 * returns the resulting SQL, or null when the user declines or cancels.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.model.ISession;

import org.eclipse.datatools.sqltools.sqlbuilder.Messages;
import org.eclipse.datatools.sqltools.sqlbuilder.sqlbuilderdialog.SQLBuilderDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MESQLBuilderDialog extends SQLBuilderDialog {

	private ISession session;

	public MESQLBuilderDialog(Shell shell, String statement, ISession session) {
		super(shell);
		this._statement = statement;
		this.session = session;
	}

	@Override
	protected void initDialog() {
		setShellStyle(64 | 32 | 2048 | 16 | 65536);
		// A null editor part, so MESQLBuilder creates no action-bar contributor.
		_sqlBuilder = new MESQLBuilder(null);
	}

	@Override
	public String load() {
		MESQLBuilderEditorInput input = new MESQLBuilderEditorInput(session,
				_statement);
		boolean isInputLoaded = setInput(input);
		// When the statement cannot be loaded, the user decides whether to continue with the
		// builder anyway; declining returns null.
		if (!isInputLoaded) {
			String sMessage = Messages.SQLQueryBuilderDialogParseFailOnOpenAskUserMessage;
			boolean bContinue = MessageDialog
					.openQuestion(
							getParentShell(),
							Messages.SQLQueryBuilderDialogParseFailOnOpenAskUserTitle,
							sMessage);
			if (!bContinue) {
				return null;
			}
		}
		if (_statementType != null) {
			// Compared case-insensitively, UPDATE maps to 2, DELETE to 3 and INSERT to 1; any
			// other type stays 0.
			int statementType = 0;

			if (_statementType != null
					&& _statementType.equalsIgnoreCase("UPDATE")) //$NON-NLS-1$
			{
				statementType = 2;
			} else if (_statementType != null
					&& _statementType.equalsIgnoreCase("DELETE")) //$NON-NLS-1$
			{
				statementType = 3;
			} else if (_statementType != null
					&& _statementType.equalsIgnoreCase("INSERT")) //$NON-NLS-1$
			{
				statementType = 1;
			}
			getSQLBuilder().getDomainModel().initializeFromType(statementType);
		}

		// A blocking open makes open() return only after the dialog closes, so getSQL reads the
		// final statement.
		setBlockOnOpen(true);
		if (open() == IDialogConstants.OK_ID)
			return getSQL();
		else
			return null;
	}

}
