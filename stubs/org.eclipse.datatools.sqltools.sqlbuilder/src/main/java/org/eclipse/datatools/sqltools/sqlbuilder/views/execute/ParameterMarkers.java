// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// asks the user a value for each parameter marker (?) of a statement and puts the values in.
package org.eclipse.datatools.sqltools.sqlbuilder.views.execute;

import java.text.MessageFormat;

import org.eclipse.datatools.modelbase.sql.query.QueryStatement;
import org.eclipse.datatools.sqltools.sqlbuilder.Messages;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ParameterMarkers {

	private final String sql;
	private boolean continueExecution = true;

	public ParameterMarkers(QueryStatement statement) {
		sql = statement == null ? "" : statement.getSQL(); //$NON-NLS-1$
	}

	/** The statement with each marker outside quotes replaced by the value the user gave; a cancel stops it. */
	public String substituteParameters() {
		StringBuilder out = new StringBuilder();
		boolean inQuote = false;
		int n = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'')
				inQuote = !inQuote;
			if (c == '?' && !inQuote) {
				n++;
				InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), Messages.ParameterMarkers_title,
						MessageFormat.format(Messages.ParameterMarkers_message, Integer.valueOf(n)), "", null); //$NON-NLS-1$
				if (dialog.open() != Window.OK) {
					continueExecution = false;
					return null;
				}
				out.append(dialog.getValue());
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public boolean getContinueExecution() {
		return continueExecution;
	}
}
