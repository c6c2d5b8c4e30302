/*
 * Drives the wizard that creates a new Struts data source or edits an existing one, depending on
 * whether edit data was supplied. setPages builds one NewDatasourceWizardPage, seeded with the
 * edited config in edit mode. perform turns the page input into a DataSourceConfig with
 * retriveDatasourceConfig, records it as the result and hands it to the module's config editor.
 * The editor either replaces the source span given at construction or adds the new entry. The
 * DataSourceConfig class object is cached in a static field that both methods fill on first use.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewDatasourceCreationWizard extends NewEasyStrutsWizard {

	// lazily resolved DataSourceConfig class
	static Class dataSourceConfigClass;
	
	/**
	 * Instantiates the New Data Source Creator wizard for editing.
	 * @param theDataSourceConfig The struts data source
	 * @param theSrcOffset The source position
	 * @param theSrcLength The length of raw source
	 */
	public NewDatasourceCreationWizard(DataSourceConfig theDataSourceConfig, int theSrcOffset, int theSrcLength) {
	    // The no-arg constructor runs first and sets the image, dialog settings and
	    // new-data-source title; the edit title set below replaces that title.
	    this();
	    // Stores the config and its source span; perform later reads them back through
	    // getSrcOffset and getSrcLength to replace exactly that span.
	    setEditData(theDataSourceConfig, theSrcOffset, theSrcLength);
	    setWindowTitle(Messages.dialog_title_edit_datasource);
	}
	
	/**
	 * Creates the wizard for a new data source.
	 */
	public NewDatasourceCreationWizard() {
	    setDefaultPageImageDescriptor(create(StrutsPlugin.DATASOURCE_WIZ_IMAGE));
	    setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
	    setWindowTitle(Messages.dialog_title_new_datasource);
	}
	
	public void setPages() {
	    // In edit mode the page gets the stored config, which also makes the page's own isEditor()
	    // return true.
	    if (isEditor()) {
	        Class c = dataSourceConfigClass;
	        if (c == null) {
	            try {
	                c = dataSourceConfigClass
	                        = Class
	                                .forName("org.easystruts.struts.config.DataSourceConfig");
	            } catch (ClassNotFoundException e) {
	                throw new NoClassDefFoundError(e.getMessage());
	            }            
	        }            
	        datasourceWizardPage = new NewDatasourceWizardPage( (DataSourceConfig) getConfig(c) );
	    } else {
	        //new wizard process
	        datasourceWizardPage = new NewDatasourceWizardPage();    
	    }
	    addPage(datasourceWizardPage);
	    // init runs after addPage; on this page it does nothing.
	    datasourceWizardPage.init(getSelection());
	}
	
	public boolean perform() {
		// When this call returns false, perform returns false before selecting the project,
		// building the config or touching the editor.
		if (vU.A__111164asdfae2342fa(true) == false) {
			return false;
		}
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		Class c = dataSourceConfigClass;
		if (c == null) {
			try {
				c = dataSourceConfigClass = Class.forName("org.easystruts.struts.config.DataSourceConfig");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		DataSourceConfig dataSrc = retriveDatasourceConfig((DataSourceConfig) getConfig(c) );
		// The result is set before the editor write, so it stays set even when that write throws
		// and perform returns false.
		setResult(dataSrc);
		// Editor failures are logged and keep the wizard open.
		try {
			// The page's moduleRef picks the editor; a null editor skips the write, but perform
			// still returns true.
			StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(datasourceWizardPage.moduleRef, true);
			if (editor != null) {
				if (isEditor()) {
					// Edit mode replaces the original source span with the new config.
					editor.updateConfig(new ConfigHolder(dataSrc, getSrcOffset(), getSrcLength()));
				} else {
					editor.addDataSourceConfig(dataSrc);
				}
			}
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
			return false;
		}		
	    return true;  
	}
	
	/**
	 * Supported for every struts version.
	 */
	public boolean isWizardSupported(int version) {
		return true;
	}

	/**
	 * The struts version is configurable.
	 */
	public boolean hasConfigurableVersion() {
		return true;
	}	
	
}
