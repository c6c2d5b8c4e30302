/*
 * Pushes edited JavaScript files into running debug sessions that accept live code updates. A
 * workspace listener is registered once, when the single instance is created. On each post-change
 * event it rebuilds the list of live machines that report hot-sync support, then walks the
 * resource delta. Every content change to a .js file becomes one request per such machine on a
 * background job, which drains the queue and sends each file to its machine outside the
 * resource-change callback.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi;

import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.model.PrivavikJavaScriptDebugTarget;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;

public class HotSyncManager {

	/**
	 * Created lazily by getInstance. stop() unregisters the listener but leaves this instance in
	 * place, so later getInstance calls return it without registering again.
	 */
	private static HotSyncManager INSTANCE = null;

	public static synchronized HotSyncManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new HotSyncManager(); 
		return INSTANCE;
	}

	/**
	 * Field initializers, including job further down, run before the constructor body, so both
	 * objects exist by the time the listener is registered and can fire.
	 */
	private ResourceChangeListener listener = new ResourceChangeListener();
	private Object hotSyncLock = new Object();
	/**
	 * Rebuilt and read only while hotSyncLock is held, including during the delta walk, so two
	 * overlapping change events cannot mix their machine lists.
	 */
	private List<IVirtualMachine> jsMachines = new ArrayList<IVirtualMachine>();
	
	private HotSyncManager() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	}
	
	public void stop() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}

	private class ResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor  {

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			if (JSDebugCore.getDefault() == null) {
				// cannot log to platform, hence avoid further hot-syncing as platform will be 
				// shutdown at any moment
				stop();
				return;
			}
			
			synchronized (hotSyncLock) {
				// Cleared first because the list must hold only machines that are live for this
				// event; a target that disconnected since the last event must not receive updates.
				jsMachines.clear();
				
				// analyze existing targets for hotsync-able machines
				for (IDebugTarget dt : DebugPlugin.getDefault().getLaunchManager().getDebugTargets()) {
					if (dt instanceof PrivavikJavaScriptDebugTarget) {
						if (dt.isDisconnected() || dt.isTerminated())
							continue;
						
						// cast to our interface and see if hotsync is supported
						IVirtualMachine vm = (IVirtualMachine) ((PrivavikJavaScriptDebugTarget)dt).getVM();
						if (vm.supportsHotSync())
							// machine does support it, put it into the queue
							jsMachines.add(vm);
					}
				}
				
				// if any js machines exist, go on and hotsync
				if (!jsMachines.isEmpty()) {
					try {
						event.getDelta().accept(this);
					} catch (CoreException e) {
						JSDebugCore.getDefault().log(e);
					}
				}
			}
			
		}

		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			// Matches only files whose content changed, not added or removed ones, with a
			// case-insensitive js extension, so "app.JS" qualifies. Returning true on every path
			// keeps the walk descending into folders, which is how files below a project are
			// reached.
			IResource resource = delta.getResource();
			
			// is this a changed js file that requires update?
			if (resource != null &&
				resource.getType() == IResource.FILE &&
				delta.getKind() == IResourceDelta.CHANGED &&
				(delta.getFlags() & IResourceDelta.CONTENT) != 0 &&
				resource.getFileExtension() != null &&
				resource.getFileExtension().toLowerCase().equals("js")) 
			{				
				for (IVirtualMachine machine: jsMachines)
					job.hotSync((IFile)resource, machine);
				return true;
			}
			return true;
		}
	}
	
	private HotSyncJob job = new HotSyncJob();
	
	private class HotSyncJob extends Job {
		
		private class HotSyncReq {
			public IFile file;
			public IVirtualMachine machine;
			
			public HotSyncReq(IFile file, IVirtualMachine machine) {
				this.file = file;
				this.machine = machine;
			}			
		}
		
		private List<HotSyncReq> requests = new ArrayList<HotSyncReq>();

		public HotSyncJob() {
			super("Hot-syncing JavaScript code...");
		}
		
		public void hotSync(IFile file, IVirtualMachine machine) {
			synchronized (requests) {
				requests.add(new HotSyncReq(file,machine));
				// Every request queued before run starts is handled by that run, since run takes
				// the whole list at once.
				schedule(10); // queue it up for fast hotsync
			}
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			HotSyncReq[] toProcess = null;
			synchronized (requests) {
				// Copy and clear under the lock, then process outside it, so listener threads
				// calling hotSync are not blocked while machines apply updates.
				toProcess = requests.toArray(new HotSyncReq[requests.size()]);
				requests.clear();
			}
			monitor.beginTask("", toProcess.length);
			for (HotSyncReq req: toProcess) {
				monitor.subTask("Updating source code of " + req.file.getFullPath().toString());
				req.machine.hotSync(req.file);
				monitor.worked(1);
			}
			monitor.done();
			return Status.OK_STATUS;
		}
		
	}

}
