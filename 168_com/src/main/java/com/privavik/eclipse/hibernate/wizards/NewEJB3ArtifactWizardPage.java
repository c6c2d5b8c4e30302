/*
 * Wizard page that gathers options for generating EJB3 beans or, when built in JPA mode, JPA
 * entities and DAOs for a Hibernate project. The constructor's jpaMode flag fixes the title, the
 * preference prefix and the helper class name to look for. createControl builds checkboxes whose
 * dependent options are attached to a parent checkbox. In JPA mode it also adds a basic/Spring DAO
 * radio group with a stacked panel of Spring combos. loadProjectProperties fills that state when a
 * project is picked, validate checks it, init and savePageSettings move extra checkbox states to
 * and from the plugin preference store, and the getters at the end expose the choices.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeDeclarationMatch;
import org.eclipse.jdt.internal.corext.refactoring.CollectingSearchRequestor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewEJB3ArtifactWizardPage extends
		NewHibernateArtifactWizardPage {
	/**
	 * Values assigned to the inherited prefPrefix in the constructor, one per mode.
	 */
	public static final String EJB3_PREFIX = "EJB3_";
	public static final String JPA_PREFIX = "JPA_";
	
	/**
	 * Simple type names searched for in the selected project: JPA mode looks for EM_HELPER and
	 * EJB3 mode for LOG_UTIL.
	 */
	public static final String EM_HELPER = "EntityManagerHelper";
	public static final String LOG_UTIL = "LogUtil";	
	
	/**
	 * Keys read from the per-project settings node in loadProjectProperties to restore the last
	 * Spring config file and entity manager factory id.
	 */
	public static final String SPRING_DAO_CONFIG = "re.daoFile";
	public static final String SPRING_EMF_ID = "re.lemfId";
	
	private SelectionButtonDialogField generateLocalDF;
	/**
	 * Created only in EJB3 mode; stays null in JPA mode, which is why its readers check for null
	 * or for jpaMode.
	 */
	private SelectionButtonDialogField generateRemoteDF;
	
	private boolean jpaMode;
	
	/**
	 * Result of the type search in loadProjectProperties; null until a project is loaded or when
	 * no acceptable match is found.
	 */
	private IType existingEMLocator;
	private String emClassName;

	private SelectionButtonDialogField generatePaginatedDF;
	/**
	 * jpaMode is fixed for the page's life and decides which widgets createControl builds and
	 * which checks run later.
	 */
	public NewEJB3ArtifactWizardPage(HibernateProject project, boolean jpaMode) {
		super(project);
		this.jpaMode = jpaMode;
		if(!jpaMode){
			setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_ejb3_artifact_generation);
			setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_ejb3_beans);
			prefPrefix = EJB3_PREFIX;
			emClassName = LOG_UTIL;
		} else {
			setTitle(Messages.NewEJB3ArtifactWizardPage_dialog_title_jpa_reverse_engineering); 
			setDescription(Messages.NewEJB3ArtifactWizardPage_dialog_description_generate_jpa_beans); 
			prefPrefix = JPA_PREFIX;
			emClassName = EM_HELPER;
		}

	}


	/**
	 * Builds a 3-column grid, so lineWidth is 30 characters and sets the width hint of the
	 * template folder text. Sub-options are placed in nested composites indented by 30 pixels and
	 * attached to their parent checkbox, so they follow its selection state.
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		
		final int nColumns= 3;
		int lineWidth = nColumns * 10;

		Composite composite= new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));
		
		javaFolderDF = new StringButtonDialogField(getAdapter());
		javaFolderDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_src_folder);
		javaFolderDF.setButtonLabel(Messages.common_button_browse);
		javaFolderDF.doFillIntoGrid(composite, nColumns);
		// The source folder text is read-only, so it can only be set through the Browse button.
		javaFolderDF.getTextControl(composite).setEditable(false);
		javaFolderDF.setDialogFieldListener(getAdapter());
		
		javaPackageDF = new StringButtonDialogField(getAdapter());
		javaPackageDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_package);
		javaPackageDF.setButtonLabel(Messages.common_button_browse);
		javaPackageDF.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setHorizontalGrabbing(javaPackageDF.getTextControl(composite));
		javaPackageDF.setDialogFieldListener(getAdapter());


		Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, nColumns);

		genPOJODF = new SelectionButtonDialogField(SWT.CHECK);
		genPOJODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_entity_bean);
		genPOJODF.doFillIntoGrid(composite, nColumns);
		genPOJODF.setSelection(true);
		genPOJODF.setDialogFieldListener(getAdapter());

		abstractClassDF = new SelectionButtonDialogField(SWT.CHECK);
		abstractClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_abstract_class);
		abstractClassDF.doFillIntoGrid(composite, nColumns);		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 30;
		gd.horizontalSpan = nColumns;
		abstractClassDF.getSelectionButton(composite).setLayoutData(gd);
		
		// Only JPA mode gets the persistence.xml checkbox, so updateConfigDF stays null in EJB3
		// mode and updateConfiguration returns false there.
		if (jpaMode) {
			updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
			updateConfigDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_label_update_persistence_xml); 
			updateConfigDF.doFillIntoGrid(composite, nColumns);
			updateConfigDF.setSelection(true);
			
			genPOJODF.attachDialogFields(new DialogField[] {
					updateConfigDF, abstractClassDF
			});
			genPOJODF.setSelection(true);
			genPOJODF.setDialogFieldListener(getAdapter());
			
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 30;
			gd.horizontalSpan = nColumns;
			updateConfigDF.getSelectionButton(composite).setLayoutData(gd);
		} else {
			genPOJODF.attachDialogField(abstractClassDF);
		}
				
		
		sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, nColumns);
		
		genDAODF = new SelectionButtonDialogField(SWT.CHECK);
		genDAODF.setLabelText(jpaMode ? Messages.NewEJB3ArtifactWizardPage_label_java_dao : Messages.NewHibernateArtifactWizardPage_check_manager);
		genDAODF.doFillIntoGrid(composite, nColumns);
		genDAODF.setDialogFieldListener(getAdapter());
		
		// Borderless inner grid with zero margins that holds the DAO sub-options, indented under
		// the DAO checkbox.
		Composite temp = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(nColumns, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 30;
		gd.horizontalSpan = nColumns;
		temp.setLayoutData(gd);
		temp.setLayout(gl);

		generatePaginatedDF = new SelectionButtonDialogField(SWT.CHECK);
		generatePaginatedDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_checkbox_enable_pagination);
		generatePaginatedDF.doFillIntoGrid(temp, nColumns);
		
		genPreciseFindByDAODF = new SelectionButtonDialogField(SWT.CHECK);
		genPreciseFindByDAODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_generate_precise_methods);
		genPreciseFindByDAODF.doFillIntoGrid(temp, nColumns);
		
		generateLocalDF = new SelectionButtonDialogField(SWT.CHECK);
		generateLocalDF.setLabelText(!jpaMode ? Messages.NewEJB3ArtifactWizardPage_check_generate_local_if : Messages.NewEJB3ArtifactWizardPage_check_generate_java_if);
		generateLocalDF.doFillIntoGrid(temp, nColumns);

		if (!jpaMode) {
			generateRemoteDF = new SelectionButtonDialogField(SWT.CHECK);
			generateRemoteDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_check_generate_remote_if);
			generateRemoteDF.doFillIntoGrid(temp, nColumns);
			
			genDAODF.attachDialogFields(new DialogField [] {
					genPreciseFindByDAODF, 
					generateLocalDF, 
					generateRemoteDF, 
					generatePaginatedDF});
		} else {
			// Radio index 0 is the basic DAO and index 1 the Spring DAO; updateDAORadio and
			// validate rely on this order.
			daoRadioDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, 
					new String [] {
						Messages.NewHibernateArtifactWizardPage_radio_basic_dao, 
						Messages.NewHibernateArtifactWizardPage_check_spring_dao
					}, nColumns);			
			daoRadioDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_dao_type);
			daoRadioDF.doFillIntoGrid(temp, nColumns);
			daoRadioDF.setDialogFieldListener(getAdapter());
			
			// The Spring combos sit in a StackLayout panel whose size switchDAOComposite collapses
			// or restores.
			daoComposite = new Composite(temp, SWT.NONE);			
			daoLayout = new StackLayout();
			daoComposite.setLayout(daoLayout);			
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = nColumns;
			daoComposite.setLayoutData(gd);
			
			springDAOComposite = new Composite(daoComposite, SWT.NONE);
			gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			springDAOComposite.setLayout(gl);
			
			springConfigsDF = new ComboDialogField(SWT.READ_ONLY | SWT.DROP_DOWN);
			springConfigsDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_spring_config_file);
			springConfigsDF.doFillIntoGrid(springDAOComposite, 2);
			gd = new GridData(GridData.FILL_HORIZONTAL); 
			gd.widthHint = 250;
			springConfigsDF.getComboControl(springDAOComposite).setLayoutData(gd);
			springConfigsDF.setDialogFieldListener(getAdapter());
			
			sFactoryDF = new ComboDialogField(SWT.READ_ONLY | SWT.DROP_DOWN);
			sFactoryDF.setLabelText(Messages.NewEJB3ArtifactWizardPage_combo_emf_id);
			sFactoryDF.doFillIntoGrid(springDAOComposite, 2);
			gd = new GridData(GridData.FILL_HORIZONTAL); 
			gd.widthHint = 250;
			sFactoryDF.getComboControl(springDAOComposite).setLayoutData(gd);
			sFactoryDF.setDialogFieldListener(getAdapter());
			
			// Starts with the basic DAO layout, so the Spring panel is collapsed until the Spring
			// radio is chosen.
			switchDAOComposite(0);

			// The radio group and both Spring combos are attached to the DAO checkbox too, so
			// unchecking DAO generation disables them along with the other DAO options.
			genDAODF.attachDialogFields(new DialogField [] {
					genPreciseFindByDAODF, 
					generateLocalDF, 
					daoRadioDF, 
					springConfigsDF, 
					sFactoryDF,
					generatePaginatedDF});
		}

		sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, nColumns);
		
		useTemplatesDF = new SelectionButtonDialogField(SWT.CHECK);
		useTemplatesDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_use_custom_templates);
		useTemplatesDF.doFillIntoGrid(composite, nColumns);
		useTemplatesDF.setDialogFieldListener(getAdapter());

		temp = new Composite(composite, SWT.NONE);
		gl = new GridLayout(nColumns, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		temp.setLayout(gl);

		templateDirDF = new StringButtonDialogField(getAdapter());
		templateDirDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_template_directory);
		templateDirDF.setButtonLabel(Messages.common_button_browse);
		templateDirDF.doFillIntoGrid(temp, nColumns);
		gd = new GridData(GridData.FILL_HORIZONTAL); 
		gd.widthHint = convertWidthInCharsToPixels(lineWidth);
		templateDirDF.getTextControl(temp).setLayoutData(gd);
		templateDirDF.setDialogFieldListener(getAdapter());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 30;
		gd.horizontalSpan = nColumns;
		temp.setLayoutData(gd);
		
		// The template folder field follows the custom-templates checkbox.
		useTemplatesDF.attachDialogField(templateDirDF);
		
		setControl(composite);
	}
	
	/**
	 * No-op in EJB3 mode, where no radio group exists. Without a Spring project the Spring choice
	 * is forced off and disabled. With one, and DAO generation enabled and selected, it re-enables
	 * that choice and applies preferredDAO when it is not negative. Example: preferredDAO 1
	 * selects index 1 and clears (1+1)%2 = 0; preferredDAO 0 selects 0 and clears 1.
	 */
	protected void updateDAORadio(int preferredDAO){
		if (this.daoRadioDF == null) {
			return;
		}		
		boolean enable = genDAODF.isEnabled() & genDAODF.isSelected();
		daoRadioDF.setEnabled(enable);
		if (!springProject) {
			daoRadioDF.setSelection(0, true);
			daoRadioDF.setSelection(1, false);
			daoRadioDF.getSelectionButton(1).setEnabled(false);
			switchDAOComposite(0);
		} else if (enable){
			daoRadioDF.getSelectionButton(1).setEnabled(true);
			if (preferredDAO >=0){
				daoRadioDF.setSelection(preferredDAO, true);
				daoRadioDF.setSelection((preferredDAO+1)%2, false);
				// Fires the change handler by hand so the page reacts to the programmatic
				// selection as it would to a click.
				typePageDialogFieldChanged(daoRadioDF);
			}
		}
	}
	
	/**
	 * Type 0 shrinks the DAO panel to a 0x0 size hint so it takes no room. Any other type resets
	 * the hints to -1 (SWT.DEFAULT) so the panel takes its computed size.
	 */
	protected void switchDAOComposite(int daoType){
		super.switchDAOComposite(daoType);
		if (daoType == 0){
			GridData gd = (GridData) daoComposite.getLayoutData();
			gd.heightHint = 0;
			gd.widthHint = 0;			
			daoComposite.setLayoutData(gd);
		} else {
			GridData gd = (GridData) daoComposite.getLayoutData();
			gd.heightHint = -1;
			gd.widthHint = -1;			
			daoComposite.setLayoutData(gd);
		}
		Composite control = (Composite) getControl();
		// createControl calls this before setControl, when getControl() is still null, so the
		// relayout is skipped then.
		if (control != null){
			control.layout();			
		}
	}
	
	/**
	 * The three keys are fixed strings not built from prefPrefix, so both modes read the same
	 * stored values. The remote key is skipped in JPA mode because that checkbox is never created
	 * there.
	 */
	public void init(){
		IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
		loadBoolean(store, "com.privavik.eclipse.hibernate.GEN_LOCAL", generateLocalDF);
		loadBoolean(store, "com.privavik.eclipse.hibernate.GEN_PAGINATED", generatePaginatedDF);
		if(!jpaMode)
		{
			loadBoolean(store, "com.privavik.eclipse.hibernate.GEN_REMOTE", generateRemoteDF);
		}		
		super.init();
	}
	
	/**
	 * Mirrors init: the same keys, the same JPA-mode skip for the remote checkbox, then the
	 * parent's settings.
	 */
	public void savePageSettings(){
	    IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
	    saveBoolean(store, "com.privavik.eclipse.hibernate.GEN_LOCAL", generateLocalDF);
	    saveBoolean(store, "com.privavik.eclipse.hibernate.GEN_PAGINATED", generatePaginatedDF);
	    if(!jpaMode)
	    {
	    	saveBoolean(store, "com.privavik.eclipse.hibernate.GEN_REMOTE", generateRemoteDF);
	    }	    
	    super.savePageSettings();
	}
	
	/**
	 * Projects are listed only if they carry the facets the mode needs. Package fragment roots are
	 * shown only when they are source roots, and a model error hides them. Any other element goes
	 * to the parent filter, which accepts IPackageFragment elements.
	 */
	protected TypedViewerFilter getSelectionDialogFilter(){
		 return new TypedViewerFilter(new Class[] { IPackageFragment.class }){
			 public boolean select(Viewer viewer,Object parent,Object element){
				 if (element instanceof IJavaProject) {
					 IJavaProject jProject = (IJavaProject) element;
					 return jpaMode ? 
							 isJPAProject(jProject.getProject()) : 
							 isEJB3JPAProject(jProject.getProject());
				 }
				 if (element instanceof IPackageFragmentRoot) {
					 IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
					 try {
						if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE) {
							 return true;
						 } else {
							 return false;
						 }
					 } catch (JavaModelException e) {
						 return false;
					 }
				 }
				 return super.select(viewer, parent, element);
			 }
		 };		
	}
	
	public static boolean isJPAProject(IProject project){
		return JEEProjectUtil.hasFacet( project, "jpt.jpa" );
	}
	
	/**
	 * Requires both the JPA facet and the EJB facet; a JPA-only project is rejected here.
	 */
	public static boolean isEJB3JPAProject(IProject project){
		if(isJPAProject(project) && JEEProjectUtil.hasFacet( project, "jst.ejb" )){
			return true;
		}
		return false;
	}
	
	/**
	 * The first error found is returned at once. A warning from the package check is kept and
	 * returned only if no later check fails. For example, a package name that is not a valid
	 * identifier such as "1com" returns an error, while "Com.example" only yields a convention
	 * warning.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;
		
		IJavaProject jProject = getJavaProject();
		// With no Java project the package field is disabled, since there is nothing to browse or
		// validate it against.
		if(jProject == null ){
			javaPackageDF.setEnabled(false);
			return new StatusInfo(IStatus.ERROR, jpaMode ?
					Messages.NewEJB3ArtifactWizardPage_error_jpa_project_not_selected :
					Messages.NewEJB3ArtifactWizardPage_error_ejb_project_not_selected);
		}		
		javaPackageDF.setEnabled(true);
		
		String packageFragment = javaPackageDF.getText();
		if (Util.isNullOrEmpty(packageFragment))
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateArtifactWizardPage_warning_files_default_package);
		else {
			IStatus pStatus = JavaConventions.validatePackageName(packageFragment);
			switch (pStatus.getSeverity()) {
			case IStatus.ERROR:
				return pStatus;
			case IStatus.WARNING:
				status = pStatus;
			}
		}
		
		
		if (useTemplatesDF.isSelected()) {			
			String templateFolder = templateDirDF.getText();
			// An empty template folder passes; only a non-empty path that does not exist on disk
			// is an error.
			if (!Util.isNullOrEmpty(templateFolder)) {
				File temp = new File(templateFolder);
				if (!temp.exists())
					return status = new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_template_folder_not_exist);
			}
		}
		
		// jpaMode is tested before daoRadioDF is used, because the radio group only exists in JPA
		// mode. The Spring DAO needs both a config file and a factory id actually chosen in the
		// combos.
		if (getDAO() && jpaMode && daoRadioDF.isSelected(1)) {			
			if (Util.isNullOrEmpty(springConfigsDF.getText()) || springConfigsDF.getSelectionIndex() < 0)
				return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_spring_config_not_selected);
			if (Util.isNullOrEmpty(sFactoryDF.getText()) || sFactoryDF.getSelectionIndex() < 0)
				return new StatusInfo(IStatus.ERROR, Messages.NewEJB3ArtifactWizardPage_error_emf_not_selected);			
		}
		
		// At least one of entity or DAO generation must be selected.
		if (!genPOJODF.isSelected() && !genDAODF.isSelected())
			return ERROR_STATUS;
		return status;
	}
	
	/**
	 * Rebinds the Hibernate project and tells the wizard the project changed. It then searches the
	 * project for the helper type and, in JPA mode, loads the Spring choices and restores the last
	 * saved ones before updating the DAO radio group.
	 */
	protected void loadProjectProperties(IProject project){
		HibernateProject prj = getHibernateProject();
		prj.setProject(project);
		prj.enableLoadPolicy();
		
		enableGenDAO(true);
		((NewHibernateMappingWizard)getWizard()).projectChanged();
		IJavaProject jProject = JavaMetaUtils.getJavaProject(project);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[]{jProject});

		SearchParticipant[] participants = new SearchParticipant[] {
			SearchEngine.getDefaultSearchParticipant()
		};
		// The three zeros ask for type declarations matching the name exactly. That is why each
		// result can be cast to TypeDeclarationMatch below.
		SearchPattern pattern = SearchPattern.createPattern(emClassName, 0, 0, 0 );
		SearchEngine engine = new SearchEngine();
		CollectingSearchRequestor sr = new CollectingSearchRequestor();
		// Cleared first so that a helper found in a previously selected project is not kept.
		existingEMLocator = null;
		try{
			engine.search(pattern, participants, scope, sr, null);
			List results = sr.getResults();
			Iterator iter = results.iterator();
			while ( iter.hasNext() ){
				TypeDeclarationMatch match = (TypeDeclarationMatch) iter.next();
				IType type = (IType) match.getElement();
				// skip the Tivoli library class that shares the simple name
				if(!type.getFullyQualifiedName().equals("com.tivoli.pd.jras.pdjlog.jlog.LogUtil")){
					existingEMLocator = type;
					break;
				}
			}
		}catch(Exception e){
			HibernateCore.getDefault().log( "Error locating EntityManagerHelper" ); //$NON-NLS-1$
		}
		
		// Defaults to the basic DAO, and switches to 1 only when saved settings name a Spring
		// config file.
		preferredDAO = 0;
		if(jpaMode && SpringIntegrationUtils.isSpringProject(project)){
			// springProject takes the result of the Spring version check, so the Spring combos are
			// filled only when it passes.
			springProject = SpringIntegrationUtils.isSpringVersionGT2(project);
			if (springProject){
				springConfigsDF.setItems(
						SpringIntegrationUtils.getSpringConfigs(
								springConfigsDF.getComboControl(null), getProject(), false));
				
				// sFactoryMap is handed to this call and later used to turn a saved factory id
				// into the text shown in the combo.
				List sfIds = SpringIntegrationUtils.getBeansWithIds(
						getProject(), sFactoryMap, 
						"org.springframework.orm.jpa.LocalEntityManagerFactoryBean", //$NON-NLS-1$
						"org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean"); //$NON-NLS-1$
				sFactoryDF.setItems((String[]) sfIds.toArray(new String[sfIds.size()]));				
			}
			IEclipsePreferences projectNode = GenerateArtifactsJob.getProjectSettings(project,jpaMode);
			if( projectNode !=null ){
				String springConfig = projectNode.get(SPRING_DAO_CONFIG, null);
				String id = projectNode.get(SPRING_EMF_ID, null);
				if (springConfig != null){
					preferredDAO = 1;
					// The saved file is selected only if the combo control holds data under that
					// name. Otherwise it is ignored while preferredDAO still stays 1.
					Object beanConfig =  springConfigsDF.getComboControl(null).getData(springConfig);
					if (beanConfig != null){
						springConfigsDF.setText(springConfig);
						//select last entity manager factory
						String display = (String) sFactoryMap.get(id);
						if (display != null){
							sFactoryDF.setText(display);
						}
					}
				}
			}
		} else {
			springProject = false;
		}

		if (jpaMode){
			// When nothing was restored, each combo falls back to its first entry so validate does
			// not fail on an empty selection.
			if (springConfigsDF.getSelectionIndex() == -1){
				springConfigsDF.selectItem(0);
			}
			if (sFactoryDF.getSelectionIndex() == -1){
				sFactoryDF.selectItem(0);
			}
			updateDAORadio(preferredDAO);
		}
	}
	
	/**
	 * Returns the type found by the name search in loadProjectProperties, not a DAO interface; it
	 * is null if the search found nothing acceptable.
	 */
	public IType getExistingBasicDAOIF(){
		return existingEMLocator;
	}
	
	public boolean generateHBM() {
		return false;
	}

	/**
	 * False before createControl has run, because the field is still null then.
	 */
	public boolean generateLocalIF() {
		if (generateLocalDF != null && generateLocalDF.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * Always false in JPA mode, where the remote checkbox is never created.
	 */
	public boolean generateRemoteIF() {
		if (generateRemoteDF != null && generateRemoteDF.isSelected()) {
			return true;
		}
		return false;
	}


	public String getBaseClass() {
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Only JPA mode creates this checkbox, so EJB3 mode always answers false.
	 */
	public boolean updateConfiguration() {
		if (updateConfigDF != null && updateConfigDF.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * is pagination enabled for generated DAOs
	 */
	public boolean generatePaginated() {
		// Reads the checkbox without a null check, so it expects createControl to have run first.
		return generatePaginatedDF.isSelected();
	}	
}
