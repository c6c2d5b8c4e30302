/*
 * Collects the settings for generating Hibernate mapping artifacts: a target location, an optional
 * base persistence class, an id generator, Java or Hibernate property types, and whether the
 * Hibernate configuration file is updated. The constructor builds the dialog fields and hands each
 * one the inherited adapter as its listener. createControl lays the fields out in a four-column
 * grid and runs validate() once. Later field edits go through typePageDialogFieldChanged to
 * validate(), which checks the location text and enables the base-class browse button only when
 * that check yields no error. Picking a location through its browse button rebinds the shared
 * HibernateProject to the chosen project and copies that project's stored defaults into the other
 * fields, and the protected getters hand the final values to the wizard.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * New Hibernate Mapping artifacts
 * 
 */
public class NewHibernateNewMappingWizardPage extends NewHibernateWizardPage
{
    /**
     * Passed to the superclass constructor as this page's name.
     */
    protected static String PAGE_NAME = "NEW_HIBERNATE_NEW_MAPPING";

    // indices of the Java / Hibernate types radio buttons
    private static final int JAVA_TYPES_BTN = 0;
    /**
     * Both indices must match the order of the labels given to useHibOrJavaTypesDF in the
     * constructor, since isUseJavaTypes and the location prefill address the buttons by these
     * positions.
     */
    private static final int HIB_TYPES_BTN = 1;



    private StringButtonDialogField projectSourcePathDF;
	private StringButtonDialogField superClassDF;
	/**
	 * Assigned only in createMappingGenerationControls, so it stays null until createControl runs;
	 * validate() may be called before that and therefore null-checks it.
	 */
	private Button superClassChangeControl;
	private ComboDialogField generatorTypeDF;
	private SelectionButtonDialogFieldGroup useHibOrJavaTypesDF;
	private SelectionButtonDialogField updateConfigDF;
	/**
	 * Last container chosen with the location browser, reused as the dialog's initial selection
	 * next time; typing into the location field does not change it.
	 */
	private IContainer _projectSource;


    /**
     * Only the field models are built here; no SWT widgets exist until createControl fills them
     * into a composite.
     */
    public NewHibernateNewMappingWizardPage( HibernateProject project, TableNode[] tables )
    {
        super(PAGE_NAME, project);
        setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
        setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_mapping_java_classes);
        setImageDescriptor(HibernateCore.getDefault().getImageDescriptor("icons/wizban/hibernate_enable_wizban.gif")); //$NON-NLS-1$

