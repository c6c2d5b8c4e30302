package com.privavik.eclipse.webdesigner3.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.xml.ui.internal.properties.XMLPropertySource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The form tab of the web designer's property sheet: the factory picks the form of the selected
 * element, and a field edited in the form is written to the element's attribute on Enter.
 */
public class WebDesignerPropertyFormsTest {
	private Shell shell;
	private Document document;

	@Before
	public void setUp() throws Exception {
		shell = new Shell(Display.getDefault());
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	private Element element(String tag, String... attributes) {
		Element element = document.createElement(tag);
		for (int i = 0; i < attributes.length; i += 2)
			element.setAttribute(attributes[i], attributes[i + 1]);
		return element;
	}

	private static Class<?> formOf(Element element) {
		return new FormPartFactory(null).getFormPartFor(new XMLPropertySource(element), element).getClass();
	}

	@Test
	public void factoryPicksTheFormByTagAndAttributes() {
		assertSame(LinkPropertiesFormPart.class, formOf(element("a", "href", "x.html")));
		assertSame(AnchorPropertiesFormPart.class, formOf(element("A", "name", "top")));
		assertSame(PasswordfieldPropertiesFormPart.class, formOf(element("input", "type", "password")));
		assertSame(ListPropertiesFormPart.class, formOf(element("select", "size", "3")));
		assertSame(ComboboxPropertiesFormPart.class, formOf(element("select", "size", "x")));
	}

	@Test
	public void textFieldFormWritesTheEditedNameOnEnter() {
		Element input = element("input", "type", "text", "name", "user", "value", "", "size", "10", "maxlength", "20");
		XMLPropertySource source = new XMLPropertySource(input);
		WebdesignerFormPart part = new FormPartFactory(null).getFormPartFor(source, input);
		Composite body = new Composite(shell, SWT.NONE);
		part.createPart(body, new FormToolkit(shell.getDisplay()));
		part.setFormInput(source);

		Text name = null;
		for (Control c : body.getChildren())
			if (c instanceof Text && name == null)
				name = (Text) c;
		assertEquals("user", name.getText());
		name.setText("login");
		Event enter = new Event();
		enter.character = SWT.CR;
		name.notifyListeners(SWT.KeyUp, enter);

		assertEquals("login", input.getAttribute("name"));
	}
}
