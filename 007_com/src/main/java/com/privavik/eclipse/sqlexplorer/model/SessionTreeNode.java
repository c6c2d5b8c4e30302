package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.id.UidIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLAlias;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An open session in the Database view: the connection made from a profile, and the database
 * model read from its metadata. Auto-commit and commit-on-close follow the preferences.
 */
public class SessionTreeNode implements ISessionTreeNode, ISession {

	private SQLConnection _connection;

	private final ISQLAlias _alias;

	private final SessionTreeModel _model;

	private final String _password;

	private final IIdentifier _id = new UidIdentifier();

	private DatabaseModel _dbModel;

	private final List _listeners = new ArrayList();

	public SessionTreeNode(SQLConnection connection, ISQLAlias alias, SessionTreeModel model,
			IProgressMonitor monitor, String password) throws InterruptedException {
		_connection = connection;
		_alias = alias;
		_model = model;
		_password = password;
		IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		try {
			connection.setAutoCommit(store.getBoolean("autocommit")); //$NON-NLS-1$
			connection.setCommitOnClose(store.getBoolean("commitonclose")); //$NON-NLS-1$
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_error_getting_alias, e);
		}
		if (monitor != null) {
			monitor.setTaskName(Messages.SessionTreeNode_taskname_reading_metadata);
			monitor.subTask(Messages.SessionTreeNode_retrieving_metadata);
		}
		_dbModel = new DatabaseModel(this);
		if (monitor != null && monitor.isCanceled()) {
			throw new InterruptedException(Messages.SessionTreeNode_operation_cancelled_by_user);
		}
		ContributionManager contributions = SQLExplorerPlugin.getDefault().getExtensionManager();
		if (contributions != null) {
			contributions.sessionStarted(this);
		}
	}

	public SQLConnection getConnection() {
		return _connection;
	}

	public SQLConnection setSQLConnection(SQLConnection connection) {
		SQLConnection old = _connection;
		_connection = connection;
		_dbModel = new DatabaseModel(this);
		_model.modelChanged(this, SessionTreeModelChangedListener.SessionChangeEvent.CHANGED);
		return old;
	}

	public IIdentifier getIdentifier() {
		return _id;
	}

	public ISQLAlias getAlias() {
		return _alias;
	}

	public IConnectionProfile getProfile() {
		return (IConnectionProfile) _alias;
	}

	/** The password the session was opened with (a reconnect uses it again). */
	public String getPassword() {
		return _password;
	}

	public DatabaseModel getDatabaseModel() {
		return _dbModel;
	}

	public SessionTreeModel getSessionTreeModel() {
		return _model;
	}

	public Object[] getChildren() {
		return _dbModel.getChildren();
	}

	public Object getParent() {
		return _model.getRoot();
	}

	public boolean isAutoCommitMode() {
		try {
			return _connection.getAutoCommit();
		} catch (SQLException e) {
			return true;
		}
	}

	public boolean supportsCatalogs() {
		return _dbModel.supportsCatalogs();
	}

	public String getCatalog() throws java.sql.SQLException {
		return _connection.getCatalog();
	}

	public void setCatalog(String catalog) throws java.sql.SQLException {
		_connection.setCatalog(catalog);
	}

	public void commit() {
		try {
			_connection.commit();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_error_commiting, e);
		}
	}

	public void rollback() {
		try {
			_connection.rollback();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_error_rollbacking, e);
		}
	}

	public void addListener(ISessionTreeClosedListener listener) {
		_listeners.add(listener);
	}

	public void removeListener(ISessionTreeClosedListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Tells the contributions and the listeners, closes the connection and leaves the tree.
	 */
	public void close() {
		ContributionManager contributions = SQLExplorerPlugin.getDefault().getExtensionManager();
		if (contributions != null) {
			contributions.sessionEnding(this);
		}
		Object[] listeners = _listeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ISessionTreeClosedListener) listeners[i]).sessionTreeClosed();
		}
		try {
			_connection.close();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_error_closing_database, e);
		}
		_model.getRoot().remove(this);
		_model.modelChanged(this, SessionTreeModelChangedListener.SessionChangeEvent.CLOSED);
	}

	public String toString() {
		boolean showUser = SQLExplorerPlugin.getDefault().getPreferenceStore()
				.getBoolean("showUsernameinConnection"); //$NON-NLS-1$
		String user = _alias.getUserName();
		if (showUser && user != null && user.length() > 0) {
			return Messages.format(Messages.SessionTreeNode_connected_to, _alias.getName(), user);
		}
		return Messages.format(Messages.SessionTreeNode_connected_to_without_username, _alias.getName());
	}
}
