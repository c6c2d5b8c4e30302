package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

/**
 * An open connection to a database, made from a connection profile.
 */
public interface ISession {

	public SQLConnection getConnection();

	/** Replaces the connection, for instance after a reconnect; returns the one replaced. */
	public SQLConnection setSQLConnection(SQLConnection connection);

	/** Identifies the session, unique while it is open. */
	public IIdentifier getIdentifier();

	public IConnectionProfile getProfile();

	/** The catalogs and schemas of the session's database. */
	DatabaseModel getDatabaseModel();
}
