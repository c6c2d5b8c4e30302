package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.sqlexplorer.TestDatabases;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseContentProvider;

import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Combo;
import org.hibernate.eclipse.console.model.IRevEngColumn;
import org.hibernate.eclipse.console.model.IRevEngTable;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The reverse-engineering settings page of the Hibernate reverse-engineering wizard, on tables of the
 * local PostgreSQL (re_customer <- re_order <- re_line, by foreign keys): which tables the
 * configuration reads besides the selected ones, and the table and column details it writes to the
 * settings file's definition.
 */
public class NewHibernateREWizardPageTest {

	private final DatabaseContentProvider content = new DatabaseContentProvider();
	private SessionTreeNode session;
	private Shell shell;
	private Document document;
	private NewHibernateREWizardPage page;

	private static Object child(Object[] nodes, String label) {
		for (int i = 0; i < nodes.length; i++)
			if (label.equalsIgnoreCase(nodes[i].toString()))
				return nodes[i];
		throw new AssertionError("no " + label + " among " + Arrays.toString(nodes));
	}

	private void execute(String sql) throws Exception {
		execute(session, sql);
	}

	private static void execute(SessionTreeNode session, String sql) throws Exception {
		Statement stmt = session.getConnection().createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	private TableNode table(String name) {
		Object schema = child(content.getChildren(session), "public");
		return (TableNode) child(content.getChildren(child(content.getChildren(schema), "Table")), name);
	}

	@Before
	public void setUp() throws Exception {
		session = TestDatabases.openPostgreSQL();
		execute("drop table if exists re_line, re_order, re_customer");
		execute("create table re_customer (id int primary key, name varchar(40))");
		execute("create table re_order (id int primary key, customer int references re_customer (id))");
		execute("create table re_line (id int primary key, ord int references re_order (id))");
		shell = new Shell(Display.getDefault());
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("hibernate-reverse-engineering"));
		// the settings page reads and writes the definition that the type-mapping page holds for the settings file
		final DOMReverseEngineeringDefinition definition = new DOMReverseEngineeringDefinition(document);
		NewHibernateRETypeMappingWizardPage mappingPage = new NewHibernateRETypeMappingWizardPage(new HibernateProject()) {
			public DOMReverseEngineeringDefinition getDOMReverseEngineeringDefinition(boolean nullOK) {
				return definition;
			}
		};
		page = new NewHibernateREWizardPage(new HibernateProject(), new TableNode[] { table("re_order") }, mappingPage);
		page.createControl(shell);
	}

	@After
	public void tearDown() throws Exception {
		shell.dispose();
		execute("drop table if exists re_line, re_order, re_customer");
		session.close();
	}

