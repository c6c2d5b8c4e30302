// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a JDBC driver definition (class name, jar files, URL pattern).
package net.sourceforge.dorlaria.fw.sql;

import net.sourceforge.dorlaria.fw.id.IHasIdentifier;

public interface ISQLDriver extends IHasIdentifier {
	String getName();

	void setName(String name);

	String getDriverClassName();

	void setDriverClassName(String driverClassName);

	String getJarFileName();

	void setJarFileName(String jarFileName) throws net.sourceforge.dorlaria.fw.persist.ValidationException;

	String[] getJarFileNames();

	void setJarFileNames(String[] jarFileNames);

	String getUrl();

	void setUrl(String url);

	boolean isJDBCDriverClassLoaded();

	void setJDBCDriverClassLoaded(boolean loaded);
}
