/*
 * Wizard page that adds project settings to a template project wizard: a project name field bound
 * to the data model and, when the web facet has more than one version, a read-only combo for that
 * version. The combo and the wizard's faceted project working copy are kept in step both ways.
 * Picking a version rewrites the working copy's facets and preset, while a listener on the working
 * copy reselects the combo item when the facet version changes elsewhere and refills the list when
 * the primary runtime changes. Listeners are recorded so dispose can detach them. The page relies
 * on its wizard being a ModifyFacetedProjectWizard and its container a TemplateWizardDialog.
 */
package com.privavik.eclipse.dashboard.wizards;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.events.IProjectFacetsChangedEvent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;
import org.eclipse.wst.web.internal.facet.RuntimePresetMappingRegistry;

@SuppressWarnings({ "deprecation", "restriction", "unchecked", "unused" })
public class WebclipseTemplateProjectWizardPage extends NewTemplateProjectWizardPage {

	// Label put on the dialog's Next button while this page is showing.
	public static final String ADVANCED_BTN_TITLE = "Advanced";

	private static final String PROJECT_TYPE_ID = "jst.web"; //$NON-NLS-1$

    // Looked up from PROJECT_TYPE_ID in createWebFacetComposite; every other method here that
    // reads it depends on that having run first.
    private IProjectFacet primaryProjectFacet;
    // Stays null when the facet has one version or fewer, because no combo is built then.
    private Combo primaryVersionCombo;
    // Every listener added to the working copy, so dispose can remove each one.
    private List<IFacetedProjectListener> facetedProjectListeners = new ArrayList<IFacetedProjectListener>();
	private Text nameText;

    public WebclipseTemplateProjectWizardPage( IDataModel model, String pageName, String title, ImageDescriptor titleImage )
    {
    	super( model, pageName, title, titleImage );
    }

    public WebclipseTemplateProjectWizardPage( IDataModel model )
    {
    	super( model );
    }

	/**
	 * create controls
	 * 
	 * @param toolkit
	 * @param left
	 */
	@Override
	protected void createAdvancedControls(FormToolkit toolkit, Composite left) {
		// Two-column grid: each row is a label followed by its input control.
		final Group projectSettingsComp= new Group(left, SWT.NONE);
		projectSettingsComp.setText("Settings");
		projectSettingsComp.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		final GridLayout gridLayout= new GridLayout(2, false);
		projectSettingsComp.setLayout(gridLayout);

		final Label nameLabel= toolkit.createLabel(projectSettingsComp, "Project name:");
		nameText= toolkit.createText(projectSettingsComp,"", SWT.BORDER);
		// Keeps nameText and the data model property named by this string in sync, with nameLabel
		// attached as a related control.
		synchHelper.synchText(nameText, "IFacetDataModelProperties.FACET_PROJECT_NAME", new Control[] { nameLabel });
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		
		createWebFacetComposite(projectSettingsComp);
	}

