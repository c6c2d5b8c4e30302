/*
 * Edits an existing managed property through two pages that share one ManagedProperty taken from
 * the ConfigHolder: a NewManagedPropertiesWizardPage and a NewManagedPropertyValueWizardPage.
 * setPages creates both pages and stores them in fields, so it must run before updateConfig, which
 * reads those fields. updateConfig lets each page write its input into the property and then
 * stores the property back in the holder. element2XML serializes that same property through
 * ModelXMLTransformerUtil.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collections;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wizard provides a way to edit an existing managed property.
 */
public final class EditManagedPropertyWizard extends JSFConfigXMLElementWizard
{
	private NewManagedPropertiesWizardPage wizardPage;
	
	private NewManagedPropertyValueWizardPage valuePage;

	/**
	 * Cached class of the edited config element, loaded on first use.
	 */
	static Class managedPropertyClass = null; 
	
	public EditManagedPropertyWizard(ConfigHolder configHolder, IJavaProject javaProject, JSFConfig jsfConfig)
	{
		super(javaProject, jsfConfig);
		
		setWindowTitle(Messages.EditManagedPropertyWizard_title);
		setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.PROPERTY_WIZ_ICON));
		
		// This is a dialog to edit
		setIsEditor(true);
		
		// We're editing the config
		setEditData(configHolder);
	}
	
	private ManagedProperty getManagedProperty()
	{
		if (managedPropertyClass == null)
		{
			try
			{
				// This uses the same lazy static class cache as EditAttributeWizard, so one lookup
				// is shared by all instances.
				managedPropertyClass = Class.forName("com.privavik.eclipse.jsf.facesmodel.ManagedProperty");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		
		return (ManagedProperty) getConfig(managedPropertyClass);
	}
	
	protected Element element2XML(Document document)
	{
		return ModelXMLTransformerUtil.managedProperty2XML(getManagedProperty(), document);
	}
	
	protected void updateConfig()
	{
		ManagedProperty property = getManagedProperty();
		// Both pages write into the same property object, the property page first and the value
		// page second.
		this.wizardPage.completeProperty(property);
		this.valuePage.completeProperty(property);
		// The completed property is then put back into the holder as its config.
		this.getConfigHolder().setConfig(property);
	}
	
	protected boolean shouldGenerateXML()
	{
		return true;
	}

	public void setPages()
	{
		ManagedProperty property = getManagedProperty();
		// Both pages are built on the same property reference, with an immutable empty set as the
		// second argument of the property page.
		this.wizardPage = new NewManagedPropertiesWizardPage(property, Collections.EMPTY_SET);
		this.addPage(this.wizardPage);
		
		this.valuePage = new NewManagedPropertyValueWizardPage(property);
		this.addPage(this.valuePage);
	}
}
