/*
 * Collects the servlet registration settings and the location of the services configuration file
 * for a web services project. createControl adds the servlet fields only when there is no project
 * yet or the project is a web project. It then lays out either the new-project config fields or,
 * for an existing project, a new-or-existing radio choice whose two panels share a stack layout.
 * Each field change reaches dialogFieldChanged, which swaps the visible panel and revalidates.
 * validate checks the fields in a fixed order and stops at the first error, and the wizard reads
 * the trimmed values through the getters on finish.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.FileFolderDialogFieldHelper;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Wizard page to ask for additional information about XFire servlet
 * creation.
 *
 */
public class NewXFireWebProjectServletWizardPage extends XFireWizardPage {
	/**
	 * Indices into the two-button radio group, in the order its labels are passed;
	 * isExistingConfigSpecified queries EXISTING_CONFIG_BTN.
	 */
	protected static int NEW_CONFIG_BTN = 0;
	protected static int EXISTING_CONFIG_BTN = 1;
	private StringDialogField servletNameDF;
	private ComboDialogField servletClassDF;
	private StringDialogField servletMappingDF;
	/**
	 * Created on both layout paths, so the new-config branch of validate and
	 * getServiceFileLocation can always read it.
	 */
	private StringDialogField _configFilenameDF;
	private FileFolderDialogFieldHelper configFileFolder;
	/**
	 * Assigned only for an existing project, and read only when the existing-config radio button
	 * is selected.
	 */
	private FileFolderDialogFieldHelper servicesFileLocation; 

	/**
	 * Null means a new project is being created; non-null means capabilities are being added to
	 * this existing project.
	 */
	private IJavaProject javaProject;
	/**
	 * Set to true only when the servlet group is built; otherwise validate skips the servlet
	 * checks.
	 */
	private boolean createServlet;

	/**
	 * Stays null for a new project, which makes isExistingConfigSpecified return false.
	 */
	private SelectionButtonDialogFieldGroup newOrExistingConfigDF;
	private StackLayout serviceGroupStackLayout;
	private Composite serviceGroupStackComposite;
	private Composite existingConfigComposite;
	private Composite newConfigComposite;
	
	public NewXFireWebProjectServletWizardPage(IJavaProject javaProject) {
		// The page title depends on whether an existing project was passed in.
		super("CreateServletWizardPage", javaProject != null ? //$NON-NLS-1$
				Messages.NewXFireWebProjectServletWizardPage_title_add_webservice_capabilities
				: Messages.NewXFireWebProjectServletWizardPage_title_new_webservice_project,
			Messages.NewXFireWebProjectServletWizardPage_description_create_servlet_services_config);
		this.javaProject = javaProject;
	}

	@Override
	public void createControl(Composite theParent) {
		super.createControl(theParent);

		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
								  
		// An existing project that is not a JavaProject instance, or is not a web project, gets no
		// servlet fields, so the servlet field members stay null.
		if(javaProject == null || 
			(javaProject instanceof JavaProject 
			&& JEEProjectManager.isWebProject(((JavaProject)javaProject).getProject()))) {
			createServlet = true;
			Group servletGroup = new Group(composite, SWT.NONE);
			servletGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			servletGroup.setLayout(new GridLayout(3, false));
			servletGroup.setText(Messages.NewXFireWebProjectServletWizardPage_groupbox_create_servlet);
			
			servletNameDF = DialogFieldUtil.createTextField(servletGroup, this,
				Messages.NewXFireWebProjectServletWizardPage_label_servlet_name, "XFireServlet"); //$NON-NLS-1$
			servletClassDF = DialogFieldUtil.createCombo(servletGroup, this,
				Messages.NewXFireWebProjectServletWizardPage_label_servlet_class,
				new String[] {"org.codehaus.xfire.transport.http.XFireConfigurableServlet", //$NON-NLS-1$
					"org.codehaus.xfire.transport.http.XFireServlet", //$NON-NLS-1$
					"org.codehaus.xfire.loom.LoomXFireServlet", //$NON-NLS-1$
					"org.codehaus.xfire.plexus.PlexusXFireServlet", //$NON-NLS-1$
					"org.codehaus.xfire.spring.XFireSpringServlet"  //$NON-NLS-1$
			}, 0, false);
			// Pads one cell of the three-column grid before the mapping field.
			DialogField.createEmptySpace(servletGroup);
			servletMappingDF = DialogFieldUtil.createTextField(servletGroup, this,
				Messages.NewXFireWebProjectServletWizardPage_label_servlet_mapping, "/services/*");  //$NON-NLS-1$
		}
		
		// An existing project offers a choice between a new and an existing config file; a new
		// project can only create a new one.
		if (javaProject != null){ // existing project
			createExistingProjectConfigFileControls(composite);
		}else {
			createNewProjectConfigFileControls(composite);
		}

		// Called only after all fields have been created.
		completeControl(composite);
	}
	
