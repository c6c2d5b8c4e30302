package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.springframework.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class NewSpringSupportHibernateWizardPageTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void close() {
		shell.dispose();
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				find((Composite) child, type, found);
			}
		}
		return found;
	}

	@Test
	public void jpaSupportNeedsASpringConfigAndBothBeanIds() {
		NewSpringSupportHibernateWizardPage page = new NewSpringSupportHibernateWizardPage(false);
		page.createControl(shell);
		page.setVisible(true);
		assertFalse(page.isPageComplete());
		assertEquals(Messages.NewSpringSupportHibernateWizardPage_error_no_spring_configs_found, page.getErrorMessage());

		page.setSpringConfigItems(new String[] { "src/applicationContext.xml" });
		assertEquals("src/applicationContext.xml", page.getConfigFile());
		Text transactionManager = find((Composite) page.getControl(), Text.class, new ArrayList<Text>()).get(1);
		transactionManager.setText("");
		assertFalse(page.isPageComplete());
		assertEquals(Messages.NewSpringSupportHibernateWizardPage_error_jpatm_bean_id_empty, page.getErrorMessage());

		transactionManager.setText("txManager");
		assertTrue(page.isPageComplete());
		assertEquals("txManager", page.getTransactionManagerId());
		assertTrue(page.createSessionFactory());
	}

	@Test
	public void springConfigsSuppliedAfterTheControlCompleteThePage() {
		NewSpringSupportHibernateWizardPage page = new NewSpringSupportHibernateWizardPage(false);
		page.createControl(shell);
		assertFalse(page.isPageComplete());

		page.setSpringConfigItems(new String[] { "src/applicationContext.xml" });
		assertTrue(page.isPageComplete());
	}

	@Test
	public void hibernateSupportWithoutTheSessionFactoryReferenceAsksForNothing() {
		NewSpringSupportHibernateWizardPage page = new NewSpringSupportHibernateWizardPage(true);
		assertFalse(page.createSessionFactory());
		page.createControl(shell);
		assertTrue(page.createSessionFactory());
		assertFalse(page.isPageComplete());

		Button createReference = find((Composite) page.getControl(), Button.class, new ArrayList<Button>()).get(0);
		createReference.setSelection(false);
		createReference.notifyListeners(SWT.Selection, null);
		assertFalse(page.createSessionFactory());
		assertTrue(page.isPageComplete());
	}
}
