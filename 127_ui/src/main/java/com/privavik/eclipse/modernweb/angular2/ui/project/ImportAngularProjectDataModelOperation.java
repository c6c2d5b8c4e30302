/*
 * Imports an existing Angular CLI folder as a workspace project, driven by the wizard's data
 * model. execute reads the project name, source folder and copy flag, then either copies the
 * folder's contents into the project or creates a project at the folder's location, using its
 * .project file when one loads. It then opens the project, adds the JSDT web and TypeScript
 * facets, and records working sets and Node.js and npm versions. Finally it hands the configured
 * command list to a dedicated terminal session. A failed copy schedules removal of the partial
 * project; after the commands, failure or cancellation lets the user delete the project or just
 * refresh it.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.code.core.common.FastProgressMonitor;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.project.AbstractAngularOperation;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.modernweb.startup.versions.VersionsUtil;
import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class ImportAngularProjectDataModelOperation extends AbstractAngularOperation {

    public ImportAngularProjectDataModelOperation(IDataModel model) {
	super(model);
    }

    /**
     * The suppression covers the cast of the TERMINAL_COMMANDS property to List<Command>.
     */
    @SuppressWarnings("unchecked")
    @Override
    public IStatus execute(IProgressMonitor m, IAdaptable info) throws ExecutionException {
	// Ticks: 10 after reading the model, 30 for the copy or 10 for creation, 5 for faceting, 20
	// for JSDT and 1 each for working sets and versions.
	SubMonitor monitor = SubMonitor.convert(m, "Importing Angular project", 100);
	IProject project;
	monitor.setTaskName("Importing project");
	monitor.subTask("");

	final IDataModel dataModel = getDataModel();

	String projectName = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	String projectRootDir = dataModel.getStringProperty(IImportAngularProjectDataModelProperties.PROJECT_ROOT_DIR);
	boolean copyToWorkspace = dataModel
		.getBooleanProperty(IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE);

	IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	// getProject gives a handle whether or not the project exists yet.
	project = root.getProject(projectName);
	IWorkspace workspace = ResourcesPlugin.getWorkspace();
	monitor.worked(10);
	try {
	    if (copyToWorkspace) {
		monitor.setTaskName("Copying project to workspace");
		monitor.subTask("");

		IProjectDescription desc = workspace.newProjectDescription(project.getName());
		File dest = new File(root.getLocation().toFile(), projectName);

		// The selection is the source folder's immediate children.
		List<?> filesToImport = FileSystemStructureProvider.INSTANCE.getChildren(new File(
			projectRootDir));

		// Answering ALL overwrites every existing file without prompting.
		IOverwriteQuery query = new IOverwriteQuery() {
		    @Override
		    public String queryOverwrite(String pathString) {
			return "ALL";
		    }
		};
		ImportOperation importOperation = new ImportOperation(project.getFullPath(),
			new File(projectRootDir), FileSystemStructureProvider.INSTANCE, query,
			filesToImport);
		importOperation.setOverwriteResources(true);
		// With false, the children go directly under the project instead of recreating the source
		// folder's path inside it.
		importOperation.setCreateContainerStructure(false);
		FastProgressMonitor fpm = new FastProgressMonitor(monitor.newChild(30));
		try {
		    importOperation.run(fpm);
		} catch (InvocationTargetException | InterruptedException e) {
		    // A failed or interrupted copy schedules removal of the partial project, and the
		    // failure is logged and returned as an ERROR status.
		    RemoveProjectJob removeProjectJob = new RemoveProjectJob(project);
		    removeProjectJob.schedule();
		    Status status = new Status(Status.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
			    "Could not import Angular CLI Project", e);
		    Angular2UIPlugin.getDefault().log(status);
		    return status;
		} finally {
		    // The wrapper monitor is disposed on every path, including the early error return.
		    fpm.dispose();
		}
		desc.setLocation(new Path(dest.getPath()));
	    } else {
		IPath path = new Path(projectRootDir);
		IProjectDescription desc;
		try {
		    // A .project already in the folder supplies the description; if none loads, a new one
		    // named after the project is pointed at the folder.
		    desc = workspace.loadProjectDescription(path.append(IProjectDescription.DESCRIPTION_FILE_NAME));
		} catch (CoreException e) {
		    desc = workspace.newProjectDescription(project.getName());
		    desc.setLocation(path);
		}

		// An existing workspace project of that name is reused rather than created again.
		if (!project.exists()) {
		    project.create(desc, monitor.newChild(10));
		}
	    }
	    project.open(monitor);
	    monitor.setTaskName("Installing facets");
	    monitor.subTask("");

	    // Passing true converts the project to a faceted one. A CoreException here or further on
	    // reaches the final catch, which logs it and returns an ERROR status without removing the
	    // project.
	    IFacetedProject facetedProject = ProjectFacetsManager.create(project, true,
		    monitor.newChild(5));

	    // Add JavaScript IDE Web Facet
	    if (!hasFacet(project, "wst.jsdt.web")) {
		addJSDTFacet(facetedProject, monitor.newChild(20,
			SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
	    }

	    // Add Web Clipse TypeScript Facet
	    if (!hasFacet(project, "webclipse.typescript")) {
		IDataModel dm = DataModelFactory
			.createDataModel(new TypeScriptInstallDataModelProvider());

		dm.setProperty("IFacetDataModelProperties.FACET_PROJECT_NAME", project.getName());
		dm.setBooleanProperty(
			"ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG", false);

		// An ExecutionException from the TypeScript install is not caught here and leaves execute
		// through its throws clause.
		dm.getDefaultOperation().execute(monitor, null);
	    }
	    checkCleanFolder(project, "dist");

	    monitor.setTaskName("Configuring working sets");
	    monitor.subTask("");

	    IWorkingSet[] workingSets = (IWorkingSet[]) dataModel
		    .getProperty("INodejsProjectDataModelProperties.WORKING_SETS");
	    // The working-set property must hold a non-null array; an empty one skips the assignment.
	    if (workingSets.length > 0) {
		PlatformUIUtil.getWorkbench().getWorkingSetManager()
			.addToWorkingSets(project, workingSets);
	    }
	    monitor.worked(1);

	    String nodeVersion = dataModel.getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION");
	    // A version the helper reports as the default is stored as null; any other value is stored
	    // as given.
	    NodejsProjectManager.adapt(project).setNodejsVersion(
		    VersionsUtil.isDefault(nodeVersion) ? null : nodeVersion);
	    String npmVer = dataModel.getStringProperty("INodejsProjectDataModelProperties.NPM_VERSION");
	    NodejsProjectManager.adapt(project).setNpmVersion(
			VersionsUtil.isDefault(npmVer) ? null : npmVer);
	    monitor.worked(1);

	    DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
	    builder.setProject(project);
	    IDedicatedSession session = builder.build();
	    // Progress completes here, before the commands run; their outcome reaches only the
	    // callback.
	    monitor.done();

	    String label = new StringBuilder("Preparing ").append(projectName).toString();

	    // On an ERROR-or-worse status the user is asked whether to delete the project; otherwise
	    // the session turns interactive. The project is refreshed right away if it exists, so the
	    // command output shows even while the question is pending.
	    session.invoke(
		    label,
            (List<Command>) dataModel
					.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS"),
		    new IDedicatedSession.IDedicatedSessionCallback() {
			@Override
			public void done(IDedicatedSession session, IStatus status) {
			    if (status.getSeverity() >= IStatus.ERROR) {
				queryDelete(
					"Project initialization commands execution failed, check terminal output for details. Delete project?",
					status, project);
			    } else {
				session.asyncConvertToInteractive();
			    }
			    if (project.exists()) {
				refreshProject(project, new NullProgressMonitor());
			    }
			};

			@Override
			public void canceled() {
			    // Cancellation asks the same question with a null status and does no immediate
			    // refresh.
			    queryDelete(
				    "Project initialization commands execution canceled. Delete project?",
				    null, project);
			};
		    });
	} catch (CoreException e) {
	    Status status = new Status(Status.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
		    "Could not import Angular CLI Project", e);
	    Angular2UIPlugin.getDefault().log(status);
	    return status;
	}
	monitor.done();
	// OK means the project was set up and the commands were started; their result arrives later
	// through the callback.
	return Status.OK_STATUS;
    }

    /**
     * Refreshes the whole tree; a failure is only logged.
     */
    protected void refreshProject(IProject project, IProgressMonitor monitor) {
	try {
	    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	} catch (CoreException e) {
	    Angular2UIPlugin.getDefault().log(e);
	}
    }

    /**
     * Asks whether the project should be deleted; otherwise the project is refreshed.
     */
    protected void queryDelete(final String text, final IStatus status, final IProject project) {
	// The dialog is opened on the UI thread through asyncExec, so this method returns at once.
	Display.getDefault().asyncExec(new Runnable() {
	    @Override
	    public void run() {
		if (UIDelegationUtils.openYesNoErrorDialog("Error", text, status)) {
		    new RemoveProjectJob(project).schedule();
		} else {
		    // The refresh runs as a background job so a full-depth refresh doesn't hold the UI
		    // thread.
		    new Job(new StringBuilder("Refreshing ").append(project.getName()).toString()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
			    refreshProject(project, monitor);
			    return Status.OK_STATUS;
			}
		    }.schedule();
		}
	    }
	});
    }

    /**
     * Gives false when the project isn't faceted or the check throws and is logged; callers then
     * try to install the facet.
     */
    public boolean hasFacet(IProject project, String facet) {
	try {
	    IFacetedProject facetedProject = ProjectFacetsManager.create(project);
	    if (facetedProject != null
		    && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facet))) {
		return true;
	    } else {
		return false;
	    }
	} catch (CoreException e) {
	    Angular2UIPlugin.getDefault().log(
		    new Status(Status.ERROR, "com.privavik.eclipse.modernweb.angular2.ui",
			    "Could not check project existing facets", e));
	}
	return false;
    }

}