	/**
	 * For a new project, no project is set on the folder helper and browsing is turned off. The
	 * folder may name a resource that does not exist yet, and it defaults to WebServices.
	 */
	private void createNewProjectConfigFileControls(Composite composite) {

		Group serviceGroup = new Group(composite, SWT.NONE);
		serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serviceGroup.setLayout(new GridLayout(3, false));
		serviceGroup.setText(Messages.NewXFireWebProjectServletWizardPage_groupbox_services_configuration);
		
		configFileFolder = new FileFolderDialogFieldHelper(getAdapter(), true);
		configFileFolder.setLabelText(Messages.NewXFireWebProjectServletWizardPage_label_configuration_folder);
		configFileFolder.setInitialText("WebServices"); //$NON-NLS-1$
		configFileFolder.setSelectionDialogTitleMessage(
				Messages.NewXFireWebProjectServletWizardPage_dialog_title_select_xfire_config_folder, 
				Messages.NewXFireWebProjectServletWizardPage_dialog_message_select_xfire_config_folder);
		configFileFolder.setAllowNonExistingResource(true);
		configFileFolder.setShowBrowse(false);
		configFileFolder.doFillIntoGrid(serviceGroup);
		
		_configFilenameDF = DialogFieldUtil.createTextField(serviceGroup, getAdapter(), 
				Messages.NewXFireWebProjectServletWizardPage_label_configuration_file_name, "services.xml");  //$NON-NLS-1$
		
	}

	private void createExistingProjectConfigFileControls(Composite composite) {
		
		Group serviceGroup = new Group(composite, SWT.NONE);
		serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		serviceGroup.setLayout(new GridLayout(3, false));
		serviceGroup.setText(Messages.NewXFireWebProjectServletWizardPage_groupbox_services_configuration);

        newOrExistingConfigDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, 
                new String[] { Messages.NewXFireWebProjectServletWizardPage_radio_new, 
        			           Messages.NewXFireWebProjectServletWizardPage_radio_existing }, 2);
        newOrExistingConfigDF.setLabelText(Messages.NewXFireWebProjectServletWizardPage_radio_new_or_existing);
        // The radio group starts on "new", which matches the new-config panel that is made the top
        // control below.
        newOrExistingConfigDF.setSelection(NEW_CONFIG_BTN, true);
        newOrExistingConfigDF.setSelection(EXISTING_CONFIG_BTN, false);
        // Routes radio changes to dialogFieldChanged, which swaps the stacked panels.
        newOrExistingConfigDF.setDialogFieldListener(getAdapter());
        newOrExistingConfigDF.doFillIntoGrid(serviceGroup, 3);

        serviceGroupStackComposite = new Composite(serviceGroup, SWT.NONE);
        serviceGroupStackLayout = new StackLayout();
        serviceGroupStackComposite.setLayout(serviceGroupStackLayout);
		
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan=3;
        // The stack composite spans all three columns of the outer group.
        serviceGroupStackComposite.setLayoutData(gd);
        
        // Existing config files composite
        existingConfigComposite = new Composite(serviceGroupStackComposite, SWT.NONE);
        GridLayout gdLayout = new GridLayout(3, false);
        // Zero margins keep the nested panel's fields from being indented inside the group.
        gdLayout.marginWidth = 0;
        gdLayout.marginHeight = 0;
        existingConfigComposite.setLayout(gdLayout);

