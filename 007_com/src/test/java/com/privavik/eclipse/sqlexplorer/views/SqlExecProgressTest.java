package com.privavik.eclipse.sqlexplorer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * Running the statements of a SQL editor and reading their results (what the execute action
 * hands the progress dialog), on the local databases.
 */
public class SqlExecProgressTest {

	private SessionTreeNode session;

	@After
	public void close() throws Exception {
		TestDatabases.plugin().getPreferenceStore().setToDefault("maxSQLRows");
		if (session != null) {
			session.close();
		}
	}

	private static ArrayList run(SqlExecProgress progress, SessionTreeNode session, String sql) {
		ArrayList results = new ArrayList();
		progress.processQuery(sql, session.getConnection(), null, results);
		return results;
	}

	@Test
	public void runsEachStatementAndKeepsItsResult() throws Exception {
		session = TestDatabases.openPostgreSQL();
		SqlExecProgress progress = new SqlExecProgress();

		ArrayList results = run(progress, session,
				"select 1 as one, 'a' as letter;\nselect n from generate_series(1, 3) n order by n desc");

		assertFalse(progress.isSqlError());
		assertEquals(2, results.size());
		SqlTableModel first = (SqlTableModel) results.get(0);
		assertEquals("one", first.getColumnNames()[0]);
		assertEquals("a", first.getValue(0, 1));
		SqlTableModel second = (SqlTableModel) results.get(1);
		assertEquals(3, second.getRowCount());
		assertEquals(3, ((Number) second.getValue(0, 0)).intValue());
		assertTrue(TestDatabases.plugin().getSQLHistory().contains("select 1 as one, 'a' as letter"));
	}

	@Test
	public void anSqlErrorStopsTheRunAndIsKept() throws Exception {
		session = TestDatabases.openMariaDB();
		SqlExecProgress progress = new SqlExecProgress();

		ArrayList results = run(progress, session, "select 1; select * from no_such_table; select 3");

		assertTrue(progress.isSqlError());
		assertTrue(progress.getException() instanceof SQLException);
		assertNotNull(progress.getException().getMessage());
		assertEquals("only the statement before the error ran", 1, results.size());
	}

	@Test
	public void theRowLimitCutsTheResultAndSaysSo() throws Exception {
		session = TestDatabases.openPostgreSQL();
		TestDatabases.plugin().getPreferenceStore().setValue("maxSQLRows", 2);

		ArrayList results = run(new SqlExecProgress(), session, "select n from generate_series(1, 5) n");

		SqlTableModel model = (SqlTableModel) results.get(0);
		assertEquals(2, model.getRowCount());
		assertTrue(model.isLimitReached());
		assertNotNull(model.getWarning());

		TestDatabases.plugin().getPreferenceStore().setValue("maxSQLRows", 5);
		model = (SqlTableModel) run(new SqlExecProgress(), session, "select n from generate_series(1, 5) n").get(0);
		assertEquals(5, model.getRowCount());
		assertFalse("exactly the limit is no cut", model.isLimitReached());
	}

	@Test
	public void theSorterOrdersNumbersByValue() throws Exception {
		session = TestDatabases.openMariaDB();
		SqlTableModel model = (SqlTableModel) run(new SqlExecProgress(), session,
				"select 10 as n union all select 9 union all select 100").get(0);
		SQLTableSorter sorter = model.getSorter();
		sorter.setTopPriority(0);
		Object[] rows = model.getElements();
		java.util.Arrays.sort(rows, (a, b) -> sorter.compare(null, a, b));
		assertEquals("9", String.valueOf(((java.util.List) rows[0]).get(0)));
		assertEquals("100", String.valueOf(((java.util.List) rows[2]).get(0)));
		sorter.setTopPriority(0);
		java.util.Arrays.sort(rows, (a, b) -> sorter.compare(null, a, b));
		assertEquals("100", String.valueOf(((java.util.List) rows[0]).get(0)));
	}
}