	protected void createWebFacetComposite(final Composite top) {
		primaryProjectFacet = ProjectFacetsManager.getProjectFacet( PROJECT_TYPE_ID );
		if (primaryProjectFacet.getVersions().size() <= 1) {
			//No need to show a dropdown with only one option
			return;
		}

        final Label label = new Label( top, SWT.NONE );
        label.setText( "Dynamic Web Module:" );
        GridDataFactory.swtDefaults().applyTo(label);

        // Read-only, so only versions the working copy reports as available can be picked.
        primaryVersionCombo = new Combo( top, SWT.BORDER | SWT.READ_ONLY );
        GridDataFactory.fillDefaults().grab(true, false).applyTo(primaryVersionCombo);

        // Filled before the selection listener is attached.
        updatePrimaryVersions();

        primaryVersionCombo.addSelectionListener( new SelectionAdapter(){
            public void widgetSelected( SelectionEvent e )
            {
                handlePrimaryFacetVersionSelectedEvent();
            }            
        } );        
        
        final IFacetedProjectListener fpjwcListenerForPrimaryFacetCombo = new IFacetedProjectListener() {
            public void handleEvent( final IFacetedProjectEvent event )
            {
            	IProjectFacetVersion fv;
                final IFacetedProjectEvent.Type type = event.getType();
                
                // Only the first changed version belonging to the primary facet is used; the loop
                // stops once one is found.
                if( type == IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED )
                {
                    final IProjectFacetsChangedEvent actionEvent = (IProjectFacetsChangedEvent) event;
                    
                    final Set<IProjectFacetVersion> fvs = actionEvent.getFacetsWithChangedVersions();
                    
                    boolean foundComboVersion = false;
                    
                    for( Iterator<IProjectFacetVersion> itr = fvs.iterator(); itr.hasNext() && ! foundComboVersion; )
                    {
                        fv = itr.next();
                        
                        if( fv.getProjectFacet().equals( primaryProjectFacet ) )
                        {
                        	foundComboVersion = true;
                            final IProjectFacetVersion selectedVersion = fv;
                            // Widget access is deferred to the SWT display thread through
                            // asyncExec, since SWT widgets may only be touched there.
                            Display.getDefault().asyncExec(new Runnable(){
								public void run() {  
							    	final String selectedText = primaryVersionCombo.getText();
		
									//avoid duplicate events
									if( ! selectedText.equals( selectedVersion.getVersionString() ) )
									{
										// Linear search for the item text matching the new
										// version; if none matches, the combo keeps its current
										// selection.
										final String[] items = primaryVersionCombo.getItems();
										
										int selectedVersionIndex = -1;
		
										for( int i = 0; i < items.length && selectedVersionIndex == -1; i++ )
										{
											if( items[ i ].equals( selectedVersion.getVersionString() ) )
											{
												selectedVersionIndex = i;
												primaryVersionCombo.select( selectedVersionIndex );
											}
										}
									}
								}
                            });
                        }
                    }
                }
                else if( type == IFacetedProjectEvent.Type.PRIMARY_RUNTIME_CHANGED )
                {
                	// The version list is rebuilt from the working copy on the display thread, so
                	// it reflects what the working copy offers after the runtime change.
                	Display.getDefault().asyncExec(new Runnable(){
						public void run() {
		                    updatePrimaryVersions();
						}
                	});
                }
            }
        };
        
        // Recorded here so dispose can remove it from the working copy.
        facetedProjectListeners.add( fpjwcListenerForPrimaryFacetCombo );

        ((ModifyFacetedProjectWizard)getWizard()).getFacetedProjectWorkingCopy().addListener
	    (
	        fpjwcListenerForPrimaryFacetCombo,
	        IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED,
	        IFacetedProjectEvent.Type.PRIMARY_RUNTIME_CHANGED
	    );
	}

	// Applies the version picked in the combo to the working copy; when getPrimaryFacetVersion
	// returns null because nothing is selected, nothing changes.
	protected void handlePrimaryFacetVersionSelectedEvent() {
        final IFacetedProjectWorkingCopy fpjwc 
        	=  ((ModifyFacetedProjectWizard)getWizard()).getFacetedProjectWorkingCopy();
        final IProjectFacetVersion fv = getPrimaryFacetVersion();
        
        // If there isn't a preset defined between this runtime and the selected
        // primary facet configuration, simply provide a fixed facets selection
        if (fv != null) {
            String presetID = null;
            
            IRuntime runtime = (IRuntime)getDataModel().getProperty( "IFacetProjectCreationDataModelProperties.FACET_RUNTIME" );
            
            // Only the runtime's first component is used to look up a preset; a missing runtime,
            // or one without components, leaves presetID null.
            if( runtime != null && runtime.getRuntimeComponents().size() > 0 )
            {
                IRuntimeComponent runtimeComponent = runtime.getRuntimeComponents().get(0);
                String facetRuntimeTypeID = runtimeComponent.getRuntimeComponentType().getId();
                String facetRuntimeVersion = runtimeComponent.getRuntimeComponentVersion().getVersionString();
                String facetID = fv.getProjectFacet().getId();
                String facetVersion = fv.getVersionString();           
                
                presetID = RuntimePresetMappingRegistry.INSTANCE.getPresetID(facetRuntimeTypeID, facetRuntimeVersion, 
                															 facetID, facetVersion);
            }
            
            // Both branches set the same facet configuration; a matching preset is additionally
            // selected after the facets are set.
            if( presetID == null )
            {
                final Set<IProjectFacetVersion> facets = getFacetConfiguration( fv );
                fpjwc.setProjectFacets( facets );
            }
            else
            {
                final Set<IProjectFacetVersion> facets = getFacetConfiguration( fv );
                fpjwc.setProjectFacets( facets );
                fpjwc.setSelectedPreset( presetID );
            }
        }
	}

