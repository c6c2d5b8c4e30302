/*
 * Wizard page where the user chooses whether to set up a Spring bean configuration, either as a
 * new XML file (folder plus file name) or as a list of existing files, and whether to enable the
 * AOP reference model builder. Dialog field events arrive through the adapter from
 * NewCoreWizardPage and land in dialogFieldChanged, dialogFieldControlPressed and
 * dialogFieldCustomButtonPressed. These update the stacked detail panel and re-run validate, which
 * checks only the branch the radio group selects. getNextPage decides the flow: with Hibernate
 * nature or JPA support it returns a lazily built NewSpringSupportHibernateWizardPage, fed with
 * the paths from getConfigFiles.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.springframework.ide.eclipse.ui.dialogs.FileSelectionValidator;
import org.springframework.ide.eclipse.ui.viewers.FileSuffixFilter;

@SuppressWarnings("restriction")
public class NewSpringSupportConfigWizardPage extends NewCoreWizardPage{
	private static final String PAGE_NAME = "NewSpringSupportConfigWizardPage"; //$NON-NLS-1$
	private IJavaProject project;
	private SelectionButtonDialogFieldGroup specifyConfigDF;
	private SelectionButtonDialogFieldGroup newOrUsedConfigDF;
	private StringButtonDialogField newConfigFolderLocationDF;
	private StringDialogField newConfigFileNameDF;
	/**
	 * Holds the New/Existing radios and the stacked detail panel, and is enabled only while the
	 * specify checkbox is checked.
	 */
	private Composite configDetailsGroup;
	private Composite holderComposite;
	/**
	 * Shows either newConfigComposite or existingConfigComposite inside holderComposite;
	 * dialogFieldChanged switches its topControl.
	 */
	private StackLayout stackLayout;
	private Composite existingConfigComposite;
	private Composite newConfigComposite;
	
	/**
	 * Filled by hasHibernateNature once the project is found to have the Hibernate nature;
	 * getHibernateWizardPage also reads it for annotation support.
	 */
	private HibernateProject hibernateProject;
	private ListDialogField configFileList;
	/**
	 * Created on first need by getHibernateWizardPage and reused afterwards.
	 */
	private NewSpringSupportHibernateWizardPage hibernatePage;
	
	private StringDialogField configSetDF;
	
	private NewSpringSupportLibraryWizardPage libPage;
	
	private SelectionButtonDialogField enableAOPDF;
	/**
	 * Preference value read in createControl; enableAOPBuilder compares the checkbox against it.
	 */
	private boolean AOPBuilderEnabled;
	
	public NewSpringSupportConfigWizardPage( IJavaProject theJavaProject, NewSpringSupportLibraryWizardPage libPage) {
		super(PAGE_NAME);
		setTitle(Messages.NewSpringSupportConfigWizardPage_title_Add_Spring_Capabilities);
		setDescription(Messages.NewSpringSupportConfigWizardPage_description_Add_Spring_bean_configuration_file);
		this.project = theJavaProject;
		
		this.libPage = libPage;
	    
		enableAOPDF = new SelectionButtonDialogField( SWT.CHECK );
		enableAOPDF.setLabelText( Messages.NewSpringSupportConfigWizardPage_checkbox_enable_aop_builder );
		
	    specifyConfigDF = new SelectionButtonDialogFieldGroup( SWT.CHECK, new String[] { Messages.NewSpringSupportConfigWizardPage_dialogFieldGroup_Specify_new_or_existing_Spring_bean_configuration_file }, 1 );
		specifyConfigDF.setLabelText( "" ); //$NON-NLS-1$
		
		newOrUsedConfigDF = new SelectionButtonDialogFieldGroup( SWT.RADIO, new String[] {  Messages.NewSpringSupportConfigWizardPage_radio_New, Messages.NewSpringSupportConfigWizardPage_radio_Existing }, 3 );
		newOrUsedConfigDF.setLabelText( Messages.NewSpringSupportConfigWizardPage_dialogField_Bean_configuration_type );	
		
		newConfigFolderLocationDF = new StringButtonDialogField( getAdapter() );
		newConfigFolderLocationDF.setLabelText( Messages.NewSpringSupportConfigWizardPage_text_Folder );
		newConfigFolderLocationDF.setButtonLabel( Messages.NewSpringSupportConfigWizardPage_button_Browse );
		
		// Needs project assigned above, since getProject() reads it; the folder starts at the
		// project's first source path without firing the listener.
		newConfigFolderLocationDF.setTextWithoutUpdate( SpringHibernateUtils.getFirstSourcePath( getProject().getProject() ) );
		
		newConfigFileNameDF = new StringDialogField();
		newConfigFileNameDF.setLabelText( Messages.NewSpringSupportConfigWizardPage_text_File );
		newConfigFileNameDF.setDialogFieldListener( getAdapter() );
		// Default name; with a source folder such as src, the full path becomes
		// src/applicationContext.xml.
		newConfigFileNameDF.setTextWithoutUpdate( "applicationContext.xml" ); //$NON-NLS-1$

		// list of existing config files, shown by their project-relative paths
		configFileList = new ListDialogField( getAdapter(), new String[] { Messages.NewSpringSupportConfigWizardPage_listItem_Add, Messages.NewSpringSupportConfigWizardPage_listItem_Remove, Messages.NewSpringSupportConfigWizardPage_listItem_Up, Messages.NewSpringSupportConfigWizardPage_listItem_Down },
			new JavaElementLabelProvider() {
				public String getText(Object element){
					if(element instanceof IResource ){
						return ((IResource)element).getProjectRelativePath().toString();
					}
					else
						return super.getText(element);
				}
			} );
		// Indices match the button labels: 0 Add, 1 Remove, 2 Up, 3 Down. Add has no built-in role
		// and is handled in dialogFieldCustomButtonPressed.
		configFileList.setRemoveButtonIndex( 1 );
		configFileList.setUpButtonIndex( 2 );
		configFileList.setDownButtonIndex( 3 );
		configFileList.setLabelText(Messages.NewSpringSupportConfigWizardPage_list_Configuration_Files);
		
		configSetDF = new StringDialogField();
		configSetDF.setLabelText( Messages.NewSpringSupportConfigWizardPage_text_Config_set_name );
	}
	
	/**
	 * Returns the Java project
	 * @return  IJavaProject
	 */
	public IJavaProject getProject() {
		return project;
	}
	public boolean isConfigSpecified(){
		return specifyConfigDF.isSelected(0);
	}
	/**
	 * Also requires the specify checkbox, so a selected New radio counts only while configuration
	 * is specified.
	 */
	public boolean isNewConfigSpecified(){
		if(isConfigSpecified()&& newOrUsedConfigDF.isSelected(0))
			return true;
		return false;
	}
	public boolean isExistingConfigSpecified(){
		if(isConfigSpecified() && newOrUsedConfigDF.isSelected(1))
			return true;
		return false;
	}
	
	public String getNewConfigFolder(){
		return Util.trimString( newConfigFolderLocationDF.getText() );
	}
	public String getNewConfigFileName(){
		return Util.trimString( newConfigFileNameDF.getText() );
	}
	
	/**
	 * Returns true at once if a HibernateProject was cached earlier. Otherwise it checks the
	 * underlying IProject's nature and caches the HibernateProject on success, so the nature is
	 * not read again after the first positive answer.
	 */
	boolean hasHibernateNature() {
		if(hibernateProject != null)
			return true;
		
		IProject pProject = (IProject)getProject().getResource();
        if(HibernateCore.hasHibernateNature( pProject )){
        	hibernateProject = HibernateCore.getHibernateProject(project);
        	return true;
        }
        else return false;
	}	
	
	public String getNewConfigFileFullPath(){
		// Joins folder and file with Path.append; for example, folder src and file
		// applicationContext.xml give src/applicationContext.xml.
		Path folder = new Path(getNewConfigFolder());
		Path file = new Path(getNewConfigFileName());
		return folder.append(file).toString();
	}
	 
	public IFile getNewConfigFile(){
		Path folder = new Path(getNewConfigFolder());
		Path file = new Path(getNewConfigFileName());
		IProject pProject = getProject().getProject();
		// Resolves the same joined path against the project and returns a file handle, whether or
		// not the file exists yet.
		return pProject.getFile(folder.append(file));
	}
	public String getConfigSet(){
		return configSetDF.getText();
	}
	
	public Boolean enableAOPBuilder(){
		// Returns null while the checkbox still matches the preference read in createControl,
		// otherwise the new value. For example, with the preference true, an unchecked box gives
		// FALSE and a box left checked gives null.
		return enableAOPDF.isSelected() == AOPBuilderEnabled? null : new Boolean( enableAOPDF.isSelected() );
	}
	
	/**
	 * Creates controls
	 */
	public void createControl( Composite theParent ) {
		// Builds, from top to bottom, the AOP checkbox with its info text, a separator, the
		// specify checkbox, and a three-column group holding the New/Existing radios and the
		// stacked detail panel.
		initializeDialogUnits( theParent );
		
		Composite composite = new Composite( theParent, SWT.NONE );
		composite.setLayout( new GridLayout() );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL) );
	
				
		enableAOPDF.doFillIntoGrid( composite, 2 );
		// Stored so enableAOPBuilder can report only a change; the builder counts as enabled when
		// the preference is unset.
		AOPBuilderEnabled = 
			Platform.getPreferencesService().getBoolean(
				"org.springframework.ide.eclipse.core",
				"org.springframework.ide.eclipse.core.builders.enable.aopreferencemodelbuilder",
				true,
				null
			);
		enableAOPDF.setSelection( AOPBuilderEnabled );
		PlatformSWTUtil.getIconComposite( composite, 2, 350, 0, "IMG_OBJS_INFO_TSK", Messages.NewSpringSupportConfigWizardPage_description_aop_builder); //$NON-NLS-1$
		Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, 2);
		// Starts unchecked while its controls are built; it is checked at the end, before
		// enablement and validation run.
		specifyConfigDF.setSelection( 0, false );
		specifyConfigDF.doFillIntoGrid(composite, 2 );
		specifyConfigDF.setDialogFieldListener(getAdapter());
		// The group's label text is empty, so its label control is disposed and only the checkbox
		// remains.
		Control ctrl = specifyConfigDF.getLabelControl( null );
		if(ctrl != null){
			ctrl.dispose();
		}
		
		configDetailsGroup = new Composite( composite, SWT.NONE );
		configDetailsGroup.setLayout( new GridLayout( 3, false ) );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 1;
		configDetailsGroup.setLayoutData( gd );
		

		newOrUsedConfigDF.doFillIntoGrid( configDetailsGroup, 3 );		
		// New is preselected, matching the panel made top control further down.
		newOrUsedConfigDF.setSelection(0, true);
		newOrUsedConfigDF.setDialogFieldListener(getAdapter());
		
		sep = new Separator( SWT.SEPARATOR | SWT.HORIZONTAL );		
		sep.doFillIntoGrid( configDetailsGroup, 3 );
		
				
	    // below configuration details will swap out depending on what is selected for "newOrUsedConfigDF"
		holderComposite = new Composite( configDetailsGroup, SWT.NONE );		
		stackLayout = new StackLayout();
	    holderComposite.setLayout( stackLayout );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = 3;
		holderComposite.setLayoutData( gd );
		
		// Both stacked panels use a margin-free three-column grid, so their fields line up the
		// same way.
		newConfigComposite = new Composite(holderComposite, SWT.NONE);
		GridLayout gdLayout = new GridLayout(3, false);
		gdLayout.marginWidth = 0;
		gdLayout.marginHeight = 0;
		newConfigComposite.setLayout(gdLayout);
		newConfigFolderLocationDF.doFillIntoGrid(newConfigComposite, 3);
		newConfigFolderLocationDF.setDialogFieldListener( getAdapter() );
		LayoutUtil.setHorizontalGrabbing( newConfigFolderLocationDF.getTextControl( newConfigComposite ) );
		newConfigFileNameDF.doFillIntoGrid(newConfigComposite, 3);
		
		existingConfigComposite = new Composite(holderComposite, SWT.NONE);
		gdLayout = new GridLayout(3, false);
		gdLayout.marginWidth = 0;
		gdLayout.marginHeight = 0;
		existingConfigComposite.setLayout(gdLayout);
		configFileList.doFillIntoGrid(existingConfigComposite, 3);
		configFileList.setDialogFieldListener(getAdapter());
		configSetDF.doFillIntoGrid(existingConfigComposite, 3);
		
		// Must match the New radio selected above; dialogFieldChanged swaps this when the radio
		// changes.
		stackLayout.topControl = newConfigComposite;
		
		// Checked last, so updateGroupEnablement enables the details and validate checks the
		// new-file fields with their default values.
		specifyConfigDF.setSelection( 0,  true );
		updateGroupEnablement();
		updateStatus(validate(), true);
		
		setControl( composite );
	}
	
	/**
	 * Enables or disables the group, the radios and the new-file fields together from the specify
	 * checkbox; called at creation and whenever that checkbox changes.
	 */
	protected void updateGroupEnablement(){
		boolean isEnabled = isConfigSpecified();
		configDetailsGroup.setEnabled( isEnabled );
		newOrUsedConfigDF.setEnabled( isEnabled );
		newConfigFolderLocationDF.setEnabled(isEnabled);
		newConfigFileNameDF.setEnabled(isEnabled);		
	}
	
	/**
	 * Selects a folder for the new Spring bean configuration file
	 * @return IContainer		the selected folder, or null if none was selected.
	 */
	public static IContainer doSelectNewConfigFolder(
			IJavaProject jProject, Shell shell, boolean allowProject ){
		// Projects and folders stay visible so the tree can be navigated; the validator below
		// decides which of them may actually be chosen.
		Class[] filterClasses = new Class[]{ IProject.class, IFolder.class };
		ViewerFilter filter = new TypedViewerFilter(filterClasses);
		  
		// With allowProject false only folders are accepted, so the project root itself cannot be
		// selected.
		Class[] validClasses = allowProject ? filterClasses : new Class[]{ IFolder.class }; 
		ISelectionStatusValidator validator = new TypedElementSelectionValidator(validClasses, false);
		
		ILabelProvider lp = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
		// The adapter wraps the single project so the dialog's tree is rooted at it.
		NewCoreWizardPage.ProjectHolderAdapter projectAdapter = new NewCoreWizardPage.ProjectHolderAdapter(jProject.getProject());
		NewCoreWizardPage.ProjectHolderContentProvider cpx = new NewCoreWizardPage.ProjectHolderContentProvider(projectAdapter);

		FolderSelectionDialog dialog = new FolderSelectionDialog(shell, lp, cpx);
		dialog.setTitle(Messages.NewSpringSupportConfigWizardPage_title_Folder_selection);
		dialog.setValidator(validator);
		dialog.setMessage(Messages.NewSpringSupportConfigWizardPage_message_Choose_folder_for_new_Spring_bean_configuration_file);
		dialog.addFilter(filter);
		dialog.setInput(projectAdapter);
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		
		IContainer result = null;
		// Cancel leaves result null; on OK the first selected element is cast to IContainer, which
		// the validator limits to folders or projects.
		if(dialog.open() == Window.OK) {
			result = (IContainer) dialog.getFirstResult();
		}
		return result;
	}
	
	/**
	 * Launches a dialog to select one or more existing config files 
	 * @return List		the accepted files, or null if the dialog was cancelled.
	 */
	private List doSelectExistingConfigFile(){
		List result=null;
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
			PlatformUIUtil.getActiveShell(), 
			new WorkbenchLabelProvider(),
			new WorkbenchContentProvider());
		
		dialog.setTitle(Messages.NewSpringSupportConfigWizardPage_title_Spring_Bean_Configuration);
		dialog.setMessage(Messages.NewSpringSupportConfigWizardPage_message_Select_Spring_bean_configuration_file);
		// Only files with the xml suffix are shown, and the tree starts at this project, so picks
		// come from this project alone.
		dialog.addFilter(new FileSuffixFilter(new String[]{"xml"})); //$NON-NLS-1$
		dialog.setValidator(new FileSelectionValidator(true));
		dialog.setInput(getProject().getProject());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		if(dialog.open() == Window.OK){
			// Accepted selections still pass through validateSelectedConfigs, which may drop some
			// of them.
			result = validateSelectedConfigs(dialog.getResult());
		}
		return result;
	}
	
	/**
	 * Ensures that any files chosen by the user are recognized as Spring bean
	 * configuration files; the rest are reported and dropped.
	 * @param results			an array of results that need to be validated.
	 * @return List				a List of valid results.
	 */
	private List validateSelectedConfigs(Object[] results){
		List selected = new ArrayList();
		List rejected = new ArrayList();
		
		// Non-IFile selections such as folders are rejected outright; files are kept only if
		// HibernateUtils.isSpringConfigFile accepts them.
		for(int i=0;i<results.length;i++){
			boolean select = false;
			if(results[i] instanceof IFile )
				select = HibernateUtils.isSpringConfigFile((IFile)results[i]);
			
			if(select)
				selected.add(results[i]);
			else{
				rejected.add(results[i]);
			}
		}
		// One warning lists every rejected element, each on its own line. With nothing rejected no
		// dialog appears, and an empty input yields an empty list.
		if(rejected.size()>0){
			String rejectString="";
			Iterator iter = rejected.iterator();
			while(iter.hasNext())
				rejectString = rejectString + "\n" + iter.next(); //$NON-NLS-1$
			
			MessageDialog.openWarning(null, Messages.NewSpringSupportConfigWizardPage_message_Invalid_resources, Util.format(Messages.NewSpringSupportConfigWizardPage_message_The_following_resource_s_were_not_recognized_as_spring_bean_configuration_files_and_will_be_removed_from_your_selection,rejectString));		
		}
		return selected;				
	}
	
	/**
	 * Enablement and the stacked panel are updated before validation, so the status reflects what
	 * is currently visible.
	 */
	protected void dialogFieldChanged( DialogField theField ) {
		if(specifyConfigDF == theField)
			updateGroupEnablement();
		
		if(newOrUsedConfigDF == theField){
			// Existing shows the file list and set name; any other state shows the new-file panel.
			if(isExistingConfigSpecified()){
				stackLayout.topControl = existingConfigComposite;
			}
			else{
				stackLayout.topControl = newConfigComposite;
			}
			// Re-laying out the holder is what makes the StackLayout display the new top control.
			holderComposite.layout();
		}
		updateStatus(validate());
	}	
	
	protected void dialogFieldControlPressed( DialogField theField ) {
		if(newConfigFolderLocationDF == theField){
			// Only a folder can be picked (allowProject false); its path is stored
			// project-relative, and a cancelled dialog leaves the field unchanged.
			IContainer container = doSelectNewConfigFolder(getProject(), getShell(), false);
			if(container!=null){
				newConfigFolderLocationDF.setText(container.getProjectRelativePath().toString());
			}
		}
		updateStatus( validate() );
	}
	
	protected void dialogFieldCustomButtonPressed( DialogField theField, int index){
		if(configFileList == theField){
			// The chooser opens before the index is examined; a cancelled chooser returns null and
			// the list stays as it was.
			java.util.List configFiles = doSelectExistingConfigFile();
		
			if(configFiles != null){
				switch(index){
				case 0: // add			
					// Appends the accepted files to the list; the other cases take no action here.
					configFileList.addElements(configFiles);
				case 1: // remove
				case 2: // up
				case 3: // down				
				}
			}
		}
	}

	protected void dialogFieldListSelectionChanged( DialogField theField ) {
	}
	
	protected void dialogFieldDoubleClicked( DialogField theField ) {
	}

	
    /**
     * Starts from OK and checks only the branch matching the radio selection. An ERROR is returned
     * at once; otherwise the more severe of OK and the branch status is kept, so INFO can reach
     * the page. With the checkbox unchecked the result is OK.
     */
    protected IStatus validate() {
    	IStatus status = OK_STATUS;
    	IStatus curStatus = status;
    	
    	if(isConfigSpecified()){
    		if(isExistingConfigSpecified()){
    			curStatus = validateExistingConfigDetails();
    			if( curStatus.getCode() == IStatus.ERROR )
	        		return curStatus;
	        	status = Util.mostSevere( status, curStatus );
    		}
    		else{    			
    			curStatus = validateNewConfigDetails();
    			if( curStatus.getCode() == IStatus.ERROR )
	        		return curStatus;
	        	status = Util.mostSevere( status, curStatus );    			
    		}
    	}
    	
    	return status;
    }
    
    /**
     * The list must hold at least one file; configSetDF is not checked.
     */
    protected IStatus validateExistingConfigDetails() {
    	IStatus status = OK_STATUS;	    	
    	if( configFileList.getElements().isEmpty() )
    	    status = new StatusInfo( IStatus.ERROR, Messages.NewSpringSupportConfigWizardPage_error_No_config_files_specified );	    	
    	
    	return status;
	}
    
    /**
     * Checks the folder first: an invalid path is an ERROR returned at once, while a missing
     * folder or the project root gives only INFO. The file checks replace that status when they
     * fail. For example, a missing folder conf with file applicationContext.xml keeps the INFO,
     * but an empty file name gives ERROR.
     */
    protected IStatus validateNewConfigDetails() {
    	IStatus status = OK_STATUS;	    	
    	String pathText = Util.trimString(newConfigFolderLocationDF.getText());

    	IProject project = getProject().getProject();
    	
    	if (!Path.ROOT.isValidPath(pathText)){
    		status = new StatusInfo( IStatus.ERROR, Messages.NewSpringSupportConfigWizardPage_error_Invalid_folder_specified );    		
    	}
    	else if (!project.exists(new Path(pathText))) {
    		status = new StatusInfo( IStatus.INFO, Messages.NewSpringSupportConfigWizardPage_info_Folder_does_not_exist_ );    		
    	} 
    	else if (project.findMember(new Path(pathText)) == project) {
	    	status = new StatusInfo(IStatus.INFO, Messages.NewSpringSupportConfigWizardPage_info_Configuration_file_will_be_added_to_project_root_folder );
	    } 
    	if(status.getCode() == IStatus.ERROR){
    		return status;
    	}
    	
    	String fileText = Util.trimString( newConfigFileNameDF.getText() );    	
	    if (Util.isNullOrEmpty( fileText )) {
	    	status = new StatusInfo( IStatus.ERROR, Messages.NewSpringSupportConfigWizardPage_error_Filename_undefined_Please_enter_a_filename );    		
	    }
	    else if (!Path.ROOT.isValidPath(fileText)){
    		status = new StatusInfo( IStatus.ERROR, Messages.NewSpringSupportConfigWizardPage_erro_Invalid_Filename );    		
    	}
	    else if (project.exists(new Path(pathText).append(fileText))) {
	    	status = new StatusInfo( IStatus.ERROR, Messages.NewSpringSupportConfigWizardPage_error_File_already_exists );
	    }
	    
    	return status;
	}
    
    public java.util.List/*<IFile>*/ getExistingConfigLocations() {
    	return configFileList.getElements();
    }
    
    /**
     * Decided by the radio alone. With New unselected it returns each listed file's
     * project-relative path; otherwise it returns the single joined new-file path, e.g.
     * {"src/applicationContext.xml"}.
     */
    public String[] getConfigFiles(){
    	List list = new ArrayList();
    	if(!newOrUsedConfigDF.isSelected(0)){
	    	for(Iterator iter = getExistingConfigLocations().iterator(); iter.hasNext(); ) {
	    		IFile file = (IFile) iter.next();
	    		list.add(file.getProjectRelativePath().toString());
	    	}
    	}
    	else{
    		list.add(getNewConfigFileFullPath());
    	}
    	return (String[])list.toArray(new String[list.size()]);
    }
    
    /**
     * Built once, so the hibernateMode of the first call sticks. Annotation support is read from
     * the cached hibernateProject only in Hibernate mode, which getNextPage enters after
     * hasHibernateNature has filled that cache.
     */
    private NewSpringSupportHibernateWizardPage getHibernateWizardPage( boolean hibernateMode ) {
    	if(hibernatePage==null){
    		hibernatePage = new NewSpringSupportHibernateWizardPage(hibernateMode);
    		hibernatePage.setWizard(getWizard());
    		if(hibernateMode){
    			hibernatePage.setHibernateAnnotationSupport(HibernateUtils.isHibernateAnnotProject(hibernateProject));
    		}
    	}
    	return hibernatePage;
    }
    
    /**
     * Hibernate nature takes precedence over JPA support from the library page. Either way the
     * config paths are pushed to the page on every call, so they follow later edits here;
     * otherwise the default next page is used.
     */
    public IWizardPage getNextPage(){    	
    	if(specifyConfigDF.isSelected(0)){
    		if(hasHibernateNature()){
    			NewSpringSupportHibernateWizardPage page = getHibernateWizardPage(true);
    			page.setSpringConfigItems(getConfigFiles());
    			return page;	
    		}
    		else if ( libPage.addJPASupport() ) {
    		    NewSpringSupportHibernateWizardPage page = getHibernateWizardPage(false);
    			page.setSpringConfigItems(getConfigFiles());
    			return page;
    		}
    	}
    	return super.getNextPage(); 
    }
    
    
    /**
     * Used to allow the wizard finish button once this page is valid
     */
    public boolean isPageComplete(){
    	// This page counts as complete only if the following page, when there is one, is complete
    	// too. Because getNextPage may create that page and refresh its config items, this check
    	// has those effects as well.
    	if(super.isPageComplete() && (getNextPage() == null || getNextPage().isPageComplete())){
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Returns if we have more panels past this
     * @return boolean	true if more panels past this one
     */
    public boolean canFlipToNextPage() {
        // Ignores this page's own status: any next page allows flipping.
        if ( getNextPage() != null )
            return true;
        else
            return false;
    }

}
