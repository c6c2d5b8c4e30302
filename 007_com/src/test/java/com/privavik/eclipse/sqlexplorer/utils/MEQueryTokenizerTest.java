package com.privavik.eclipse.sqlexplorer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The statement splitting that the SQL editor's execute and format actions run on. */
public class MEQueryTokenizerTest {

	private static List<String> split(String sql) {
		MEQueryTokenizer t = new MEQueryTokenizer(sql, ";", new String[] { "--" }, new char[] { '\'', '"' }, 0);
		List<String> queries = new ArrayList<String>();
		while (t.hasQuery()) {
			queries.add(t.nextQuery().getQuery().trim());
		}
		return queries;
	}

	@Test
	public void splitsStatementsAtTheSeparator() {
		assertEquals(List.of("select 1", "select 2"), split("select 1;\nselect 2;"));
	}

	@Test
	public void keepsSeparatorsInsideLiterals() {
		assertEquals(List.of("insert into t values ('a;b')", "select 2"), split("insert into t values ('a;b');\nselect 2"));
	}

	@Test
	public void ignoresSeparatorsInComments() {
		List<String> q = split("-- one; two\nselect 1;");
		assertEquals(1, q.size());
		assertFalse(q.get(0).contains("two;"));
	}
}
