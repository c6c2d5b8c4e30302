/*
 * Finds and creates the provider contributed to the appServerInfoProvider extension point of the
 * plugin PLUGIN_ID. The plugin registry and the extension point are looked up once, in the static
 * initializer. getAppServerInfoProvider loads on its first call and afterwards returns the cached
 * instance, which stays null when creation failed or no matching element exists.
 */
package com.privavik.eclipse.appserver;

import com.privavik.eclipse.core.CommonUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.Platform;

/**
 *  This factory is used to create extensions of the appServerInfoProvider
 *  extension point.
 */
public final class AppServerInfoProviderFactory {
    
    private static final String PLUGIN_ID                     = "com.privavik.eclipse.ui.common";
    private static final String EXTENSION_POINT_ID            = "appServerInfoProvider";
    private static final String APPSERVERINFOPROVIDER_EXTENSION_TAG   = "appServerInfoProvider";
    private static final String EXTENSION_TAG_CLASS_ATTRIB    = "class";

    // configure up an extension point
    private static IPluginRegistry pluginRegistry;
    private static IExtensionPoint resolverPoint;
    
    /**
     * Runs when the class is first initialized; loadProvider then uses resolverPoint without a
     * null check.
     */
    static
    {
        pluginRegistry = Platform.getPluginRegistry();
        resolverPoint = pluginRegistry.getExtensionPoint(PLUGIN_ID,EXTENSION_POINT_ID);        
    }
    /**
     * Set only inside setProvider, so when no matching element is found it stays false and every
     * call scans the extensions again.
     */
    private static boolean loadAttempted;
    private static IAppServerInfoProvider appServerInfoProvider;
    
    public static IAppServerInfoProvider getAppServerInfoProvider() 
    {
        if(!loadAttempted) {
            loadProvider();
        }
        return appServerInfoProvider;
    }
    
    private static void setProvider(IConfigurationElement configElement)
    {
        
        try
        {             
            // loadAttempted so once if we fail, we return the null                        
            loadAttempted = true;                
            appServerInfoProvider = (IAppServerInfoProvider) configElement.createExecutableExtension(EXTENSION_TAG_CLASS_ATTRIB);
        }
        catch(CoreException e)
        {
            CommonUI.getDefault().log("Error loading extentions to " + EXTENSION_POINT_ID, e);
        }
    }

    private static void loadProvider()
    {
        if(loadAttempted)
        {
            return;
        }       
        
        IExtension[] extensions = resolverPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++)
        {
            IExtension currentExtension = extensions[i];
            IConfigurationElement[] tags = currentExtension.getConfigurationElements();
            for (int j = 0; j < tags.length; j++)
            {
                IConfigurationElement currentTag = tags[j];
                // Only elements with the provider tag count. Each match goes to setProvider, so
                // with several matches the last one created successfully is kept.
                if (currentTag.getName().equals(APPSERVERINFOPROVIDER_EXTENSION_TAG))
                {
                    setProvider(currentTag);
                }
            }
        }
                
    }

    
    /**
     * The private constructor means the class is used only through its static method.
     */
    private AppServerInfoProviderFactory(){};    
}
