/*
 * Debounces CSS style edits per file and sends the whole stylesheet text as a live preview CSS
 * event to each deployment the file is mapped to. register records model id to file and attaches
 * this listener to the model. Each styleChanged cancels that file's pending job and schedules a
 * new one, tracked in the static jobs map. The job opens a read-write transaction per deployment,
 * gets or creates the file id, queues the event and commits.
 */
package com.privavik.eclipse.webclipse.livepreview.common;

import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;
import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.deploy.InjectCSSIDFlatFile;
import com.privavik.eclipse.code.livepreview.events.LPEventManager;
import com.privavik.eclipse.code.livepreview.events.LPEventType;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;

public class CSSStyleListener implements ICSSStyleListener {

    private static final class NewCssEventJob extends Job
    {

        private IFile file;
        
        private ICSSModel srcModel;
        
        public NewCssEventJob(IFile file,ICSSModel srcModel)
        {
            super("Queeing new CSS Event...");
            this.file = file;
            this.srcModel = srcModel;
        }
        
        @Override
        protected IStatus run ( IProgressMonitor monitor )
        {
            // Removes itself first, so a change that arrives while this run is in progress finds
            // no pending job and schedules a new one.
            jobs.remove ( file );
            
            LPMappingService mapper = LPMappingService.getInstance();
            LPEventManager eventMgr = LPEventManager.getInstance();
            try
            {
                for ( LPDeploymentID deployment : LPMappingService.getInstance().getDeploymentsFor( file ) )
                {
                    LPTransaction txn = LPMappingService.getInstance().newReadWriteTransactionFor ( deployment );
                    try
                    {
                        LPFileID fileID = mapper.getOrCreateUniqueIDForFile ( txn, file );
                        // A null file id skips the event for this deployment, but the transaction
                        // is still committed.
                        if ( fileID != null )
                        {
                            // The event carries the full document text with the injection header
                            // in front, not just the added or removed selectors.
                            eventMgr.addCSSEvent ( InjectCSSIDFlatFile.getCSSInjectionHeader ( file, fileID ) + srcModel.getStructuredDocument().getText(), null, fileID , LPEventType.VALUE_CHANGED , "" );
                        }
                    }
                    finally
                    {
                        // Committing in finally means the transaction is committed even when the
                        // id lookup throws.
                        txn.getTransaction().commit();
                    }
                }
            }
            catch (LivePreviewCoreException e)
            {
                Activator.getDefault().log ( e );
                // The exception leaves the loop, so deployments after the failing one get no event
                // in this run.
                return new Status(IStatus.ERROR,"com.privavik.eclipse.webclipse.livepreview",e.getMessage(),e);
            }
            finally
            {
                cancel();  
            }
            return Status.OK_STATUS;
        }
        
    }
    
    /**
     * Keyed by model id rather than by model object; written only under the synchronized register
     * and unregister.
     */
    private Map<String,IFile> modelsToFiles = new HashMap<String,IFile>();
    
    /**
     * Static and synchronized, shared by all listener instances; it holds at most one pending job
     * per file.
     */
    protected static Map<IFile,Job> jobs = Collections.synchronizedMap( new HashMap<IFile,Job>() );
    
    public synchronized void register (ICSSModel domModel,IFile file)
    {
        modelsToFiles.put ( domModel.getId() , file );
        domModel.addStyleListener( this );
    }
    
    public synchronized void unregister (ICSSModel domModel)
    {
        modelsToFiles.remove ( domModel.getId() );
        domModel.removeStyleListener( this );
    }
        
    /**
     *{@inheritDoc} 
     */
    public void styleChanged ( ICSSModel srcModel, ICSSSelector[] removed,
            ICSSSelector[] added, String media )
    {
        IFile file = modelsToFiles.get( srcModel.getId() );
        if ( file == null )
            return;
        
        // Debounce example: changes at 0, 200 and 400 ms each cancel the previous waiting job, so
        // only one job runs, at about 900 ms.
        Job job = jobs.get ( file );
        if ( job != null )
        {
            job.cancel();
        }
        
        job = new NewCssEventJob( file, srcModel );
        job.schedule(500);
        jobs.put ( file, job );
    }
    
    
    /**
     * Whole-model updates produce no event; only styleChanged schedules work.
     */
    public void styleUpdate ( ICSSModel srcModel )
    {

    }
}
