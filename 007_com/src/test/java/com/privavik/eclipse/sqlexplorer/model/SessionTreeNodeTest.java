package com.privavik.eclipse.sqlexplorer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.actions.LoginProgress;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.SQLDriver;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * Connecting with a profile and browsing the database tree (the Database view's content), on
 * the local PostgreSQL and MariaDB.
 */
public class SessionTreeNodeTest {

	private final DatabaseContentProvider content = new DatabaseContentProvider();

	private static Object find(Object[] nodes, String label) {
		for (int i = 0; i < nodes.length; i++) {
			if (label.equalsIgnoreCase(nodes[i].toString())) {
				return nodes[i];
			}
		}
		fail("no node " + label + " among " + java.util.Arrays.toString(nodes));
		return null;
	}

	private static void execute(SessionTreeNode session, String sql) throws SQLException {
		Statement stmt = session.getConnection().createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	@Test
	public void browsesSchemaTablesAndColumnsOnPostgreSQL() throws Exception {
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		try {
			execute(session, "drop table if exists browse_pg");
			execute(session, "create table browse_pg (id integer primary key, name varchar(20))");

			Object schema = find(content.getChildren(session), "public");
			assertTrue(schema instanceof SchemaNode);
			Object tables = find(content.getChildren(schema), "Table");
			assertTrue(tables instanceof TableObjectTypeNode);
			TableNode table = (TableNode) find(content.getChildren(tables), "browse_pg");
			assertTrue(table.isTable());
			Object[] columns = content.getChildren(table);
			assertEquals(2, columns.length);
			assertTrue("the primary key column", columns[0] instanceof KeyColumnNode);
			assertEquals("name", columns[1].toString());
			assertFalse(columns[1] instanceof KeyColumnNode);
			assertEquals(session, TestDatabases.plugin().getSessionTreeModel().getActiveSession(table));
		} finally {
			execute(session, "drop table if exists browse_pg");
			session.close();
		}
	}

	@Test
	public void browsesCatalogsOnMariaDB() throws Exception {
		SessionTreeNode session = TestDatabases.openMariaDB();
		try {
			execute(session, "drop table if exists browse_maria");
			execute(session, "create table browse_maria (id int primary key)");
			assertTrue(session.supportsCatalogs());
			Object catalog = find(content.getChildren(session), "sqlexplorer");
			assertTrue(catalog instanceof CatalogNode);
			Object tables = find(content.getChildren(catalog), "Table");
			find(content.getChildren(tables), "browse_maria");
			assertTrue(session.getDatabaseModel().getCatalogs().contains(catalog));
		} finally {
			execute(session, "drop table if exists browse_maria");
			session.close();
		}
	}

	@Test
	public void closingASessionClosesItsConnectionAndTellsListeners() throws Exception {
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		final List<String> events = new ArrayList<String>();
		session.addListener(new ISessionTreeClosedListener() {
			public void sessionTreeClosed() {
				events.add("closed");
			}
		});
		SessionTreeModel model = TestDatabases.plugin().getSessionTreeModel();
		assertTrue(model.hasActiveSession(session.getProfile()));
		assertTrue(session.getProfile().isConnected());

		session.close();

		assertEquals(List.of("closed"), events);
		assertTrue(session.getConnection().isClosed());
		assertFalse(model.hasActiveSession(session.getProfile()));
	}

	@Test
	public void autoCommitFollowsThePreference() throws Exception {
		TestDatabases.plugin().getPreferenceStore().setValue("autocommit", false);
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		try {
			assertFalse(session.isAutoCommitMode());
			execute(session, "create temporary table tx (id int)");
			execute(session, "insert into tx values (1)");
			session.rollback();
			try {
				execute(session, "select * from tx");
				fail("the rolled back temporary table is still there");
			} catch (SQLException expected) {
				session.rollback();
			}
		} finally {
			TestDatabases.plugin().getPreferenceStore().setToDefault("autocommit");
			session.close();
		}
	}

	@Test
	public void aWrongPasswordFailsTheLogin() throws Exception {
		SQLDriver driver = TestDatabases.driver("org.postgresql.Driver");
		ConnectionProfile profile = TestDatabases.profile("PostgreSQL", driver, TestDatabases.POSTGRESQL_URL);
		LoginProgress login = new LoginProgress(TestDatabases.driverManager(), driver, profile, TestDatabases.USER, "wrong");
		login.setUseThread(false);
		try {
			login.run(new NullProgressMonitor());
			fail("logged in with a wrong password");
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertEquals(null, login.getConnection());
	}
}
