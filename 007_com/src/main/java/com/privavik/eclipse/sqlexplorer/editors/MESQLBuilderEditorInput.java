/*
 * Editor input that points the DTP SQL builder at an open SQL Explorer session instead of a DTP
 * connection. The constructor builds a throw-away DTP profile that describes the detected database
 * product and version. It wraps the session's JDBC connection in a ConnectionInfoImpl and installs
 * a connection info that always reports connected and serves the shared database model from that
 * wrapper. Each input takes its display name from the plugin's next element value.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.ISession;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Properties;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionFactory;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfoImpl;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.sqlbuilder.input.ISQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.input.SQLBuilderEditorInput;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLBuilderConnectionInfo;
import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLStatementInfo;

public class MESQLBuilderEditorInput extends SQLBuilderEditorInput
		implements
		ISQLBuilderEditorInput {

	private SQLConnection sqlConnection;
	private ConnectionInfoImpl connectionInfo;
	private String name;
	private ISession session;

	public MESQLBuilderEditorInput(ISession session, String statement) {
		// The profile comes from a static helper because it must exist before the superclass
		// constructor runs; a null statement gives no statement info.
		super(getConnectionProfile(session), statement != null ? new SQLStatementInfo(
				statement) : null, null);
		this.session = session;
		ConnectionFactory factory = new ConnectionFactory();
		sqlConnection = session.getConnection();
		Connection connection = sqlConnection.getConnection();
		// Wraps the session's live JDBC connection; MESQLBuilderConnectionInfo later reads the
		// shared database model from this wrapper.
		connectionInfo = new ConnectionInfoImpl(getConnectionProfile(),
				factory.getClass(), connection, true);
		setConnectionInfo(new MESQLBuilderConnectionInfo(
				getConnectionProfile(), sqlConnection, connectionInfo));
		// The plugin's next element value fills the message pattern to form the editor name.
		name = MessageFormat
				.format(Messages.MESQLBuilderEditorInput_text_query_editor,
						SQLExplorerPlugin.getDefault().getNextElement());
	}

	public String getName() {
		return name;
	}

	public ISession getSession() {
		return session;
	}

	/**
	 * Uses the same detection as MEConnectionFactory.updateProfile, registry first and then
	 * TableEditUtil, but the result goes into a new profile named "temp profile" rather than a
	 * registered one; the session must already hold a JDBC connection.
	 */
	private static IConnectionProfile getConnectionProfile(ISession session) {
		Connection connection = session.getConnection().getConnection();
		DatabaseDefinition detectedDBDefinition = RDBCorePlugin.getDefault()
				.getDatabaseDefinitionRegistry().recognize(connection);
		String[] productVersion;
		if (detectedDBDefinition != null) {
			productVersion = new String[] { detectedDBDefinition.getProduct(),
					detectedDBDefinition.getVersion() };
		} else {
			productVersion = TableEditUtil.getDTPProductVersion(session.getConnection().getConnection());
		}
		ConnectionProfile profile = new ConnectionProfile("temp profile", //$NON-NLS-1$
				"", //$NON-NLS-1$
				productVersion[0], productVersion[1], false, null);
		Properties properties = new Properties();
		properties.setProperty("server.name", productVersion[0]); //$NON-NLS-1$
		properties.setProperty("server.version", productVersion[1]); //$NON-NLS-1$
		profile.setProperties("org.eclipse.datatools.connectivity.versionInfo", //$NON-NLS-1$
				properties);
		properties = new Properties();
		properties.setProperty("org.eclipse.datatools.connectivity.db.vendor", //$NON-NLS-1$
				productVersion[0]);
		properties.setProperty("org.eclipse.datatools.connectivity.db.version", //$NON-NLS-1$
				productVersion[1]);
		profile.setBaseProperties(properties);
		return profile;
	}

	/**
	 * Connection info for the builder, backed directly by the session's SQLConnection.
	 */
	public static class MESQLBuilderConnectionInfo extends
			SQLBuilderConnectionInfo {

		private ConnectionInfoImpl connInfoImpl;
		private SQLConnection sqlConnection;

		public MESQLBuilderConnectionInfo(IConnectionProfile connectionProfile,
				SQLConnection sqlConnection, ConnectionInfoImpl connInfoImpl) {
			super(connectionProfile);
			this.sqlConnection = sqlConnection;
			this.connInfoImpl = connInfoImpl;
		}

		@Override
		public Database getDatabase() {
			return connInfoImpl.getSharedDatabase();
		}

		@Override
		public boolean isConnected() {
			// Reports connected without checking, since the input is created from a session whose
			// JDBC connection was already obtained.
			return true;
		}

		@SuppressWarnings("restriction")
		public SQLConnection getSQLConnection() {
			return sqlConnection;
		}

		public Connection getExecutionConnection() {
			// Statements run on the session's current JDBC connection, which is read anew at each
			// call.
			return sqlConnection.getConnection();
		}
	}

}
