/*
 * Eager singleton that routes CSS models to one shared CSSStyleListener, so every registered
 * stylesheet reports to the same listener and its per-file job map.
 */
package com.privavik.eclipse.webclipse.livepreview.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class CSSListenerService
{
    private static CSSListenerService instance = new CSSListenerService();
    
    private CSSStyleListener listener;
    
    private CSSListenerService ()
    {
        this.listener = new CSSStyleListener ();
    }
    
    public static CSSListenerService getInstance()
    {
        return instance;   
    }
    
    public void listenOn (IFile file,IStructuredModel model)
    {
        // Models that are not CSS models are ignored silently.
        if ( model instanceof ICSSModel ) 
        {
            // register this style listener.
            listener.register((ICSSModel)model,file);
        }
    }
    
    /**
     * The file argument is not used; the listener drops the model by its id.
     */
    public void unregister (ICSSModel cssModel,IFile file)
    {
        listener.unregister ( cssModel );
    }
}
