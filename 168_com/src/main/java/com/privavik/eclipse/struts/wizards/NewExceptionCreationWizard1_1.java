/*
 * Drives the wizard that creates or edits a Struts exception handler for struts version 1, and
 * serves as the base of the version 2 wizard. setPages adds one NewExceptionWizardPage, seeded
 * with the edited ExceptionConfig in edit mode. perform builds the config from the page, stores it
 * as the result and writes it to the module's config editor. The editor either replaces the
 * original source span or adds the entry under the action scope typed on the page. The
 * ExceptionConfig class object is cached in a static field that both methods fill on first use.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewExceptionCreationWizard1_1 extends NewEasyStrutsWizard {

	// lazily resolved ExceptionConfig class
	static Class exceptionConfigClass;

	/**
	 * Creates the wizard for a new exception.
	 */
	public NewExceptionCreationWizard1_1() {
		// Public creation always initializes the web project.
		this(true);
	}
	
	/**
	 * The flag lets a subclass skip initWebProject here and call it itself after setting its own
	 * version; here it runs only once the version is 1.
	 */
	protected NewExceptionCreationWizard1_1(boolean shouldInitWebProject) {
		setStrutsVersion(1);

		if (shouldInitWebProject) {
			initWebProject();
		}

		setDefaultPageImageDescriptor(create(StrutsPlugin.EXCEPTION_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_struts_exception);
	}
		
	/**
	 * Instantiates the New Exception Creator wizard for editing.
	 * @param theExceptionConfig The struts exception for editing
	 * @param theSrcOffset The source position for the exception
	 * @param theSrcLength The length of raw source within the struts config
	 */
	public NewExceptionCreationWizard1_1(ExceptionConfig theExceptionConfig, int theSrcOffset, int theSrcLength) {
		// this() sets version 1 and initializes the web project before the edit data is stored;
		// the edit title then replaces the new-exception title.
		this();
		setEditData(theExceptionConfig, theSrcOffset, theSrcLength);
		setWindowTitle(Messages.dialog_title_edit_struts_exception);
	}
	
	public void setPages() {
		if (isEditor()) {
			Class c = exceptionConfigClass;
			if (c == null) {
				try {
					c = exceptionConfigClass
							= Class
									.forName("org.easystruts.struts.config.ExceptionConfig");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}            
			}            
			// The edited config is fetched as an ExceptionConfig through the cached class object.
			exceptionWizardPage = new NewExceptionWizardPage((ExceptionConfig)getConfig(c));
		} else {
			exceptionWizardPage = new NewExceptionWizardPage();
		}
		addPage(exceptionWizardPage);
		exceptionWizardPage.init(getSelection());
	}
	
	public boolean perform() {
		vU.A__111164asdfae2342fa(true);
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		Class c = exceptionConfigClass;
		if (c == null) {
			try {
				c = exceptionConfigClass
						= Class
								.forName("org.easystruts.struts.config.ExceptionConfig");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}            
		}			
		
		ExceptionConfig exceptionConfig 
			= retriveExceptionConfig((ExceptionConfig)getConfig(c));
		// Set before the editor write, so it stays set even when that write throws and perform
		// returns false.
		setResult(exceptionConfig);
		// Editor failures are logged and keep the wizard open.
		try {
			// A null editor skips the write, but perform still returns true.
			StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(exceptionWizardPage.moduleRef, true);
			if (editor != null) {
				if (isEditor()) {
					editor.updateConfig(new ConfigHolder(exceptionConfig, getSrcOffset(), getSrcLength()));
				} else {
				    // A new exception goes under the scope typed in the page's actionScope field.
				    editor.addExceptionConfig(exceptionWizardPage.actionScope.getText(), exceptionConfig);
				}
			}
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Supported only for struts version 1.
	 */
	public boolean isWizardSupported(int version) {
		if (version == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The struts version is configurable.
	 */
	public boolean hasConfigurableVersion() {
		return true;
	}
}
