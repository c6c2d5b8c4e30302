/*
 * Presents a wizard page where the user picks a Hibernate version (2, 3 or 3.1), checks libraries
 * not yet on the project's classpath, and chooses to either add them to the build path or copy
 * them into a project folder. createControl first builds three candidate lists, one per version,
 * with initLibraryList. The checked list then shows the slice of the candidates that matches the
 * selected version and the "show" filters. Each field change goes through the shared adapter into
 * dialogFieldChanged or typePageDialogFieldChanged, which refresh the list, recompute libsHasJars,
 * default the copy folder and revalidate, in that order. updateProject writes the version and
 * install choices into the shared HibernateProject.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.ui.util.ModuleUserLibListLabelProvider;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.classpath.HibernateModuleUtil;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.ProjectHolderAdapter;
import com.privavik.eclipse.hibernate.ui.ProjectHolderContentProvider;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.UserLibrary;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class NewHibernateSupportMainWizardPage extends
		NewHibernateWizardPage {

	/**
	 * Page name handed to the superclass constructor.
	 */
	protected static String PAGE_NAME = "NEW_HIBERNATESUPPORT";

	protected static int USE_EXISTING_CONFIG_BTN = 0;

	protected static int NEW_CONFIG_BTN = 1;

	/**
	 * Indices into librariesListFiltersDF, matching the order of its two labels: 0 is the modules
	 * checkbox, 1 the user-libraries checkbox.
	 */
	private static final int SHOW_MODULES_BTN_IDX = 0;

	private static final int SHOW_USERLIBS_BTN_IDX = 1;
	
	/**
	 * Placeholder shown in the folder field when no checked library has jars;
	 * doInitCopyLibsLocation compares the field text against it to tell the placeholder from a
	 * folder the user typed.
	 */
	private static final String NO_SELECTED_LIBS_MGS = Messages.NewHibernateSupportMainWizardPage_text_no_jars_zips_in_libraries;
	
	/**
	 * Radio indices are 0 for Hibernate 2, 1 for 3 and 2 for 3.1; updateProject,
	 * doUpdateLibraryList and isHibernate3 all read these positions.
	 */
	protected SelectionButtonDialogFieldGroup hibernateVersionDF;

	private SelectionButtonDialogFieldGroup librariesListFiltersDF;
	
	private SingleSelectCheckedListDialogField librariesDF;
	
	private SelectionButtonDialogFieldGroup libraryInstallMethodDF;
	
	private StringButtonDialogField copyLibsLocationDF;
	
	private UserLibrary[] userLibraries;
	
	/**
	 * Candidate lists, one per version; each element is either a Module or a user-library name
	 * String, and doUpdateLibraryList tells them apart with instanceof.
	 */
	private ArrayList /*Module/String*/ validH2LibList;
	private ArrayList /*Module/String*/ validH3LibList;
	private ArrayList /*Module/String*/ validH31LibList;

	/**
	 * Looked up only for Spring projects; validateSpringLibRequiredAndChecked warns when the one
	 * matching the version is present but unchecked.
	 */
	private Module springDAOHib2Module;
	private Module springDAOHib3Module;
	
	/**
	 * True when at least one checked library yields classpath entries; written only by
	 * doUpdateLibInfo and read by validation and doInitCopyLibsLocation.
	 */
	private boolean libsHasJars;
	
	/**
	 * Re-entry guard for clearSelection.
	 */
	private boolean clearingSelection;
	
	/**
	 * Only builds the dialog field models and wires them to the adapter; their SWT controls are
	 * created later in createControl.
	 */
	public NewHibernateSupportMainWizardPage(
			HibernateProject theHibProject) {
		super(PAGE_NAME, theHibProject);

		setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_hibernate_support_for_myeclipse); 
		setDescription(Messages.NewHibernateSupportMainWizardPage_dialog_description_enable_project_hibernate);   

		hibernateVersionDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				new String[] {
						Messages.HibernateLibraryPreferencePage_tab_hibernate_2, 
						Messages.HibernateLibraryPreferencePage_tab_hibernate_3,
						Messages.HibernateLibraryPreferencePage_tab_hibernate_3_1 }, 3);
		hibernateVersionDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_hibernate_specification);   
		
		hibernateVersionDF.setDialogFieldListener(getAdapter());

		librariesListFiltersDF = new SelectionButtonDialogFieldGroup(SWT.CHECK,
				new String[] {
						Messages.NewHibernateSupportMainWizardPage_check_myeclipse_libraries, 
						Messages.NewHibernateSupportMainWizardPage_check_user_libraries},
				3);
		
		librariesListFiltersDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_show);   
		
		// Starts with no elements; doUpdateLibraryList fills it once the candidate lists exist.
		librariesDF = new SingleSelectCheckedListDialogField(getAdapter(),
				new String[0], new ModuleUserLibListLabelProvider());
		
		// Index 0 adds the checked libraries to the build path and index 1 copies them first;
		// isCopyInstallMethod tests index 1.
		libraryInstallMethodDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				new String[] {
						Messages.NewHibernateSupportMainWizardPage_radio_add_checked_build_path, 
						Messages.NewHibernateSupportMainWizardPage_radio_copy_checked_add_build_path }, 1);
		
		copyLibsLocationDF = new StringButtonDialogField(getAdapter());
		copyLibsLocationDF.setLabelText(Messages.NewHibernateSupportMainWizardPage_label_library_folder); 
		copyLibsLocationDF.setButtonLabel(Messages.common_button_browse); 
		// Sets the placeholder without notifying the listener, so no change handling runs while
		// the page is still being constructed.
		copyLibsLocationDF.setTextWithoutUpdate(NO_SELECTED_LIBS_MGS);
		copyLibsLocationDF.setDialogFieldListener(getAdapter());
	}
	
	/**
	 * Sorts every registered Hibernate module that is not already a classpath container of the
	 * project into a per-version list. The 3.1 test runs before the 3 test, so a module matching
	 * both goes only into the 3.1 list. The 3.1 list's initial capacity of 2 is just a sizing
	 * hint; the list grows as needed.
	 */
	protected void initLibraryList() {
		Module[] mods = ModuleManager.getModules(HibernateCore.getDefault());
	
		validH2LibList = new ArrayList(mods.length);
		validH3LibList = new ArrayList(mods.length);
		validH31LibList = new ArrayList(2);
		
		for (int i = 0; i < mods.length; i++) {
			Module module = mods[i];

			String meLibId = module.getMeLibraryId();
			
			if(!JavaMetaUtils.isContainerOnClasspath(getJavaProject(), meLibId)) {
				if(HibernateModuleUtil.isHibernate2Module(module))
					validH2LibList.add(module);
				else if(HibernateModuleUtil.isHibernate31Module(module)) {
					validH31LibList.add(module);
				}
				else if(HibernateModuleUtil.isHibernate3Module(module))
					validH3LibList.add(module);
			}
		}
		
		// The Spring DAO modules are offered only when neither is already on the classpath; the
		// Hibernate 3 variant is offered for both the 3.0 and 3.1 choices.
		if(SpringCoreUtils.isSpringProject(getProject())) {
			ModuleManager.getModules("com.privavik.eclipse.springframework");
			
			springDAOHib2Module = ModuleManager.getModule("Spring_DAO_Hibernate2");
			springDAOHib3Module = ModuleManager.getModule("Spring_DAO");
			
			boolean springHib2ModuleFound = (springDAOHib2Module != null) && JavaMetaUtils.isContainerOnClasspath(getJavaProject(), springDAOHib2Module.getMeLibraryId());
			boolean springHib3ModuleFound = (springDAOHib3Module != null) && JavaMetaUtils.isContainerOnClasspath(getJavaProject(), springDAOHib3Module.getMeLibraryId());
			
			if(!springHib2ModuleFound && !springHib3ModuleFound) {
				if(springDAOHib2Module!=null)
					validH2LibList.add(springDAOHib2Module);
				if(springDAOHib3Module!=null) {
					validH3LibList.add(springDAOHib3Module);
					validH31LibList.add(springDAOHib3Module);
				}
			}
		}
		
		// User libraries carry no version, so each one not already on the classpath (matched by
		// its container path) is offered under all three versions.
		String [] userLibNames = JavaCore.getUserLibraryNames();

		for (int i = 0; i < userLibNames.length; i++) {
			String userLibName = userLibNames[i];
			IPath path = JavaMetaUtils.getUserLibraryPath(userLibName); 
			
			if(!JavaMetaUtils.isContainerOnClasspath(getJavaProject(), path.toString())) {
				validH2LibList.add(userLibName);
				validH3LibList.add(userLibName);
				validH31LibList.add(userLibName);
			}
		}
		
		
	}
	
	/**
	 * Elements come straight from the list field, so each is a Module or a user-library name
	 * String.
	 */
	public List /*of Module/String*/ getCheckedLibraries() {
		return librariesDF.getCheckedElements();
	}
	
	public boolean hasCheckedLibraries() {
		if(librariesDF.getCheckedSize() > 0)
			return true;
		return false;
	}

	public List /*of Module/String*/ getLibraries() {
		return librariesDF.getElements();
	}
	
	public boolean isCopyInstallMethod()
	{
		// Index 1 is the copy-then-add radio button.
		return libraryInstallMethodDF.isSelected(1);
	}
	
	public String getLibraryInstallLocation()
	{
		// Returns the trimmed field text, which can still be the placeholder message or empty.
		return Util.trimString(copyLibsLocationDF.getText());
	}
	
	
	/**
	 * initLibraryList must run before the first doUpdateLibraryList, because that method reads the
	 * candidate lists it builds.
	 */
	public void createControl(Composite theParent) {
		initLibraryList();
		
		initializeDialogUnits(theParent);

		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_VERTICAL));
		/* Hibernate version group area */
		Composite hibVersionComposite = new Composite(composite, SWT.NONE);
		hibVersionComposite.setLayout(new GridLayout(3, false));
		hibVersionComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL));

		hibernateVersionDF.doFillIntoGrid(hibVersionComposite, 3);

		// Defaults the version to 3.1 by selecting index 2 and clearing the other two;
		// updateProject then records "3.1" in the project.
		hibernateVersionDF.setSelection(2, true);
		hibernateVersionDF.setSelection(1, false);
		hibernateVersionDF.setSelection(0, false);
		updateProject();
		
		createSeparator(composite, 1);
		
		/* Libraries list area */
		Group libListGroup = new Group(composite, SWT.NONE);
		libListGroup.setText(Messages.NewHibernateSupportMainWizardPage_groupbox_select_me_libraries);
		libListGroup.setLayout(new GridLayout(3, false));
		libListGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_VERTICAL));
		
		librariesListFiltersDF.doFillIntoGrid(libListGroup, 3);
		librariesListFiltersDF.setDialogFieldListener(getAdapter());
		// Shows modules but not user libraries by default. The list is filled before its controls
		// exist; the field keeps its elements and shows them when its controls are created below.
		librariesListFiltersDF.setSelection(SHOW_MODULES_BTN_IDX, true);
		doUpdateLibraryList();
				
		Composite libHolder = new Composite(libListGroup, SWT.NONE);
		GridLayout layout = new GridLayout ();
		layout.marginHeight =0;
		layout.marginWidth =0;
		libHolder.setLayout (layout);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_VERTICAL);
		gd.horizontalSpan = 3;
		libHolder.setLayoutData (gd);
		librariesDF.doFillIntoGrid(libHolder, 3);
		// doFillIntoGrid also creates a label and a button box; both are disposed so that only the
		// checked list remains in the group.
		Control ctrl = librariesDF.getLabelControl(libHolder);
		ctrl.dispose();
		ctrl = librariesDF.getButtonBox(libHolder);
		ctrl.dispose();
		ctrl = librariesDF.getListControl(libHolder);
		((GridData)ctrl.getLayoutData()).grabExcessHorizontalSpace = true;

	   Link link = new Link(libListGroup, SWT.NONE);
	   link.setText("<a href=\"\">" + Messages.NewHibernateSupportMainWizardPage_link_view_edit_libraries + "</a>");  //$NON-NLS-1$//$NON-NLS-2$
	   link.addSelectionListener(new SelectionAdapter () {
	      public void widgetSelected(SelectionEvent e) {
		// The link opens the Hibernate library preference page, where the libraries offered here
		// are managed.
		PreferencesUtils.openCapabilitiesPreferences("com.privavik.eclipse.hibernate.preferencepage"); //$NON-NLS-1$
	      }
	   });
	   
		Group libInstallGroup = new Group(composite, SWT.NONE);
		libInstallGroup.setLayout(new GridLayout(3,false));
		gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_VERTICAL);
		libInstallGroup.setLayoutData(gd);
		libInstallGroup.setText(Messages.NewHibernateSupportMainWizardPage_groupbox_jar_library_installation); 

		// The field spans 2 columns, and its group label is disposed so only the two radio buttons
		// show.
		libraryInstallMethodDF.doFillIntoGrid(libInstallGroup, 2);
		libraryInstallMethodDF.setSelection(0, true);
		libraryInstallMethodDF.setDialogFieldListener(getAdapter());
		
		ctrl = libraryInstallMethodDF.getLabelControl(libInstallGroup);
		ctrl.dispose();
		
		Composite libFieldsComposite = new Composite(libInstallGroup, SWT.NONE);
		libFieldsComposite.setLayout(new GridLayout(3, false));
		gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL);
		// Indents the folder field under the radio buttons to show that it belongs to the copy
		// option.
		gd.horizontalIndent = 20;
		gd.horizontalSpan = 3;
		
		libFieldsComposite.setLayoutData(gd);
		
		copyLibsLocationDF.doFillIntoGrid(libFieldsComposite, 3);

		LayoutUtil.setHorizontalGrabbing(copyLibsLocationDF.getTextControl(composite));
		// Starts disabled because the default install method is index 0; doInitCopyLibsLocation
		// enables the field when copy is chosen.
		copyLibsLocationDF.setEnabled(false);
		composite.layout();
			
		// The first status is OK without running any checks; validate runs only on the first field
		// change.
		updateStatus(Util.getOKStatus());
		
		setControl(composite);

	}

	protected boolean shouldShowModules() {
		return librariesListFiltersDF.isSelected(SHOW_MODULES_BTN_IDX);
	}

	protected boolean shouldShowUserLibraries() {
		return librariesListFiltersDF.isSelected(SHOW_USERLIBS_BTN_IDX);
	}

	/**
	 * In add-only mode the field is disabled and, when no jars are checked and the text is empty,
	 * shows the placeholder. In copy mode, text the user typed is kept. The placeholder is cleared
	 * and the method runs again, which lands in the empty-text branch. An empty field gets a
	 * default: for a web project whose web root is "WebRoot" that is "/WebRoot/WEB-INF/lib",
	 * otherwise "".
	 */
	protected void doInitCopyLibsLocation() {
		copyLibsLocationDF.setEnabled(isCopyInstallMethod());
		
		if(!isCopyInstallMethod()) {
			if(!libsHasJars && Util.isNullOrEmpty(copyLibsLocationDF.getText()))
				copyLibsLocationDF.setText(NO_SELECTED_LIBS_MGS);
			return;
		}
		
		if(!Util.isNullOrEmpty(copyLibsLocationDF.getText())) {
			if(!NO_SELECTED_LIBS_MGS.equals(Util.trimString(copyLibsLocationDF.getText())))
				return;
			copyLibsLocationDF.setText("");
			doInitCopyLibsLocation();
			return;
		}
		
		if(J2EEProjectUtil.hasWebNature(getProject().getProject())){
			IWebProject webProject = J2EECore.getDefault().getWebProject(getProject().getProject());	
			if(webProject == null)
				return;
			
			IPath path = webProject.getWebRootPath();
			
			path = path.append("WEB-INF/lib"); //$NON-NLS-1$
			copyLibsLocationDF.setText("/" + path.toString()); //$NON-NLS-1$	
		}
		else
			copyLibsLocationDF.setText(""); //$NON-NLS-1$
	}
	
	/**
	 * Gathers the required modules of every checked Hibernate module and checks any of them that
	 * appear in the current list. A required module that is filtered out of the list is not added.
	 */
	private void selectDependentModulesIfNeeded() {
		List libList = getCheckedLibraries();
		if(libList == null)
			return;
		
		Set /*Modules*/ requiredModules = new HashSet();

		Iterator iter = libList.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			
			if(element instanceof Module) {
				Module module = (Module)element;

				if(HibernateModuleUtil.isHibernateModule(module)) {
					Module[] localRequiredModules = ModuleManager.getRequiredModules(module);

					for(int i = 0; i < localRequiredModules.length; i++)
						requiredModules.add(localRequiredModules[i]);
				}
			}
		}

		if(requiredModules.isEmpty())
			return;
		
		List libItems = getLibraries();
		Iterator libItemsIter = libItems.iterator();
		
		while(libItemsIter.hasNext()) {
			Object element = libItemsIter.next();
			
			if(element instanceof Module) {
				if(requiredModules.contains(element)) {
					Module module = (Module) element;
					
					if(!librariesDF.isChecked(module))
						librariesDF.setChecked(module, true);
				}
			}			
		}
	}
	
	/**
	 * Runs the dependency step first, so the jar check also covers modules that step checked. The
	 * loop stops at the first checked library with classpath entries. For example, with [A without
	 * jars, B with jars] checked, the result is true at B. A CoreException while building a
	 * module's container counts as "no entries".
	 */
	private void doUpdateLibInfo() {
		boolean cpEntriesFound = false;
		
		selectDependentModulesIfNeeded();
		
		List libList = getCheckedLibraries();
		
		Iterator iter = libList.iterator();
		while(!cpEntriesFound && iter.hasNext()) {
			Object element = iter.next();
			IClasspathEntry[] cpEntries = (IClasspathEntry[])null;
			
			if(element instanceof Module) {
				Module module = (Module) element;
				if(!cpEntriesFound) {
					try {
						MEClasspathContainer container = MEClasspathContainerManager.newMEClasspathContainer(module.getMeLibraryId());
						
						cpEntries = container.getClasspathEntries();
						
						cpEntriesFound = !Util.isNullOrEmpty(cpEntries);
					}
					catch(CoreException ce) {
					}
				}
			}
			else {
				if(!cpEntriesFound) {
					// User libraries are looked up by name through JDT's internal user-library
					// manager.
					UserLibrary userLib = JavaModelManager.getUserLibraryManager().getUserLibrary((String)element);
					cpEntries = userLib.getEntries();
					
					cpEntriesFound = !Util.isNullOrEmpty(cpEntries);
				}
			}
		}
		
		libsHasJars = cpEntriesFound;
	}
	
	/**
	 * Returns the project or folder chosen in a tree rooted at this project, or null on cancel. It
	 * preselects the current field text only for web projects.
	 */
	private IContainer doSelectCopyFolder (boolean selectTldLoc) {
		Class[] validClasses = new Class[] { IProject.class, IFolder.class };

		ISelectionStatusValidator validator = new TypedElementSelectionValidator(validClasses, false);

		Class[] filterClasses = new Class[] { IProject.class, IFolder.class };

		ViewerFilter filter = new TypedViewerFilter(filterClasses);

		ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(); 
		ProjectHolderAdapter projectAdapter = new ProjectHolderAdapter(getProject().getProject());
		ProjectHolderContentProvider contentProvider = new ProjectHolderContentProvider(projectAdapter);

		FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(), labelProvider, contentProvider);
		dialog.setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_folder_selection);  
		
		dialog.setValidator(validator);

		dialog.setMessage(Messages.NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder_for_jar_files);  
		dialog.addFilter(filter);
		dialog.setInput(projectAdapter);
		
		if(getProject() != null && J2EEProjectUtil.hasWebNature(getProject().getProject())) {
				dialog.setInitialSelection(getProject().getProject().findMember(copyLibsLocationDF.getText()));
		}
		
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		IContainer result = null;
		if (dialog.open() == Window.OK) {
			result = (IContainer) dialog.getFirstResult();
		}
		
		return result;
	}
	
	/**
	 * Order matters: the list is rebuilt first, then libsHasJars, then the copy folder. validate
	 * reads both libsHasJars and the folder text, so it runs last. Unlike
	 * typePageDialogFieldChanged, this path does not call updateProject.
	 */
	protected void dialogFieldChanged(DialogField theField) {
		if(librariesListFiltersDF == theField)
			doUpdateLibraryList();
		
		if(librariesDF == theField)
			doUpdateLibInfo();
		
		if(librariesDF == theField || libraryInstallMethodDF == theField)
			doInitCopyLibsLocation();

		updateStatus(validate());
	}

	/**
	 * The project-relative path gets a leading "/" so it matches the form of the defaults set by
	 * doInitCopyLibsLocation.
	 */
	protected void dialogFieldControlPressed(DialogField theField) {
		if(copyLibsLocationDF == theField) {
			IContainer container = doSelectCopyFolder(false);
			
			if(container!=null)
				copyLibsLocationDF.setText("/" + container.getProjectRelativePath().toString());    //$NON-NLS-1$
		}
	}

	protected void dialogFieldCustomButtonPressed(DialogField theField, int theIndex) {		
	}

	protected void dialogFieldListSelectionChanged(DialogField theField) {
	}

	/**
	 * Double-clicking toggles the check of the first selected element, then clears the selection
	 * so the row does not stay highlighted.
	 */
	protected void dialogFieldDoubleClicked(DialogField theField) {
		if (librariesDF == theField) {
			List selections = librariesDF.getSelectedElements();
			
			if(selections.isEmpty())
				return;
			
			Object selection = selections.get(0);
			librariesDF.setChecked(selection, !librariesDF.isChecked(selection));
			clearSelection();
		}
	}

	/**
	 * Picks the candidate list for the version (index 0 for 2, index 1 for 3, anything else for
	 * 3.1), then keeps modules and name Strings according to the two show checkboxes. With both
	 * boxes unchecked the list is empty. When the list is not empty, its first element is
	 * pre-checked.
	 */
	protected void doUpdateLibraryList(){
		ArrayList validLibList;

		if(hibernateVersionDF.isSelected(0))
			validLibList = validH2LibList;
		else if(hibernateVersionDF.isSelected(1))
			validLibList = validH3LibList;
		else {
			validLibList = validH31LibList;
		}
			
		ArrayList list = new ArrayList(validLibList.size());
		
		Iterator iterator = validLibList.iterator();
		while(iterator.hasNext()) {
			Object element = iterator.next();
			
			if(shouldShowModules() && element instanceof Module)
				list.add(element);
			else if(shouldShowUserLibraries() && element instanceof String)
				list.add(element);
		}
		
		// Listeners are detached while the list is rebuilt, so clearing, refilling and
		// pre-checking do not trigger doUpdateLibInfo or doInitCopyLibsLocation. libsHasJars and
		// the copy location are recomputed once here, after the list is refilled. The
		// finally block reattaches the adapter even if filling throws.
		librariesDF.setDialogFieldListener(null);
		try {
			librariesDF.removeAllElements();
			librariesDF.addElements(list);
			if(list.size() > 0)
				librariesDF.setChecked(list.get(0), true);
			doUpdateLibInfo();
			doInitCopyLibsLocation();
		}
		finally {
			librariesDF.setDialogFieldListener(getAdapter());
		}
	}

	/**
	 * Checks run in this order: Spring module, library list, library details. An ERROR from any of
	 * them is returned at once; otherwise the most severe WARNING or INFO wins.
	 */
	protected IStatus validate() {
		IStatus status = OK_STATUS;

		IStatus curStatus = status;
		
		curStatus = validateSpringLibRequiredAndChecked();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(curStatus, status);
		
		curStatus = validateLibList();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(curStatus, status);
		
		curStatus = validateLibDetails();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(curStatus, status);
		
		return status;
	}

	/**
	 * Having no checked library is only a WARNING, so the user can still go on without libraries.
	 */
	protected IStatus validateLibList() {
		IStatus status = OK_STATUS;	
		
		List libs = getCheckedLibraries();
		
		if(libs.isEmpty()) {
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_no_libraries_selected);  
			return status;
		}
		
		return status;
	}

	/**
	 * Checks stop at the first problem found: no jars gives INFO; add-only mode is then OK; an
	 * invalid path string gives ERROR; a path not yet in the project gives INFO that it will be
	 * created. Empty text, or a path that resolves to the project itself, gives a WARNING that
	 * libraries go to the root.
	 */
	protected IStatus validateLibDetails() {
		IStatus status = OK_STATUS;	
		
		if(!libsHasJars) {
			status = new StatusInfo(IStatus.INFO, Messages.NewHibernateSupportMainWizardPage_dialog_info_no_jars_in_selected_libraries);  
			return status;
		}
				
		if(!isCopyInstallMethod())
			return status;
		
		String pathText = Util.trimString(copyLibsLocationDF.getText());
		IProject project = getProject().getProject();
		
		if(!Path.ROOT.isValidPath(pathText)) {
			status = new StatusInfo(IStatus.ERROR, Messages.NewHibernateSupportMainWizardPage_dialog_error_invalid_library_folder);  
			return status;			
		}
		
		if(!project.exists(new Path(pathText))) {
			status = new StatusInfo(IStatus.INFO, Messages.NewHibernateSupportMainWizardPage_dialog_info_library_folder_will_be_created);  
			return status;			
		}
		
		if(Util.isNullOrEmpty(pathText) || project.findMember(new Path(pathText)) == project) {
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_libraries_added_root_folder);  
			return status;			
		}
		
		return status;
	}

	/**
	 * Only Spring projects are checked. Hibernate 3 and 3.1 expect Spring_DAO, and Hibernate 2
	 * expects Spring_DAO_Hibernate2. A module that was not found (null) raises no warning.
	 */
	protected IStatus validateSpringLibRequiredAndChecked() {
		IStatus status = OK_STATUS;
		
		if(!SpringCoreUtils.isSpringProject(getProject()))
			return status;

		if(isHibernate3() && springDAOHib3Module != null && !getCheckedLibraries().contains(springDAOHib3Module)) 
				status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_hibernate3_requires_orm_module);    //$NON-NLS-1$	
		else if(!isHibernate3() && springDAOHib2Module != null && !getCheckedLibraries().contains(springDAOHib2Module)) 
			status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateSupportMainWizardPage_dialog_warning_hibernate2_requires_orm_module);    //$NON-NLS-1$	
		
		return status;
	}
	
	/**
	 * The flag stops a nested call while the empty selection is applied; finally resets it even if
	 * selectElements throws.
	 */
	protected void clearSelection() {
		try {
			if(!clearingSelection) {
				// selecting an always-empty selection clears the list selection
				ISelection emtpySelection = new ISelection() {
					public boolean isEmpty() {
						return true;
					}
				};
	
				clearingSelection = true;
				librariesDF.selectElements(emtpySelection);
			}
		}
		finally {
			clearingSelection = false;
		}
	}

	/**
	 * Maps radio index 0, 1 or other to "2.1", "3.0" or "3.1". The libraries are to be added only
	 * when something is checked. In that case the trimmed folder text, which may be empty or the
	 * placeholder, becomes the install folder and classpath addition is enabled. Otherwise both
	 * are reset.
	 */
	protected void updateProject() {
		HibernateProject prj = getHibernateProject();

		prj.setProject(getProject());
		
		if (hibernateVersionDF.isSelected(0))
			prj.setVersion("2.1");   //$NON-NLS-1$
		else if(hibernateVersionDF.isSelected(1))
			prj.setVersion("3.0");   //$NON-NLS-1$
		else
			prj.setVersion("3.1"); //$NON-NLS-1$
		
		prj.setAddLibs2Project(hasCheckedLibraries());
		
		if(prj.isAddLibs2Project()) {
			prj.setLibInstallFolder(Util.trimString(copyLibsLocationDF.getText()));
			prj.setAddLibs2Classpath(true);
		}
		else {
			prj.setLibInstallFolder(null);
			prj.setAddLibs2Classpath(false);
		}
	}
	/**
	 * Adds a row with the project's name, then the version radios, and selects Hibernate 3 (index
	 * 1) here instead of the 3.1 default used in createControl.
	 */
	protected void createProjectControls(Composite composite, int nColumns) {
		Label label = new Label(composite, SWT.NONE); 
		label.setText(Messages.NewHibernateSupportMainWizardPage_label_project); 
		label = new Label(composite, SWT.NONE); 
		label.setText(Util.trimString(getHibernateProject().getName())); 
		LayoutUtil.setHorizontalSpan(label, 3);
		hibernateVersionDF.doFillIntoGrid(composite, nColumns);
		hibernateVersionDF.setSelection(1, true);
		hibernateVersionDF.setSelection(0, false);
	}
	/**
	 * Like dialogFieldChanged, but it first copies the choices into the project and also rebuilds
	 * the library list when the version changes, since each version has its own candidates.
	 */
	public void typePageDialogFieldChanged(DialogField theField) {
		updateProject();

		if(librariesListFiltersDF == theField || hibernateVersionDF == theField)
			doUpdateLibraryList();
	
		if(librariesDF == theField)
			doUpdateLibInfo();
		
		if(librariesDF == theField || libraryInstallMethodDF == theField)
			doInitCopyLibsLocation();

		updateStatus(validate());
	}

	public void listAdapterSelectionChanged(DialogField field) {
	}

	/**
	 * Uses selectCopyLibFolder, which accepts folders only, and stores the result with a leading
	 * "/".
	 */
	public void typePageChangeControlPressed(DialogField field) {
		if(copyLibsLocationDF == field) {
			IContainer container = selectCopyLibFolder();
			if(container != null)
				copyLibsLocationDF.setText("/" + container.getProjectRelativePath().toString());    //$NON-NLS-1$			
		}			
	}

	public void typePageCustomButtonPressed(DialogField field, int index) {		
	}
	
	/**
	 * Differs from validate: it skips the Spring check, adds validateCopyLibLocation, and merges
	 * each result with the same ERROR short-circuit.
	 */
	protected IStatus validateXXX() {
		IStatus status = OK_STATUS;

		IStatus curStatus = status;
		
		curStatus = validateLibList();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(status, curStatus);
		
		curStatus = validateLibDetails();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(status, curStatus);
		
		curStatus = validateCopyLibLocation();
		if(curStatus.getCode() == IStatus.ERROR)
			return curStatus;
		status = Util.mostSevere(status, curStatus);
				
		return status;
	}	

	/**
	 * Returns OK in every case.
	 */
	protected IStatus validateCopyLibLocation() {
		IStatus status = OK_STATUS;
	
		return status;
	}	

	/**
	 * Projects are shown only for navigation: the validator accepts IFolder alone, so a project
	 * root cannot be chosen here. Returns null on cancel.
	 */
	private IContainer selectCopyLibFolder() {
		Class[] validClasses = new Class[] { IFolder.class };

		ISelectionStatusValidator validator = new TypedElementSelectionValidator(validClasses, false);

		Class[] filterClasses = new Class[] { IProject.class, IFolder.class };

		ViewerFilter filter = new TypedViewerFilter(filterClasses);

		ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(); 
		ProjectHolderAdapter projectAdapter = new ProjectHolderAdapter(getProject());
		ProjectHolderContentProvider contentProvider = new ProjectHolderContentProvider(projectAdapter);

		FolderSelectionDialog dialog = new FolderSelectionDialog(getShell(), labelProvider, contentProvider);
		dialog.setTitle(NewWizardMessages.OutputLocationDialog_ChooseOutputFolder_title);

		dialog
			.setValidator(validator);
		dialog.setMessage(Messages.NewHibernateSupportMainWizardPage_dialog_message_choose_library_folder);  
		dialog.addFilter(filter);
		dialog.setInput(projectAdapter);
		
		if(getProject() != null && J2EEProjectUtil.hasWebNature(getProject())) {
				dialog.setInitialSelection(getProject().findMember(copyLibsLocationDF.getText()));
		}
		 
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		if (dialog.open() == Window.OK) {
			return (IContainer) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Lets the user pick a single file from this project's tree; returns null on cancel.
	 */
	private IFile selectConfigFile () {
		Class[] validClasses = new Class[] { IFile.class };

		ISelectionStatusValidator validator = new TypedElementSelectionValidator(validClasses, false);

		Class[] filterClasses = new Class[] { IProject.class, IFolder.class, IFile.class };

		ViewerFilter filter = new TypedViewerFilter(filterClasses);

		ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider(); 
		ProjectHolderAdapter projectAdapter = new ProjectHolderAdapter(getProject());
		ProjectHolderContentProvider contentProvider = new ProjectHolderContentProvider(projectAdapter);

		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, contentProvider);
		dialog.setTitle(Messages.NewHibernateSupportMainWizardPage_dialog_title_hibernate_config_selection);   
		
		dialog.setValidator(validator);

		dialog.addFilter(filter);
		dialog.setMessage(Messages.NewHibernateSupportMainWizardPage_dialog_message_choose_config_file);  
		dialog.setInput(getProject());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		if (dialog.open() == Window.OK) {
			return (IFile) dialog.getFirstResult();
		}
		return null;
	}
		
	/**
	 * True for both the 3.0 and the 3.1 choices, since only index 0 means Hibernate 2.
	 */
	public boolean isHibernate3() {
		return !hibernateVersionDF.isSelected(0);
	}
}