	private static Control find(Composite parent, Class<?> type, String label) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && children[i] instanceof Button && label.equals(((Button) children[i]).getText()))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The field that follows the label with the given text (a dialog field's label and control). */
	private static Control fieldAfter(Composite parent, String label) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && i + 1 < children.length)
				return children[i + 1];
			if (children[i] instanceof Composite) {
				Control found = fieldAfter((Composite) children[i], label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private void check(String label) {
		Button button = (Button) find(shell, Button.class, label);
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	private Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	@Test
	public void configurationTablesFollowTheForeignKeysAsTheOptionsSay() {
		// tables referenced by the selection are read only to map the references to them
		check(Messages.NewHibernateREWizardPage_label_generate_support_listed_to_unlisted);
		HashSet[] sets = page.getTableSetsForConfiguration();
		assertEquals(set("re_order", "re_customer"), sets[0]);
		assertEquals(set("re_customer"), sets[1]);

		// included, the referenced table is generated too
		check(Messages.NewHibernateREWizardPage_check_include_referenced_tables);
		sets = page.getTableSetsForConfiguration();
		assertEquals(set("re_order", "re_customer"), sets[0]);
		assertEquals(set(), sets[1]);

		// and the tables that refer to the selection, searched through the whole closure
		check(Messages.NewHibernateREWizardPage_label_include_referencing_tables);
		sets = page.getTableSetsForConfiguration();
		assertEquals(set("re_order", "re_customer", "re_line"), sets[0]);
		assertEquals(set(), sets[1]);
	}

	/** A node chosen in the page's database tree. */
	private void select(Object node) {
		page.selectionChanged(new SelectionChangedEvent(new TreeViewer(shell), new StructuredSelection(node)));
	}

	@Test
	public void tableAndColumnDetailsAreWrittenToTheDefinition() {
		TableNode order = table("re_order");
		select(order);
		Text className = (Text) fieldAfter(shell, Messages.NewHibernateREWizardPage_label_class_name);
		Combo generator = (Combo) fieldAfter(shell, Messages.NewHibernateREWizardPage_label_id_generator);
		className.setText("shop.Order");
		generator.setText("sequence");
		ColumnNode customer = (ColumnNode) child(content.getChildren(order), "customer");
		select(customer); // leaving the table saves its details
		Text property = (Text) fieldAfter(shell, Messages.NewHibernateREWizardPage_label_property_name);
		property.setText("buyer");
		select(order); // and leaving the column saves it

		assertEquals(1, document.getElementsByTagName("table").getLength());
		IRevEngTable reTable = new DOMReverseEngineeringDefinition(document).getTables()[0];
		assertEquals("re_order", reTable.getName());
		assertEquals("the table's schema node gives its schema", "public", reTable.getSchema());
		assertNull(reTable.getCatalog());
		assertEquals("shop.Order", reTable.getClassname());
		assertEquals("sequence", reTable.getPrimaryKey().getGenerator().getGeneratorClassName());
		IRevEngColumn[] columns = reTable.getColumns();
		assertEquals(1, columns.length);
		assertEquals("customer", columns[0].getName());
		assertEquals("buyer", columns[0].getPropertyName());

		// a primary key column goes to the primary key's columns
		select(child(content.getChildren(order), "id"));
		property.setText("orderId");
		select(order);
		IRevEngColumn[] keyColumns = reTable.getPrimaryKey().getColumns();
		assertEquals(1, keyColumns.length);
		assertEquals("id", keyColumns[0].getName());
		assertEquals("orderId", keyColumns[0].getPropertyName());
		assertEquals(1, reTable.getColumns().length);

		// clearing the generator removes it again
		generator.setText("");
		select(customer);
		assertNull(reTable.getPrimaryKey().getGenerator());
	}

	@Test
	public void includingRelatedTablesWritesNoUneditedNode() {
		select(table("re_order"));
		check(Messages.NewHibernateREWizardPage_check_include_referenced_tables);
		assertEquals(0, document.getElementsByTagName("table").getLength());
	}

	@Test
	public void aTableUnderACatalogIsTheEntryOfThatCatalog() throws Exception {
		SessionTreeNode maria = TestDatabases.openMariaDB();
		try {
			execute(maria, "drop table if exists re_maria");
			execute(maria, "create table re_maria (id int primary key, label varchar(20))");
			Object catalog = child(content.getChildren(maria), "sqlexplorer");
			TableNode table = (TableNode) child(content.getChildren(child(content.getChildren(catalog), "Table")), "re_maria");
			// an entry for a table of the same name in another catalog
			org.w3c.dom.Element other = document.createElement("table");
			other.setAttribute("catalog", "archive");
			other.setAttribute("name", "re_maria");
			other.setAttribute("class", "archive.Maria");
			document.getDocumentElement().appendChild(other);

			select(table);
			Text className = (Text) fieldAfter(shell, Messages.NewHibernateREWizardPage_label_class_name);
			assertEquals("not the other catalog's entry", "", className.getText());
			className.setText("shop.Maria");
			select(child(content.getChildren(table), "label"));

			IRevEngTable[] tables = new DOMReverseEngineeringDefinition(document).getTables();
			assertEquals(2, tables.length);
			assertEquals("archive.Maria", tables[0].getClassname());
			assertEquals("sqlexplorer", tables[1].getCatalog());
			assertNull(tables[1].getSchema());
			assertEquals("shop.Maria", tables[1].getClassname());
		} finally {
			execute(maria, "drop table if exists re_maria");
			maria.close();
		}
	}
}
