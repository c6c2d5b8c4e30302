/*
 * A wizard that creates a Spring bean definition, or edits an existing one, through a basic page
 * followed by an advanced page linked to it. toXML lets the basic page build the bean element and
 * then lets the advanced page append its lookup and replaced method children. A bean class given
 * through setBeanClass before addPages is stored and applied to both pages once they exist.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class NewSpringBeanWizard extends NewSpringWizard {
	
	/**
	 * Window title
	 */
	private static final String WINDOW_TITLE = Messages.NewSpringBeanWizard_title_Bean_Wizard;
	/**
	 * The wizard page
	 */
	private NewSpringBeanWizardPage wizardPage;
	private NewSpringBeanAdvancedWizardPage advancedWizardPage;
	private IBean beanNode;
	private IType type;

	public NewSpringBeanWizard(AbstractBeansConfig configFile) {
		super(configFile, WINDOW_TITLE);
	}
	
	/**
	 * Edit-mode constructor: the bean's config file comes from the bean itself, and beanNode is
	 * kept for getEditElement.
	 */
	public NewSpringBeanWizard(IBean beanNode) {
		this(SpringWizardUtils.getBeansConfig(beanNode));
		this.beanNode = beanNode;
	}
	
	public NewSpringBeanWizard(IJavaProject project, IDOMModel document, Element refElement) {
		super(project, document, refElement, WINDOW_TITLE);
	}
	
	public void addPages() {
		super.addPages();
		// Computed before the basic page is built, because that page's constructor takes it.
		spring2Config = isSpring2Config();
		wizardPage = new NewSpringBeanWizardPage(getJavaProject(), refElement, spring2Config);
		addPage(wizardPage);
		advancedWizardPage = new NewSpringBeanAdvancedWizardPage(getJavaProject(), refElement, wizardPage);
		addPage(advancedWizardPage);
		// Applies a bean class that arrived before the pages existed.
		if (type != null)
			setType(type);
	}
	
	/**
	 * Returns the XML for the wizard elements
	 */
	protected Element[] toXML(Document document) {
		// The advanced page needs the element from the basic page, so this order is required.
		Element element = wizardPage.toXML(document);
		advancedWizardPage.toXML(document, element);
		return new Element[] { element };
	}
	
	/**
	 * Makes the existing bean node editable in the wizard.
	 */
	protected Element getEditElement() {
		// Finds the XML node by the bean's id; if none is found it warns the user and returns
		// null.
		String beanId = beanNode.getElementName();
		Element element = (Element) configFile.getBeanXMLNode(beanId);
		if (element == null)
			MessageDialog.openWarning(getShell(), Messages.NewSpringBeanWizard_message_Warning, 
					Messages.NewSpringBeanWizard_message_Could_not_locate_bean_in_XML_file);
		return element;
	}

	public void setBeanClass(IType beanClass) {
		this.type = beanClass;
		// Before addPages there are no pages to update, so the class is only stored for addPages
		// to apply.
		if (wizardPage != null)
			setType(beanClass);
	}
	
	private void setType(IType beanClass) {
		wizardPage.setBeanClass(beanClass);
		advancedWizardPage.setBeanClass(beanClass);
	}
	
	protected boolean isPNamespaceSelection() {
		return wizardPage.isPNamespaceSelection();
	}
}
