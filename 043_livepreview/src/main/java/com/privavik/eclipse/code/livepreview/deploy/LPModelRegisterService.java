/*
 * Lazily created singleton that routes structured editor models to the HTML, JSP or CSS listener
 * service chosen from the file's lower-cased extension. registerAdapter starts listening on a
 * model, removeAdapter unregisters it after checking the model type, and rebuildHelpers re-adds
 * DOM adapters to an HTML or JSP model's document.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.CSSListenerService;
import com.privavik.eclipse.code.livepreview.common.FileUtil;
import com.privavik.eclipse.code.livepreview.common.HtmlListenerService;
import com.privavik.eclipse.code.livepreview.common.JspListenerService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.jsp.core.internal.domdocument.DOMModelForJSP;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class LPModelRegisterService
{    
    private static LPModelRegisterService singleton;
    
    private LPModelRegisterService()
    {
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LPModelRegisterService getInstance()
    {
        if(singleton == null)
        {
            singleton = new LPModelRegisterService();
        }
        return singleton;
    }
    
    public IStatus registerAdapter(IFile file, IStructuredModel model)
    {        
        String ext = file.getFileExtension();
        // Extensionless or nonexistent files are ignored, still returning OK.
        if (ext == null)
        {
            return Status.OK_STATUS;
        }
        String extLC = ext.toLowerCase();
        if(!file.exists())
        {
            return Status.OK_STATUS;
        }
        
        // Order matters: an extension that passes the HTML check never reaches the JSP or CSS
        // branches. The CSS test is a suffix match, so any extension ending in css, such as scss,
        // is routed there.
        if(FileUtil.isHTMLInstrumentationSupported(extLC))
        {
            HtmlListenerService.getInstance().listenOn(file, model);
        }
        else if(FileUtil.isJSPInstrumentationSupported(extLC) && Activator.getDefault().hasJSPSupport())
        {
            JspListenerService.getInstance().listenOn(file, model);
        }
        else if(extLC.endsWith("css") && Activator.getDefault().hasCSSSupport())
        {
            CSSListenerService.getInstance().listenOn(file, model);
        }
        
        // Always OK; the listener services' outcomes are not reflected in the status.
        return Status.OK_STATUS;
    }
        
    public IStatus removeAdapter(IFile file, IStructuredModel model)
    {    
        Activator.getDefault();
        Activator.trace("Adapter removed for " + file.getFullPath());

        String ext = file.getFileExtension();
        if (ext == null)
        {
            return Status.OK_STATUS;
        }
        String extLC = ext.toLowerCase();
        if(!file.exists())
        {
            return Status.OK_STATUS;
        }
                
        // Unregistering also requires a matching model type; a mismatched model is left alone, and
        // an HTML extension with a non-DOM model falls through to the JSP check.
        if(FileUtil.isHTMLInstrumentationSupported(extLC) && Activator.getDefault().hasHTMLSupport()
                && model instanceof IDOMModel)
        {
            HtmlListenerService.getInstance().unregister((IDOMModel)model, file);        
        }
        else if(FileUtil.isJSPInstrumentationSupported(extLC) && Activator.getDefault().hasJSPSupport())
        {
            if(model instanceof DOMModelForJSP)
            {
                JspListenerService.getInstance().unregister((IDOMModel)model, file);        
            }
        }
        else if(extLC.endsWith("css") && Activator.getDefault().hasCSSSupport())
        {
            if(model instanceof ICSSModel)
            {
                CSSListenerService.getInstance().unregister((ICSSModel)model, file);        
            }
        }
        
        return Status.OK_STATUS;
    }
    
    public void rebuildHelpers(final IFile file, final IStructuredModel model)
    {
        String ext = file.getFileExtension();
        // Unlike the other two methods, the file's existence isn't checked, and CSS files get no
        // rebuild.
        if(ext == null) return;
        String extLC = ext.toLowerCase();

        if(FileUtil.isHTMLInstrumentationSupported(extLC) && Activator.getDefault().hasHTMLSupport())
        {
            // The model is cast to IDOMModel without a check, so it must be a DOM model for HTML
            // and JSP files.
            HtmlListenerService.getInstance().addAdaptersTo(((IDOMModel)model).getDocument(), true);
        }
        else if(FileUtil.isJSPInstrumentationSupported(extLC) && Activator.getDefault().hasJSPSupport())
        {
            JspListenerService.getInstance().addAdaptersTo(((IDOMModel)model).getDocument(), true);
        }
    }
}
