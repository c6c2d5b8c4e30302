/*
 * Wizard that creates or edits a JSF validator in a faces configuration. The no-argument
 * constructor sets the image and title and uses a fresh Validator as edit data. The ConfigHolder
 * constructor runs that setup, then switches to edit mode and replaces the data with the holder.
 * createMainPage builds a page around the existing Validator in edit mode, or a blank page
 * otherwise. element2XML, replaceElement and addElement each take the Validator from the config
 * holder and pass it to the XML transformer or to JSFConfig.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.Validator;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is wizard class for new validator
 */
public final class NewValidatorWizard extends JSFWizardWithCodegenSupport {
	/**
	 * Static, shared by all wizards of this class: it holds the Validator model class after its
	 * first lookup by name in createMainPage.
	 */
	static Class cachedClass;

	/**
	 * new validator mode
	 */
	public NewValidatorWizard() {
		super();
		setDefaultPageImageDescriptor(JSFImages
			.getImageDescriptor(JSFImages.VALIDATION_WIZ_ICON));
		setWindowTitle(IWizardStrings.WIZARD_VALIDATOR);
		setEditData(new Validator());
	}
	
	/**
	 * Edit mode
	 */
	public NewValidatorWizard(ConfigHolder theCongifHolder) {
		// this() runs first so the image and title are set. Its fresh Validator is then replaced
		// by the given holder.
		this();
		setIsEditor(true);
		setEditData(theCongifHolder);
	}

	/**
	 * this method creates main wizard page.
	 */
	protected WizardPageWithCodegenSupport createMainPage() {
		final WizardPageWithCodegenSupport result;
		if (isEditor()) {
			// The model class is looked up once and passed to getConfig. Its result is cast to
			// Validator for the edit page.
			Class validatorModelClass = cachedClass;
			if (validatorModelClass == null) {
				try {
					validatorModelClass = Class.forName("com.privavik.eclipse.jsf.facesmodel.Validator");
				} catch (ClassNotFoundException nex) {
					throw new NoClassDefFoundError(nex.getMessage());
				}
				cachedClass = validatorModelClass;
			}
			result = new NewValidatorWizardPage((Validator) getConfig(validatorModelClass));
		} else {
			result = new NewValidatorWizardPage();
		}
		return result;
	}

	/**
	 * generates xml element.
	 * 
	 * @param theDoc
	 */
	protected Element element2XML(Document theDoc) {
		final ConfigHolder configHolder = getConfigHolder();
		// The holder's config is cast to Validator; the replace and add methods below rely on the
		// same cast.
		final Validator element = (Validator)configHolder.getConfig();
		return ModelXMLTransformerUtil.validator2XML(element, theDoc);
	}

	protected void replaceElement(JSFConfig theConfig, Node theXML) {
		final ConfigHolder configHolder = getConfigHolder();
		final Validator element = (Validator)configHolder.getConfig();
		theConfig.replaceValidator(element, theXML);
	}

	protected void addElement(JSFConfig theConfig) {
		final ConfigHolder configHolder = getConfigHolder();
		final Validator element = (Validator)configHolder.getConfig();
		theConfig.addValidator(element);
	}
}
