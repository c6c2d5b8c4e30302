package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;

import java.io.File;
import java.lang.reflect.Field;

import net.sourceforge.dorlaria.fw.id.UidIdentifier;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Test support: the local PostgreSQL and MariaDB that 007_com/ci-databases.sh starts (database,
 * user and password "sqlexplorer"), their drivers loaded from the Maven jars on the test class
 * path through the explorer's driver manager, and a plug-in instance whose preference store holds
 * the plug-in's own defaults (the platform that would give it a bundle does not run in tests).
 */
public final class TestDatabases {

	public static final String USER = "sqlexplorer";

	public static final String PASSWORD = "sqlexplorer";

	public static final String POSTGRESQL_URL = System.getProperty("sqlexplorer.test.postgresql",
			"jdbc:postgresql://127.0.0.1:5432/sqlexplorer");

	public static final String MARIADB_URL = System.getProperty("sqlexplorer.test.mariadb",
			"jdbc:mariadb://127.0.0.1:3306/sqlexplorer");

	private static final SQLDriverManager DRIVERS = new SQLDriverManager();

	private static TestPlugin plugin;

	private TestDatabases() {
	}

	/** The plug-in as the explorer's classes find it through SQLExplorerPlugin.getDefault(). */
	public static synchronized TestPlugin plugin() throws Exception {
		if (plugin == null) {
			plugin = new TestPlugin();
			Field field = SQLExplorerPlugin.class.getDeclaredField("_this");
			field.setAccessible(true);
			field.set(null, plugin);
		}
		return plugin;
	}

	public static SQLDriver driver(String className) throws Exception {
		Class<?> cls = Class.forName(className);
		SQLDriver driver = new SQLDriver(new UidIdentifier(className));
		driver.setName(className);
		driver.setDriverClassName(className);
		driver.setJarFileNames(new String[] { new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath() });
		if (!driver.isJDBCDriverClassLoaded()) {
			DRIVERS.registerSQLDriver(driver);
		}
		return driver;
	}

	public static ConnectionProfile profile(String name, SQLDriver driver, String url) throws Exception {
		ConnectionProfile profile = new ConnectionProfile();
		profile.setName(name);
		profile.setDriverIdentifier(driver.getIdentifier());
		profile.setUrl(url);
		profile.setUserName(USER);
		profile.setPassword(PASSWORD);
		return profile;
	}

	public static SQLDriverManager driverManager() {
		return DRIVERS;
	}

	/** A session in the plug-in's session tree, connected with the profile's password. */
	public static SessionTreeNode open(ConnectionProfile profile, SQLDriver driver) throws Exception {
		SQLConnection connection = DRIVERS.getConnection(driver, profile, profile.getUserName(), profile.getPassword());
		plugin().getSessionTreeModel().createSessionTreeNode(connection, profile, null, profile.getPassword());
		SessionTreeNode[] sessions = plugin().getSessionTreeModel().getRoot().getSessionTreeNodes();
		return sessions[sessions.length - 1];
	}

	public static SessionTreeNode openPostgreSQL() throws Exception {
		SQLDriver driver = driver("org.postgresql.Driver");
		return open(profile("PostgreSQL", driver, POSTGRESQL_URL), driver);
	}

	public static SessionTreeNode openMariaDB() throws Exception {
		SQLDriver driver = driver("org.mariadb.jdbc.Driver");
		return open(profile("MariaDB", driver, MARIADB_URL), driver);
	}

	/** The plug-in with a plain preference store set to the plug-in's defaults. */
	public static class TestPlugin extends SQLExplorerPlugin {

		private final PreferenceStore store = new PreferenceStore();

		TestPlugin() {
			store.setDefault("autocommit", true);
			store.setDefault("commitonclose", false);
			store.setDefault("disableRowLimit", false);
			store.setDefault("maxSQLRows", 2000);
			store.setDefault("fetchRowLimit", "100");
			store.setDefault("showUsernameinConnection", false);
			store.setDefault("quotenames", true);
		}

		public IPreferenceStore getPreferenceStore() {
			return store;
		}
	}
}
