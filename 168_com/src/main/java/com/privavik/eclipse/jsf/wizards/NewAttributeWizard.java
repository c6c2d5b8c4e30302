/*
 * Wizard for creating or editing a single Attribute. The editing constructor first runs the
 * creating one, which sets the icon, title and a new Attribute; it then marks editor mode and
 * replaces the edit data with the given attribute. createMainPage picks the page constructor by
 * editor mode and hands existingAttributes to it for name-uniqueness checks. XML output is off:
 * shouldGenerateXML returns false and element2XML returns null.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collection;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wizard for creating or editing an attribute.
 */
public final class NewAttributeWizard extends JSFXMLElementCodegenWizard
{
	private Attribute attribute;

	public NewAttributeWizard(JSFConfig config,
			Collection existingAttributes,
			IJavaProject project)
	{
		super(project, config);
		this.existingAttributes = existingAttributes;
		setDefaultPageImageDescriptor(JSFImages
				.getImageDescriptor(JSFImages.ATTRIBUTE_WIZ_ICON));
		setWindowTitle(IWizardStrings.WIZARD_ATTRIBUTE);
		setEditData(new Attribute());
	}

	public NewAttributeWizard(JSFConfig config,
			Attribute attribute,
			Collection existingAttributes,
			IJavaProject project)
	{
		this(config, existingAttributes, project);
		this.attribute = attribute;
		setIsEditor(true);
		setEditData(attribute);
	}

	protected WizardPageWithCodegenSupport createMainPage()
	{
		// In creation mode the attribute field is unset and the page builds its own Attribute.
		return isEditor() ?
				new NewAttributeWizardPage(attribute, existingAttributes) :
				new NewAttributeWizardPage(existingAttributes);
	}

	protected boolean shouldGenerateXML()
	{
		return false;
	}

	protected Element element2XML(Document document)
	{
		return null;
	}

	/**
	 * Stores all existing attributes, used for name uniqueness checks during
	 * addition of new attribute.
	 */
	private final Collection existingAttributes;
}
