package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Turns workspace changes of J2EE projects into J2EEProjectEvents for J2EECore: 1 a project
 * added or opened, 2 closed, 4 renamed (added under its new name), 5 deleted. A project that
 * J2EECore does not hold is not reported as closed or deleted.
 */
public class WorkspaceRegistrar implements IResourceChangeListener {

	public void registerWithWorkspace() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	public void unregisterWithWorkspace() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		J2EECore core = J2EECore.getDefault();
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE) {
			IProject project = (IProject) event.getResource();
			IJ2EEProject j2eeProject = core.getJ2EEProject(project.getName());
			if (j2eeProject != null)
				core.processProjectEvent(new J2EEProjectEvent(
						event.getType() == IResourceChangeEvent.PRE_CLOSE ? 2 : 5, project, j2eeProject));
			return;
		}
		IResourceDelta delta = event.getDelta();
		if (delta == null)
			return;
		IResourceDelta[] children = delta.getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.CHANGED);
		for (int i = 0; i < children.length; i++) {
			int type = eventType(children[i]);
			IProject project = (IProject) children[i].getResource();
			if (type != 0 && project.isOpen() && J2EEProjectUtil.hasJ2EENature(project))
				core.processProjectEvent(new J2EEProjectEvent(type, project, null));
		}
	}

	/** @return 4 for a project moved here, 1 for one added or opened, else 0 */
	static int eventType(IResourceDelta projectDelta) {
		if (projectDelta.getResource().getType() != IResource.PROJECT)
			return 0;
		if (projectDelta.getKind() == IResourceDelta.ADDED)
			return (projectDelta.getFlags() & IResourceDelta.MOVED_FROM) != 0 ? 4 : 1;
		if ((projectDelta.getFlags() & IResourceDelta.OPEN) != 0)
			return 1;
		return 0;
	}
}
