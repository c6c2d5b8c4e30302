/*
 * Adds or edits a property through a NewPropertyWizardPage that is given the list of existing
 * properties. The three-argument constructor starts from a new Property. The four-argument one
 * runs it first, then keeps the given property and switches to editor mode, so createMainPage
 * hands that property to the page. No XML is produced for a property: element2XML returns null and
 * shouldGenerateXML returns false.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.Property;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard for adding/editing a property.
 */

public final class NewPropertyWizard extends JSFXMLElementCodegenWizard {
	/**
	 * Set only by the editing constructor; createMainPage reads it in editor mode.
	 */
	private Property property;
	/**
	 * Passed to the page in both modes.
	 */
	private final List existingProperties;

	public NewPropertyWizard(final List theExistingProperties, final IJavaProject theJavaProject, final JSFConfig theConfig) {
		super(theJavaProject, theConfig);
		this.existingProperties = theExistingProperties;
		this.setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.PROPERTY_WIZ_ICON));
		this.setWindowTitle(IWizardStrings.WIZARD_PROPERTY);
		this.setEditData(new Property());
	}
	
	public NewPropertyWizard(final Property theProperty, final List theExistingProperties, final IJavaProject theJavaProject, final JSFConfig theConfig) {
		this(theExistingProperties, theJavaProject, theConfig);
		// Assigned after the delegated constructor has set a new Property as edit data; the
		// setEditData call below replaces it.
		this.property = theProperty;

		this.setIsEditor(true);
		this.setEditData(theProperty);
	}

	protected WizardPageWithCodegenSupport createMainPage() {
		WizardPageWithCodegenSupport propPage;

		if (isEditor()) {
			propPage = new NewPropertyWizardPage(property, existingProperties);
		} else {
			propPage = new NewPropertyWizardPage(existingProperties);
		}

		return propPage;
	}

	protected Element element2XML(Document theDocument) {
		// There is no corresponding top-level XML element in an
		// XML document corresponding to a JSF property.
		return null;
	}

	protected boolean shouldGenerateXML() {
		// There is no corresponding XML to be written out.
		return false;
	}
}
