/*
 * Provides a wizard page where the user picks facets to install and a target runtime for an
 * existing faceted project. The page builds a facet configuration group, whose controls a subclass
 * adds, above a read-only runtime combo that the synch helper binds to the FACET_RUNTIME property.
 * The facets working copy is read from the data model in setConfig, and a listener is registered
 * on it there. Facet or validation-problem events revalidate the page on the UI thread, and
 * targetable-runtime events re-pick the best runtime. setConfig moves the model listener, the
 * synch helper and the working-copy listener to the new model, and dispose detaches the
 * working-copy listener.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.facet.ui.internal.FacetedWizardsUtils;
import com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage;
import com.privavik.eclipse.runtime.ui.RuntimeUIManager;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.web.internal.ResourceHandler;

/**
 * Abstract page for selecting facet(s) to install.
 * Clients should extend this class and the corresponding
 * <code>AbstractInstallFacetsDataModelProvider</code>.
 * 
 * @see AbstractInstallFacetsDataModelProvider
 */

public abstract class AbstractInstallFacetsChoiceWizardPage
    extends DataModelWizardPage
    implements IFacetProjectCreationDataModelProperties, IRuntimeAwareWizardPage
{
    /**
     * Properties whose changes make the page revalidate; getValidationPropertyNames returns this
     * shared array.
     */
    private static final String[] VALIDATION_PROPERTIES
        = new String[] { FACET_RUNTIME,
                         FACETED_PROJECT_WORKING_COPY };

    /**
     * Taken from the current model's FACETED_PROJECT_WORKING_COPY property in setConfig; it stays
     * null until then, or if the model holds no working copy.
     */
    private IFacetedProjectWorkingCopy fpjwc;

    /**
     * Receives only the three event types that setConfig passes when it registers this listener on
     * the working copy.
     */
    private IFacetedProjectListener fpjwcListener
        = new IFacetedProjectListener()
    {
        public void handleEvent( final IFacetedProjectEvent event )
        {
            switch( event.getType() )
            {
                case PROJECT_FACETS_CHANGED :
                case VALIDATION_PROBLEMS_CHANGED :
                {
                    // Validation touches widgets, so it is posted to the display thread instead of
                    // running on the thread that fired the event.
                    final Runnable runnable =
                        new Runnable()
                        {
                            public void run()
                            {
                                // The page control may not exist yet when the posted runnable
                                // runs; validating only once it is created keeps validatePage away
                                // from missing widgets.
                                if( getControl() != null )
                                {
                                    validatePage();
                                }
                            }
                        };
                    
                    // If the page has no container yet, no shell is reachable and the event is
                    // dropped without revalidating.
                    if( getContainer() != null )
                    {
                        getContainer().getShell().getDisplay().asyncExec( runnable ); 
                    }
                }
                break;
                
                case TARGETABLE_RUNTIMES_CHANGED :
                {
                    FacetedWizardsUtils.selectBestRuntime( AbstractInstallFacetsChoiceWizardPage.this, true );
                }
                break;
            }
        }
    };
    
    private Group facetsConfigGroup;
    private Combo serverTargetCombo;

    /**
     * @param pageName
     */
    public AbstractInstallFacetsChoiceWizardPage( final String pageName )
    {
        // The model is a placeholder built from a provider with no properties of its own; the real
        // model arrives through setConfig, which first removes the listener and helper set up for
        // this placeholder.
        super( DataModelFactory.createDataModel( new AbstractDataModelProvider() { } ),
               pageName );
    }

    /**
     * @param pageName
     * @param model
     */
    public AbstractInstallFacetsChoiceWizardPage( final IDataModel model,
                                                  final String pageName )
    {
        // Chaining to the other constructor first sets up the placeholder model and its synch
        // helper, which setConfig then detaches and disposes before installing the given model.
        this( pageName );
        setConfig( model );
    }

    /**
     * @see org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage#setConfig(java.lang.Object)
     */
    
    public void setConfig( Object config )
    {
        // The old model and helper are detached before the swap; otherwise the old model would
        // keep notifying this page and the old helper would stay bound to the combo.
        this.model.removeListener( this );
        this.synchHelper.dispose();

        // The listener moves with the model, so events from a working copy no longer in use stop
        // reaching the page.
        if( this.fpjwc != null )
        {
            this.fpjwc.removeListener( this.fpjwcListener );
        }
            
        this.model = (IDataModel) config;
        this.model.addListener( this );
        this.fpjwc
            = (IFacetedProjectWorkingCopy) this.model.getProperty
            ( FACETED_PROJECT_WORKING_COPY );
        
        if( this.fpjwc != null )
        {
            this.fpjwc.addListener
                ( this.fpjwcListener,
                  IFacetedProjectEvent.Type.VALIDATION_PROBLEMS_CHANGED,
                  IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED,
                  IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED );
        }
        
        this.synchHelper = initializeSynchHelper( this.model );
        
        // The combo exists only after createServerTargetComposite has run. When setConfig is
        // called after the UI is built, the combo is rebound to the new model's FACET_RUNTIME.
        if( this.serverTargetCombo != null && !this.serverTargetCombo.isDisposed() )
        {
            this.synchHelper.synchCombo( this.serverTargetCombo, FACET_RUNTIME, null );
        }
    }
    
    public IDataModel getDataModel()
    {
        return super.getDataModel();
    }
    
    public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy()
    {
        return this.fpjwc;
    }
    
    /**
     * @see DataModelWizardPage#createTopLevelComposite(Composite)
     */

    protected Composite createTopLevelComposite( final Composite parent )
    {
        Composite top = new Composite( parent, SWT.NONE );
        
        // Help is attached to the top composite, using the context id from getInfopopID.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(top, getInfopopID());
        
        top.setLayout( new GridLayout() );
        top.setLayoutData
            ( new GridData( GridData.FILL_BOTH) );
        
        // The facets group is created before the runtime group, so it sits above it in the
        // single-column grid.
        createFacetsProjectGroup( top );
        createServerTargetComposite( top );
        
        return top;
    }

    /**
     * Creates the group of facet checkboxes for selecting which facet(s) to install.
     * 
     * @param top the parent composite
     */
    
    protected void createFacetsProjectGroup( final Composite top )
    {
        // The subclass adds its facet controls to the configuration group before createGroup
        // builds the SWT group in one column.
        final FacetsConfigurationGroup facetsConfigGroup
            = new FacetsConfigurationGroup( this.model, this.fpjwc,
                                            "New facet configuration" );
            
        initializeFacetsControls( facetsConfigGroup );
        
        this.facetsConfigGroup
            = facetsConfigGroup.createGroup( top, 1 );
    }
    
    protected Group getFacetsConfigGroup()
    {
        return this.facetsConfigGroup;
    }
    
    /**
     * Sublcasses must implement this method configure the facets-related
     * controls. The implementation must add the appropriate facets controls
     * to the configuration group.
     * 
     * @param config the configuration group
     */
    
    protected abstract void initializeFacetsControls
    
        ( final FacetsConfigurationGroup config );
    
    /**
     * Creates the server target composite that the user uses to select the runtime
     * (may be NONE) onto which the facets-installed project will be deployed.
     * 
     * @param parent the parent composite
     */
    
    protected void createServerTargetComposite( final Composite parent )
    {
        final Group group = new Group( parent, SWT.NONE );
        group.setText( ResourceHandler.TargetRuntime );
        group.setLayoutData( gdhfill() );
        group.setLayout( new GridLayout( 2, false ) );
        
        // Read-only means the user can choose only from the values the synch helper fills in for
        // FACET_RUNTIME.
        this.serverTargetCombo = new Combo( group, SWT.BORDER | SWT.READ_ONLY );
        this.serverTargetCombo.setLayoutData( gdhfill() );

        // deps stays null when no button is created; otherwise the button is passed with the combo
        // to synchCombo.
        Control [] deps = null;
        if( shouldAddNewRuntimeBtn() )
        {
            final Button newServerTargetButton = new Button( group, SWT.NONE );
            newServerTargetButton.setText
                ( "Add New Runtime..." );
            GridDataFactory.defaultsFor(newServerTargetButton).applyTo(newServerTargetButton);
            newServerTargetButton.addSelectionListener
                (
                    new SelectionAdapter()
                    {
                        /**
                         * {@inheritDoc}
                         */
                        
                        public void widgetSelected( SelectionEvent e )
                        {
                            FacetedWizardsUtils.launchNewRuntimeWizard( AbstractInstallFacetsChoiceWizardPage.this );
                        }
                    }
                );
            
            deps = new Control [] { newServerTargetButton };
        }
        
        // The best runtime is chosen before the combo is bound, so the combo starts with that
        // choice.
        FacetedWizardsUtils.selectBestRuntime( this, true );
        
        this.synchHelper.synchCombo
            ( this.serverTargetCombo, FACET_RUNTIME, deps );
    }
    
    /**
     * Makes two passes over the list. An exact match on the generic Java runtime name wins
     * wherever it appears. Otherwise the first runtime whose name has the generic prefix is
     * returned, so list order decides. With no match the result is null. Example: for a generic
     * web runtime followed by the generic Java runtime, the first loop returns the Java one.
     */
    public IRuntime chooseBestRuntime( List<IRuntime> runtimes )
    {
        for( IRuntime r : runtimes )
        {
            if( r.getName().equals( "com.privavik.runtime.generic.java" ) )
            {
                // Prefer the generic Java runtime
                return r;
            }
        }

        for( IRuntime r : runtimes )
        {
            if( r.getName().startsWith( "com.privavik.runtime.generic." ) )
            {
                // Otherwise take any other generic runtime
                return r;
            }
        }
        
        // No recommended runtime found
        return null;
    }

    /**
     * Subclasses override this to return false and hide the Add New Runtime button.
     */
    protected boolean shouldAddNewRuntimeBtn()
    {
        return true;
    }
    
    public boolean invokeAddNewRuntimeDialog()
    {
        // The working copy is read from the model, not the field. When it is absent, the dialog
        // receives null instead of a facet set.
        final IFacetedProjectWorkingCopy fpjwc
            = (IFacetedProjectWorkingCopy) this.model.getProperty
                ( FACETED_PROJECT_WORKING_COPY );
        
        return
            RuntimeUIManager.openNewRuntimeDialog
                ( fpjwc != null ? fpjwc.getProjectFacets() : null );
    }
    
    /**
     * @see DataModelWizardPage#getValidationPropertyNames()
     */

    protected String[] getValidationPropertyNames()
    {
        return VALIDATION_PROPERTIES;
    }
    
    public void dispose()
    {
        // The listener is removed after the page is disposed, so later working-copy events no
        // longer reach this page.
        super.dispose();
        if( this.fpjwc != null )
        {
            this.fpjwc.removeListener( this.fpjwcListener );
        }
    }
    
    protected static GridData gdhfill()
    {
        return new GridData( GridData.FILL_HORIZONTAL );
    }
    
    /**
     * Changes the given GridData itself and returns that same instance, so calls can be chained,
     * as in hspan(gdhfill(), 2).
     */
    protected static GridData hspan( GridData gd, int span )
    {
        gd.horizontalSpan = span;
        return gd;
    }

}
