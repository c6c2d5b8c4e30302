/*
 * Edits an existing faces-config attribute. The constructor marks the wizard as an editor and
 * hands it the ConfigHolder, after which getAttribute returns the held config as an Attribute.
 * That same object feeds the main NewAttributeWizardPage and, through
 * ModelXMLTransformerUtil.attribute2XML, the XML element. shouldGenerateXML always returns true.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collections;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EditAttributeWizard extends JSFXMLElementCodegenWizard
{
	/**
	 * Cached class of the edited config element, loaded on first use.
	 */
	static Class attributeClass = null; 
	
	public EditAttributeWizard(ConfigHolder configHolder, IJavaProject javaProject, JSFConfig jsfConfig)
	{
		super(javaProject, jsfConfig);
		
		setWindowTitle(Messages.EditAttributeWizard_title);
		setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.ATTRIBUTE_WIZ_ICON));
		
		// This is a dialog to edit
		setIsEditor(true);
		
		// We're editing the config
		setEditData(configHolder);
	}
	
	protected Element element2XML(Document doc)
	{
		return ModelXMLTransformerUtil.attribute2XML(getAttribute(), doc);
	}
	
	protected boolean shouldGenerateXML()
	{
		return true;
	}
	
	private Attribute getAttribute()
	{
		if (attributeClass == null)
		{
			try
			{
				// The class is loaded by name on the first call and cached in a static field, so
				// every later call and instance skips the lookup.
				attributeClass = Class.forName("com.privavik.eclipse.jsf.facesmodel.Attribute");
			}
			catch (ClassNotFoundException cnfe)
			{
				// A missing class becomes an Error that carries the lookup message, rather than a
				// checked exception.
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		
		return (Attribute) getConfig(attributeClass);
	}

	protected WizardPageWithCodegenSupport createMainPage()
	{
		return new NewAttributeWizardPage(getAttribute(), Collections.EMPTY_SET);
	}
}
