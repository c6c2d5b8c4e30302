// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): an open JDBC connection with the time it was closed.
package net.sourceforge.dorlaria.fw.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public class SQLConnection {
	private final Connection _conn;
	private Date _timeClosed;
	private boolean _commitOnClose;

	public SQLConnection(Connection conn) {
		_conn = conn;
	}

	public Connection getConnection() {
		return _conn;
	}

	public SQLDatabaseMetaData getSQLMetaData() {
		return new SQLDatabaseMetaData(_conn);
	}

	public String getCatalog() throws SQLException {
		return _conn.getCatalog();
	}

	public void setCatalog(String catalog) throws SQLException {
		_conn.setCatalog(catalog);
	}

	public boolean getAutoCommit() throws SQLException {
		return _conn.getAutoCommit();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		_conn.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		_conn.commit();
	}

	public void rollback() throws SQLException {
		_conn.rollback();
	}

	public void setCommitOnClose(boolean commitOnClose) {
		_commitOnClose = commitOnClose;
	}

	public boolean isClosed() throws SQLException {
		return _conn.isClosed();
	}

	public Date getTimeClosed() {
		return _timeClosed;
	}

	public void close() throws SQLException {
		if (_conn.isClosed()) return;
		if (_commitOnClose && !_conn.getAutoCommit()) _conn.commit();
		_conn.close();
		_timeClosed = new Date();
	}

	public java.sql.Statement createStatement() throws SQLException {
		return getConnection().createStatement();
	}

	public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}
}
