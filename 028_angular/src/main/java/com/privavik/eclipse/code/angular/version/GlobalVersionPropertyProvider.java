/*
 * Adds one extra entry to the version list for a system-wide installation, whose version the
 * global provider looks up through the subclass's console command. This entry is reported as the
 * property descriptor when the model holds DEFAULT_VER_CONSTANT.
 */
package com.privavik.eclipse.code.angular.version;

import com.privavik.eclipse.code.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.common.core.versions.IGlobalVersionCallback;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public abstract class GlobalVersionPropertyProvider extends AbstractVersionPropertyProvider
        implements IGlobalVersionCallback {

	protected GlobalAngularIDEVersionProvider globalVersionProvider;
	protected DataModelPropertyDescriptor globalDescriptor;
	
	public GlobalVersionPropertyProvider( IAngularProjectDataModelProvider hostProvider ) {
		super( hostProvider );
	}
	
	/**
	 * Runs during the superclass constructor, so the global provider exists before the version
	 * request starts.
	 */
	@Override
	protected void init() {
		globalVersionProvider = 
				new GlobalAngularIDEVersionProvider( getConsoleCommand(), this );
		super.init();
	}
	
	protected abstract String getConsoleCommand();
	
	/**
	 * The global descriptor always takes the last slot, after the listed versions. It is rebuilt
	 * on each call so its label follows the latest detected version, and it is kept for
	 * getPropertyDescriptor.
	 */
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
		DataModelPropertyDescriptor[] array = new DataModelPropertyDescriptor[ versions.size() + 1 ];
		versions.toArray( array );
		
		globalDescriptor = globalVersionProvider.createGlobalVerPropDescriptor();
		array[ array.length - 1 ] = globalDescriptor;
		
		return array;
	}
	
	@Override
	public IStatus validate() {
		String version = 
				hostProvider.getDataModel().getStringProperty( getPropertyName() );
		return validateDefaultVersion( version );
	}

	protected abstract IStatus validateDefaultVersion( String version );

	/**
	 * The version argument is not stored here; the notification makes the host refresh, and the
	 * next getValidPropertyDescriptors call picks up the new label.
	 */
	@Override
	public void globalVersionObtained( String version ) {
		hostProvider.fireModelChange( getPropertyName(), 4 );
	}

	/**
	 * Falls back to the normal lookup until descriptors have been built once, because
	 * globalDescriptor is null before then.
	 */
	@Override
    public DataModelPropertyDescriptor getPropertyDescriptor() {
		if( hostProvider.getDataModel() != null ) {
			Object value = hostProvider.getDataModel().getProperty( getPropertyName() );
			if( "DEFAULT_VER_CONSTANT".equals( value )
					&& globalDescriptor != null ) {
				return globalDescriptor;
			}
		}
	    return super.getPropertyDescriptor();
    }
	
}
