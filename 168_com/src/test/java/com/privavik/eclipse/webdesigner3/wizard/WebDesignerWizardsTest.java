package com.privavik.eclipse.webdesigner3.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.wizard.jsf.AddJsfInputControlWizard;
import com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.jsf.CreateDataGridWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.jsf.CreateGridPanelWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.jsf.CreateTextFieldWizardPage;
import com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web designer's palette wizards as the palette runs them: the page's fields become the element
 * that the wizard hands the design page (finishPage, then getHtml).
 */
public class WebDesignerWizardsTest {
	private Shell shell;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	private List<Text> texts(IWizardPage page) {
		page.createControl(shell);
		List<Text> texts = new ArrayList<Text>();
		collect((Composite) page.getControl(), texts);
		return texts;
	}

	private static void collect(Composite parent, List<Text> texts) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text)
				texts.add((Text) c);
			else if (c instanceof Composite)
				collect((Composite) c, texts);
		}
	}

	@Test
	public void textFieldWizardWritesTheInputOfItsPage() throws Exception {
		CreateTextfieldWizard wizard = new CreateTextfieldWizard(null, true);
		wizard.addPages();
		List<Text> fields = texts(wizard.getPages()[0]); // name, initial text, width, max chars
		fields.get(0).setText("secret");
		fields.get(2).setText("20");
		fields.get(3).setText("40");

		wizard.finishPage(null);

		assertEquals("<input type=\"password\" name=\"secret\" size=\"20\" maxlength=\"40\"/>", wizard.getHtml());
	}

	@Test
	public void textFieldPageRefusesAWidthThatIsNoPositiveNumber() {
		CreateTextfieldWizard wizard = new CreateTextfieldWizard(null, false);
		wizard.addPages();
		IWizardPage page = wizard.getPages()[0];
		List<Text> fields = texts(page);
		fields.get(0).setText("name");
		fields.get(2).setText("-3");
		assertFalse(page.isPageComplete());
		fields.get(2).setText("3");
		assertTrue(page.isPageComplete());
	}

	@Test
	public void linkTargetIsTheNameInParenthesesOfTheChosenEntry() {
		ComboDialogField target = new ComboDialogField(SWT.READ_ONLY);
		target.setItems(CreateLinkWizardPage.targetStrings);
		target.selectItem(1);
		assertEquals("_blank", WizardUtil.getLinkTarget(target, CreateLinkWizardPage.targetStrings));
		target.selectItem(0); // not set
		assertEquals(null, WizardUtil.getLinkTarget(target, CreateLinkWizardPage.targetStrings));
	}

	private static Combo alignment(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Combo && ((Combo) c).indexOf("Default") == 0)
				return (Combo) c;
			if (c instanceof Composite && alignment((Composite) c) != null)
				return alignment((Composite) c);
		}
		return null;
	}

	@Test
	public void anImagePageOpenedAfterAStrutsImagePageOffersThePlainAlignments() {
		new InsertImageWizardPage(null, InsertImageWizardPage.STRUTS_IMG_WIZARD);
		InsertImageWizardPage page = new InsertImageWizardPage(null, InsertImageWizardPage.IMG_WIZARD);
		page.createControl(shell);
		assertArrayEquals(ComboConstants.uiImageAlignments, alignment((Composite) page.getControl()).getItems());
	}

	@Test
	public void jsfInputWizardWritesTheDesignTagWithTheMainPageAttributes() throws Exception {
		class TextFieldWizard extends AddJsfInputControlWizard {
			TextFieldWizard() {
				super("Text Field", null);
			}

			protected ComponentPropertiesWizardPage createControlPage() {
				return new CreateTextFieldWizardPage();
			}

			protected String getTagName() {
				return "inputText";
			}

			protected String getTagLibPrefix() { // the designer's lookup in its page, which declares the JSF HTML library
				return JSPDocumentTLDInfoUtil.getTLDPrefix((IProject) null, new Document("<%@ taglib uri=\"http://java.sun.com/jsf/html\" prefix=\"jsf\" %>"),
						"http://java.sun.com/jsf/html");
			}

			void finish() throws Exception {
				finishPage(null);
			}
		}
		TextFieldWizard wizard = new TextFieldWizard();
		wizard.addPages();
		texts(wizard.getPages()[0]).get(0).setText("#{user.name}"); // the value field comes first
		texts(wizard.getPages()[1]);

		wizard.finish();

		// The design tag is the prefix, the name and a sequence number; wd3_tagname keeps the source tag.
		String html = wizard.getHtml();
		assertTrue(html, html.matches("<jsfinputText\\d+ wd3_tagname=\"jsf:inputText\"  value=\"#\\{user.name\\}\" rendered=\"true\"/>"));
	}

	/** Presses the first button labelled label; the dialog it opens is answered with the values, then OK. */
	private static void press(Composite parent, String label, String dialogTitle, String... values) {
		Display.getDefault().asyncExec(() -> {
			for (Shell dialog : Display.getDefault().getShells())
				if (dialogTitle.equals(dialog.getText())) {
					List<Text> fields = new ArrayList<Text>();
					collect(dialog, fields);
					for (int i = 0; i < values.length; i++)
						fields.get(i).setText(values[i]);
					dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
		});
		button(parent, label).notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite && button((Composite) c, label) != null)
				return button((Composite) c, label);
		}
		return null;
	}

	@Test
	public void dataGridPageWritesTheRowStylesItsListGets() {
		CreateDataGridWizardPage page = new CreateDataGridWizardPage();
		page.createControl(shell);
		press((Composite) page.getControl(), "Add", "Row Style", "odd");
		StringBuffer xml = new StringBuffer();
		page.appendAttributeValues(xml);
		assertTrue(xml.toString(), xml.toString().contains(" rowClasses=\"odd\""));
	}

	@Test
	public void gridPanelPageWritesItsHeaderClassAndRowStyles() {
		CreateGridPanelWizardPage page = new CreateGridPanelWizardPage();
		texts(page).get(2).setText("head"); // component id, columns, header class, ...
		press((Composite) page.getControl(), "Add", "Row Style", "odd");
		StringBuffer xml = new StringBuffer();
		page.appendAttributeValues(xml);
		assertTrue(xml.toString(), xml.toString().contains(" headerClass=\"head\" rowClasses=\"odd\""));
	}

	@Test
	public void parameterValueWithQuotesStaysOneAttribute() {
		ParametersWizardPage page = new ParametersWizardPage(true) {
			protected String getTLDPrefix() {
				return "f";
			}
		};
		page.createControl(shell);
		press((Composite) page.getControl(), "Add...", "Parameter", "title", "Say \"hi\" & go");
		String param = (String) page.getNestedElements().iterator().next();
		assertTrue(param, param.contains(" name=\"title\" value=\"Say &quot;hi&quot; &amp; go\"></fparam"));
	}
}
