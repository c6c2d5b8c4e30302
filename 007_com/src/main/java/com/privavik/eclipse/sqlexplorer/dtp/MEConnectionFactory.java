/*
 * Serves DTP connection requests by reusing SQL Explorer sessions. createConnection looks up or
 * creates one MEConnection per DTP profile in a synchronized map, then opens it if it has no live
 * JDBC connection. Opening finds the SQL Explorer profile of the same name minus the "ME_" prefix.
 * If that profile is not connected, it shows the password-connect dialog on the display thread,
 * then adopts the profile's first active session. Once that session yields a JDBC connection, the
 * detected database product and version are written back into the DTP profile's properties.
 */
package com.privavik.eclipse.sqlexplorer.dtp;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.sqlexplorer.actions.OpenPasswordConnectDialogAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionFactory;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;

public class MEConnectionFactory implements IConnectionFactory {

	/**
	 * One MEConnection per DTP profile, kept for the factory's lifetime, so repeated requests for
	 * the same profile share one session wrapper.
	 */
	private Map<IConnectionProfile, MEConnection> profileConnectionMap = Collections
			.synchronizedMap(new HashMap<IConnectionProfile, MEConnection>());

	/**
	 * Returns the cached connection and opens it only when isOpen finds no raw JDBC connection, so
	 * a connection already backed by a session comes back without another dialog.
	 */
	public IConnection createConnection(IConnectionProfile profile) {
		MEConnection meConnection = getMEConnection(profile);
		if (!meConnection.isOpen()) {
			meConnection.open();
		}
		return meConnection;
	}

	/**
	 * Synchronized so that two threads asking for a new profile at once don't each create and
	 * store a different MEConnection; the get-then-put pair is not atomic even on a synchronized
	 * map.
	 */
	private synchronized MEConnection getMEConnection(
			IConnectionProfile profile) {
		MEConnection meConnection = profileConnectionMap.get(profile);
		if (meConnection == null) {
			meConnection = new MEConnection(profile);
			profileConnectionMap.put(profile, meConnection);
		}
		return meConnection;
	}

	/**
	 * uid and pwd are not passed on; the connection is opened exactly as by the one-argument
	 * overload, with credentials coming from the SQL Explorer password dialog.
	 */
	public IConnection createConnection(IConnectionProfile profile, String uid,
			String pwd) {
		return createConnection(profile);
	}

	@SuppressWarnings("restriction")
	private void updateProfile(IConnectionProfile profile, Connection connection) {
		// The registry's recognizers are tried first; when none matches, the product and version
		// are read through TableEditUtil, used here as product at index 0 and version at index 1.
		DatabaseDefinition detectedDBDefinition = RDBCorePlugin.getDefault()
				.getDatabaseDefinitionRegistry().recognize(connection);
		String[] productVersion;
		if (detectedDBDefinition != null) {
			productVersion = new String[] { detectedDBDefinition.getProduct(),
					detectedDBDefinition.getVersion() };
		} else {
			productVersion = TableEditUtil.getDTPProductVersion(connection);
		}

		Properties properties = new Properties();
		properties.setProperty("server.name", productVersion[0]);
		properties.setProperty("server.version", productVersion[1]);
		profile.setProperties(
				"org.eclipse.datatools.connectivity.versionInfo", properties);

		// Vendor and version also go into the base properties, which are fetched, changed and set
		// back so the profile's other base properties are kept.
		properties = profile.getBaseProperties();
		properties.setProperty("org.eclipse.datatools.connectivity.db.vendor",
				productVersion[0]);
		properties.setProperty("org.eclipse.datatools.connectivity.db.version",
				productVersion[1]);
		profile.setBaseProperties(properties);

	}

	/**
	 * DTP connection view of a SQL Explorer session; it holds no JDBC connection of its own and
	 * reports open only while its adopted session has one.
	 */
	class MEConnection implements IConnection {

		private IConnectionProfile profile;
		private ISession session;

		public MEConnection(IConnectionProfile profile) {
			this.profile = profile;
		}

		public synchronized void open() {
			final com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile meProfile = SQLExplorerUtil
					.getConnectionProfile(convertDTP2ME(profile.getName()));
			final SQLExplorerPlugin sqlPlugin = SQLExplorerPlugin.getDefault();
			SessionTreeModel sessionTreeModel = sqlPlugin.getSessionTreeModel();
			// The dialog runs only for a known SQL Explorer profile that is not yet connected; if
			// no active session exists afterwards, session stays unset and isOpen stays false.
			if (meProfile != null && !meProfile.isConnected()) {
				PlatformSWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(
								null, meProfile, sqlPlugin.getDriverModel(),
								sqlPlugin.getPreferenceStore(), sqlPlugin
										.getSQLDriverManager());
						openDlgAction.run();
					}
				});
			}
			if (sessionTreeModel.hasActiveSession(meProfile)) {
				// Only the first active session of the profile is used.
				session = (ISession) sessionTreeModel.getActiveSessions(meProfile)[0];
				Object rawConnection = getRawConnection();
				if (rawConnection != null) {
					updateProfile(profile, (Connection) rawConnection);
				}
			}
		}

		public boolean isOpen() {
			if (getRawConnection() != null) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Null when no session was adopted or when the session has no SQLConnection.
		 */
		public Object getRawConnection() {
			SQLConnection sqlConnection = session != null ? session
					.getConnection() : null;
			return sqlConnection != null ? sqlConnection.getConnection()
					: null;
		}

		public void close() {
		}

		public Throwable getConnectException() {
			return null;
		}

		public IConnectionProfile getConnectionProfile() {
			return profile;
		}

	}

	/**
	 * The SQL Explorer profile behind a DTP profile name ("ME_orders" gives the profile "orders"), or null.
	 */
	public static com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile getConnectionProfile(String dtpName) {
		return SQLExplorerUtil.getConnectionProfile(convertDTP2ME(dtpName));
	}

	/**
	 * The DTP profile that mirrors a SQL Explorer profile (named with the "ME_" prefix), or null when DTP has none.
	 */
	public static IConnectionProfile getConnectionProfile(
			com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile meProfile) {
		return ProfileManager.getInstance().getProfileByName(convertME2DTP(meProfile.getName()));
	}

	/**
	 * Example: "orders" gives "ME_orders".
	 */
	public static String convertME2DTP(String meName) {
		return new StringBuilder("ME_").append(meName).toString();
	}

	public static String convertDTP2ME(String dtpName) {
		// Only a leading "ME_" is removed: "ME_orders" gives "orders", and "orders" is returned
		// unchanged, so names made by convertME2DTP convert back to the original.
		return dtpName.startsWith("ME_") ? dtpName.substring(3) : dtpName;
	}

}
