package com.privavik.eclipse.erdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.erdesigner.model.ERColumn;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.model.commands.SetConstraintCommand;
import com.privavik.eclipse.erdesigner.model.commands.TableDropTargetListener.ERDTableRequest;
import com.privavik.eclipse.erdesigner.policies.ERDRootComponentEditPolicy;
import com.privavik.eclipse.erdesigner.wizard.PatternConstructor;
import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.TableInfo;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/**
 * The ER designer's diagram: built from the tables of the local PostgreSQL (columns, keys and the
 * foreign key as a relationship), saved as a .mer file and opened again; a table moved and the move
 * undone; the table filter of the diagram wizard.
 */
public class ERDiagramTest {

	private static Object child(Object[] nodes, String label) {
		for (int i = 0; i < nodes.length; i++) {
			if (label.equalsIgnoreCase(nodes[i].toString()))
				return nodes[i];
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void diagramOfDatabaseTablesSavedAndOpenedAgain() throws Exception {
		TestDatabases.plugin();
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		Statement stmt = session.getConnection().createStatement();
		File mer = File.createTempFile("orders", ".mer");
		try {
			stmt.execute("drop table if exists er_order, er_customer");
			stmt.execute("create table er_customer (id int primary key, name varchar(40) not null)");
			stmt.execute("create table er_order (id int primary key, customer int, "
					+ "constraint er_order_customer foreign key (customer) references er_customer (id))");
			DatabaseContentProvider content = new DatabaseContentProvider();
			SchemaNode schema = (SchemaNode) child(content.getChildren(session), "public");
			Object[] tables = content.getChildren(child(content.getChildren(schema), "Table"));

			ERDiagram diagram = new ERDiagram("PostgreSQL", "sqlexplorer", "public");
			diagram.addChild(new ERTableNode((TableNode) child(tables, "er_customer"), null, diagram));
			diagram.addChild(new ERTableNode((TableNode) child(tables, "er_order"), null, diagram));
			diagram.createRelationships();

			ERTableNode order = diagram.getTableNode("er_order");
			List outgoing = order.getOutgoingTransitions();
			assertEquals(1, outgoing.size());
			ERRelationship reln = (ERRelationship) outgoing.get(0);
			assertEquals("er_order_customer", reln.getName());
			assertEquals("id=customer", reln.getLabel());
			assertEquals(diagram.getTableNode("er_customer"), reln.getTarget());
			// a nullable, non-unique foreign key column
			assertEquals(4, reln.getSourceDecoration());
			ERColumn id = (ERColumn) diagram.getTableNode("er_customer").getERColumns(java.util.Arrays.asList("id")).get(0);
			assertTrue(id.isPrimaryKey());
			diagram.getTableNode("er_customer").setLocation(new Point(10, 20));

			Files.write(mer.toPath(), ERDesignerEditor.toBytes(diagram));
			ERDiagram opened = new ERDiagram(mer);
			assertEquals("PostgreSQL", opened.getSession());
			assertEquals("sqlexplorer", opened.getDatabase());
			assertEquals("public", opened.getSchema());
			assertEquals(2, opened.getChildren().size());
			assertEquals(new Point(10, 20), opened.getTableNode("er_customer").getLocation());
			ERTableNode openedOrder = opened.getTableNode("er_order");
			assertEquals(1, openedOrder.getOutgoingTransitions().size());
			assertEquals("id=customer", ((ERRelationship) openedOrder.getOutgoingTransitions().get(0)).getLabel());
			assertEquals(1, opened.getTableNode("er_customer").getIncomingTransitions().size());
		} finally {
			stmt.execute("drop table if exists er_order, er_customer");
			stmt.close();
			session.close();
			mer.delete();
		}
	}

	@Test
	public void movingATableIsUndoneAndItsRelationshipsAreRoutedAgain() throws Exception {
		File mer = File.createTempFile("moved", ".mer");
		try {
			Files.write(mer.toPath(), ("<ERDiagram version=\"1.1\"><Connection session=\"s\" database=\"d\"/>"
					+ "<Tables><Table name=\"t\"><Drawing expanded=\"true\" location=\"10,20\" dimensions=\"80,40\"/>"
					+ "<Columns/></Table></Tables><Relationships/></ERDiagram>").getBytes("UTF-8"));
			ERDiagram diagram = new ERDiagram(mer);
			ERTableNode table = diagram.getTableNode("t");
			assertNotNull(table);

			SetConstraintCommand move = new SetConstraintCommand();
			move.setPart(table);
			move.setLocation(new Rectangle(100, 50, -1, -1));
			move.execute();
			assertEquals(new Point(100, 50), table.getLocation());
			assertEquals(100.0, diagram.graph.getLocation(table.node).x, 0);
			assertTrue(diagram.getSelectedNodeList().contains(table.node));

			move.undo();
			assertEquals(new Point(10, 20), table.getLocation());
			assertEquals(10.0, diagram.graph.getLocation(table.node).x, 0);
		} finally {
			mer.delete();
		}
	}

	@Test
	public void aDecimalColumnShowsItsPrecisionAndScale() throws Exception {
		TestDatabases.plugin();
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		Statement stmt = session.getConnection().createStatement();
		try {
			stmt.execute("drop table if exists er_price");
			stmt.execute("create table er_price (id int primary key, amount numeric(12,2))");
			DatabaseContentProvider content = new DatabaseContentProvider();
			SchemaNode schema = (SchemaNode) child(content.getChildren(session), "public");
			Object[] tables = content.getChildren(child(content.getChildren(schema), "Table"));

			ERDiagram diagram = new ERDiagram("PostgreSQL", "sqlexplorer", "public");
			ERTableNode price = new ERTableNode((TableNode) child(tables, "er_price"), null, diagram);
			ERColumn amount = (ERColumn) price.getERColumns(java.util.Arrays.asList("amount")).get(0);
			assertEquals("amount:numeric(12,2)", amount.getDisplayString());
		} finally {
			stmt.execute("drop table if exists er_price");
			stmt.close();
			session.close();
		}
	}

	@Test
	public void tablesWithNeitherCatalogNorSchemaCanBeDropped() throws Exception {
		TestDatabases.plugin();
		SessionTreeNode session = TestDatabases.openPostgreSQL();
		try {
			TableNode table = new TableNode(null, new TableInfo(null, null, "t", "TABLE", null, "\""), session);
			ERDTableRequest request = new ERDTableRequest();
			request.setData(new Object[] { table, table });
			ERDiagram diagram = new ERDiagram(session.getProfile().getName(), "Unknown", null);
			assertNotNull(new ERDRootComponentEditPolicy(diagram).getCommand(request));
		} finally {
			session.close();
		}
	}

	@Test
	public void aCollapsedTableOpensWithoutItsColumnsAndExpandsOnce() throws Exception {
		File mer = File.createTempFile("collapsed", ".mer");
		try {
			Files.write(mer.toPath(), ("<ERDiagram version=\"1.1\"><Connection session=\"s\" database=\"d\"/>"
					+ "<Tables><Table name=\"t\"><Drawing expanded=\"false\" location=\"10,20\" dimensions=\"80,40\"/>"
					+ "<Columns/></Table></Tables><Relationships/></ERDiagram>").getBytes("UTF-8"));
			ERTableNode table = new ERDiagram(mer).getTableNode("t");
			assertEquals(1, table.getChildren().size());
			table.expand(true);
			assertEquals(2, table.getChildren().size());
		} finally {
			mer.delete();
		}
	}

	@Test
	public void tableFilterMatchesWholeNamesWithWildcards() {
		assertTrue(PatternConstructor.createPattern("CUST*", false).matcher("customer").matches());
		assertTrue(PatternConstructor.createPattern("ord?r", false).matcher("ORDER").matches());
		assertTrue(!PatternConstructor.createPattern("cust", false).matcher("customer").matches());
		assertTrue(!PatternConstructor.createPattern("a.b*", false).matcher("axb").matches());
		assertTrue(!PatternConstructor.createPattern("CUST*", true).matcher("customer").matches());
	}
}
