/*
 * Sets the wizard's icon, title and data: a blank Application for a new element, or given data in
 * editor mode. The protected methods build the main page and write the held Application into a
 * JSFConfig, either replacing a given node or adding it.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.Application;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

/**
 * This is a wizard for creating a new application element
 * 
 */
public final class NewApplicationWizard extends JSFWizardWithCodegenSupport {

	public NewApplicationWizard() {
		super();
		setDefaultPageImageDescriptor(JSFImages
				.getImageDescriptor(JSFImages.APPLICATION_WIZ_ICON));
		setWindowTitle(IWizardStrings.WIZARD_APPLICATION);
		setEditData(new Application());
	}

	/**
	 * Create a wizard used when editing existing application data.
	 * 
	 * @param applicationData
	 *            the original application data.
	 */
	public NewApplicationWizard(ConfigHolder applicationData) {
		// Runs the default setup first, then swaps the blank Application for the given data.
		this();
		setIsEditor(true);
		setEditData(applicationData);
	}

	protected WizardPageWithCodegenSupport createMainPage() {
		// In editor mode the page starts from the held Application; otherwise it starts empty.
		if (isEditor())
			return new NewApplicationWizardPage(
					(Application) getConfig(Application.class));
		else
			return new NewApplicationWizardPage();
	}

	protected void replaceElement(JSFConfig jsfConfig, Node element) {
		jsfConfig.replaceApplication(
				(Application) getConfigHolder().getConfig(), element);
	}

	protected void addElement(JSFConfig jsfConfig) {
		jsfConfig.addApplication((Application) getConfigHolder().getConfig());
	}

}
