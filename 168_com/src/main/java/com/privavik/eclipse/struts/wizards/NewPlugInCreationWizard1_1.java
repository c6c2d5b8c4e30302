/*
 * Wizard that creates a new Struts version 1 plug-in declaration, or edits an existing one, in a
 * Struts config. The constructors set the version, window image, dialog settings and title; the
 * editing constructor also records the config and its source range through setEditData. setPages
 * builds a NewPlugInWizardPage, which is pre-filled with the config in edit mode, and perform
 * later reads that page's moduleRef, so setPages must run first. perform then builds the plug-in,
 * stores it as the wizard result, and either updates the recorded source range or adds the plug-in
 * through the module's StrutsConfigEditor. The static plugInConfigClass is loaded lazily and
 * shared by every instance.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewPlugInCreationWizard1_1 extends NewEasyStrutsWizard {

	/**
	 * Creates new empty plugin
	 * 
	 */
	public NewPlugInCreationWizard1_1() {
		// Passes true so the web project is initialized here; the 1_2 subclass passes false so it
		// can set version 2 before it calls initWebProject itself.
		this(true);
	}

	/**
	 * Creates new empty plugin, optionally initializing the web project
	 * 
	 * @param shouldInitWebProject
	 */
	public NewPlugInCreationWizard1_1(boolean shouldInitWebProject) {
		super();
		// The version is set before initWebProject runs, the same order the 1_2 subclass keeps.
		setStrutsVersion(1);
		if (shouldInitWebProject)
			initWebProject();
		setDefaultPageImageDescriptor(create(StrutsPlugin.PLUGIN_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_plugin);
	}
	
	
	/**
	 * Creates wizard for editing of the plugin
	 * @param thePlugInConfig
	 */
	public NewPlugInCreationWizard1_1(PlugInConfig thePlugInConfig, int theSrcOffset, int theSrcLength)
	{
		// Runs the full default setup first, so the edit title set below replaces the new-plugin
		// title set there.
		this();
		setEditData(thePlugInConfig, theSrcOffset, theSrcLength);
		setWindowTitle(Messages.dialog_title_edit_plugin);
	}
	
	public boolean hasConfigurableVersion() {
		return true;
	}

	//== PLUGIN SPECIFIC ============================================================================
    
    static Class plugInConfigClass;

	public void setPages() {
		
        if (isEditor()) {
            // Loads the class only once and caches it in the static field; a
            // ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError because
            // this method declares no checked exceptions.
            if (plugInConfigClass == null) {
                try {
                    plugInConfigClass = Class.forName("org.easystruts.struts.config.PlugInConfig"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                	throw new NoClassDefFoundError(e.getMessage());
				}
            }
            // Passing the config makes the page report isEditor() as true, so createControl fills
            // its fields from it.
            plugInWizardPage = new NewPlugInWizardPage((PlugInConfig) getConfig(
                            plugInConfigClass));
        } else
            plugInWizardPage = new NewPlugInWizardPage();
		addPage(plugInWizardPage);
		plugInWizardPage.init(getSelection());
   }   


	public boolean perform() {
		
		// saving files
		if (!vU.A__111164asdfae2342fa(true)) return false;
		
		// setting selected project
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		
        // Repeated here because in create mode setPages never loads the class, and perform still
        // needs it for getConfig.
        if (plugInConfigClass == null) {
            try {
                plugInConfigClass = Class.forName("org.easystruts.struts.config.PlugInConfig"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
		
		
		// The result is set before the editor is touched, so it stays set even if the editor
		// update below fails.
		PlugInConfig plugIn = retrivePlugIn((PlugInConfig) getConfig(
		                plugInConfigClass));
		setResult(plugIn);
		
		// adding or updating the plugin in the current config model
		try {
	        // A null editor skips the update entirely, and perform still returns true.
	        StrutsConfigEditor editor = StrutsPlugin.getDefault()
	                .getStrutsConfigEditor(plugInWizardPage.moduleRef, true);
	        if (editor != null)
	        {
	        	// Edit mode replaces the source region recorded by setEditData (offset and
	        	// length); create mode appends a new plug-in instead.
	        	if (isEditor())
	        		editor.updateConfig(new ConfigHolder(plugIn, getSrcOffset(), getSrcLength()));
	        	else 
	        		editor.addPlugIn(plugIn);
			}
		} catch (Exception e) {
			// Editor failures are logged and keep the wizard open.
			StrutsPlugin.getDefault().log(e);
			return false;
		}
		
		return true;
	}
	

	/**
	 * Accepts only Struts version 1; the 1_2 subclass overrides this to accept only version 2.
	 */
	public boolean isWizardSupported(int version) {
		if ( version == 1 )
			return true;
		return false;
	}
}
