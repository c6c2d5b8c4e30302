package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.facet.ui.internal.FacetedWizardsUtils;
import com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.frameworks.internal.ui.NewProjectGroup;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.web.internal.ResourceHandler;

/**
 * Abstract parent class for MyEclipse-specific data model-driven new project
 * facets wizard pages designed for new Java web and Java JEE projects.
 */

public abstract class MEDataModelFacetCreationWizardPage extends DataModelWizardPage
    implements IFacetProjectCreationDataModelProperties, IRuntimeAwareWizardPage {
	
	/**
	 * Property names whose changes drive page validation; getValidationPropertyNames returns this
	 * array unchanged.
	 */
	private static final String [] VALIDATION_PROPERTIES = new String [] {
		"IProjectCreationPropertiesNew.PROJECT_NAME", //$NON-NLS-1$
		"IProjectCreationPropertiesNew.PROJECT_LOCATION", //$NON-NLS-1$
		FACET_RUNTIME,
		FACETED_PROJECT_WORKING_COPY
	};
	
	protected final static String RESOURCE_WORKING_SET = "org.eclipse.ui.resourceWorkingSetPage"; //$NON-NLS-1$
	protected final static String JAVA_WORKING_SET = "org.eclipse.jdt.ui.JavaWorkingSetPage"; //$NON-NLS-1$

	/**
	 * The {@link IFacetedProjectWorkingCopy} instance of this page.
	 */
	protected final IFacetedProjectWorkingCopy fpjwc;
	
	/**
	 * Common widget for project name and location controls.
	 */
	protected NewProjectGroup projectNameGroup;

	/**
	 * The {@link IFacetedProjectListener} providing some event handling for the page,
	 * like targetable runtime changed or validation problems changed.
	 */
	private final IFacetedProjectListener fpjwcListener = new IFacetedProjectListener() {
		// Runtime changes re-run the runtime choice; validation problem and facet changes
		// re-validate the page.
		public void handleEvent( final IFacetedProjectEvent event ) {
			if ( event.getType() == IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED ) {
				FacetedWizardsUtils.selectBestRuntime( MEDataModelFacetCreationWizardPage.this, false );
			}
			else {
				final Runnable runnable = new Runnable() {
					public void run() {
						// validatePage works on widgets, so asyncExec posts it to the display
						// thread and runs it after the current model change has finished.
						validatePage();
					}
				};
				getContainer().getShell().getDisplay().asyncExec( runnable );
			}
		}
	};

	private Group facetsConfigGroup;

	protected Combo serverTargetCombo;
	
	/**
	 * Working Set group
	 */
	protected WorkingSetGroup workingSetGroup;
	
	/**
	 * Constructs the MEDataModelFacetCreationWizardPage and registers the page
	 * listener on the faceted project working copy.
	 * 
	 * @param model IDataModel
	 * @param pageName String
	 */	
	protected MEDataModelFacetCreationWizardPage(final IDataModel model, final String pageName ) {
		// The model must already hold the faceted project working copy; the listener registered
		// below stays active until dispose removes it.
		super( model, pageName );
		this.fpjwc = (IFacetedProjectWorkingCopy) this.model.getProperty( FACETED_PROJECT_WORKING_COPY );
		fpjwc.addListener( fpjwcListener,
						   IFacetedProjectEvent.Type.VALIDATION_PROBLEMS_CHANGED,
						   IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED,
						   IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED );
	}

	/**
	 * Overriden to expose public access to {@link WizardPage} data.
	 */
	@Override
	public IDataModel getDataModel() {
		return super.getDataModel();
	}

	/**
	 * Getter to {@link IFacetedProjectWorkingCopy} instance of this page.
	 * 
	 * @return {@link IFacetedProjectWorkingCopy} instance of this page
	 */
	public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		return fpjwc;
	}

	/**
	 * Creates the single topmost composite of this wizard page.
	 * 
	 * @param parent
	 *            the topmost {@link Composite} parent of this
	 *            {@link org.eclipse.swt.widgets.Control Control}.
	 * @return returns the topmost view of this data model facet page
	 */
	protected Composite createTopLevelComposite(final Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		// This runs before any child control is built, so the runtime chosen here is already in
		// the model when the runtime combo is synchronised.
		FacetedWizardsUtils.selectBestRuntime(this, true);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(top, getInfopopID());
		top.setLayout(new GridLayout());
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Controls are stacked top to bottom in this single-column layout, so this order is the
		// on-screen order.
		createProjectGroup(top);
		createFacetsProjectGroup(top);

		createServerTargetComposite(top);

		return top;
	}

	protected void createFacetsProjectGroup(Composite top) {
		// The local configuration object is distinct from the field, which holds the Group that
		// createGroup returns.
		FacetsConfigurationGroup facetsConfigGroup = new FacetsConfigurationGroup(model, fpjwc, "Project configuration"); 
		// Subclass hooks add their controls before createGroup is called.
		addFacetSelectionControls(facetsConfigGroup);
		addMavenSupportSelection(facetsConfigGroup);
			
		this.facetsConfigGroup = facetsConfigGroup.createGroup(top, 1);
		
	}

	protected Group getFacetsConfigGroup() {
		return facetsConfigGroup;
	}

	/**
	 * Override to add extra selection controls.
	 * @param facetsConfigGroup
	 */
	protected void addFacetSelectionControls(FacetsConfigurationGroup facetsConfigGroup) {
	}

	/**
	 * Override to add Maven selection controls.
	 * @param facetsConfigGroup
	 */
	protected void addMavenSupportSelection(FacetsConfigurationGroup facetsConfigGroup) {
	}

	protected void createProjectGroup(Composite top) {
		final IDataModel nestedProjectDM = this.model.getNestedModel(NESTED_PROJECT_DM);
		// The page listens to the nested project model so that name and location changes reach it.
		nestedProjectDM.addListener(this);
		projectNameGroup = new NewProjectGroup(top, nestedProjectDM);
	}

	protected void createServerTargetComposite(final Composite base) {
		Group rtg = new Group(base, SWT.NONE);
		rtg.setText(ResourceHandler.TargetRuntime);
		rtg.setLayoutData(gdhfill());
		// Two columns hold the combo and the optional Add button; without the button the combo
		// fills only the first cell.
		rtg.setLayout(new GridLayout(2, false));
		serverTargetCombo = new Combo(rtg, SWT.READ_ONLY | SWT.BORDER);
		serverTargetCombo.setLayoutData(gdhfill());
		Control newAddRuntimeBtn = createAddNewRuntimeBtn(rtg);

		// The button is handed to the synch helper as a control tied to the combo; with no button,
		// null is passed.
		Control[] deps = null;
		if (newAddRuntimeBtn != null) {
			deps = new Control[] { newAddRuntimeBtn };
		}
		synchHelper.synchCombo(serverTargetCombo, FACET_RUNTIME, deps);
	}

	/**
	 * Returns null unless shouldAddNewRuntimeBtn is overridden to return true.
	 */
	protected Control createAddNewRuntimeBtn(Group rtg) {
		if (shouldAddNewRuntimeBtn()) {
			Button newServerTargetButton = new Button(rtg, SWT.NONE);
			newServerTargetButton.setText("Add New Runtime...");
			GridDataFactory.defaultsFor(newServerTargetButton).applyTo(newServerTargetButton);
			newServerTargetButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FacetedWizardsUtils.launchNewRuntimeWizard(MEDataModelFacetCreationWizardPage.this);
				}
			});
			return newServerTargetButton;
		} else {
			return null;
		}
	}

	/**
	 * @see com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage#chooseBestRuntime
	 *      (java.util.List)
	 */
	public IRuntime chooseBestRuntime( final List<IRuntime> targetableRuntimes ) {
		// The base page has no preference; subclasses override this to pick from the targetable
		// runtimes.
		return null;
	}

	protected boolean shouldAddNewRuntimeBtn() {
		return false;
	}

	/**
	 * @see com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage#invokeAddNewRuntimeDialog
	 *      ()
	 */
	public boolean invokeAddNewRuntimeDialog() {
		// Subclasses that offer adding runtimes override this; the base page throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * <p>
	 * Creates the working set group once and returns the existing one on later calls.
	 * Can be overridden to customise visibility.
	 * </p> 
	 * @param composite the parent composite
	 * @param selection the current selection
	 * @param supportedWorkingSetTypes the working set page ids to offer
	 * @return a WorkingSetGroup, or <code>null</code> if no group is required
	 */
	protected WorkingSetGroup createWorkingSetGroup(Composite composite, IStructuredSelection selection, String[] supportedWorkingSetTypes) {
		// Only the first call creates the group; later calls ignore their arguments and return the
		// cached instance.
		if( workingSetGroup!=null ) {
			return workingSetGroup;
		}
		workingSetGroup = new WorkingSetGroup(composite, selection, supportedWorkingSetTypes);
		return workingSetGroup;
	}	
	
	/**
	 * Creates the working set group using the current workbench selection.
	 * 
	 * @param composite the parent composite
	 * @param workingSetTypes the working set page ids to offer
	 * @return the working set group
	 */
	protected WorkingSetGroup createWorkingSetGroupPanel(Composite composite, String[] workingSetTypes) {
		IStructuredSelection structuredSelection= null;
		// A missing or non-structured selection leaves the selection null.
		ISelection currentSelection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (currentSelection instanceof IStructuredSelection)
			structuredSelection = (IStructuredSelection) currentSelection;

		return createWorkingSetGroup( composite, structuredSelection, workingSetTypes);
	}

    /**
     * @return the selected working sets, or an empty array if no working set group exists
     */
    public IWorkingSet[] getSelectedWorkingSets() {
    	// Before the group is created this returns a new empty array, never null.
    	return (workingSetGroup == null) ? new IWorkingSet[0] : workingSetGroup.getSelectedWorkingSets();
    }	
    
	protected String[] getValidationPropertyNames() {
		return VALIDATION_PROPERTIES;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (projectNameGroup != null) {
			projectNameGroup.dispose();
		}
		// Removing the listener stops the working copy from calling back into a disposed page.
		fpjwc.removeListener(fpjwcListener);
	}

	protected static GridData gdhfill() {
		return new GridData( GridData.FILL_HORIZONTAL );
	}

	/**
	 * Mutates the given GridData and returns the same instance for chaining.
	 */
	protected static GridData hspan(final GridData gd, final int span) {
		gd.horizontalSpan = span;
		return gd;
	}

}
