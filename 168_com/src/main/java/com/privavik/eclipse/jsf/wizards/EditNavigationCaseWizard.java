package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wizard provides a way to edit an existing navigation case.
 */
public class EditNavigationCaseWizard extends JSFConfigXMLElementWizard
{
	private NewNavigationCaseWizardPage page;
	
	/**
	 * Cached class of the edited config element, loaded on first use.
	 */
	static Class navigationCaseClass = null; 
	
	/** Creates a wizard that edits the held navigation case */
	public EditNavigationCaseWizard(ConfigHolder configHolder, IJavaProject javaProject, JSFConfig config)
	{
		super(javaProject, config);
		setWindowTitle(Messages.EditNavigationCaseWizard_title);
		setDefaultPageImageDescriptor(JSFImages.getImageDescriptor(JSFImages.NAVCASE_WIZ_ICON));
		
		// This is a dialog to edit
		setIsEditor(true);
		
		// We're editing the config
		setEditData(configHolder);
	}
	
	/**
	 * The page field is set only in setPages, so that must run first. The page's element replaces
	 * the config in the holder.
	 */
	protected void updateConfig()
	{
		this.page.updateEditData();
		this.getConfigHolder().setConfig(this.page.getElement());
	}
	
	protected Element element2XML(Document doc)
	{
		return ModelXMLTransformerUtil.navigationCase2XML(getNavigationCase(), doc);
	}
	
	private NavigationCase getNavigationCase()
	{
		// The class is loaded once into a static field shared by all instances. A failed lookup is
		// rethrown as NoClassDefFoundError.
		if (navigationCaseClass == null)
		{
			try
			{
				navigationCaseClass = Class.forName("com.privavik.eclipse.jsf.facesmodel.NavigationCase");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		
		return (NavigationCase) getConfig(navigationCaseClass);
	}
	
	protected boolean shouldGenerateXML()
	{
		return true;
	}
	
	public void setPages()
	{
		// The page gets the config and Java project before it is added to the wizard.
		this.page = new NewNavigationCaseWizardPage(getNavigationCase());
		this.page.initJSFConfig(getConfig(), this.getJavaProject());
		this.addPage(this.page);
	}
}
