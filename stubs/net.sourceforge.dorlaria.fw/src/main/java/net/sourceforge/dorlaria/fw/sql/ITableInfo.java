// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a table's catalog, schema, name and type.
package net.sourceforge.dorlaria.fw.sql;

public interface ITableInfo {
	String getCatalogName();

	String getSchemaName();

	String getSimpleName();

	String getQualifiedName();

	String getType();

	String getRemarks();
}
