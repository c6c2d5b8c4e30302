/*
 * Keeps one ITypeScriptContainer per workspace project and reacts to workspace changes that touch
 * TypeScript configuration files. As a resource change listener it walks each delta through visit.
 * Deleted or inaccessible projects lose their container, while added or removed config files make
 * the owning container re-initialize. That can start facet installation, migration, facet removal
 * or project reinitialization, each run as a Job. Projects whose configuration relates to the
 * changed file are then reloaded by touching their own config files. The container map is shared
 * state guarded by the synchronized methods, and getContainers hands out a copy for unlocked
 * iteration.
 */
package com.privavik.eclipse.typescript.project;

import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.typescript.Builders;
import com.privavik.eclipse.typescript.MigartionUtil;
import com.privavik.eclipse.typescript.Resources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.TypeScriptProjects;
import com.privavik.eclipse.typescript.config.TypeScriptConfig;
import com.privavik.eclipse.typescript.facet.TypeScriptFacetHelper;
import com.privavik.eclipse.typescript.project.internal.TypeScriptContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * TypeScript project manager.
 * 
 */
public class TypeScriptProjectManager implements IResourceChangeListener, IResourceDeltaVisitor {

    /**
     * Keyed by workspace project. It is read and written only inside synchronized methods, while
     * other callers iterate the snapshot that getContainers returns.
     */
    private Map<IProject, ITypeScriptContainer> containers = new HashMap<IProject, ITypeScriptContainer>();
    private static TypeScriptProjectManager instance;

    private TypeScriptProjectManager() {
        // singleton
    }

    /**
     * Creates the single shared instance on the first call and returns that same instance on later
     * calls.
     */
    public static TypeScriptProjectManager getManager() {
        if (instance == null)
            instance = new TypeScriptProjectManager();
        return instance;
    }

