package com.privavik.eclipse.sqlexplorer.views.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The foreign key and index details of a table (the table detail tabs), on the local PostgreSQL. */
public class TableDetailTest {

	private static Object child(Object[] nodes, String label) {
		for (int i = 0; i < nodes.length; i++) {
			if (label.equalsIgnoreCase(nodes[i].toString())) {
				return nodes[i];
			}
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void foreignKeysAndIndexesOfATable() throws Exception {
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		Statement stmt = session.getConnection().createStatement();
		try {
			stmt.execute("drop table if exists detail_order, detail_customer");
			stmt.execute("create table detail_customer (id int primary key)");
			stmt.execute("create table detail_order (id int primary key, customer int, "
					+ "constraint order_customer foreign key (customer) references detail_customer (id) on delete cascade)");
			stmt.execute("create index order_by_customer on detail_order (customer)");
			DatabaseContentProvider content = new DatabaseContentProvider();
			SchemaNode schema = (SchemaNode) child(content.getChildren(session), "public");
			TableNode table = (TableNode) child(content.getChildren(child(content.getChildren(schema), "Table")), "detail_order");

			final List<String> messages = new ArrayList<String>();
			FKDetailTableModel keys = new FKDetailTableModel(table.getFK(), table, new IDetailLogDisplay() {
				public void setMessage(String message) {
					messages.add(message);
				}
			});
			assertEquals(messages.toString(), 0, messages.size());
			Object[] rows = keys.getElements();
			assertEquals(1, rows.length);
			FKDetailRow key = (FKDetailRow) rows[0];
			assertEquals("order_customer", key.getName());
			assertEquals("detail_customer", key.getValue(2));
			Object[] pairs = key.getChildren();
			assertEquals(1, pairs.length);
			assertEquals("customer", ((FKDetailSubRow) pairs[0]).getValue(0));
			assertEquals("id", ((FKDetailSubRow) pairs[0]).getValue(3));

			List<String> indexes = new ArrayList<String>();
			ResultSet rs = table.getIndexes();
			while (rs.next()) {
				IndexDetailRow row = new IndexDetailRow(rs);
				indexes.add(row.getName() + ":" + row.getValue(5));
			}
			rs.close();
			assertTrue(indexes.toString(), indexes.contains("order_by_customer:customer"));
		} finally {
			stmt.execute("drop table if exists detail_order, detail_customer");
			stmt.close();
			session.close();
		}
	}
}
