/*
 * Keeps the open sessions under a single RootSessionTreeNode and tells registered listeners when
 * sessions open. Lookups scan the root's children, matching either by alias name or by the
 * database model's root node. createSessionTreeNode builds a session, adds it to the root and then
 * calls modelChanged, which passes the event to each listener in turn.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLAlias;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;

public class SessionTreeModel implements ISessionTreeNode {

	private RootSessionTreeNode _root;

	private ListenerList _listenerList = new ListenerList();

	/**
	 * Creates a new session tree model
	 */
	public SessionTreeModel() {
		super();
		_root = new RootSessionTreeNode();
	}

	public RootSessionTreeNode getRoot() {
		return _root;
	}

	/**
	 * The model itself acts as an invisible parent, so its only child is the root node.
	 */
	public Object[] getChildren() {
		return new Object[] { _root };
	}

	public Object getParent() {
		return _root.getParent();
	}

	public Object[] getActiveSessions() {
		return getRoot().getChildren();
	}

	/**
	 * Method getActiveSessions.
	 * 
	 * @param alias
	 */
	public Object[] getActiveSessions(ISQLAlias alias) {
		List sessions = new ArrayList();
		Object[] allSessions = getRoot().getChildren();

		for (int i = 0; i < allSessions.length; i++) {
			SessionTreeNode session = (SessionTreeNode) allSessions[i];

			// Sessions match by alias name, not by object identity, so two alias objects with
			// equal names find the same sessions.
			if (session.getAlias().getName().equals(alias.getName())) {
				sessions.add(session);
			}
		}

		return sessions.toArray();
	}

	/**
	 * Method hasActiveSessions.
	 */
	public boolean hasActiveSessions() {
		if (getActiveSessions() != null && getActiveSessions().length > 0)
			return true;
		return false;
	}

	/**
	 * Method hasActiveSession.
	 * 
	 * @param alias
	 */
	public boolean hasActiveSession(ISQLAlias alias) {
		if (getActiveSessions(alias).length > 0)
			return true;
		return false;
	}


	/**
	 * Method getActiveSession.
	 * 
	 * @param dbNode
	 */
	public SessionTreeNode getActiveSession(IDatabaseModelElement dbNode) {
		// Climbs from any element to its enclosing DatabaseNode. If none is found, dbNode ends as
		// null, and only a session whose model root is null would match.
		while (dbNode != null && !(dbNode instanceof DatabaseNode))
			dbNode = (IDatabaseModelElement) dbNode.getParent();
		
		Object[] allSessions = getRoot().getChildren();

		for (int i = 0; i < allSessions.length; i++) {
			SessionTreeNode session = (SessionTreeNode) allSessions[i];

			if (session.getDatabaseModel().getRootNode() == dbNode) {
				return session;
			}
		}

		return null;
	}
	
	/**
	 * @param connection
	 * @param profile
	 * @param monitor
	 * @param password
	 * @throws InterruptedException
	 */
	public void createSessionTreeNode(SQLConnection connection, ISQLAlias profile, IProgressMonitor monitor, String password) throws InterruptedException {
		SessionTreeNode session = null;
		try {
      session = new SessionTreeNode(connection, profile, this, monitor, password);
			_root.add(session);
		} catch (InterruptedException e) {
			throw e;
		} finally {
			// Runs in finally, so listeners hear OPENED even when the SessionTreeNode constructor
			// throws; in that case the node passed is null and the root is unchanged.
			modelChanged(session, SessionTreeModelChangedListener.SessionChangeEvent.OPENED);
		}
	}

	public void addListener(SessionTreeModelChangedListener listener) {
		_listenerList.add(listener);
	}

	public void removeListener(SessionTreeModelChangedListener listener) {
		_listenerList.remove(listener);
	}

	/**
	 * @param stn
	 * @param event
	 */
	public void modelChanged(
		SessionTreeNode stn,
		SessionTreeModelChangedListener.SessionChangeEvent event) {
		// Takes the listener array first, so listeners added or removed during dispatch do not
		// affect this round.
		Object[] listeners = _listenerList.getListeners();

		// Each listener's failure is logged and does not stop the remaining listeners from getting the event.
		for (int i = 0; i < listeners.length; i++) {
			try {
				SessionTreeModelChangedListener visTree =
					(SessionTreeModelChangedListener) listeners[i];
				visTree.modelChanged(stn, event);
			} catch (Throwable e) {
				SQLExplorerPlugin.error("Session tree listener failed to handle " + event, e);
			}
		}
	}
}
