/*
 * Keeps one JaxRsModel per faceted project up to date with Java changes: JDT deltas, after
 * filtering out edits that only touch working copies, schedule a delayed system job that rebuilds
 * the model from the project's compilation units and notifies the listener. loadModel does the
 * first build, and a rebuild that changes the application path schedules a second job that
 * recomputes base URIs and notifies only when they differ from the last ones sent. Model creation,
 * reload and base-URI reset all synchronize on this provider.
 */
package com.privavik.eclipse.rest.jaxrs.model.internal;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.events.ModelEventType;
import com.privavik.eclipse.rest.events.RestModelEvent;
import com.privavik.eclipse.rest.events.RestModelRootEvent;
import com.privavik.eclipse.rest.jaxrs.JaxRsCorePlugin;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.model.IModelProviderEvent;
import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.SecurityRole;
import org.eclipse.jst.javaee.core.SecurityRoleRef;
import org.eclipse.jst.jee.JEEPlugin;
import org.eclipse.jst.jee.model.internal.common.AbstractAnnotationModelProvider;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

public class JaxRsProjectModelProvider extends
        AbstractAnnotationModelProvider<JaxRsModel> {

	/**
	 * A single job instance, so rebuilds never overlap each other.
	 */
	private RESTModelUpdateJob updateJob = new RESTModelUpdateJob();
    private BaseURIChangeNotificationJob baseURIChange = new BaseURIChangeNotificationJob();
    /**
     * Volatile so that isModelLoaded, which is not synchronized, sees the value set by loadModel.
     */
    private volatile boolean modelLoaded;
    private IRestProject restProject;
    private IRestModelChangeListener listener;

    public JaxRsProjectModelProvider(IRestProject restProject, IFacetedProject facetedProject, IRestModelChangeListener listener) {
        super(facetedProject);
        this.restProject = restProject;
        this.listener = listener;
    }
    
    @Override
    public synchronized JaxRsModel getConcreteModel() {
    	return super.getConcreteModel();
    }

    @Override
    protected synchronized void loadModel() throws CoreException {
        this.modelObject = new JaxRsModel(restProject, this);
        try {
        	// The finally block marks the model loaded and announces it even when the reload
        	// throws, so listeners always get MODEL_ADDED.
        	reloadModel();
        } finally {
	        modelLoaded = true;
	        listener.restModelChanged(new RestModelEvent(restProject,
	        	ModelEventType.MODEL_ADDED, (IRestModel) modelObject));
        }
    }

    private void reloadModel() {
		Collection<ICompilationUnit> javaUnits = new HashSet<ICompilationUnit>();
        // A null facet constant disables the facet check, so the project is scanned regardless of
        // facets.
        if (IFacetConstants.JAX_RS_FACET == null || facetedProject.hasProjectFacet(IFacetConstants.JAX_RS_FACET)) {
			IJavaProject javaProject = JavaCore.create(facetedProject
					.getProject());
			try {
				// getAllPackageFragmentRoots returns library and required-project roots as well as
				// source folders.
				for (IPackageFragmentRoot root : javaProject
						.getAllPackageFragmentRoots()) {
					visitJavaFiles(javaUnits, root);
				}
			} catch (CoreException e) {
				// logged, the units collected so far are used
				JaxRsCorePlugin.getDefault().log(
						new Status(Status.ERROR, JEEPlugin.getDefault()
								.getPluginID(), e.getMessage(), e));
			}
        }
		// Runs even when nothing was collected, so a project without the facet gets an empty
		// model.
		modelObject.setCompilationUnits(javaUnits);
    }
    
    /**
     * Only base URI of default application, base URIs of other applications are
     * not resolved.
     */
    public synchronized String getApplicationPath() {
        return (modelObject != null) ? modelObject
                .getApplicationPath() : null;
    }

    public boolean isModelLoaded() {
        return modelLoaded;
    }

    /**
     * Delays the rebuild by half a second; every caller shares the one job.
     */
    private void refreshModel() {
    	updateJob.schedule(500);
    }

    @Override
    protected void processAddedCompilationUnit(IModelProviderEvent event,
            ICompilationUnit compilationUnit) throws CoreException {
        refreshModel();
    }

    @Override
    protected void processChangedCompilationUnit(IModelProviderEvent event,
            ICompilationUnit compilationUnit) throws CoreException {
        if (event.getProject() == getProject())
            refreshModel();
    }

    @Override
    protected void processRemovedCompilationUnit(IModelProviderEvent event,
            ICompilationUnit compilationUnit) throws CoreException {
        if (event.getProject() == getProject())
            refreshModel();
    }

    @Override
    public void recursevilyProcessCompilationUnits(IModelProviderEvent modelEvent,
            IJavaElementDelta delta) {
        // Non-unit deltas are only walked for their affected children; units of other projects are
        // skipped below.
        if (!(delta.getElement() instanceof ICompilationUnit)) {
            for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
                this.recursevilyProcessCompilationUnits(modelEvent, childDelta);
            }
            return;
        }
        if (!this.isProjectRelative(delta.getElement().getJavaProject())) {
            return;
        }
        try {
            ICompilationUnit unit = (ICompilationUnit) delta.getElement();
            if (delta.getKind() == IJavaElementDelta.ADDED)
                this.processAddedCompilationUnit(modelEvent, unit);
            if (delta.getKind() == IJavaElementDelta.REMOVED)
                this.processRemovedCompilationUnit(modelEvent, unit);
            if (delta.getKind() == IJavaElementDelta.CHANGED) {
                // Skipped only when both the primary-resource and primary-working-copy flags are
                // set; any other change marks the event code and triggers a refresh.
                if ((delta.getFlags() & IJavaElementDelta.F_PRIMARY_RESOURCE) == 0
                        || (delta.getFlags() & IJavaElementDelta.F_PRIMARY_WORKING_COPY) == 0) {
                    modelEvent
                            .setEventCode(modelEvent.getEventCode()
                                    | 0x100);
                    this.processChangedCompilationUnit(modelEvent, unit);
                }
            }
        } catch (CoreException e) {
            JaxRsCorePlugin.getDefault().log(
                    new Status(Status.ERROR, JEEPlugin.getDefault()
                            .getPluginID(), e.getMessage(), e));
        }
    }

    
    @Override
    protected void processRemovedPackage(IModelProviderEvent event,
            IJavaElementDelta elementDelta) throws CoreException {
        if (event.getProject() == getProject())
            refreshModel();
    }

    public void modify(Runnable runnable, IPath path) {
    }

    public IStatus validateEdit(IPath path, Object context) {
        return null;
    }

    public IProject getProject() {
        return facetedProject.getProject();
    }

    @Override
    public void elementChanged(ElementChangedEvent javaEvent) {
        IJavaElementDelta delta = javaEvent.getDelta();
        if (!shouldIgnore(delta))
            super.elementChanged(javaEvent);
    }

    private boolean shouldIgnore(IJavaElementDelta delta) {
        // Flags are compared for equality, so each case matches only when that flag is the sole
        // one set. A children-only delta is ignored when it adds nothing and every changed child
        // is itself ignorable, for example a package whose single changed unit reports only
        // F_PRIMARY_WORKING_COPY.
        if (delta.getFlags() == IJavaElementDelta.F_CHILDREN) {
            if (delta.getAddedChildren().length > 0)
                return false;
            for (IJavaElementDelta childDelta : delta.getChangedChildren()) {
                if (!shouldIgnore(childDelta))
                    return false;
            }
            return true;
        } else if (delta.getFlags() == IJavaElementDelta.F_PRIMARY_WORKING_COPY) {
            // A change that only touches a working copy does not trigger a rebuild.
            return true;
        }
        return false;
    }

    @Override
    protected Collection<SecurityRoleRef> getSecurityRoleRefs(
            JavaEEObject object) {
        return null;
    }

    @Override
    protected Collection<SecurityRole> getSecurityRoles() {
        return null;
    }

    void baseURIChange() {
    	synchronized (this) {
			// No model means nothing to reset; the notification is skipped for a project that no
			// longer exists.
			if (modelObject != null) {
				modelObject.resetBaseURI();
				if (modelObject.getRestProject().getProject().exists()) {
					baseURIChange.schedule();
				}
			}
		}
    }
    
    private class BaseURIChangeNotificationJob extends Job {

        /**
         * Last list sent to the listener; starting empty means an empty first result sends no
         * event.
         */
        private List<String> baseURIs = Collections.emptyList();

        public BaseURIChangeNotificationJob() {
            super("Base URI change job");            
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // May build the base URIs inside a workspace operation, so this happens in the job
            // rather than in baseURIChange, which holds the provider lock.
            List<String> newBaseURI = modelObject.getBaseURIs();
            if (!newBaseURI.equals(baseURIs)) {
            	baseURIs = newBaseURI;
                listener.restModelChanged(new RestModelRootEvent(
                    restProject, ModelEventType.MODEL_ROOT_BASE_URI_CHANGED,
                    (IRestModelRoot) modelObject));
            }
            return Status.OK_STATUS;
        }
    }

    private class RESTModelUpdateJob extends Job {

        public RESTModelUpdateJob() {
            super("JAX-RS model update");
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Holding the provider lock serialises the rebuild with loadModel, getConcreteModel
            // and baseURIChange.
            synchronized (JaxRsProjectModelProvider.this) {
                if (modelObject == null) {
                    return Status.OK_STATUS;
                }
                updateJob.cancel();
                // reloadModel can call baseURIChange during the rebuild; the provider monitor is
                // reentrant, so this thread takes it again without blocking.
                reloadModel();
                listener.restModelChanged(new RestModelRootEvent(
                        restProject, ModelEventType.MODEL_ROOT_STRUCTURE_CHANGED,
                        (IRestModelRoot) modelObject));
                return Status.OK_STATUS;
            }
        }
    }
}
