/*
 * Creates or edits a message-resources entry in a Struts config at version 1, and is the base of
 * the version-2 wizard. setPages builds a single page, given the existing config in edit mode.
 * perform reads that page back into a MessageResourcesConfig and stores it as the wizard result.
 * It then either replaces the edited source range in the config editor or adds the new entry and
 * creates resources named by its parameter.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * Message resources creation wizard ~ Struts 1.1.
 */
public class NewMessageResourcesCreationWizard1_1 extends NewEasyStrutsWizard {

	// lazily resolved MessageResourcesConfig class
	static Class messageResourcesConfigClass;


	public NewMessageResourcesCreationWizard1_1() {
		this(true);
	}

	/**
	 * Passing false defers initWebProject, so a subclass can first set its own Struts version.
	 */
	public NewMessageResourcesCreationWizard1_1(boolean shouldInitWebProject) {
		setStrutsVersion(1);
		if (shouldInitWebProject) {
			initWebProject();
		}
		setDefaultPageImageDescriptor(create(StrutsPlugin.MSGRESOURCES_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_message_resources);
	}

	/**
	 * The offset and length locate the edited element in the config source; perform passes them to
	 * updateConfig to replace it.
	 */
	public NewMessageResourcesCreationWizard1_1(
			MessageResourcesConfig theMessageResourcesConfig,
			int theSrcOffset, int theSrcLength){
		this();
		setEditData(theMessageResourcesConfig, theSrcOffset, theSrcLength);
		setWindowTitle(Messages.dialog_title_edit_message_resources);
	}

	/**
	 * Adds the class name from the page's type field, passed through emptyIsNull.
	 */
	protected MessageResourcesConfig retriveMessageResources(MessageResourcesConfig theMsgResource) {
		MessageResourcesConfig config = super.retriveMessageResources(theMsgResource);
	    config.setClassName(emptyIsNull(messageResourcesWizardPage.type.getText()));
		return config;
	}

	public void setPages() {
		if (isEditor()) {
	        // The class is looked up by name only while the static cache is null, then cached for
	        // setPages and perform alike. A missing class is rethrown as NoClassDefFoundError.
	        Class c = messageResourcesConfigClass;
	        if(c==null){
	            try{
	                c=Class.forName("org.easystruts.struts.config.MessageResourcesConfig");
	            }catch (ClassNotFoundException e){
	                throw new NoClassDefFoundError(e.getMessage());
	            }
	            messageResourcesConfigClass=c;
	        }
			messageResourcesWizardPage = new NewMessageResourcesWizardPage((MessageResourcesConfig) getConfig(c));
		} else {
			messageResourcesWizardPage = new NewMessageResourcesWizardPage();
		}
		addPage(messageResourcesWizardPage);
		

		// Runs after addPage, handing the wizard's selection to the page.
		messageResourcesWizardPage.init(getSelection());
	}


    public boolean perform() {
        vU.A__111164asdfae2342fa(true);
        ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
        Class c = messageResourcesConfigClass;
        if(c==null){
            try{
                c=Class.forName("org.easystruts.struts.config.MessageResourcesConfig");
            }catch (ClassNotFoundException e){
                throw new NoClassDefFoundError(e.getMessage());
            }
            messageResourcesConfigClass=c;
        }

        MessageResourcesConfig messageResources = retriveMessageResources((MessageResourcesConfig) getConfig(c));
        
		// set the result
		setResult(messageResources);

        // update the config file
        try{
            // If the editor lookup returns null, nothing is written yet perform still returns
            // true. Any exception is logged and makes it return false, even though the result is
            // already set.
            StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(messageResourcesWizardPage.moduleRef, true);
            if(editor!=null){
                if (isEditor()) {
    				editor.updateConfig(new ConfigHolder(messageResources, getSrcOffset(), getSrcLength()));
    			} else {
    				editor.addMessageResourcesConfig(messageResources);
    				createResources(getStrutsProject(false), messageResources.getParameter());
    			}
            }
        }catch (Exception e){
            StrutsPlugin.getDefault().log(e);
            return false;
        }
        
        return true;
    }

	/**
	 * Accepts only version 1; the 1.2 subclass overrides this to accept only version 2.
	 */
	public boolean isWizardSupported(int version) {
		if (version == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Can we edit configuration version ?
	 */
	public boolean hasConfigurableVersion() {
		return true;
	}

}
