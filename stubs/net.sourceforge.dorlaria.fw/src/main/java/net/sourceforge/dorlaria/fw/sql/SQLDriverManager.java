// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): loads JDBC drivers from their jar files and opens connections.
package net.sourceforge.dorlaria.fw.sql;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.dorlaria.fw.id.IIdentifier;

public class SQLDriverManager {
	private final Map<IIdentifier, Driver> _drivers = new HashMap<IIdentifier, Driver>();
	private final Map<IIdentifier, ClassLoader> _loaders = new HashMap<IIdentifier, ClassLoader>();

	public synchronized void registerSQLDriver(ISQLDriver sqlDriver)
			throws IllegalAccessException, InstantiationException, ClassNotFoundException, MalformedURLException {
		String[] jars = sqlDriver.getJarFileNames();
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) urls[i] = new File(jars[i]).toURI().toURL();
		ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
		Class<?> cls = Class.forName(sqlDriver.getDriverClassName(), true, loader);
		Driver driver;
		try {
			driver = (Driver) cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new InstantiationException(e.toString());
		}
		_drivers.put(sqlDriver.getIdentifier(), driver);
		_loaders.put(sqlDriver.getIdentifier(), loader);
		sqlDriver.setJDBCDriverClassLoaded(true);
	}

	public synchronized void unregisterSQLDriver(ISQLDriver sqlDriver) {
		_drivers.remove(sqlDriver.getIdentifier());
		_loaders.remove(sqlDriver.getIdentifier());
		sqlDriver.setJDBCDriverClassLoaded(false);
	}

	/** The loaded JDBC driver of the id, or null when it is not registered. */
	public synchronized Driver getJDBCDriver(IIdentifier id) {
		return _drivers.get(id);
	}

	public synchronized ClassLoader getSQLDriverClassLoader(ISQLDriver sqlDriver) {
		return _loaders.get(sqlDriver.getIdentifier());
	}

	public SQLConnection getConnection(ISQLDriver sqlDriver, ISQLAlias alias, String user, String pw) throws SQLException {
		Driver driver;
		synchronized (this) {
			driver = _drivers.get(sqlDriver.getIdentifier());
		}
		if (driver == null) throw new SQLException("JDBC driver not loaded: " + sqlDriver.getDriverClassName());
		Properties props = new Properties();
		if (user != null) props.put("user", user);
		if (pw != null) props.put("password", pw);
		java.sql.Connection conn = driver.connect(alias.getUrl(), props);
		if (conn == null) throw new SQLException("The driver " + sqlDriver.getDriverClassName() + " does not accept " + alias.getUrl());
		return new SQLConnection(conn);
	}
}
