/*
 * Finds the single app server info provider contributed to a plug-in extension point, creates it
 * on first request and caches it in static fields. getAppServerInfoProvider calls loadProvider
 * only while no load has been attempted. loadProvider scans every configuration element of every
 * extension and passes each matching tag to setProvider, which creates the contributed class and
 * stores it. A creation failure is logged through CommonUI and leaves any earlier value in place.
 */
package com.privavik.eclipse.appserver;

import com.privavik.eclipse.core.CommonUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public final class AppServerInfoProviderFactory
{
    private static final String PLUGIN_ID = "com.privavik.eclipse.ui.common";
    private static final String EXTENSION_POINT_ID = "appServerInfoProvider";
    private static final String APPSERVERINFOPROVIDER_EXTENSION_TAG = "appServerInfoProvider";
    private static final String EXTENSION_TAG_CLASS_ATTRIB = "class";
    
    private static IExtensionRegistry extensionRegistry = Platform
            .getExtensionRegistry( );
    /**
     * Resolved once, when the class is initialised, and read again on every scan in loadProvider.
     */
    private static IExtensionPoint resolverPoint = extensionRegistry.getExtensionPoint( PLUGIN_ID, EXTENSION_POINT_ID );
    
    /**
     * Only setProvider sets this, so it stays false if no matching tag exists, and then each call
     * scans the registry again.
     */
    private static boolean loadAttempted = false;
    private static IAppServerInfoProvider appServerInfoProvider = null;
    
    public static IAppServerInfoProvider getAppServerInfoProvider( )
    {
        if( !loadAttempted )
            loadProvider( );
            
        return appServerInfoProvider;
    }
    
    private static void setProvider( IConfigurationElement configElement )
    {
        try
        {
            // Set before creation so that a failed creation also counts as attempted and is not
            // retried on later calls.
            loadAttempted = true;
            appServerInfoProvider = (IAppServerInfoProvider) configElement.createExecutableExtension( EXTENSION_TAG_CLASS_ATTRIB );
        }
        catch( CoreException e )
        {
            CommonUI
                    .getDefault()
                    .log( "Error loading extentions to appServerInfoProvider", e ); //$NON-NLS-1$   
        }
    }
    
    private static void loadProvider( )
    {
        if( loadAttempted )
            return;
            
        IExtension[] extensions = resolverPoint.getExtensions( );
        // The loop does not stop at the first match, so when several tags match, the last one
        // created without error is kept.
        for( int i = 0; i < extensions.length; i++ )
        {
            IExtension currentExtension = extensions[ i ];
            IConfigurationElement[] tags = currentExtension
                    .getConfigurationElements( );
            for( int j = 0; j < tags.length; j++ )
            {
                IConfigurationElement currentTag = tags[ j ];
                if( currentTag.getName( ).equals( APPSERVERINFOPROVIDER_EXTENSION_TAG ) )
                {
                    setProvider( currentTag );
                }
            }
        }
    }
    
    private AppServerInfoProviderFactory( )
    {
    }
}
