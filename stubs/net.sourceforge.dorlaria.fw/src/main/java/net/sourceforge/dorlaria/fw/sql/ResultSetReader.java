// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): reads a result set row by row as objects.
package net.sourceforge.dorlaria.fw.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetReader {
	private final ResultSet _rs;
	private final int _columnCount;
	private boolean _columnError;

	public ResultSetReader(ResultSet rs) throws SQLException {
		if (rs == null) throw new IllegalArgumentException("ResultSet == null");
		_rs = rs;
		_columnCount = rs.getMetaData().getColumnCount();
	}

	public Object[] readRow() throws SQLException {
		_columnError = false;
		if (!_rs.next()) return null;
		Object[] row = new Object[_columnCount];
		for (int i = 0; i < _columnCount; i++) {
			try {
				row[i] = _rs.getObject(i + 1);
			} catch (SQLException e) {
				row[i] = "<error>";
				_columnError = true;
			}
		}
		return row;
	}

	public boolean getColumnErrorInPreviousRow() {
		return _columnError;
	}

	public void close() {
		try {
			_rs.close();
		} catch (SQLException ignored) {
		}
	}
}