	    projectSourcePathDF = new StringButtonDialogField(getAdapter());
	    projectSourcePathDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_location);
	    projectSourcePathDF.setButtonLabel(Messages.common_button_browse);
	    projectSourcePathDF.setDialogFieldListener(getAdapter());

	    superClassDF = new StringButtonDialogField(getAdapter());
	    superClassDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_base_persistence_class);
	    superClassDF.setButtonLabel(Messages.common_button_browse);
	    superClassDF.setDialogFieldListener(getAdapter());

	    generatorTypeDF = new ComboDialogField(SWT.DROP_DOWN);
	    generatorTypeDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_id_generator);
	    generatorTypeDF.setDialogFieldListener(getAdapter());

        // The trailing 3 is the number of columns the radio buttons are laid out in within the
        // group.
        useHibOrJavaTypesDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] {
                Messages.NewHibernateNewMappingWizardPage_radio_use_java_types,
                Messages.NewHibernateNewMappingWizardPage_radio_use_hibernate_types }, 3);
        useHibOrJavaTypesDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_label_types);
        // Java types start selected, so isUseJavaTypes returns true until the user or the location
        // prefill changes it.
        useHibOrJavaTypesDF.setSelection(JAVA_TYPES_BTN, true);
        useHibOrJavaTypesDF.setDialogFieldListener(getAdapter());

        updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
        updateConfigDF.setLabelText(Messages.NewHibernateNewMappingWizardPage_check_update_hibernate_config_file);
        // The configuration file update starts checked.
        updateConfigDF.setSelection(true);
        updateConfigDF.setDialogFieldListener(getAdapter());
    }

    /**
     * validate() calls this after any status that is not an error; here it leaves the project
     * unchanged.
     */
    protected void updateProject() {
    	// does nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl( Composite parent )
    {
        // Dialog units are computed from the parent's font before any widgets are created and
        // sized below.
        initializeDialogUnits(parent);
        int nColumns = 4;
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(nColumns, false);
        composite.setLayout(layout);

        createMappingGenerationControls(composite, nColumns);
        createSeparator(composite, nColumns);

        setControl(composite);
        // The location starts as empty text, so this first check normally reports an error.
        // Because isOK() is true only for an OK status, a warning, such as a location outside a
        // source folder, would also leave the page incomplete at this point.
        IStatus status = validate();
        setPageComplete(status.isOK());
    }
    
    /**
     * Each field fills a full row of nColumns cells, so the call order here is the row order on
     * the page.
     */
    private void createMappingGenerationControls( Composite composite, int nColumns ) {
    	projectSourcePathDF.doFillIntoGrid(composite, nColumns);
    	projectSourcePathDF.setText(""); //$NON-NLS-1$
        // doFillIntoGrid has already created the text control, so it is fetched with a null parent
        // rather than created again.
        LayoutUtil.setWidthHint(projectSourcePathDF.getTextControl(null), getMaxFieldWidth( 50 ));
        LayoutUtil.setHorizontalGrabbing(projectSourcePathDF.getTextControl(composite));
        Button button = projectSourcePathDF.getChangeControl(composite);
        // The browse button is sized from its own height and width hints instead of stretching
        // with the grid.
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.heightHint = SWTUtil.getButtonHeightHint(button);
        gd.widthHint = SWTUtil.getButtonWidthHint(button);
        button.setLayoutData(gd);

        superClassDF.doFillIntoGrid(composite, nColumns);
        superClassDF.setText(""); //$NON-NLS-1$
        LayoutUtil.setWidthHint(superClassDF.getTextControl(null), getMaxFieldWidth( 50 ));
        LayoutUtil.setHorizontalGrabbing(superClassDF.getTextControl(composite));
        superClassChangeControl = superClassDF.getChangeControl(composite);
        
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.heightHint = SWTUtil.getButtonHeightHint(superClassChangeControl);
        gd.widthHint = SWTUtil.getButtonWidthHint(superClassChangeControl);
        superClassChangeControl.setLayoutData(gd);
        // The base-class browse button stays disabled until validate() sees a location without an
        // error. chooseBasePersistenceClass() searches the project named by the location text.
        superClassChangeControl.setEnabled(false);

        generatorTypeDF.doFillIntoGrid(composite, nColumns);
        // The combo is DROP_DOWN without READ_ONLY, so the user may also type a generator that is
        // not in this list; getIdGeneratorType returns whatever text is shown.
        generatorTypeDF.setItems(HibernateUtils.IDENTIFIER_GENERATOR_TYPES);

        useHibOrJavaTypesDF.doFillIntoGrid(composite, nColumns);

        // Separates the generation options from the configuration-file checkbox.
        createSeparator(composite, nColumns);

        updateConfigDF.doFillIntoGrid(composite, nColumns);
    }

    public void listAdapterSelectionChanged(DialogField field) {
    	// does nothing
    }

    /**
     * Every change in any field revalidates the whole page and passes the result to the inherited
     * updateStatus.
     */
    public void typePageDialogFieldChanged(DialogField field) {
		updateStatus( validate() );
    }
    
    /**
     * The two field checks are independent ifs matched by object identity, so one press runs at
     * most the one branch for the field whose button was pressed.
     */
    public void typePageChangeControlPressed(DialogField field) {
		if (projectSourcePathDF == field) {
			// A null result means the dialog was cancelled, and then no field or project state
			// changes.
			IContainer fragment = selectMappingFilepath(_projectSource);
			if (fragment != null) {
				_projectSource = fragment;
				// Setting the text fires the field listener, so validation reruns for the new
				// location and the base-class button is enabled or disabled to match.
				projectSourcePathDF.setText(fragment.getFullPath().toString());

				// prefill the fields from the selected project's settings
				HibernateProject project = getHibernateProject();
				// The shared HibernateProject is rebound to the chosen container's project before
				// its stored settings are read. The reads below sit between enableLoadPolicy and
				// disableLoadPolicy, so new reads must stay inside that pair.
				project.setProject(fragment.getProject());
				project.enableLoadPolicy();
				String className = project.getBasePersistenceClass();
				String keyGenerator = project.getKeyGenerator();
				boolean useJavaTypes = project.isUseJavaTypes();
				// Missing stored values become empty text, so a previous project's values do not
				// remain.
				superClassDF.setText(className == null ? "" : className);
				generatorTypeDF.selectItem(keyGenerator == null ? "" : keyGenerator);
				// Both radio buttons are set explicitly so that exactly one stays selected
				// whichever way the stored flag points.
				useHibOrJavaTypesDF.setSelection(JAVA_TYPES_BTN,useJavaTypes);
				useHibOrJavaTypesDF.setSelection(HIB_TYPES_BTN,!useJavaTypes);
				project.disableLoadPolicy();
			}
		}

		if(superClassDF == field) {
			// This button is only enabled after a validation without an error, so the location
			// text was non-empty at that point.
			IType type = chooseBasePersistenceClass();
			if(type != null) {
				superClassDF.setText(type.getFullyQualifiedName());
			}
		}
    }

    public void typePageCustomButtonPressed(DialogField field, int index) {
    	// does nothing
    }
    
	protected IStatus validate() {
        IStatus status = OK_STATUS;
        status = validateProject();
		// Only an ERROR stops here, so a WARNING still enables the base-class button and reaches
		// updateProject().
		if (status.getCode() == IStatus.ERROR) {
			if (superClassChangeControl != null) {
				superClassChangeControl.setEnabled(false);
			}
			return status;
		} else {
			if (superClassChangeControl != null) {
				superClassChangeControl.setEnabled(true);
			}
		}
		
		updateProject();
        return status;
    }


    /**
     * The checks run in order and the first failure wins. Empty or malformed text gives an error.
     * A location not inside a package gives only a warning and skips the existence check. Because
     * isValidPackageFragment walks up to an existing ancestor, a path that does not exist yet can
     * pass that test and then fail pathExists with an error.
     */
    private IStatus validateProject()
    {
        IStatus status = OK_STATUS;
        String projectSrcFolder = projectSourcePathDF.getText();
        if ( Util.isNullOrEmpty( projectSrcFolder ) )
        {
            status = new StatusInfo( IStatus.ERROR, 
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_invalid_project_source_folder );
        }
        else if ( !Path.ROOT.isValidPath( projectSrcFolder ) )
        {
            status = new StatusInfo(IStatus.ERROR, 
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_invalid_project_source_folder);
        }
        else if ( !isValidPackageFragment( new Path(projectSrcFolder) ) )
        {
            status = new StatusInfo(IStatus.WARNING, 
                    Messages.NewHibernateNewMappingWizardPage_dialog_warning_location_not_in_source_folder);
        }
        else if ( !pathExists( projectSrcFolder ) )
        {
            status = new StatusInfo(IStatus.ERROR, 
                    Messages.NewHibernateNewMappingWizardPage_dialog_error_source_folder_not_exist);
        }
        
        return status;
    }

    private boolean pathExists( String projectSrcFolder ) {
        // The text is resolved against the workspace root, so it must be a full workspace path
        // that starts with the project name, for example /shop/src/com/acme.
        return HibernateCore.getWorkspace().getRoot().exists( new Path(projectSrcFolder));
    }



    /**
     * Checks if the package named by the given path is a valid package
     * fragment.
     * If no resource exists for the path, its parent path is checked
     * instead.
     */
    protected boolean isValidPackageFragment( IPath projectSrcFolder )
    {
        // When nothing exists at the path, the method calls itself with the last segment removed,
        // so the nearest existing ancestor decides. For example, /shop/src/com/acme/new is judged
        // by /shop/src/com/acme if that folder exists.
        IResource srcResource = HibernateCore.getWorkspace().getRoot().findMember( projectSrcFolder );
        if ( srcResource != null )
        {
            IJavaProject jproject = JavaCore.create(srcResource.getProject());
            if ( jproject != null )
            {
	            try
	            {
	                // findPackageFragment takes the resource's full workspace path and returns
	                // null when the resource is not a package folder of this Java project.
	                IPackageFragment fragment = jproject.findPackageFragment( srcResource.getFullPath() );
	                if ( fragment != null && fragment.exists() )
	                {
	                    return true;
	                }
	                else
	                {
	                    return false;
	                }
	            }
	            catch ( JavaModelException e )
	            {
	                // Java model failures are logged and counted as not a package, which
	                // validateProject reports as a warning.
	                HibernateCore.error( "Unable to retrieve package fragments", e ); //$NON-NLS-1$
	                return false;
	            }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return isValidPackageFragment( projectSrcFolder.removeLastSegments( 1 ) );
        }
    }



	/**
	 * Opens a location chooser over the Java model of the whole workspace and returns the chosen
	 * container, or null on cancel.
	 */
	private IContainer selectMappingFilepath( IContainer root ) {
		HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(getShell(), false);
		dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder); 
		dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
		dialog.setInput(JavaCore.create(HibernateCore.getWorkspace().getRoot()));
		dialog.setInitialSelection(root);
		if ( dialog.open() == Window.OK )
		{
			Object result = dialog.getFirstResult();
			// A chosen Java element, such as a package or a source folder, is mapped to its
			// underlying resource. Any other result is cast directly, so the dialog's results must
			// be Java elements or containers.
			if ( result instanceof IJavaElement )
			{
				return (IContainer)((IJavaElement)result).getResource();
			}
			else
			{
			    return (IContainer) dialog.getFirstResult();
            }
		}
		return null; 
	}

	/**
	 * Select a package
	 * 
	 * @param initElement initial selection
	 * @return selected <code>IPackageFragment</code>
	 */
    protected IPackageFragment selectPackageFragment(IJavaElement initElement)
    {
        // Builds a tree dialog over the workspace's Java model. It is narrowed by
        // JavaTypedViewerFilter, and Hibernate projects, source folders and packages are checked
        // by PackageSelectionValidator. Returns the first chosen package fragment, or null on
        // cancel.
        IPackageFragment result = null;
        JavaTypedViewerFilter filter = new JavaTypedViewerFilter();
        ILabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
        StandardJavaElementContentProvider provider = new StandardJavaElementContentProvider();
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), labelProvider, provider);
        dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder); 
        dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
        dialog.setValidator(new PackageSelectionValidator());
        dialog.addFilter(filter);
        dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_hibernate_project_pkg_folder); 
        dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_hibernate_project_pkg_folder);
        dialog.setInput(JavaCore.create(SQLExplorerPlugin.getWorkspace().getRoot()));
        dialog.setInitialSelection(initElement);
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

        if (dialog.open() == Window.OK)
        {
            result = (IPackageFragment) dialog.getFirstResult();
        }
        return result;
    }


    /**
     * Allows one IPackageFragment to be chosen, and isSelectedValid adds per-element rules for
     * projects and source folders.
     */
    private class PackageSelectionValidator extends TypedElementSelectionValidator 
    {

        public PackageSelectionValidator()
        {
            super(new Class[]
            { IPackageFragment.class }, false);

        }

        public boolean isSelectedValid(Object element)
        {
            try
            {
                // A Java project passes only when it has the Hibernate nature and its own root
                // folder is a package fragment root, that is, the project itself serves as a
                // source folder.
                if (element instanceof IJavaProject)
                {
                    IJavaProject jproject = (IJavaProject) element;
                    IPath path = jproject.getProject().getFullPath();
                    IProjectNature nature = jproject.getProject().getNature("com.privavik.eclipse.hibernate.hibernatenature");
                    if (nature != null && jproject.findPackageFragmentRoot(path) != null)
                    {
                        return true;
                    }
                    return false;
                }
                else if (element instanceof IPackageFragmentRoot)
                {
                    if (((IPackageFragmentRoot) element).getKind() == IPackageFragmentRoot.K_SOURCE)
                    {
                        return true;
                    }
                    return false;
                }
                // Any element that is neither a project nor a package fragment root, such as a
                // package, passes this check.
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
    }

    /**
     * Limits the package tree to Hibernate-nature projects, their source folders, packages and
     * plain folders.
     */
    private class JavaTypedViewerFilter extends TypedViewerFilter 
    {

        public JavaTypedViewerFilter()
        {
            super(new Class[]
            { IPackageFragmentRoot.class, IPackageFragment.class, IJavaProject.class });
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public boolean select(Viewer viewer, Object parent, Object element)
        {
            try
            {

                if (element instanceof IJavaProject)
                {
                    IJavaProject jproject = (IJavaProject) element;
                    // Projects without the Hibernate nature are hidden, together with everything
                    // under them.
                    IProjectNature nature = jproject.getProject().getNature("com.privavik.eclipse.hibernate.hibernatenature");
                    if (nature != null)
                    {
                        return true;
                    }
                    return false;
                }
                else if (element instanceof IPackageFragmentRoot)
                {
                    IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
                    try
                    {
                        // Library and archive roots are hidden; only source roots, and the
                        // packages under them, are shown.
                        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE)
                        {
                            return true;
                        }
                        return false;
                    }
                    catch (JavaModelException e)
                    {
                        // ignore
                    }
                    return false;

                }
                else if (element instanceof Folder)
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                // ignore
            }
            // Reached for elements of other types, and when a check above throws. The base filter
            // then decides by the accepted classes, so a project whose nature lookup fails is
            // still shown, because IJavaProject is one of them.
            return super.select(viewer, parent, element);
        }

    }

	/**
	 * Opens a class picker limited to the project named by the location text, seeded with the
	 * current base-class text as a filter. Returns the first chosen type, or null on cancel, on an
	 * empty result or when the dialog cannot be created. The location text may be typed by hand
	 * or set by the location browser.
	 */
	private IType chooseBasePersistenceClass() {
		try {
			IPath location = new Path(projectSourcePathDF.getText());
			// The first segment of the location text is taken as the project name, so
			// /shop/src/model searches the project shop.
			IProject locationProject = HibernateCore.getWorkspace().getRoot().getProject(location.segment(0));
			IJavaElement[] elements = new IJavaElement[] { JavaCore.create(locationProject) };
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
			SelectionDialog dialog = null;
			String baseClass = superClassDF.getText();
			// The current base-class text, when there is any, seeds the dialog's type-name filter.
			String filter = Util.isNullOrEmpty(baseClass) ? "" : baseClass;
			// CONSIDER_CLASSES leaves interfaces out of the list, and false allows only a single
			// selection.
			dialog = JavaUI.createTypeDialog(getShell(), getWizard().getContainer(), scope, IJavaElementSearchConstants.CONSIDER_CLASSES, false, filter);
			dialog.setTitle(Messages.NewHibernateNewMappingWizardPage_dialog_title_base_persistence_class);
			dialog.setMessage(Messages.NewHibernateNewMappingWizardPage_dialog_message_select_base_superclass);
			// Any return code other than CANCEL is treated as a confirmed choice.
			if (dialog.open() != SelectionDialog.CANCEL) {
				Object[] types = dialog.getResult();
				if (types != null && types.length > 0) {
					return (IType) types[0];
				}
			}
		}
		catch (JavaModelException e) {
			HibernateCore.error("Could not create a Java Type Dialog", e);
		}

		return null;
	}

	/**
	 * Returns project for the given path
	 * 
	 * @param path path to search for
	 * @return project for path
	 */
	protected IProject getProject(String path) {
		IPath realpath = new Path(path);
		// Returns null when Util.getFolder finds no folder for the path.
		IFolder folder = Util.getFolder(realpath);
		if (folder != null) {
			return folder.getProject();
		}
		return null;
	}

	protected String getIdGeneratorType() {
		// Returns the combo text, which may be empty or a typed generator name.
		return generatorTypeDF.getText();
	}
	
	protected boolean isUseJavaTypes() {
		// True when the Java types radio button is selected, the default.
		return useHibOrJavaTypesDF.isSelected(JAVA_TYPES_BTN);
	}	
	
	protected boolean isUpdateConfiguration() {
		// True when the configuration file should be updated, the default.
		return updateConfigDF.isSelected();
	}
	
	public String getPackagePath() {
		// Returns the raw location text, a full workspace path such as /shop/src/com/acme when the
		// browser set it.
		return projectSourcePathDF.getText();
	}

	protected String getBaseClass() {
		// Returns the text as shown: a fully qualified name when picked through the dialog,
		// otherwise whatever was typed, possibly empty.
		return superClassDF.getText();
	}
}
