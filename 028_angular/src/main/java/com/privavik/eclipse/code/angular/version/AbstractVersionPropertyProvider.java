/*
 * Supplies the selectable version descriptors for one data-model property and chooses its default.
 * The constructor calls init, which first fills versions from the preset defaults and then asks
 * the version provider for the real list. Each callback records whether cached data was used,
 * replaces the list and notifies the host provider so that the view refreshes. Subclasses supply
 * the property name, the label and the validation.
 */
package com.privavik.eclipse.code.angular.version;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.common.core.versions.AbstractVersionHandler;
import com.privavik.eclipse.code.common.core.versions.DefaultVersionsFetcher;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public abstract class AbstractVersionPropertyProvider extends AbstractVersionHandler {

	public final static int DEFAULT_CHANGE_EVENT = 2;
	
    private final static DataModelPropertyDescriptor LOADING_MORE_ITEMS_DESCRIPTOR =
            new DataModelPropertyDescriptor( null, "loading more versions..." );
	
	protected final static DataModelPropertyDescriptor LOADING_ITEM_LIST_DESCRIPTOR = 
			new DataModelPropertyDescriptor( null, "Loading list of versions..." );
	
	/**
	 * True when the last list came from the cached-versions callback rather than a fresh fetch.
	 */
	protected boolean cachedVersionsUsed = false;
	
	protected List<DataModelPropertyDescriptor> versions = new ArrayList<DataModelPropertyDescriptor>();
	protected IAngularProjectDataModelProvider hostProvider;
	
	/**
	 * init runs from here, before any subclass constructor body, so an override of init cannot
	 * rely on subclass fields that are set in a constructor.
	 */
	public AbstractVersionPropertyProvider( IAngularProjectDataModelProvider hostProvider ) {
		this.hostProvider = hostProvider;
		init();
	}
	
    public Object getDefaultProperty() {
		return doGetDefaultVersion( 
				getPropertyName(), versions, getDefaultVersions() );
    }
	
	protected void init() {
		doUpdateVersions( getDefaultVersions() );
		getVersionProvider().getVersions( new IVersionCallback() {
			
			@Override
			public void versionsObtained(String[] versThin) {
				setCachedVersionsUsed( false );
				doUpdateVersions( versThin );
				hostProvider.fireModelChange( getPropertyName(), 4 );
			}
			
			@Override
			public void cachedVersionsObtained(String[] versThin) {
				setCachedVersionsUsed( true );
				doUpdateVersions( versThin );
				hostProvider.fireModelChange( getPropertyName(), 4 );
			}
		} );
	}
	
	public abstract String getPropertyName();
    
	public boolean isCachedVersionsUsed() {
		return this.cachedVersionsUsed;
	}
	
	public void setCachedVersionsUsed( boolean cachedVersionsUsed ) {
		this.cachedVersionsUsed = cachedVersionsUsed;
	}
	
	/**
	 * With a non-empty list, the shared fetcher's default wins; if it is missing from the list, it
	 * is inserted, the list is re-sorted and the host is notified. Without a fetcher default, the
	 * first descriptor is used. With an empty list, the last preset default is used, and with no
	 * presets the result is null.
	 */
	protected String doGetDefaultVersion( String propertyName,
            List<DataModelPropertyDescriptor> descriptorsList, String[] presetDefaultVersions ) {
	    if( ! descriptorsList.isEmpty() ) {
            
            // the default version comes from the shared default versions fetcher
            String defaultVer = DefaultVersionsFetcher.getInstance().getDefaultVersion( propertyName );
            if( defaultVer != null ) {
                if( ! contains( descriptorsList, defaultVer )) {
                	// we can deal with elements not yet listed so make sure to add the result to
                	// the list
                	descriptorsList.add( new DataModelPropertyDescriptor( defaultVer ) );
                	Collections.sort( descriptorsList, new VersionDescriptorComparator() );
                	hostProvider.fireModelChange( getPropertyName(), 4 );
                }
               
                return defaultVer;
            }
            
            return (String)descriptorsList.get( 0 ).getPropertyValue();
        } else if( presetDefaultVersions.length > 0 ) {
        	
        	// we are using the latest version as the default
        	return presetDefaultVersions[presetDefaultVersions.length - 1];
        }
	    
		return null;
	}
	
	/**
	 * Matches by descriptor value, so a descriptor labelled Latest(5.0) still matches "5.0";
	 * version must not be null.
	 */
	protected boolean contains( List<DataModelPropertyDescriptor> verDescriptors, String version ) {
		for( DataModelPropertyDescriptor descriptor : verDescriptors ) {
			if( version.equals( descriptor.getPropertyValue() ) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Example: ["5.0","4.2"] with isDefault false gives Latest(5.0) and 4.2. With isDefault true
	 * it gives 5.0, 4.2 and the loading-more item, while an empty default list gives only the
	 * loading-list item.
	 */
	protected List<DataModelPropertyDescriptor> createPropDescriptors( List<String> rawList, boolean isDefault ) {
		List<DataModelPropertyDescriptor> resultList = new ArrayList<DataModelPropertyDescriptor>();
		for( int i = 0; i < rawList.size(); i++ ) {
			String current = rawList.get( i );
			if( i == 0 && ! isDefault ) {
				
				// let's include which version is really the latest one
				resultList.add( new DataModelPropertyDescriptor( current, 
						"Latest(" + current + ")" ) );
			} else {
				resultList.add( new DataModelPropertyDescriptor( current ) );
			}
		}
		if( isDefault ) {
			// add sentry item
			if( rawList.isEmpty() ) {
				
				// we are loading the initial batch
				resultList.add( LOADING_ITEM_LIST_DESCRIPTOR );
			} else {
				resultList.add( LOADING_MORE_ITEMS_DESCRIPTOR );
			}
		} 
		return resultList;
	}
	
	/**
	 * Returns a new array each time, so callers cannot change versions through it.
	 */
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
		return versions.toArray( new DataModelPropertyDescriptor[0] );
	}
	
	public DataModelPropertyDescriptor getPropertyDescriptor() {
	    return hostProvider.findDescriptor( getPropertyName(), versions );
	}
	
	public abstract IStatus validate();
	
	protected abstract String getLabel();
}
