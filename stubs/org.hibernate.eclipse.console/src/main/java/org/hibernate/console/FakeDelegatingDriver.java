// Stand-in for Hibernate Tools' console (served by no registry): a JDBC driver that hands every call to a driver
// loaded by another class loader, so that java.sql.DriverManager, which only hands out drivers its caller's loader
// can see, gives it out.
package org.hibernate.console;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class FakeDelegatingDriver implements Driver
{
    private final Driver driver;

    public FakeDelegatingDriver(Driver driver)
    {
        this.driver = driver;
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        return driver.connect(url, info);
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        return driver.acceptsURL(url);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return driver.getPropertyInfo(url, info);
    }

    public int getMajorVersion()
    {
        return driver.getMajorVersion();
    }

    public int getMinorVersion()
    {
        return driver.getMinorVersion();
    }

    public boolean jdbcCompliant()
    {
        return driver.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return driver.getParentLogger();
    }
}
