package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.SQLDriver;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.cfg.Environment;
import org.hibernate.mapping.Table;
import org.junit.Test;

/**
 * The schema reading of the Hibernate reverse-engineering wizard's job: the tables of the selected table's
 * schema, read over the connection profile's connection; a cancelled job stops reading; the dialect
 * taken from the driver when the configuration names none.
 */
public class MEJDBCMetaDataConfigurationTest {

	private static Object child(Object[] nodes, String label) {
		for (int i = 0; i < nodes.length; i++)
			if (label.equalsIgnoreCase(nodes[i].toString()))
				return nodes[i];
		throw new AssertionError("no " + label + " among " + Arrays.toString(nodes));
	}

	private static void execute(SessionTreeNode session, String sql) throws Exception {
		Statement stmt = session.getConnection().createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	private static List<String> tableNames(MEJDBCMetaDataConfiguration cfg) {
		List<String> names = new ArrayList<String>();
		for (Iterator<?> i = cfg.getTableMappings(); i.hasNext();)
			names.add(((Table) i.next()).getName());
		return names;
	}

	@Test
	public void readsTheTablesOfTheSelectedTablesSchemaUnlessCancelled() throws Exception {
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		try {
			execute(session, "drop table if exists rejdbc_order, rejdbc_customer");
			execute(session, "create table rejdbc_customer (id int primary key, name varchar(40))");
			execute(session, "create table rejdbc_order (id int primary key, customer int references rejdbc_customer (id))");
			DatabaseContentProvider content = new DatabaseContentProvider();
			Object schema = child(content.getChildren(session), "public");
			TableNode order = (TableNode) child(content.getChildren(child(content.getChildren(schema), "Table")), "rejdbc_order");
			SQLDriver driver = TestDatabases.driver("org.postgresql.Driver");
			ConnectionProfile profile = TestDatabases.profile("PostgreSQL", driver, TestDatabases.POSTGRESQL_URL);

			MEJDBCMetaDataConfiguration cfg = new MEJDBCMetaDataConfiguration(order, profile, driver, new NullProgressMonitor());
			cfg.overrideConfiguration();
			cfg.checkDialect();
			assertEquals("org.hibernate.dialect.PostgreSQLDialect", cfg.getProperty(Environment.DIALECT));
			assertEquals(TestDatabases.POSTGRESQL_URL, cfg.getProperty(Environment.URL));
			cfg.readFromJDBC();
			List<String> names = tableNames(cfg);
			assertTrue(names.toString(), names.contains("rejdbc_order"));
			assertTrue(names.toString(), names.contains("rejdbc_customer"));

			NullProgressMonitor cancelled = new NullProgressMonitor();
			cancelled.setCanceled(true);
			MEJDBCMetaDataConfiguration stopped = new MEJDBCMetaDataConfiguration(order, profile, driver, cancelled);
			stopped.overrideConfiguration();
			stopped.checkDialect();
			try {
				stopped.readFromJDBC();
				fail("a cancelled job reads on");
			} catch (NewHibernateMappingWizard.AbortArtifactGenerationException e) {
				// the job turns this into a cancel status
			}
		} finally {
			execute(session, "drop table if exists rejdbc_order, rejdbc_customer");
			session.close();
		}
	}

	@Test
	public void dialectFromTheDriverOrTheRenamedHibernate2Package() throws Exception {
		SQLDriver oracle = new SQLDriver();
		oracle.setDriverClassName("oracle.jdbc.OracleDriver");
		MEJDBCMetaDataConfiguration cfg = new MEJDBCMetaDataConfiguration(null, null, oracle, null);
		cfg.checkDialect();
		assertNull("left unset for Oracle", cfg.getProperty(Environment.DIALECT));

		cfg.setProperty(Environment.DIALECT, "net.sf.hibernate.dialect.MySQLDialect");
		cfg.checkDialect();
		assertEquals("org.hibernate.dialect.MySQLDialect", cfg.getProperty(Environment.DIALECT));
	}
}
