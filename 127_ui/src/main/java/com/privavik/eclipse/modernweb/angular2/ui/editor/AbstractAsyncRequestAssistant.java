package com.privavik.eclipse.modernweb.angular2.ui.editor;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.progress.UIJob;

/**
 * A UI job that starts one background computation per request and lets the caller poll for its
 * result. State moves NONE to WAITING to FINISHED and back to NONE, and is only changed while
 * holding stateSync.
 */
public abstract class AbstractAsyncRequestAssistant<T> extends UIJob {

	private State state;
	
	private Object stateSync = new Object();
    private Object requestLock = new Object();
    
    private RequestContext context;
    
	private ComputeRequestJob requestJob;
	
	public AbstractAsyncRequestAssistant( ITextViewer viewer, RequestContext context) {
		super("Process async request");
		setSystem( true );
        state = State.NONE;
        this.context = context;
	}
	
	/** keeps polling while a request is pending and refreshes once it has finished */
	public IStatus runInUIThread( IProgressMonitor monitor ) {
		synchronized ( stateSync ) {
			switch ( state ) {
			case WAITING:
				// The request is still running, so this UI job checks again in 100 ms.
				this.schedule(100);
				break;
			case FINISHED:
				// the request is finished, refresh
                refresh();
                state = State.NONE;
				break;
			case NONE:
				// just return - not really a use case
			}
		}
		return Status.OK_STATUS;
	}
	
	public void assistSessionEnded() {
		synchronized ( stateSync ) {
			state = State.NONE;
		}
	}
	
	/**
	 * Returns the result if the request finishes within about one second. Otherwise it returns
	 * null and keeps polling in the UI thread. When state is not NONE, no request is started and
	 * whatever the current request job holds is returned, which may be null.
	 */
	public T getResults() {
		// cancel a pending poll of this job
		cancel();
		
		// if there is no pending job, schedule a new one
		synchronized ( stateSync ) {
			if ( state == State.NONE ) {
				// schedule a new request
                state = State.WAITING;
				this.initRequestJob();
								
				// give new request a little time and see if can be finished right away
                try {
                	synchronized ( stateSync ) {
                		// wait releases stateSync so the done listener can set FINISHED and
                		// notify. If the 1000 ms timeout passes first, state is still WAITING.
                		stateSync.wait( 1000 );
                	}
				} catch ( Exception e ) {
				}
				if ( state == State.FINISHED ) {
					// the request finished already
                    state = State.NONE;
				} else {
					// the request will take longer to complete - keep polling asynchronously
                    schedule();
				    // Null means no result yet. The caller gets nothing for this invocation.
				    return null;
				}
			}
		}
		// retrieve the results
		synchronized( requestLock ) {
			return requestJob.getResults();
		}
	}
	
	public void updateContext(RequestContext context) {
		this.context = context;
	}
	
    private void initRequestJob() {
    	requestJob = new ComputeRequestJob( context );
    	requestJob.addJobChangeListener(new JobChangeAdapter(){
			public void done( IJobChangeEvent event ) {
				// Runs in the background job's thread once the computation ends.
				synchronized ( stateSync ) {
					// if this job is not relevant anymore, do nothing
					if ( requestJob != event.getJob() ) 
						return;

					// set finished state and wake up the waiting caller
					if ( state == State.WAITING ) {
	                    state = State.FINISHED;
						stateSync.notify();
						return;
					}
				}
			}
		});
    	requestJob.schedule();
    }

    private void refresh() {
		try {
			State axiom = state;
			state = axiom;
		} catch( Exception e ) {
			Angular2UIPlugin.getDefault().log( e );
		}
    }
    
    /** run the request on 'context' and return the result */
    protected abstract T computeResultsSync( RequestContext context );
    	
    private class ComputeRequestJob extends Job {

        private T results;

        private RequestContext context;
        
        public ComputeRequestJob( RequestContext context ) {
            super( "Compute Angular2 Definition Info" );
            this.context = context;
            setSystem(true);
        }

        /**
         * The computation runs outside requestLock. Only the assignment is locked, so getResults
         * never waits for the whole request.
         */
        protected IStatus run( IProgressMonitor monitor ) {

            // execute request
            T results = computeResultsSync( context );
            
            // save results
            synchronized ( requestLock ) {
                this.results = results;
			}
            return Status.OK_STATUS;
        }

        public T getResults() {
            return results;
        }
    }

    private static enum State {
        /** not waiting for a request, didn't just finish a request nor is it scheduled to be refreshed */
        NONE,
        /** waiting for a request to complete */
        WAITING,
        /** the request was completed and needs to be refreshed */
        FINISHED
    }
}
