/*
 * Adds a navigation case under an existing navigation rule, or edits one. The constructor stores
 * the rule, the edit flag and the case, which goes to the base class as edit data. createMainPage
 * builds the page from that edit data. In add mode, perform turns the configured NavigationCase
 * into a DOM element in the rule's document and appends it to the rule's root element.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class NewFlowDesignerNavigationCaseWizard extends
		JSFXMLElementCodegenWizard {

	private XMLNavigationRule navRule;

	private Element navCaseElement;

	private boolean isEditMode;

	public NewFlowDesignerNavigationCaseWizard(
			XMLNavigationRule theNavigationRule,
			IEditableNavigationCase theNavigationCase, boolean isEditMode,
			IJavaProject project, JSFConfig config) {
		super(project, config);
		setWindowTitle(IWizardStrings.WIZARD_NAVIGATION_CASE);
		setDefaultPageImageDescriptor(JSFImages
				.getImageDescriptor(JSFImages.NAVCASE_WIZ_ICON));
		navRule = theNavigationRule;
		this.isEditMode = isEditMode;
		// The editor flag is set whether or not isEditMode is true; isEditMode only decides
		// whether perform appends a new element and whether the page starts complete.
		setIsEditor(true);
		setEditData(theNavigationCase);
	}

	/**
	 * Holds the interface Class once createMainPage has looked it up by name, so later instances
	 * reuse it.
	 */
	static Class editableNavigationCaseClass;

	protected WizardPageWithCodegenSupport createMainPage() {
		if (isEditor()) {
			Class editableClass = editableNavigationCaseClass;
			if (editableClass == null) {
				try {
					editableClass = Class
							.forName("com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase");
				} catch (ClassNotFoundException e) {
					// Rethrown as an Error so that createMainPage needs no checked exception in
					// its signature.
					throw new NoClassDefFoundError(e.getMessage());
				}
				editableNavigationCaseClass = editableClass;
			}
			return new NewNavigationCaseWizardPage(
					(IEditableNavigationCase) getConfig(editableClass), true);
		} else
			return new NewNavigationCaseWizardPage();
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// In add mode the page starts complete, so Finish is available without any edits.
		if (!(isEditMode)) {
			final WizardPage page = (WizardPage) getMainPage();
			page.setPageComplete(true);
		}
	}

	public boolean perform() {
		boolean result = true;
		// The base perform runs first, so the config holder already holds the user's values when
		// they are converted below.
		result = super.perform();
		if (!(isEditMode)) {
			NavigationCase navCase = (NavigationCase) getConfigHolder()
					.getConfig();
			navCaseElement = ModelXMLTransformerUtil.navigationCase2XML(
					navCase, navRule.getXmlRoot().getOwnerDocument());
			navRule.getXmlRoot().appendChild(navCaseElement);
			// The new element is formatted only when the rule's root is attached under a parent
			// node.
			if (navRule.getXmlRoot().getParentNode() != null) {
				JSFWizardUtil.format(navCaseElement);
			}
		}
		return result;
	}

	protected Element element2XML(Document theDocument) {
		return null;
	}

	protected boolean shouldGenerateXML() {
		return false;
	}

	/**
	 * Stays null until perform has run in add mode.
	 */
	public Element getNavCaseElement() {
		return navCaseElement;
	}

}
