/*
 * Wizard that creates a new Component or edits the one held by a ConfigHolder. In editor mode
 * createMainPage fetches the component through getConfig with the Component class and passes it to
 * the page. That class is loaded by name only once and cached in the static componentClass. In
 * creation mode the page is built with no component. addElement adds the component that
 * getConfigHolder returns, and replaceElement swaps it in for the given node.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.facesmodel.Component;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

public final class NewComponentWizard extends JSFWizardWithCodegenSupport
{
	public NewComponentWizard()
	{
		setDefaultPageImageDescriptor(JSFImages
				.getImageDescriptor(JSFImages.COMPONENT_WIZ_ICON));
		setWindowTitle(IWizardStrings.WIZARD_COMPONENT);
		setEditData(new Component());
	}

	public NewComponentWizard(ConfigHolder theCongifHolder)
	{
		// this() sets the icon, the title and a fresh Component first; the holder then replaces
		// that edit data.
		this();
		setIsEditor(true);
		setEditData(theCongifHolder);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardWithCodegenSupport#addElement(com.privavik.eclipse.jsf.modeler.model.JSFConfig)
	 */
	protected void addElement(JSFConfig config)
	{
		config
				.addComponent((Component) getConfigHolder().getConfig());
	}

	protected WizardPageWithCodegenSupport createMainPage()
	{
		WizardPageWithCodegenSupport result;
		if (isEditor())
		{
			Class clazz = componentClass;
			if (clazz == null)
			{
				String className = "com.privavik.eclipse.jsf.facesmodel.Component";
				try
				{
					clazz = Class.forName(className);
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				componentClass = clazz;
			}
			// getConfig's result is cast to Component, so the held config must be a Component.
			result = new NewComponentWizardPage((Component) getConfig(
					clazz));			
		}
		else
		{
			result = new NewComponentWizardPage();
		}
		return result;	
	}	
	
	static Class componentClass;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardWithCodegenSupport#replaceElement(com.privavik.eclipse.jsf.modeler.model.JSFConfig,
	 *      org.w3c.dom.Node)
	 */
	protected void replaceElement(JSFConfig config, Node replaceMe)
	{
		config.replaceComponent((Component) getConfigHolder()
				.getConfig(), replaceMe);
	}

}