    // With one version or fewer the combo was never built, so the facet's default version is
    // returned without touching it. Otherwise the combo's selected item text is mapped back to a
    // version, or null is returned when nothing is selected.
    public IProjectFacetVersion getPrimaryFacetVersion()
    {
        final IProjectFacetVersion fv;
        
        if( primaryProjectFacet.getVersions().size() > 1 )
        {
        	int selectedIndex = primaryVersionCombo.getSelectionIndex();
        	
        	if( selectedIndex != -1 )
        	{
	            final String fvstr = primaryVersionCombo.getItem( selectedIndex );
	            fv = primaryProjectFacet.getVersion( fvstr );
        	}
        	else
        	{
        		fv = null;
        	}
        }
        else
        {
            fv = primaryProjectFacet.getDefaultVersion();
        }
        
        return fv;
    }

    // Builds one entry per fixed facet of the working copy: the primary facet gets the given
    // version, and every other fixed facet gets its highest available version. For example, fixed
    // facets P and Q with P chosen at version 3.0 yield {P 3.0, Q at its highest}. The match
    // compares the facet objects by reference.
    protected Set<IProjectFacetVersion> getFacetConfiguration( final IProjectFacetVersion primaryFacetVersion )
    {
        final IFacetedProjectWorkingCopy fpjwc 
        	=  ((ModifyFacetedProjectWizard)getWizard()).getFacetedProjectWorkingCopy();
        
        final Set<IProjectFacetVersion> config = new HashSet<IProjectFacetVersion>();
        
        for( IProjectFacet fixedFacet : fpjwc.getFixedProjectFacets() )
        {
            if( fixedFacet == primaryFacetVersion.getProjectFacet() )
            {
                config.add( primaryFacetVersion );
            }
            else
            {
                config.add( fpjwc.getHighestAvailableVersion( fixedFacet ) );
            }
        }
        
        return config;
    }
    
    // Rebuilds the combo items from the working copy's available versions, in the sorted set's
    // order, and reselects the version the working copy currently holds. For available versions
    // 2.5, 3.0 and 3.1 with 3.0 current, items become [2.5, 3.0, 3.1] and index 1 is selected. If
    // the current version is not listed, the index stays -1.
    protected void updatePrimaryVersions()
    {
        final IFacetedProjectWorkingCopy fpjwc 
		= ((ModifyFacetedProjectWizard)getWizard()).getFacetedProjectWorkingCopy();
        final IProjectFacetVersion selectedVersion = fpjwc.getProjectFacetVersion( primaryProjectFacet );      
        final SortedSet<IProjectFacetVersion> initialVersions = fpjwc.getAvailableVersions( primaryProjectFacet );
        final String[] items = new String[ initialVersions.size() ];
        int i = 0;
        int selectedVersionIndex = -1;
        for( Iterator<IProjectFacetVersion> itr = initialVersions.iterator(); itr.hasNext(); i++ )
        {
            items[ i ] = itr.next().getVersionString();
            
            if( selectedVersionIndex == -1 )
            {
                if( items[ i ].equals( selectedVersion.getVersionString() ) )
                {
                    selectedVersionIndex = i;
                }
            }
        }
        
        primaryVersionCombo.clearSelection();
        primaryVersionCombo.setItems( items );
        primaryVersionCombo.select( selectedVersionIndex );
    }    
    

    // Detaches every recorded listener before the page's widgets are disposed, so working copy
    // events no longer reach the combo; the loop is skipped when the wizard has no working copy.
    public void dispose()
    {
        final IFacetedProjectWorkingCopy fpjwc 
        	= ((ModifyFacetedProjectWizard)getWizard()).getFacetedProjectWorkingCopy();
        
        if( fpjwc != null )
        {
            for( IFacetedProjectListener listener : facetedProjectListeners )
            {
            	fpjwc.removeListener( listener );
            }
        }
        
        super.dispose();
    }

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Each time the page becomes visible the dialog's Next button is relabelled; focus goes to
		// the name field whether the page is being shown or hidden.
		super.setVisible(visible);
		if (visible) {
			((TemplateWizardDialog)getWizard().getContainer()).setNextButtonText(ADVANCED_BTN_TITLE);
		}
		nameText.forceFocus();
	}

	// Only the project name property is validated for this page.
	@Override
	protected String[] getValidationPropertyNames() {
		return new String[] { "IProjectCreationPropertiesNew.PROJECT_NAME" };
	}
	
	// Returns true unconditionally, so this page's own state never blocks moving on.
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}
}
