package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.hibernate.eclipse.mapper.model.DOMReverseEngineeringDefinition;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The type-mapping page of the Hibernate reverse-engineering wizard: its Add, Up, Down and Remove buttons
 * edit the <type-mapping> of the settings file's definition, which the table shows.
 */
public class NewHibernateRETypeMappingWizardPageTest {

	private Shell shell;
	private Document document;
	private NewHibernateRETypeMappingWizardPage page;

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("hibernate-reverse-engineering"));
		page = new NewHibernateRETypeMappingWizardPage(new HibernateProject());
		page.createControl(shell);
		// the definition the page holds once it has opened the settings file (read from the workspace, which tests lack)
		Field field = NewHibernateRETypeMappingWizardPage.class.getDeclaredField("reDefinition");
		field.setAccessible(true);
		field.set(page, new DOMReverseEngineeringDefinition(document));
		page.updateFieldsFromDef();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private static Control find(Composite parent, Class<?> type, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (text == null || text.equals(((Button) children[i]).getText())))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private void press(String label) {
		Button button = (Button) find(shell, Button.class, label);
		button.notifyListeners(SWT.Selection, null);
	}

	private String jdbcTypes() {
		StringBuilder types = new StringBuilder();
		NodeList sqlTypes = document.getElementsByTagName("sql-type");
		for (int i = 0; i < sqlTypes.getLength(); i++)
			types.append(i == 0 ? "" : ",").append(((Element) sqlTypes.item(i)).getAttribute("jdbc-type"));
		return types.toString();
	}

	@Test
	public void buttonsAddMoveAndRemoveTypeMappings() {
		Table table = (Table) find(shell, Table.class, null);
		press(Messages.NewHibernateRETypeMappingWizardPage_button_add);
		assertEquals("VARCHAR", jdbcTypes());
		assertEquals("string", ((Element) document.getElementsByTagName("sql-type").item(0)).getAttribute("hibernate-type"));
		assertEquals(1, table.getItemCount());
		assertEquals("VARCHAR", table.getItem(0).getText(0));
		assertEquals("string", table.getItem(0).getText(1));

		press(Messages.NewHibernateRETypeMappingWizardPage_button_add);
		((Element) document.getElementsByTagName("sql-type").item(1)).setAttribute("jdbc-type", "CLOB");
		page.updateFieldsFromDef();
		assertEquals("VARCHAR,CLOB", jdbcTypes());

		table.setSelection(0);
		table.notifyListeners(SWT.Selection, null);
		press(Messages.NewHibernateRETypeMappingWizardPage_button_down);
		assertEquals("VARCHAR moved below CLOB", "CLOB,VARCHAR", jdbcTypes());
		assertEquals("CLOB", table.getItem(0).getText(0));

		table.setSelection(0);
		table.notifyListeners(SWT.Selection, null);
		press(Messages.NewHibernateRETypeMappingWizardPage_button_remove);
		assertEquals("VARCHAR", jdbcTypes());
		assertEquals(1, table.getItemCount());

		table.setSelection(0);
		table.notifyListeners(SWT.Selection, null);
		press(Messages.NewHibernateRETypeMappingWizardPage_button_remove);
		assertEquals("the empty <type-mapping> goes too", 0, document.getElementsByTagName("type-mapping").getLength());
		assertEquals(0, table.getItemCount());
	}
}