    /**
     * Initializes all currently open projects
     */
    public synchronized void initializeProjects() {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            // Closed projects get no container from this pass.
            if (!project.isOpen())
                continue;
            ITypeScriptContainer container = containers.get(project);
            // Projects that already have a container are left untouched. A new container is kept
            // only when it holds at least one TypeScript project, so plain projects are not cached
            // by this pass.
            if (container == null) {
                container = new TypeScriptContainer(project);
                if (container.hasProjects()) {
                    containers.put(project, container);
                    // Passing false schedules the facet job as a non-user job, unlike the true
                    // passed when a config file is added to a project without the facet.
                    addTypeScriptSupport(project, false);
                }
            }
        }
    }

    public synchronized List<ITypeScriptContainer> getContainers() {
        // Returns a copy so callers can iterate without holding the manager lock while the map
        // changes.
        return new ArrayList<ITypeScriptContainer>(containers.values());
    }

    public synchronized ITypeScriptContainer getContainer(IProject project) {
        ITypeScriptContainer container = containers.get(project);
        // Unlike initializeProjects, this caches a container even when it has no TypeScript
        // projects. For an inaccessible project with no cached container it returns null.
        if (container == null && project.isAccessible()) {
            container = new TypeScriptContainer(project);
            containers.put(project, container);
        }
        return container;
    }

    /**
     * Returns null when the resource's project is inaccessible and has no cached container;
     * otherwise it returns whatever the container maps the resource to, possibly null.
     */
    public ITypeScriptProject getProject(IResource resource) {
        ITypeScriptContainer container = getContainer(resource.getProject());
        if (container != null) {
            return container.getProject(resource);
        }
        return null;
    }

    /**
     * Returns true as soon as any container recognises the location, and false when there are no
     * containers.
     */
    public boolean isConfigurationFile(IPath location) {
        for (ITypeScriptContainer container : getContainers()) {
            if (container.isConfigurationFile(location)) {
                return true;
            }
        }
        return false;
    }

    public Set<ITypeScriptProject> getAllRelatedProjects(IPath tsConfigLocation) {
        // Collected into a set, so the same project object is reported only once.
        Set<ITypeScriptProject> result = new HashSet<ITypeScriptProject>();
        for (ITypeScriptContainer container : getContainers()) {
            for (ITypeScriptProject project : container.getProjects()) {
                if (project.isRelatedConfigurationFile(tsConfigLocation)) {
                    result.add(project);
                }
            }
        }
        return result;
    }
    
    public boolean hasTypeScriptProjects(IProject project) {
        ITypeScriptContainer container = getContainer(project);
        // getContainer may create and cache an empty container as a side effect of this check.
        return container != null && container.hasProjects();
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        try {
            IResourceDelta delta = event.getDelta();
            // Events that carry no delta are ignored.
            if (delta != null) {
                delta.accept(this);
            }
        } catch (CoreException e) {
            // Failures while visiting are logged rather than thrown out of the listener.
            TypeScriptPlugin.getDefault().getLog().log(e.getStatus());
        }
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException {
        IResource resource = delta.getResource();
        if (resource instanceof IProject) {
            // A deleted project, or a changed one that is no longer accessible (for example
            // closed), loses its container, and its children are not visited.
            if (delta.getKind() == IResourceDelta.REMOVED || delta.getKind() == IResourceDelta.CHANGED && !resource.isAccessible()) {
                getManager().removeContainer((IProject) resource);
                return false;
            }
            // only descend into projects that are still accessible
            return delta.getKind() != IResourceDelta.REMOVED && resource.isAccessible();
        } else if (resource.getType() == IResource.FILE
                && (isConfigurationFile(resource.getLocation()) || TypeScriptConfig.isTSConfigLikeName(resource.getName()))
                && !TypeScriptProjects.isInModulesFolder(resource.getFullPath().toString())) {
            // Check configuration file changes.
            IProject project = resource.getProject();
            // Only ADDED and REMOVED are acted on. Other kinds, such as content changes, reach the
            // final return false without any action. A file has no children, so returning false
            // only ends this branch.
            switch (delta.getKind()) {
                case IResourceDelta.ADDED:
                    // oldProject is read before initialize and newProject after it, so the two
                    // show which project owned the file before and after the container is
                    // re-initialized.
                    ITypeScriptContainer container = getManager().getContainer(project);
                    ITypeScriptProject oldProject = container.getProject(resource); // existing project

                    container.initialize();
                    ITypeScriptProject newProject = container.getProject(resource); // added project
                    
                    if (newProject != null && !newProject.getConfigFile().equals(oldProject)) {
                        // A project without the facet gets it through a user-visible job. A
                        // project that has the facet but still lists the old builder id is
                        // migrated in the background.
                        if (!TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
                            addTypeScriptSupport(project, true);
                        } else {
                            // the project already has TypeScript facet turned on
                            if (ProjectUtil.getBuilderCommand("com.palantir.typescript.typeScriptBuilder", project.getDescription()) != null) {
                                migrateProject(project);
                            }
                        }
                        // When the file used to belong to a project with a different config file,
                        // the new owner is reinitialized in a separate job instead of inside the
                        // delta visit.
                        if (oldProject != null && !oldProject.getConfigFile().equals(newProject.getConfigFile())) {
                            // The configuration file of the resource has changed
                            Job reinitializeJob = new ReinitializeProjectJob(newProject);
                            reinitializeJob.schedule();
                        }
                    }
                    // Runs for every added config file, whether or not the ownership check above
                    // passed.
                    reloadRelatedProjects(resource);
                    return false;
                case IResourceDelta.REMOVED:
                    // Removing a config file re-initializes the container. If that leaves no
                    // TypeScript projects and the facet is present, the facet is removed; nothing
                    // happens when there is no container.
                    container = getManager().getContainer(project);
                    if (container != null) {
                        container.initialize();
                        if (!container.hasProjects()) {
                            // remove TypeScript facet when no TypeScript projects remain
                            if (TypeScriptFacetHelper.hasTypeScriptFacet(project)) {
                                removeTypeScriptSupport(project);
                            }
                        }
                    }
                    reloadRelatedProjects(resource);
                    return false;
            }
            return false;
        }
        // Folders and files that are not config files return true so the walk continues into their
        // children.
        return true;
    }

    /**
     * The related set is computed on the calling thread before the job starts, so the job works on
     * a fixed list.
     */
    private void reloadRelatedProjects(final IResource resource) {
        // Get other projects related to tsconfig.json changed/removed.
        final Set<ITypeScriptProject> relatedProjects = getManager().getAllRelatedProjects(resource.getLocation());
                // Refresh tsconfig file of other projects to reload
                // services.
        Job reloadProjectsJob = new Job("Reload Related Projects") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                for (ITypeScriptProject projectToReload : relatedProjects) {
                    try {
                        // Touching updates the config file's modification stamp, which reports it
                        // as changed in a new resource delta that config listeners can see. A
                        // failure for one project is logged and the loop continues with the rest.
                        projectToReload.getConfigFile().touch(monitor);
                    } catch (CoreException e) {
                        TypeScriptPlugin.getDefault().log(e);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        reloadProjectsJob.setSystem(true); // hide the job in UI
        reloadProjectsJob.schedule();
    }

    private synchronized void removeContainer(IProject project) {
        // Each project is removed from the container before the map entry is dropped. A project
        // without a container is ignored.
        ITypeScriptContainer container = containers.get(project);
        if (container != null) {
            if (container.hasProjects()) {
                for (ITypeScriptProject tsProject : container.getProjects()) {
                    container.remove(tsProject);
                }
            }
            containers.remove(project);
        }
    }

    /** ---- Add/Remove TypeScript facet for a project ---- **/
    private void addTypeScriptSupport(final IProject project, boolean userJob) {
        // Nothing happens unless the automatic-facet preference is on.
        if(canAddTypeScriptFacet()) {
            Job job = new Job("Configure TypeScript Project") { //$NON-NLS-1$
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress
                        // display.
                        monitor.beginTask("Configuring TypeScript Support...", -1);
                        TypeScriptFacetHelper.addFacet(project, monitor);
                    } catch (ExecutionException e) {
                        TypeScriptPlugin.getDefault().log("Error during TypeScript facet initialization", e);
                    }
                    // Returns OK even after a logged failure, so the job never reports an error
                    // status.
                    return Status.OK_STATUS;
                }
            };
            job.setUser(userJob);
            // Locking the workspace root keeps this job from running alongside other jobs that
            // hold a rule on any part of the workspace.
            job.setRule(ResourcesPlugin.getWorkspace().getRoot());
            job.schedule();        
        }
    }

    private void migrateProject(final IProject project) {
        Job job = new Job("Migrate TypeScript Project") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    monitor.beginTask("Migrating TypeScript Project...", -1);
                    // Runs as a non-user job. Errors are logged and the job still reports OK.
                    MigartionUtil.migrateProject(project);
                } catch (CoreException e) {
                    TypeScriptPlugin.getDefault().log("Error during TypeScript project migration", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.setUser(false);
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();        
    }

    private boolean canAddTypeScriptFacet() {
        // This preference governs only the add path; removeTypeScriptSupport does not consult it.
        return TypeScriptPlugin.getDefault().getPreferenceStore().getBoolean("TS.facet.automatic");
    }
    
    private void removeTypeScriptSupport(final IProject project) {
        Job job = new Job("Remove TypeScript Support") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Removing TypeScript Support...", -1);
                TypeScriptFacetHelper.removeFacet(project, monitor);
                return Status.OK_STATUS;
            }
        };
        // Unlike migration, removal is scheduled as a user job.
        job.setUser(true);
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();
    }
    
    /* --- Project Re initialization (after tsconfig.json has been changed ----- */
    
   /**
    * Job used to reinitialize a TypeScript project.
    *
    */
   private class ReinitializeProjectJob extends Job {

       /**
        * The project to reinitialize, also used to find the workspace project for the rebuild
        * prompt.
        */
       private ITypeScriptProject project;

       public ReinitializeProjectJob(ITypeScriptProject project) {
           super("Initializing TypeScript Project...");
           this.project = project;
       }

       @Override
       protected IStatus run(IProgressMonitor monitor) {
           // Runs on the job thread. The rebuild prompt is handed to the display thread with
           // asyncExec because dialogs must open on the UI thread, and the job returns without
           // waiting for the answer.
           project.reinitialize();
           if (project.getConfig().isCompileOnSave()) {
               Display.getDefault().asyncExec(new Runnable() {
                   @Override
                   public void run() {
                       askForRebuild(project.getProject());
                   }
               });
           }
           return Status.OK_STATUS;
       }
   }

    /* --- utility methods --- */

   /** Ask to build the IProject */
   private void askForRebuild(IProject project) {
       String title = Resources.BUNDLE.getString("preferences.compiler.rebuild.dialog.title");
       String message = Resources.BUNDLE.getString("preferences.compiler.rebuild.dialog.message");
       // The buttons are No, Cancel and Yes in that order, so index 2 is Yes. It is the default
       // button and the only result that triggers a rebuild; choosing No or Cancel, or closing the
       // dialog, does nothing.
       String[] buttonLabels = new String[] { IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL,
               IDialogConstants.YES_LABEL };
       
       final Shell shell = getShell();
       // Without a usable workbench window shell there is no prompt and no rebuild.
       if (shell != null) {
           MessageDialog dialog = new MessageDialog(shell, title, null, message,
                   MessageDialog.QUESTION, buttonLabels, 2);
           final int result = dialog.open();
           if (result == 2) {
               Builders.rebuildProject(project);
           }
       }
   }

   /**
    * @return UI active shell to use or null otherwise
    */
   private Shell getShell() {
       // Returns the shell of the first workbench window whose shell exists and is not disposed,
       // or null when there is none.
       final IWorkbench workbench = PlatformUI.getWorkbench();
       if (workbench != null) {
           final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
           if (windows != null && windows.length > 0) {
               for (IWorkbenchWindow window : windows) {
                   final Shell shell = window.getShell();
                   if (shell != null && !shell.isDisposed()) {
                      return shell;
                   }
               }
               return null;
           }
       }
       
       return null;
   }
}
