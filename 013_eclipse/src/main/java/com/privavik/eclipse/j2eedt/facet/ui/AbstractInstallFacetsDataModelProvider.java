/*
 * Turns a chosen collection of facets into install actions on a working copy of an existing
 * faceted project. The working copy is created in the constructor and disposed in dispose. init
 * seeds the model with the working copy, project name, primary runtime and a false
 * version-compliance flag, and registers two working-copy listeners. Setting
 * FACETS_TO_INSTALL_COLLECTION reconciles the working copy's install actions with the collection,
 * rebuilds FACET_DM_MAP, and then keeps or clears the runtime depending on whether it supports
 * every facet. validate accepts an empty runtime only when the project has the Maven facet.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.j2eedt.facet.MEFacetProjectCreationDataModelProvider;
import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Abstract data model provider for selecting facet(s) to install.
 * Clients should extend this class and extend the corresponding
 * <code>AbstractInstallFacetsChoiceWizardPage</code>.
 * 
 * @see AbstractInstallFacetsChoiceWizardPage
 */

public class AbstractInstallFacetsDataModelProvider extends MEFacetProjectCreationDataModelProvider
{
    /**
     * The value set under this name is cast to a Collection of IProjectFacet in propertySet.
     */
    public static final String FACETS_TO_INSTALL_COLLECTION
        = "AbstractInstallFacetsDataModelProvider.FACETS_TO_INSTALL_COLLECTION";

    /**
     * Owned by this provider: created from the project in the constructor and disposed in dispose.
     */
    private final IFacetedProjectWorkingCopy fpjwc;
    
    public AbstractInstallFacetsDataModelProvider( final IFacetedProject fproj )
    {
        this.fpjwc = fproj.createWorkingCopy();
    }
    
    public void init()
    {
        // super.init runs first so the inherited model is ready before properties are set on it.
        super.init();
        
        this.model.setProperty( FACETED_PROJECT_WORKING_COPY,
                                this.fpjwc );
        this.model.setProperty( FACET_PROJECT_NAME,
                                this.fpjwc.getProject().getName() );
        this.model.setProperty( FACET_RUNTIME,
                                this.fpjwc.getPrimaryRuntime() );
        this.model.setBooleanProperty( "FacetProjectCreationDataModelProvider.FORCE_VERSION_COMPLIANCE", false );
        
        // On each facet change, every action whose config is a data model exposing the master
        // project property gets this provider's model as its master. Actions added later are
        // covered because the loop reruns on every change.
        this.fpjwc.addListener
        
        ( 
            new IFacetedProjectListener()
            {
                public void handleEvent( final IFacetedProjectEvent event )
                {
                    for( IFacetedProject.Action action : fpjwc.getProjectFacetActions() )
                    {
                        Object config = action.getConfig();
                        
                        if( config != null && config instanceof IDataModel )
                        {
                            IDataModel dm = (IDataModel) config;                            
                            
                            if( dm.getAllProperties().contains( "FacetInstallDataModelProvider.MASTER_PROJECT_DM" ) )
                            {
                                dm.setProperty( "FacetInstallDataModelProvider.MASTER_PROJECT_DM", model );
                            }
                        }
                    }
                }
            },
            IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED
        );
        
        // A change in targetable runtimes tells listeners of FACET_RUNTIME that its valid values
        // changed, so a bound combo can refresh its choices.
        this.fpjwc.addListener
        
        ( 
            new IFacetedProjectListener()
            {
                public void handleEvent( final IFacetedProjectEvent event )
                {
                    model.notifyPropertyChange
                        ( FACET_RUNTIME, IDataModel.VALID_VALUES_CHG );
                }
            },
            IFacetedProjectEvent.Type.TARGETABLE_RUNTIMES_CHANGED
        );
    }
    
    public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy()
    {
        return this.fpjwc;
    }
    
    /**
     * @see IDataModelProvider#dispose()
     */

    public void dispose()
    {
        if( this.fpjwc != null )
        {
            this.fpjwc.dispose();
        }
        
        super.dispose();
    }

    /**
     * @see IDataModelProvider#propertySet(java.lang.String,
     *      java.lang.Object)
     */