        servicesFileLocation = new FileFolderDialogFieldHelper(getAdapter(), false);
        servicesFileLocation.setLabelText(Messages.NewXFireWebProjectServletWizardPage_label_services_config_location);
		servicesFileLocation.setSelectionDialogTitleMessage(
				Messages.NewXFireWebProjectServletWizardPage_dialog_title_select_xfire_config, 
				Messages.NewXFireWebProjectServletWizardPage_dialog_message_select_services_config_file);
        // Ties the file chooser to this project.
        servicesFileLocation.setProject(javaProject.getProject());
		servicesFileLocation.doFillIntoGrid(existingConfigComposite);
		
		// new config composite
        newConfigComposite = new Composite(serviceGroupStackComposite, SWT.NONE);
        gdLayout = new GridLayout(3, false);
        gdLayout.marginWidth = 0;
        gdLayout.marginHeight = 0;
        newConfigComposite.setLayout(gdLayout);

        // Must agree with the initial radio selection; otherwise the visible panel and the branch
        // taken in validate would differ.
        serviceGroupStackLayout.topControl = newConfigComposite;
        
		configFileFolder = new FileFolderDialogFieldHelper(getAdapter(), true);
		configFileFolder.setLabelText(Messages.NewXFireWebProjectServletWizardPage_label_configuration_folder);
		configFileFolder.setInitialText("WebServices"); //$NON-NLS-1$
		configFileFolder.setSelectionDialogTitleMessage(
				Messages.NewXFireWebProjectServletWizardPage_dialog_title_select_xfire_config_folder, 
				Messages.NewXFireWebProjectServletWizardPage_dialog_message_select_xfire_config_folder);
		configFileFolder.setAllowNonExistingResource(true);
        // Ties the folder field to this project; validate later resolves it with getFolder.
        configFileFolder.setProject(javaProject.getProject());
		configFileFolder.doFillIntoGrid(newConfigComposite);
		
