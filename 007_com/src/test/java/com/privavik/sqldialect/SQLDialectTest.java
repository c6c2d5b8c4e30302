package com.privavik.sqldialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.sql.Connection;
import java.sql.Statement;

import org.hibernate.dialect.MySQLDialect;
import org.junit.Test;

/** The table metadata that the dialects read for the DDL export, on the local PostgreSQL and MariaDB. */
public class SQLDialectTest {

	private static MEColumn column(METable table, String name) {
		MEColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (name.equals(columns[i].getName())) {
				return columns[i];
			}
		}
		throw new AssertionError("no column " + name);
	}

	@Test
	public void uniqueColumnsAfterAMultiColumnUniqueIndex() throws Exception {
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		Connection connection = session.getConnection().getConnection();
		Statement stmt = connection.createStatement();
		try {
			stmt.execute("drop table if exists dialect_unique");
			stmt.execute("create table dialect_unique (id int primary key, a int, b int, d int, c int)");
			stmt.execute("create unique index dialect_unique_abd on dialect_unique (a, b, d)");
			stmt.execute("create unique index dialect_unique_c on dialect_unique (c)");

			METable table = TableEditUtil.getDialect(connection).getMETable(connection,
					new DDLInfo(null, "public", "dialect_unique", "TABLE"));

			assertTrue(column(table, "c").isUnique());
			assertFalse(column(table, "a").isUnique());
			assertFalse(column(table, "d").isUnique());
		} finally {
			stmt.execute("drop table if exists dialect_unique");
			stmt.close();
			session.close();
		}
	}

	@Test
	public void mySQLTimestampDefaultStaysAFunction() throws Exception {
		SessionTreeNode session = TestDatabases.openMariaDB();
		Connection connection = session.getConnection().getConnection();
		Statement stmt = connection.createStatement();
		try {
			stmt.execute("drop table if exists dialect_default");
			stmt.execute("create table dialect_default (id int primary key, "
					+ "created timestamp not null default current_timestamp, label varchar(10) default 'x')");
			METable table = new METable("sqlexplorer", null, "dialect_default");
			MEColumn created = new MEColumn(table);
			created.setName("created");
			table.addColumn(created);
			MEColumn label = new MEColumn(table);
			label.setName("label");
			table.addColumn(label);

			new MySQLSQLDialect(new MySQLDialect()).setColumnAddedInfo(connection, table, false);

			assertEquals("current_timestamp", created.getDefaultValue().toLowerCase().replace("()", ""));
			assertEquals("'x'", label.getDefaultValue());
		} finally {
			stmt.execute("drop table if exists dialect_default");
			stmt.close();
			session.close();
		}
	}
}