    public boolean propertySet( final String propertyName,
                                final Object propertyValue )
    {
        if( FACETS_TO_INSTALL_COLLECTION.equals( propertyName ) )
        {
            final IFacetedProjectWorkingCopy fpjwc
                = (IFacetedProjectWorkingCopy) this.model.getProperty
                    ( FACETED_PROJECT_WORKING_COPY );
            // The runtime is captured before targeted runtimes are cleared, so it can be checked
            // and set again at the end.
            final IRuntime runtime
                = (IRuntime) getProperty( FACET_RUNTIME );
            
            // The working copy targets no runtime while its actions are rebuilt; whether the
            // captured runtime still fits is decided after all facets are added.
            fpjwc.setTargetedRuntimes( Collections.<IRuntime>emptySet() );
            
            // Copying leaves the caller's collection untouched. The copy shrinks as existing
            // actions are matched, leaving only facets that still need a new action.
            final Collection<IProjectFacet> toInstall
                = new ArrayList<IProjectFacet>( (Collection<IProjectFacet>) propertyValue );
            
            final IFacetProjectCreationDataModelProperties.FacetDataModelMap facetDmMap
                = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) getProperty( FACET_DM_MAP );
            
            // The map is rebuilt from scratch, so it holds entries only for facets in the
            // collection.
            facetDmMap.clear();
            
            // Iterating over a snapshot lets removeProjectFacet change the working copy's actions
            // during the loop.
            for( IFacetedProject.Action action : new ArrayList<IFacetedProject.Action>( fpjwc.getProjectFacetActions() ) )
            {
                if( action.getType() == IFacetedProject.Action.Type.INSTALL )
                {
                    final IProjectFacet facet 
                        = action.getProjectFacetVersion().getProjectFacet();
                    
                    // Example: with existing INSTALL actions for A and B and a collection of {A,
                    // C}, A's action is kept and its data model mapped, B's action is removed, and
                    // C is left for the loop below.
                    if( toInstall.contains( facet ) )
                    {
                        toInstall.remove( facet );
                        
                        Object config = action.getConfig();
                        
                        if( ! ( config instanceof IDataModel ) )
                        {
                            // A config that is not a data model is converted through the platform
                            // adapter manager before being cast.
                            config = Platform.getAdapterManager().loadAdapter( config, IDataModel.class.getName() );
                        }
                        
                        final IDataModel dm = (IDataModel) config;
                            
                        facetDmMap.put( facet.getId(), dm );
                    }
                    else
                    {
                        fpjwc.removeProjectFacet( action.getProjectFacetVersion() );
                    }
                }
            }
            
            for( IProjectFacet facet : toInstall )
            {
                // Uses the default version if the working copy allows it, otherwise the highest
                // available version. If neither exists, the facet is skipped and gets no map
                // entry.
                IProjectFacetVersion fv = facet.getDefaultVersion();
                
                if( ! fpjwc.isFacetAvailable( fv ) )
                {
                    fv = fpjwc.getHighestAvailableVersion( facet );
                }
                
                if( fv == null )
                {
                    // No valid version for this project, therefore it will not be installed!
                    continue;
                }
                
                fpjwc.addProjectFacet( fv );
                // addProjectFacet has just created the install action for this facet, and its
                // config supplies the facet's data model.
                final IFacetedProject.Action action = fpjwc.getProjectFacetAction( facet );
                Object config = action.getConfig();
                
                if( ! ( config instanceof IDataModel ) )
                {
                    config = Platform.getAdapterManager().loadAdapter( config, IDataModel.class.getName() );
                }
                
                final IDataModel dm = (IDataModel) config;
                    
                facetDmMap.put( facet.getId(), dm );
                
                // Each alias id points to the same data model, so a lookup by alias finds it too.
                for( String alias : facet.getAliases() )
                {
                    facetDmMap.put( alias, dm );
                }
            }
            
            // The runtime is reconsidered only when FACET_RUNTIME is still null or still the
            // runtime captured above. If any facet version in the working copy is unsupported, the
            // runtime is cleared. Example: a runtime supporting A 1.0 but not C 2.0 ends up null.
            // A null runtime leaves supports true and is set again as null.
            if( getProperty( FACET_RUNTIME ) == null ||
                getProperty( FACET_RUNTIME ) == runtime )
            {
                boolean supports = true;
                
                if( runtime != null )
                {
                    for( IProjectFacetVersion fv : fpjwc.getProjectFacets() )
                    {
                        if( ! runtime.supports( fv ) )
                        {
                            supports = false;
                            break;
                        }
                    }
                }
                
                if( ! supports )
                {
                    setProperty( FACET_RUNTIME, null );
                }
                else
                {
                    setProperty( FACET_RUNTIME, runtime );
                }
            }
        }
        
        // Every property, this one included, is passed on to the superclass, whose result is
        // returned.
        return super.propertySet( propertyName, propertyValue );
    }    
    
    /**
     * @see IDataModelProvider#getPropertyNames()
     */
    
    public Set getPropertyNames()
    {
        // The superclass's set is extended in place with the properties this provider handles.
        Set names = super.getPropertyNames();
        names.add( FACETED_PROJECT_WORKING_COPY );
        names.add( FACET_PROJECT_NAME );
        names.add( FACET_DM_MAP );
        names.add( FACET_ACTION_MAP );
        names.add( FACET_RUNTIME );
        names.add( "FacetProjectCreationDataModelProvider.FORCE_VERSION_COMPLIANCE" );
        names.add( AbstractInstallFacetsDataModelProvider.FACETS_TO_INSTALL_COLLECTION );
        return names;
    }
    
    public IStatus validate( final String propertyName )
    {
        // A missing runtime is valid when the Maven constant is non-null and the working copy has
        // the Maven facet. Otherwise a missing runtime yields the no-runtime-selected status. All
        // other cases are passed to the superclass.
        if( propertyName.equals( FACET_RUNTIME ) &&
           getProperty( FACET_RUNTIME ) == null )
        {
            IFacetedProjectWorkingCopy wc
                = (IFacetedProjectWorkingCopy) getProperty( FACETED_PROJECT_WORKING_COPY );
            
            if( IFacetConstants.MAVEN_10 != null && wc != null && wc.hasProjectFacet( IFacetConstants.MAVEN_FACET ) )
            {
                return Status.OK_STATUS;
            }
            else
            {
                return MEJeeFacetProjectCreationDataModelProvider.NO_RUNTIME_SELECTED;
            }
        }
        
        return super.validate( propertyName );
    }
}