		_configFilenameDF = DialogFieldUtil.createTextField(newConfigComposite, getAdapter(), 
				Messages.NewXFireWebProjectServletWizardPage_label_configuration_file_name, "services.xml");  //$NON-NLS-1$

	}

	protected String searchForServletClass() {
		// Always returns null.
		return null;
	}

	protected void setServletClassname(String name) {
		// servletClassDF exists only when the servlet group was built.
		servletClassDF.setText(Util.trimString(name));
	}

	@Override
	public void dialogFieldChanged(DialogField theField) {
		// Only the radio group swaps panels. SWT's StackLayout shows a new topControl only after
		// layout() is called.
		if (theField == newOrExistingConfigDF){
			if (isExistingConfigSpecified()) serviceGroupStackLayout.topControl = existingConfigComposite;
			else serviceGroupStackLayout.topControl = newConfigComposite;
			serviceGroupStackComposite.layout();
		}
		// Every field change, including the radio toggle, triggers a full revalidation.
		updateStatus(validate());
	}

	@Override
	protected IStatus validate() {
		IStatus status = super.validate();
		// If the base class status code is above IStatus.INFO, that status is returned unchanged
		// and none of this page's checks run.
		if(status.getCode() > IStatus.INFO)
			return status;
		
		// Checks name, then class, then mapping, and returns an error for the first one that is
		// empty after trimming.
		if (createServlet) {
			// servlet name
			String servletName = getServletName();
			if (Util.isNullOrEmpty(servletName)) {
				status = new StatusInfo(StatusInfo.ERROR,
					Messages.NewXFireWebProjectServletWizardPage_error_enter_servlet_name ); 
				return status;
			}
			
			//servlet class
			String servletClass = getServletClassname();
			if (Util.isNullOrEmpty(servletClass)) {
				status = new StatusInfo(StatusInfo.ERROR,
					Messages.NewXFireWebProjectServletWizardPage_error_enter_servlet_class_name); 
				return status;
			}
			
			String servletMapping = getServletMapping();
			if (Util.isNullOrEmpty(servletMapping)) {
				status = new StatusInfo(StatusInfo.ERROR,
					Messages.NewXFireWebProjectServletWizardPage_error_enter_servlet_url_mapping); 
				return status;
			}
		}
		
		// The new-config checks run in this order: the file name must not be empty, the folder
		// must have no error, the name must be valid, for an existing project the target must not
		// already exist, and last the .xml extension is checked.
		if (!isExistingConfigSpecified()){
			String configName = _configFilenameDF.getText();
			if (Util.isNullOrEmpty(configName)) {
				return new StatusInfo(StatusInfo.ERROR,
					Messages.NewXFireWebProjectServletWizardPage_error_please_entier_config_file_name); 
			}

			status = configFileFolder.validate();
			if (status.getSeverity() == IStatus.ERROR)
				return status;

			// A non-error result from validateName is kept as the current status, but the
			// extension warning below can replace it.
			IStatus temp = FileFolderDialogFieldHelper.validateName(configName, 1);
			if (!temp.isOK()){
				if (temp.getSeverity() == IStatus.ERROR)
					return temp;
				else status = temp;
			}
			// Example: with folder WebServices and name services.xml, if that member already
			// exists in the folder, the result is an error rather than an overwrite.
			if(javaProject != null) {   // only for existing projects
				if (configFileFolder.getText().equals("")) { //$NON-NLS-1$
					status = new StatusInfo(StatusInfo.ERROR, Messages.NewXFireWebProjectServletWizardPage_error_empty_folder_name);
					return status;
				} 
				IContainer folder = configFileFolder.getFolder();
			    IResource file = folder.findMember(new Path(configName));
			    if (file != null && file.exists())
			    	return new StatusInfo(StatusInfo.ERROR, Messages.NewXFireWebProjectServletWizardPage_error_location_points_existing_resource);
			}
		
			// The check ignores case, so SERVICES.XML passes. A name such as services.conf gets a
			// warning, which replaces any earlier non-error status.
			if (!configName.toLowerCase().endsWith(".xml")) //$NON-NLS-1$
				status = new StatusInfo(StatusInfo.WARNING, 
						Messages.NewXFireWebProjectServletWizardPage_warning_should_have_xml_extension);
		} else {
			// In the existing-config branch, any non-OK result from the helper is returned,
			// warnings included. Otherwise the chosen file must pass
			// XFireProjectUtil.isXFireConfigFile.
			status = servicesFileLocation.validate();
			if (!status.isOK())
				return status;
			
			IFile file = servicesFileLocation.getFile();
			if (!XFireProjectUtil.isXFireConfigFile(file))
				status = new StatusInfo(StatusInfo.ERROR, Messages.NewXFireWebProjectServletWizardPage_error_selected_file_not_xfire_config); 
		}
		
		return status;
	}
	
	/**
	 * Returns whether an existing config file was selected instead of creating a new one.
	 * @return true if an existing config file is used
	 */
	public boolean isExistingConfigSpecified(){
	   // Returns false when the radio group was never built, which is the case for every new
	   // project.
	   return newOrExistingConfigDF != null ? newOrExistingConfigDF.isSelected(EXISTING_CONFIG_BTN) : false;
	}

	/**
	 * Returns servlet name.
	 * @return Servlet Name
	 */
	public String getServletName() {
		// Trimmed with Util.trimString, so text that is only whitespace fails the emptiness check
		// in validate.
		return Util.trimString(servletNameDF.getText());
	}

	/**
	 * Returns servlet class name.
	 * @return Servlet Class Name
	 */
	public String getServletClassname() {
		return Util.trimString(servletClassDF.getText());
	}

	/**
	 * Returns pattern which should be used by the servlet.
	 * @return Servlet Mapping
	 */
	public String getServletMapping() {
		return Util.trimString(servletMappingDF.getText());
	}
	
	public String getServiceFileLocation(){
		// The existing-config path is returned exactly as typed. For a new file, the untrimmed
		// folder and name are joined with '/', so WebServices and services.xml give
		// WebServices/services.xml.
		if (isExistingConfigSpecified()) return servicesFileLocation.getText();
		else  return configFileFolder.getText() + '/' +_configFilenameDF.getText();
	}
}
