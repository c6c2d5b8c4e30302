// Stand-in for WTP's annotation model provider base (outside code that no registry serves): only the
// members the parts call. It loads the model on first request and then follows the Java model: each
// change under the project's Java elements is passed to the subclass as added, changed or removed
// compilation units and removed packages.
package org.eclipse.jst.jee.model.internal.common;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.model.IModelProviderEvent;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.SecurityRole;
import org.eclipse.jst.javaee.core.SecurityRoleRef;
import org.eclipse.jst.jee.JEEPlugin;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public abstract class AbstractAnnotationModelProvider<T> implements IElementChangedListener {

	protected IFacetedProject facetedProject;

	protected T modelObject;

	public AbstractAnnotationModelProvider(IFacetedProject facetedProject) {
		this.facetedProject = facetedProject;
	}

	/** Loads the model on the first call and then listens to Java changes. */
	public T getConcreteModel() {
		if (modelObject == null) {
			try {
				loadModel();
				JavaCore.addElementChangedListener(this, ElementChangedEvent.POST_CHANGE);
			} catch (CoreException e) {
				Platform.getLog(AbstractAnnotationModelProvider.class).log(
						new Status(IStatus.ERROR, JEEPlugin.PLUGIN_ID, e.getMessage(), e));
			}
		}
		return modelObject;
	}

	protected abstract void loadModel() throws CoreException;

	protected abstract void processAddedCompilationUnit(IModelProviderEvent event, ICompilationUnit unit)
			throws CoreException;

	protected abstract void processChangedCompilationUnit(IModelProviderEvent event, ICompilationUnit unit)
			throws CoreException;

	protected abstract void processRemovedCompilationUnit(IModelProviderEvent event, ICompilationUnit unit)
			throws CoreException;

	protected abstract void processRemovedPackage(IModelProviderEvent event, IJavaElementDelta delta)
			throws CoreException;

	protected abstract Collection<SecurityRoleRef> getSecurityRoleRefs(JavaEEObject object);

	protected abstract Collection<SecurityRole> getSecurityRoles();

	public void elementChanged(ElementChangedEvent javaEvent) {
		Event event = new Event(facetedProject.getProject());
		processRemovedPackages(event, javaEvent.getDelta());
		recursevilyProcessCompilationUnits(event, javaEvent.getDelta());
	}

	private void processRemovedPackages(IModelProviderEvent event, IJavaElementDelta delta) {
		if (delta.getElement() instanceof IPackageFragment && delta.getKind() == IJavaElementDelta.REMOVED) {
			if (isProjectRelative(delta.getElement().getJavaProject())) {
				try {
					processRemovedPackage(event, delta);
				} catch (CoreException e) {
					Platform.getLog(AbstractAnnotationModelProvider.class).log(e.getStatus());
				}
			}
			return;
		}
		for (IJavaElementDelta child : delta.getAffectedChildren()) {
			processRemovedPackages(event, child);
		}
	}

	/** Walks down to the compilation units of this project and hands each change on. */
	public void recursevilyProcessCompilationUnits(IModelProviderEvent event, IJavaElementDelta delta) {
		if (!(delta.getElement() instanceof ICompilationUnit)) {
			for (IJavaElementDelta child : delta.getAffectedChildren()) {
				recursevilyProcessCompilationUnits(event, child);
			}
			return;
		}
		if (!isProjectRelative(delta.getElement().getJavaProject())) {
			return;
		}
		ICompilationUnit unit = (ICompilationUnit) delta.getElement();
		try {
			if (delta.getKind() == IJavaElementDelta.ADDED) {
				processAddedCompilationUnit(event, unit);
			} else if (delta.getKind() == IJavaElementDelta.REMOVED) {
				processRemovedCompilationUnit(event, unit);
			} else if (delta.getKind() == IJavaElementDelta.CHANGED) {
				processChangedCompilationUnit(event, unit);
			}
		} catch (CoreException e) {
			Platform.getLog(AbstractAnnotationModelProvider.class).log(e.getStatus());
		}
	}

	protected boolean isProjectRelative(IJavaProject javaProject) {
		return javaProject != null && javaProject.getProject().equals(facetedProject.getProject());
	}

	/** Adds the compilation units of every package of a source folder. */
	protected void visitJavaFiles(Collection<ICompilationUnit> javaFiles, IPackageFragmentRoot root)
			throws CoreException {
		if (root.getKind() != IPackageFragmentRoot.K_SOURCE) {
			return;
		}
		for (IJavaElement child : root.getChildren()) {
			if (child instanceof IPackageFragment) {
				for (ICompilationUnit unit : ((IPackageFragment) child).getCompilationUnits()) {
					javaFiles.add(unit);
				}
			}
		}
	}

	private static final class Event implements IModelProviderEvent {
		private final IProject project;
		private int eventCode;

		Event(IProject project) {
			this.project = project;
		}

		public IProject getProject() {
			return project;
		}

		public int getEventCode() {
			return eventCode;
		}

		public void setEventCode(int eventCode) {
			this.eventCode = eventCode;
		}
	}
}
