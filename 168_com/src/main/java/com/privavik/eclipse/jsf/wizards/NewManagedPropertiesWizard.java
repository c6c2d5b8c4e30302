/*
 * Two-page wizard that creates or edits a single managed property. The first page takes the
 * property's definition and the second its value. perform lets each page complete the property
 * returned by getManagedProperty and then sets isDone, which NewManagedBeanWizardPage checks
 * before adding the result. The wizard generates no XML; the calling page keeps the property.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewManagedPropertiesWizard extends
		JSFConfigXMLElementWizard {

	private final List existingProperties;

	private boolean isDone = false;

	private NewManagedPropertyValueWizardPage valuePage;

	private NewManagedPropertiesWizardPage wizardPage;

	public NewManagedPropertiesWizard(
			final List theExistingProperties,
			final IJavaProject theProject,
			final JSFConfig theConfig) {
		// A null property selects create mode with a fresh ManagedProperty.
		this(null, theExistingProperties, theProject, theConfig);
	}

	/**
	 * @param theProperty the property to edit, or null to create a new one
	 * @param theExistingProperties
	 * @param theProject
	 * @param theConfig
	 */
	public NewManagedPropertiesWizard(final ManagedProperty theProperty,
			final List theExistingProperties, final IJavaProject theProject,
			final JSFConfig theConfig) {
		super(theProject, theConfig);

		setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.PROPERTY_WIZ_ICON));

		existingProperties = theExistingProperties;
		setWindowTitle(IWizardStrings.WIZARD_MANAGEDPROPERTY);

		// Edit mode keeps the given property as edit data, and setPages passes it to both pages so
		// they start from its current state.
		if (theProperty == null) {
			setEditData(new ManagedProperty());
			setIsEditor(false);
		} else {
			setEditData(theProperty);
			setIsEditor(true);
		}

	}

	protected Element element2XML(Document document) {
		return null;
	}

	protected void finishPage(IProgressMonitor monitor) {
		
	}

	public ManagedProperty getManagedProperty() {
		return (ManagedProperty) getConfig(ManagedProperty.class);
	}

	public boolean isDone() {
		return isDone;
	}

	/**
	 * Both pages write into the same property object, the definition page first, before the wizard
	 * is marked done.
	 */
	public boolean perform() {
		final ManagedProperty managedProperty = getManagedProperty();

		wizardPage.completeProperty(managedProperty);
		valuePage.completeProperty(managedProperty);
		isDone = true;

		return true;
	}

	public void setPages() {
		final ManagedProperty managedProperty = (ManagedProperty) getConfig(ManagedProperty.class);
		
		// The existing properties list goes to the first page in both modes.
		wizardPage = isEditor() ? new NewManagedPropertiesWizardPage( managedProperty, existingProperties)
			: new NewManagedPropertiesWizardPage( existingProperties);

		wizardPage.initJSFConfig(getConfig(), getJavaProject());
		addPage(wizardPage);
		
		valuePage = isEditor() ? new NewManagedPropertyValueWizardPage(managedProperty)
				: new NewManagedPropertyValueWizardPage();
		valuePage.initJSFConfig(getConfig(), getJavaProject());
		addPage(valuePage);
	}

	@Override
	protected boolean shouldGenerateXML() {
		// Returning false keeps this wizard from producing configuration XML; element2XML's null
		// result is therefore not used for output.
		return false;
	}

	@Override
	protected void updateConfig() {

	}

}
