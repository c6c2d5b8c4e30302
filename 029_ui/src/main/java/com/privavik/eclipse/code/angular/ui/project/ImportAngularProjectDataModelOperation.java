/*
 * Imports an existing Angular project folder into the Eclipse workspace, either by copying its
 * files under the workspace root or by linking a project to the folder in place. execute reads its
 * settings from the data model and opens the project. It then applies working sets and Node.js/npm
 * versions, and writes a tasks template. Any configured terminal commands run in a background job
 * as engine tasks, one after another, through executeCommandChain. The project is refreshed only
 * once the last command reports exit code 0. The refresh and queryDelete helpers hand UI work to
 * the display thread and heavy work to jobs.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.project.AbstractAngularOperation;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.versions.VersionsUtil;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.common.FastProgressMonitor;
import com.privavik.eclipse.code.core.common.UIDelegationUtils;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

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
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

@SuppressWarnings("restriction")
public class ImportAngularProjectDataModelOperation extends AbstractAngularOperation {

    public ImportAngularProjectDataModelOperation(IDataModel model) {
	super(model);
    }

    @Override
    public IStatus execute(final IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
	// The 100 ticks are split as 10 up front, 30 for the file copy or 10 for project creation, and
	// 1 for working sets.
	SubMonitor monitor = SubMonitor.convert(progressMonitor, "Importing Angular project", 100);
	monitor.setTaskName("Importing project");
	monitor.subTask("");
	final IDataModel dataModel = getDataModel();
	String projectName = dataModel.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
	String projectRootDir = dataModel.getStringProperty("IModernwebDataModelProperties.PROJECT_ROOT_DIR");
	boolean copyToWorkspace = dataModel.getBooleanProperty("IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE");

	IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	final IProject project = root.getProject(projectName);

	// Determine if project needs to be moved to be inside workspace first
	IWorkspace workspace = ResourcesPlugin.getWorkspace();

	monitor.worked(10);
	try {
	    if (copyToWorkspace) {
		monitor.setTaskName("Copying project to workspace");
		monitor.subTask("");
		IProjectDescription desc = workspace.newProjectDescription(project.getName());
		final File dest = new File(root.getLocation().toFile(), projectName);
		// Only the top-level children of the root folder are listed, and ImportOperation walks
		// each one recursively through the same structure provider.
		List<?> filesToImport = FileSystemStructureProvider.INSTANCE.getChildren(new File(projectRootDir));
		IOverwriteQuery query = new IOverwriteQuery() {
		    @Override
		    public String queryOverwrite(String pathString) {
			// Returning ALL answers every overwrite prompt at once, so an import over existing
			// files never blocks waiting for user input.
			return ALL;
		    }
		};

		ImportOperation importOperation = new ImportOperation(project.getFullPath(), new File(projectRootDir),
			FileSystemStructureProvider.INSTANCE, query, filesToImport);
		importOperation.setOverwriteResources(true);
		// With container structure off, the folder's contents land directly under the project
		// instead of being nested under the source folder's own path segments.
		importOperation.setCreateContainerStructure(false);
		// The import gets a 30-tick child of the main monitor, wrapped so its progress reporting
		// is handled by FastProgressMonitor; the wrapper is disposed in the finally block whatever
		// the outcome.
		FastProgressMonitor fpm = new FastProgressMonitor(monitor.newChild(30));
		try {
		    importOperation.run(fpm);
		} catch (InvocationTargetException | InterruptedException e) {
		    // A failed or interrupted import can leave a half-filled project behind, so its
		    // removal is scheduled as a job before the error status is logged and returned.
		    RemoveProjectJob removeProjectJob = new RemoveProjectJob(project);
		    removeProjectJob.schedule();
		    Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
			    "Could not import Angular CLI Project", e);
		    AngularUI.getDefault().log(status);
		    return status;
		} finally {
		    fpm.dispose();
		}

		desc.setLocation(new org.eclipse.core.runtime.Path(dest.getPath()));
	    } else {
		IPath path = new Path(projectRootDir);
		IProjectDescription desc;
		try {
		    // An existing .project file in the source folder is reused so its natures and builders
		    // are kept; if it cannot be loaded, a fresh description pointing at the folder is used
		    // instead.
		    desc = workspace.loadProjectDescription(path.append(IProjectDescription.DESCRIPTION_FILE_NAME));
		} catch (CoreException e) {
		    desc = workspace.newProjectDescription(project.getName());
		    desc.setLocation(path);
		}
		// Creation is skipped when a project of that name already exists, so importing again just
		// reopens and reconfigures it.
		if (project.exists() == false) {
		    project.create(desc, monitor.newChild(10));
		}
	    }
	    project.open(monitor);
	    setExcludePatterns(project);

	    checkCleanFolder(project, "dist");

	    monitor.setTaskName("Configuring working sets");
	    monitor.subTask("");
	    IWorkingSet[] workingSets = (IWorkingSet[]) dataModel
		    .getProperty("INodejsProjectDataModelProperties.WORKING_SETS");
	    // Working sets are applied only when the wizard supplied at least one.
	    if (workingSets.length > 0)
		PlatformUIUtil.getWorkbench().getWorkingSetManager().addToWorkingSets(project, workingSets);
	    monitor.worked(1);

	    String nodeVersion = dataModel.getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION");
	    // A version is written to the project only when the user chose something other than the
	    // default, so default projects keep following the global setting.
	    if (!VersionsUtil.isDefault(nodeVersion)) {
		NodejsProjectManager.adapt(project).setNodejsVersion(nodeVersion);
	    }

	    String npmVer = dataModel.getStringProperty("INodejsProjectDataModelProperties.NPM_VERSION");
	    if (!VersionsUtil.isDefault(npmVer)) {
		NodejsProjectManager.adapt(project).setNpmVersion(npmVer);
	    }

	    final List<Command> terminalCmds = (List<Command>) dataModel
		    .getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");

	    if (!(terminalCmds.isEmpty()) && terminalCmds.size() != 0) {
		// Commands run in a job so execute can return without waiting for them; the job builds the
		// tasks and only starts the first one.
		Job job = new Job("Run Commands") {

		    @Override
		    protected IStatus run(IProgressMonitor monitor) {
			// execute the terminal commands
			List<Command> commands = new ArrayList<>(terminalCmds);
			Iterator<Command> it = commands.iterator();
			List<Function<Void, CompletableFuture<Integer>>> taskCommands = new ArrayList<>();
			// The start timestamp is used both for the group name and as a counter for task IDs.
			// For example, time 1000 for project "app" gives group "app1000" and IDs "1000",
			// "1001" and so on, one per command.
			long timetaskID = new Date().getTime();
			String taskGroup = new StringBuilder(project.getName()).append(timetaskID).toString();
			while (it.hasNext()) {
			    Command cmd = it.next();
			    ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(timetaskID++));
			    task.setTaskName(project.getName());
			    task.setLabel(project.getName());
			    task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
			    // The last constructor argument is true only for the final command, since it is
			    // computed as !it.hasNext().
			    ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true,
				    ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
				    ViperTaskPresentationOptions.ViperPanelKind.DEDICATED, !it.hasNext());
			    task.setPresentation(presentation);
			    task.setGroup(taskGroup);
			    task.setCommand(cmd.getConstantPart().getCommand());
			    task.setArgs(cmd.getConstantPart().getArgs());
			    // Commands without their own working directory run in the project's location on
			    // disk.
			    task.setWorkspaceFolder(cmd.getWorkingDirectory() == null
				    ? project.getLocation().toOSString()
				    : cmd.getWorkingDirectory());
			    task.setProjectPath(project.getLocation().toOSString());
			    // Wrapping the call in a function delays runCustomTask until the chain applies it,
			    // so each command starts only after the previous one has finished.
			    taskCommands.add(__ -> EngineService.getEngine().runCustomTask(task));
			}
			executeCommandChain(taskCommands, project);
			return Status.OK_STATUS;
		    }

		};
		// A system job is kept out of the progress views, so the user sees the engine tasks rather
		// than this launcher.
		job.setSystem(true);
		job.schedule();
	    }

	    // The template is written right after the job is scheduled, so the commands may still be
	    // running when it is created.
	    TasksTemplateUtil.createTasksTemplateFile(project, TasksTemplateUtil.TasksTemplateType.ANGULAR);
	} catch (CoreException e) {
	    // Any CoreException from creating, opening or configuring the project ends the import with
	    // a logged error status; the project is not removed in this case.
	    Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
		    "Could not import Angular CLI Project", e);
	    AngularUI.getDefault().log(status);
	    return status;
	}
	monitor.done();
	return Status.OK_STATUS;
    }

    /**
     * Execute sequentially the commands chained taking into account that the parent
     * CompletableFuture is ready to run the child CompletableFuture.
     * 
     * @param commands list of the commands to be executed
     * @param project project the commands are executed for
     */
    private void executeCommandChain(List<Function<Void, CompletableFuture<Integer>>> commands, IProject project) {
	// The list is consumed as the chain runs. Each completed command with exit code 0 removes the
	// next head and starts it. The refresh in the else branch is reached only after every command
	// has succeeded.
	if (commands.size() > 0) {
	    // remove the first element in the list and maps to the CompletableFuture
	    commands.remove(0).apply(null).thenAccept(status -> {
		// A non-zero exit code stops the chain, and the remaining commands are never started.
		if (status == 0) {
		    // when the last command finish successfully, a new command is executed
		    executeCommandChain(commands, project);
		} else {
		    // stop the process if a command returns an error
		    AngularUI.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
			    MessageFormat.format("Error found while executing commands to create poject {0}.",
				    project.getName())));
		}
	    }).exceptionally(ex -> {
		// Returning null completes the recovered future normally, so a failure here is only logged
		// and the chain simply ends.
		AngularUI.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
			MessageFormat.format("Error found while executing commands to create poject {0}.",
				project.getName()), ex));
		return null;
	    });
	} else if (project.exists()) {
	    // Files created by the commands are picked up by refreshing the whole project and then
	    // rescheduling the task list refresh.
	    refreshProject(project);
	    TasksService.getInstance().scheduleTasksRefresh();
	}
    }

    protected void refreshProject(final IProject project) {
	// The refresh is posted to the display thread with a null monitor, so callers return at once
	// and no progress is shown.
	Display.getDefault().asyncExec(new Runnable() {
	    public void run() {
		try {
		    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
		    AngularUI.getDefault().log(e);
		}
	    }
	});
    }

    protected void queryDelete(final String text, final IStatus status, final IProject project) {

	// Posting to the display thread lets this be called from any thread, since the dialog needs
	// the UI thread.
	Display.getDefault().asyncExec(new Runnable() {

	    @Override
	    public void run() {
		// Answering yes deletes the project in a job. Answering no keeps it and refreshes it in a
		// background job, so the dialog does not block on workspace I/O.
		if (UIDelegationUtils.openYesNoErrorDialog("Error", text, status)) {
		    new RemoveProjectJob(project).schedule();
		} else {
		    new Job("Refreshing " + project.getName()) {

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
     * This overload runs synchronously on the caller's thread and reports to the given monitor.
     * Failures are logged rather than thrown.
     */
    protected void refreshProject(final IProject project, IProgressMonitor monitor) {
	try {
	    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	} catch (CoreException e) {
	    AngularUI.getDefault().log(e);
	}
    }
}
