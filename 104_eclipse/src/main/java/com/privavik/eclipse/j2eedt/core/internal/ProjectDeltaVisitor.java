/*
 * Walks a POST_CHANGE delta and turns changes to JEE projects into events for every registered
 * listener. Only the root and its direct project children are visited; a project delta never
 * descends further except through findMember lookups for paths listeners ask to watch. A project
 * that is added or changed yields at most one rename, create, open or description event. Failing
 * those, it may yield one event per changed monitored path, in which case every listener is told
 * each time.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectChangeListener;
import com.privavik.eclipse.j2eedt.core.IJEEProjectEvent;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

class ProjectDeltaVisitor implements IResourceDeltaVisitor {

	final ProjectResourceChangeListener owner;
	
	private final IResourceChangeEvent event;

    ProjectDeltaVisitor(ProjectResourceChangeListener o, final IResourceChangeEvent event) {
       owner = o; 
       this.event = event;
    }

    public boolean visit(IResourceDelta delta) throws CoreException {
        IResource res = delta.getResource();
        
        // Team-private resources and their subtrees are skipped entirely.
        if (res==null || res.isTeamPrivateMember())
			return false;
        // True only at the root, so that its project children are visited.
        if (res.getType() == IResource.ROOT)
			return true;

		// Returning false here and below stops descent, so files and folders are never visited
		// directly.
		if (res.getType() != IResource.PROJECT)
			return false;
		
		// create also refreshes or fills the cache; projects that are not JEE projects produce no
		// events.
		IJEEProject prj = JEEProjectManagerImpl.create((IProject) res);
		if (prj == null)
			return false; // not a JEE Project
		
		final int deltaFlags = delta.getFlags();
		final int deltaKind = delta.getKind();
		if (deltaKind == IResourceDelta.ADDED) {
			// A move arrives as an addition with MOVED_FROM; the old workspace path, such as
			// "/old", becomes the original name.
			if ((deltaFlags & IResourceDelta.MOVED_FROM) != 0) {
				JEEProjectManagerImpl.notifyProjectChangeListeners(new JEEProjectEvent(
						event, prj, delta.getMovedFromPath().toString(),
						IJEEProjectEvent.EventType.PROJECT_RENAMED));
				return false;
			}
			// An added project without MOVED_FROM or OPEN falls through and yields no event, since
			// the kind is not CHANGED.
			if ((deltaFlags & IResourceDelta.OPEN) != 0) {
				JEEProjectManagerImpl.notifyProjectChangeListeners(new JEEProjectEvent(
						event, prj, null, IJEEProjectEvent.EventType.PROJECT_CREATED));
				return false;
			}
		}
		
		if (deltaKind == IResourceDelta.CHANGED) {
			// OPEN is set on both open and close; only the open state fires here, as closing is
			// reported earlier through PRE_CLOSE.
			if ((deltaFlags & IResourceDelta.OPEN) != 0) {
				if (prj.getProject().isOpen()) {
					JEEProjectManagerImpl
							.notifyProjectChangeListeners(new JEEProjectEvent(
									event, prj, null,
									IJEEProjectEvent.EventType.PROJECT_OPENED));
				}
				return false;
			}

			if ((deltaFlags & IResourceDelta.DESCRIPTION) != 0) {
				JEEProjectManagerImpl
						.notifyProjectChangeListeners(new JEEProjectEvent(
								event, prj, prj.getName(),
								IJEEProjectEvent.EventType.PROJECT_CHANGED));
				return false;
			}

			// Each listener's paths are looked up relative to the project delta; a path whose
			// content changed notifies all listeners, so with two listeners watching changed paths
			// each listener receives two events.
			for (IJEEProjectChangeListener listener : JEEProjectManagerImpl.projectChangeListenersArr) {
                for (IPath p : listener.getMonitoredResources(prj)) {
					IResourceDelta sub = delta.findMember(p);
					if (sub == null)
						continue;
					if ((sub.getFlags() & IResourceDelta.CONTENT) != 0) {
						JEEProjectManagerImpl
								.notifyProjectChangeListeners(new JEEProjectEvent(
										event, prj, prj.getName(),
										IJEEProjectEvent.EventType.MONITORED_RESOURCE_CHANGED));
					}
				}
			}

			return false;
		}

		return false;
	}

}
