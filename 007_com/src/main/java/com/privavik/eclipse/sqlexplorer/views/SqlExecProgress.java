package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.utils.MEQueryTokenizer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.sourceforge.dorlaria.fw.sql.ResultSetReader;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the statements of a SQL editor on its session's connection: the text is split at the
 * editor's command separator (outside quotes and comments), each statement is run in turn and
 * recorded in the SQL history, and the result sets are shown in the SQL results view. The first
 * SQL error stops the run and is kept for the caller to show.
 */
public class SqlExecProgress implements ISQLExecutionProgress {

	protected String _sql;

	protected Throwable _exception;

	protected boolean _sqlError;

	private SQLConnection _connection;

	private String _separator = ";"; //$NON-NLS-1$

	private int _updateCount;

	public SqlExecProgress() {
	}

	public void init(SQLEditor editor) {
		String selected = editor.getSQLTextViewer().getTextWidget().getSelectionText();
		_sql = selected != null && selected.trim().length() > 0 ? selected
				: editor.getSQLTextViewer().getDocument().get();
		_connection = editor.getSession().getConnection();
		String separator = editor.getCommandSeparator();
		if (separator != null && separator.length() > 0) {
			_separator = separator;
		}
		_exception = null;
		_sqlError = false;
	}

	public void run(IProgressMonitor monitor) {
		long start = System.currentTimeMillis();
		ArrayList rsList = new ArrayList();
		processQuery(_sql, _connection, monitor, rsList);
		showResults(rsList, start);
	}

	/**
	 * Runs each statement of sql in turn; the result sets become SqlTableModels in rsList. The
	 * update counts are added up.
	 */
	protected void processQuery(String sql, SQLConnection connection, IProgressMonitor monitor,
			ArrayList rsList) {
		_updateCount = 0;
		MEQueryTokenizer tokenizer = new MEQueryTokenizer(sql, _separator, getComments(false),
				getQuoteChars(connection), 0);
		while (tokenizer.hasQuery()) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			String query = tokenizer.nextQuery().getQuery();
			if (query.trim().length() == 0) {
				continue;
			}
			if (monitor != null) {
				monitor.subTask(query);
			}
			if (SQLExplorerPlugin.getDefault() != null) {
				SQLExplorerPlugin.getDefault().addSQLtoHistory(query);
			}
			Statement stmt = null;
			try {
				stmt = connection.getConnection().createStatement();
				if (SQLExplorerPlugin.getDefault() != null) {
					stmt.setFetchSize(SQLExplorerPlugin.getFetchSize());
				}
				boolean isResultSet = stmt.execute(query);
				while (true) {
					if (isResultSet) {
						ResultSet rs = stmt.getResultSet();
						SQLTableSorter sorter = new SQLTableSorter(rs.getMetaData().getColumnCount(),
								rs.getMetaData());
						rsList.add(new SqlTableModel(new ResultSetReader(rs), rs.getMetaData(),
								connection, sorter));
					} else {
						int count = stmt.getUpdateCount();
						if (count == -1) {
							break;
						}
						_updateCount += count;
					}
					isResultSet = stmt.getMoreResults();
				}
			} catch (SQLException e) {
				_exception = e;
				_sqlError = true;
				return;
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						SQLExplorerPlugin.error(Messages.SqlExecProgress_could_not_close_statement, e);
					}
				}
			}
		}
	}

	/**
	 * Shows the result sets (several as tabs) in the SQL results view, with the time taken since
	 * start and the rows that updates touched.
	 */
	protected void showResults(final ArrayList rsList, long start) {
		if (_sqlError) {
			return;
		}
		final long elapsed = System.currentTimeMillis() - start;
		final String status = _updateCount > 0
				? Messages.format(Messages.SqlExecProgress_time_elapsed_mas_updated_rowcount,
						String.valueOf(elapsed), String.valueOf(_updateCount))
				: Messages.format(Messages.SqlExecProgress_time_elapsed_ms, String.valueOf(elapsed));
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					SqlTableModel[] models = (SqlTableModel[]) rsList.toArray(new SqlTableModel[rsList.size()]);
					if (models.length > 1) {
						for (int i = 0; i < models.length; i++) {
							models[i].setMultipleResultSet();
						}
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					SQLResultsView view = (SQLResultsView) page.showView(SQLExplorerViewConstants.SQLEXPLORER_SQLRESULT);
					view.setData(models);
					view.setStatus(status);
				} catch (Throwable e) {
					SQLExplorerPlugin.error(Messages.SqlExecProgress_error_displaying_data, e);
				}
			}
		});
	}

	public Throwable getException() {
		return _exception;
	}

	public boolean isSqlError() {
		return _sqlError;
	}

	/**
	 * The markers of single-line comments: "--", and with all also "#" (MySQL).
	 */
	public static String[] getComments(boolean all) {
		return all ? new String[] { "--", "#" } : new String[] { "--" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The quote characters that a statement separator does not split inside: the string quote,
	 * and the connection's identifier quote (none without a connection).
	 */
	public static char[] getQuoteChars(SQLConnection connection) {
		String quote = null;
		try {
			quote = connection == null ? null : connection.getConnection().getMetaData().getIdentifierQuoteString();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SqlExecProgress_could_not_get_database_name, e);
		}
		if (quote == null || quote.trim().length() != 1 || quote.charAt(0) == '\'') {
			return new char[] { '\'' };
		}
		return new char[] { '\'', quote.charAt(0) };
	}
}
