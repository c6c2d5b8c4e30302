// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a JDBC driver definition held as a bean.
package net.sourceforge.dorlaria.fw.sql;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.id.UidIdentifier;

public class SQLDriver implements ISQLDriver, java.io.Serializable {
	private IIdentifier _id;
	private String _name = "";
	private String _driverClassName = "";
	private String[] _jarFileNames = new String[0];
	private String _url = "";
	private boolean _loaded;

	public SQLDriver() {
		this(new UidIdentifier());
	}

	public SQLDriver(IIdentifier id) {
		_id = id;
	}

	public IIdentifier getIdentifier() { return _id; }
	public void setIdentifier(IIdentifier id) { _id = id; }
	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	public String getDriverClassName() { return _driverClassName; }
	public void setDriverClassName(String driverClassName) { _driverClassName = driverClassName; }
	public String getJarFileName() { return _jarFileNames.length == 0 ? "" : _jarFileNames[0]; }
	public void setJarFileName(String jarFileName) { _jarFileNames = jarFileName == null || jarFileName.length() == 0 ? new String[0] : new String[] { jarFileName }; }
	public String[] getJarFileNames() { return _jarFileNames; }
	public void setJarFileNames(String[] jarFileNames) { _jarFileNames = jarFileNames == null ? new String[0] : jarFileNames; }
	public String getUrl() { return _url; }
	public void setUrl(String url) { _url = url; }
	public boolean isJDBCDriverClassLoaded() { return _loaded; }
	public void setJDBCDriverClassLoaded(boolean loaded) { _loaded = loaded; }

	public String toString() {
		return _name;
	}
}
