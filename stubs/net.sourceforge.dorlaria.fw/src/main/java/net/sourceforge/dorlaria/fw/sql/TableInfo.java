// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a table row of DatabaseMetaData.getTables.
package net.sourceforge.dorlaria.fw.sql;

public class TableInfo implements ITableInfo {
	private final String _catalog, _schema, _name, _type, _remarks, _qualified;

	public TableInfo(String catalog, String schema, String name, String type, String remarks, String quote) {
		_catalog = catalog;
		_schema = schema;
		_name = name;
		_type = type;
		_remarks = remarks;
		String q = quote == null || quote.trim().length() == 0 ? "" : quote.trim();
		StringBuilder sb = new StringBuilder();
		if (schema != null && schema.length() > 0) sb.append(q).append(schema).append(q).append('.');
		sb.append(q).append(name).append(q);
		_qualified = sb.toString();
	}

	public String getCatalogName() { return _catalog; }
	public String getSchemaName() { return _schema; }
	public String getSimpleName() { return _name; }
	public String getQualifiedName() { return _qualified; }
	public String getType() { return _type; }
	public String getRemarks() { return _remarks; }

	public String toString() {
		return _name;
	}
}
