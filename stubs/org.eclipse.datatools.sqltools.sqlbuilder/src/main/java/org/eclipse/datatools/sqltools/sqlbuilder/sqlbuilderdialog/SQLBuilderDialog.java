// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// a dialog that shows a builder and hands back the built statement.
package org.eclipse.datatools.sqltools.sqlbuilder.sqlbuilderdialog;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInput;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SQLBuilderDialog extends Dialog {

	protected String _statement;
	protected String _statementType;
	protected SQLBuilder _sqlBuilder;
	private String sql;

	public SQLBuilderDialog(Shell shell) {
		super(shell);
		initDialog();
	}

	protected void initDialog() {
		_sqlBuilder = new SQLBuilder(null);
	}

	public SQLBuilder getSQLBuilder() {
		return _sqlBuilder;
	}

	public boolean setInput(ISQLBuilderEditorInput input) {
		return _sqlBuilder.setInput(input);
	}

	/** Opens the dialog; the statement on OK, else null. */
	public String load() {
		setBlockOnOpen(true);
		return open() == OK ? getSQL() : null;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Control client = _sqlBuilder.createClient(area);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		gd.heightHint = 300;
		client.setLayoutData(gd);
		return area;
	}

	protected void okPressed() {
		sql = _sqlBuilder.getSQL();
		super.okPressed();
	}

	public String getSQL() {
		return sql != null ? sql : _sqlBuilder.getSQL();
	}
}
