/*
 * Wizard that produces a single bean element from one page. Each constructor passes its context to
 * NewSpringBeanWizard and sets the same window title. addPages calls setupEditor before building
 * the page from the Java project and refElement, and toXML wraps that page's element in a
 * one-element array.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewSpringSessionFactoryWizard extends NewSpringBeanWizard {

	private static final String WINDOW_TITLE = Messages.NewSpringSessionFactoryWizard_title_Hibernate_SessionFactory_Wizard;

	private NewSpringSessionFactoryWizardPage wizardPage;

	public NewSpringSessionFactoryWizard(AbstractBeansConfig configNode) {
		super(configNode);
		setWindowTitle(WINDOW_TITLE);
	}

	public NewSpringSessionFactoryWizard(IBean beanNode) {
		super(beanNode);
		setWindowTitle(WINDOW_TITLE);
	}

	public NewSpringSessionFactoryWizard(IJavaProject theJavaProject, IDOMModel theModel,
			Element theRef) {
		super(theJavaProject, theModel, theRef);
		setWindowTitle(WINDOW_TITLE);
	}

	public void addPages() {
		setupEditor();
		wizardPage = new NewSpringSessionFactoryWizardPage(getJavaProject(), refElement);
		addPage(wizardPage);
	}

	/**
	 * Relies on addPages having run first, because wizardPage is only assigned there.
	 */
	protected Element[] toXML(Document document) {
		Element element = wizardPage.toXML(document);
		return new Element[] { element };
	}

	protected boolean isPNamespaceSelection() {
		return false;
	}

}
