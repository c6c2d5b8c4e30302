/*
 * Creates an Angular project from a wizard data model and then runs its setup commands. `execute`
 * runs `doExecute` at once when the engine is ready; otherwise it defers `doExecute` to a job.
 * `doExecute` creates and opens the project, registers it with the engine, applies natures,
 * working sets, Node and npm versions, and optionally unpacks a bundled template. It then
 * schedules a background job that makes sure an extension pack is installed and chains the model's
 * terminal commands as engine tasks. `ProjectRegistry` marks the project as being created from
 * `doExecute` until a cancel path, the error path or the command job's `finally` block clears the
 * mark. After the last command exits with 0, the project is refreshed and a few starter files are
 * opened in editors.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.code.angular.project.AbstractAngularOperation;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.versions.VersionsUtil;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.common.UIDelegationUtils;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.ProjectRegistry;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.ui.util.InstallExtensionProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Every model value is read by a literal string key, so a key that is mistyped here yields `null`
 * or a default, not a compile error.
 */
public class NewAngularProjectDataModelOperation extends AbstractAngularOperation {
	
	/**
	 * Paths relative to the project root that are opened in their default editors once the whole
	 * command chain has finished with exit code 0.
	 */
	private static final String[] NEW_PROJECT_FILES = new String[] {
			"src/app/app.component.ts", //$NON-NLS-1$
			"src/app/app.component.html", //$NON-NLS-1$
			"README.md", //$NON-NLS-1$
	};

	public NewAngularProjectDataModelOperation(IDataModel model) {
		super(model);
	}

	/**
	 * When the engine is not ready, this returns `OK` straight away and the real work runs later
	 * in a job, so the caller never sees a failure status from that deferred run.
	 */
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (EngineService.getEngine().isReady()) {
			return doExecute(monitor);
		}
		// defer project creation until the engine is ready
		CodeService.getService().runWhenReady(() -> {
			Job projectCreationJob = new Job("Creating project") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					return doExecute(monitor);
				}
			};

			projectCreationJob.schedule();
		});
		return Status.OK_STATUS;
	}

	/**
	 * Returns `OK` as soon as the command job is queued, not when the commands finish. A
	 * `CoreException` anywhere below leads to an error dialog, removal of the project and an
	 * `ERROR` status.
	 */
	protected IStatus doExecute(IProgressMonitor m) {
		IDataModel model = getDataModel();
		SubMonitor monitor = SubMonitor.convert(m, "Creating project", 100); //$NON-NLS-1$
		IProject project = null;
		try {
			monitor.setTaskName("Creating project"); //$NON-NLS-1$
			monitor.subTask(""); //$NON-NLS-1$

			//create the project
			IProjectDescription desc = (IProjectDescription) model
					.getProperty("IProjectCreationPropertiesNew.PROJECT_DESCRIPTION"); //$NON-NLS-1$
			project = (IProject) model
					.getProperty("IProjectCreationPropertiesNew.PROJECT"); //$NON-NLS-1$
			// An existing project is reused as is, and its description is not reapplied.
			if (!project.exists()) {
				project.create(desc, monitor.newChild(5));
			}
			// No `projectDoneBeingCreated` call is needed here, because the project has not been
			// marked as being created yet.
			if (monitor.isCanceled()) {
				checkDelete(project);
				return Status.CANCEL_STATUS;
			}

			// From this point on, every exit path must clear this mark: the cancel check below,
			// the catch block, or the `finally` in the command job.
			ProjectRegistry.projectBeingCreated(project);
			
			project.open(monitor.newChild(10, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
			// This future is not waited on here; it only gates when the command job is scheduled
			// further down.
			CompletableFuture<Void> registerFuture = EngineService.getEngine().registerProject(project);

			//set exclude paths
			setExcludePatterns(project);
			
			String[] natureIds = (String[]) model
					.getProperty("IProjectCreationPropertiesNew.PROJECT_NATURES"); //$NON-NLS-1$
			// The model's nature list replaces the natures from the creation description; with
			// `null` the project keeps whatever it was created with.
			if (natureIds != null) {
				desc = project.getDescription();
				desc.setNatureIds(natureIds);
				project.setDescription(desc, monitor.newChild(5, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
			}

			if (monitor.isCanceled()) {
				checkDelete(project);
				ProjectRegistry.projectDoneBeingCreated(project);
				return Status.CANCEL_STATUS;
			}

			monitor.setTaskName("Configuring working sets"); //$NON-NLS-1$
			monitor.subTask(""); //$NON-NLS-1$
			IWorkingSet[] workingSets = null;
			if (model.getProperty("INodejsProjectDataModelProperties.WORKING_SETS") != null) { //$NON-NLS-1$
				workingSets = (IWorkingSet[]) model
						.getProperty("INodejsProjectDataModelProperties.WORKING_SETS"); //$NON-NLS-1$
			}
			// An empty working-set array is skipped in the same way as `null`.
			if (workingSets != null && workingSets.length > 0) {
				PlatformUIUtil.getWorkbench().getWorkingSetManager().addToWorkingSets(project, workingSets);
			}

			monitor.worked(1);

			String nodeVersion = model
					.getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION"); //$NON-NLS-1$
			// A version is stored on the project only when it is not the default value, so default
			// projects carry no explicit version.
			if (!VersionsUtil.isDefault(nodeVersion)) {
				NodejsProjectManager.adapt(project).setNodejsVersion(nodeVersion);
			}
			
			String npmVer = model
					.getStringProperty("INodejsProjectDataModelProperties.NPM_VERSION"); //$NON-NLS-1$
			if (!VersionsUtil.isDefault(npmVer)) {
				NodejsProjectManager.adapt(project).setNpmVersion(npmVer);
			}

			if (model
					.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE")) { //$NON-NLS-1$
				monitor.setTaskName("Extracting template"); //$NON-NLS-1$
				monitor.subTask(""); //$NON-NLS-1$
				// Unpacks the bundled zip straight into the project's file-system location. An
				// `IOException` is rethrown as `PrivavikCoreException` with the I/O message filled
				// into the `{0}` placeholder.
				try {
					ZipUtils.extract(
							AngularUI.getDefault().getBundle()
									.getResource("templates/quizzmaniac-template.zip") //$NON-NLS-1$
									.openStream(), new File(project.getLocationURI()), ""); //$NON-NLS-1$
				} catch (IOException e) {
					throw new PrivavikCoreException("Failed to extract template: {0}", //$NON-NLS-1$
							AngularUI.getDefault(), e, e.getMessage());
				}
				monitor.worked(20);
			}

			monitor.done();
			
			// Ensures a `node_modules` folder exists before any command runs; the flags ask for a
			// forced, local creation.
			final IFolder modulesDir = project.getFolder("node_modules"); //$NON-NLS-1$
			if (!modulesDir.exists()) {
				modulesDir.create(true, true, monitor);
			}
			
			// run angular cli commands
			final IProject fProject = project;
			// Runs after engine registration completes. It installs the extension pack if needed,
			// then starts the command chain, and always clears the being-created mark on exit.
			Job job = new Job("Run Commands") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					
					try {
						// `installed` stays `false` unless the pack check answers within 5 seconds
						// with "available". A timeout or any other failure is logged and leads to
						// the install path.
						boolean installed = false;
						try {
							PackUtil.PackAvailability packAvailability = PackUtil.isPackInstalled()
									.get(5, TimeUnit.SECONDS);
							installed = packAvailability.isAvailable();
						} catch(Throwable e) {
							// if we can't determine if the pack is installed, assume it is not
							AngularUI.getDefault().log("Can't determine if angular pack is installed"); //$NON-NLS-1$
						}
						// One-element arrays let the listener, the state handler, the UI runnable
						// and this thread share mutable values. `released` is read and written
						// only under `MUTEX`, and it is the single signal this thread waits on.
						final Object MUTEX = new Object();
						final boolean[] extensionsInstalled = new boolean[1];
						final ProgressMonitorDialog[] dialog = new ProgressMonitorDialog[1];
						extensionsInstalled[0] = false;
						final IEngineStateHandler[] stateHandlerHolder = new IEngineStateHandler[1];
						final boolean[] released = new boolean[1];
						
	
						if (!installed) {
							// The listener only acts on two events: the end of extension
							// management sets `extensionsInstalled`, which the state handler
							// checks, and a failed install (see its own comment).
							IExtensionsListener listener = new IExtensionsListener() {
	
								@Override
								public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
									// nothing to do here
								}
	
								@Override
								public void extensionsUninstallFailed(List<InstalledExtension> uninstalledExt) {
									// nothing to do here
								}
	
								@Override
								public void extensionsManagementStarting() {
									// nothing to do here
								}
	
								@Override
								public void extensionsManagementEnded() {
									extensionsInstalled[0] = true;
									ExtensionsService.getInstance().unregisterExtensionsListener(this);
								}
	
								@Override
								public void extensionsInstalled(InstalledExtension extension) {
									// nothing to do here
								}
	
								@Override
								public void extensionsInstallStarted(List<String> publisherAndIDs) {
									// nothing to do here
								}
	
								@Override
								public void extensionsInstallFailed(String errorMessage) {
									// A failed install removes the state handler and wakes the
									// waiting thread at once, and the commands still run.
									ExtensionsService.getInstance().unregisterExtensionsListener(this);
									EngineService.getEngine().removeEngineStateHandler(stateHandlerHolder[0]);
									synchronized (MUTEX) {
										released[0] = true;
										MUTEX.notifyAll();
									}
								}
	
							};
	
							// Restart and disconnect events are ignored until extension management
							// has ended. After that, the handler removes itself and, once the
							// engine is ready again, schedules a hidden job 2.5 seconds later that
							// releases the waiting thread and closes the progress dialog on the UI
							// thread.
							IEngineStateHandler stateHandler = new IEngineStateHandler() {
	
								@Override
								public void onEngineStateChange(EngineState state) {
									if (state == EngineState.RESTARTING || state == EngineState.DISCONNECTED) {
										if (!extensionsInstalled[0]) {
											return;
										}
										
										EngineService.getEngine().removeEngineStateHandler(this);
										// wake the waiting thread only after a delay once the engine is ready again
										Job job = new Job("Delay event") {
	
											@Override
											protected IStatus run(IProgressMonitor monitor) {
												synchronized (MUTEX) {
													released[0] = true;
													MUTEX.notifyAll();
												}
	
												Display.getDefault().asyncExec(() -> {
													if (dialog[0] != null) {
														dialog[0].close();
													}
													dialog[0] = null;
												});
	
												return Status.OK_STATUS;
											}
										};
										job.setSystem(true);
										EngineService.getEngine().runWhenReady(() -> job.schedule(2500l));
									}
								}
	
							};
		
							// The holder lets the failure callback remove this handler. The
							// handler and the listener are both registered before the download
							// starts, so no event can slip past them.
							stateHandlerHolder[0] = stateHandler;
							EngineService.getEngine().addEngineStateHandler(stateHandler);
		
							ExtensionsService.getInstance().registerExtensionsListener(listener);
							// On the UI thread, this opens a non-blocking, non-cancelable progress
							// dialog tied to the extension download when a workbench window
							// exists; without one, it only starts the download.
							Display.getDefault().asyncExec(() -> {
								IWorkbench workbench = PlatformUI.getWorkbench();
								IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
								if (workbench != null && activeWorkbenchWindow != null) {
									ProgressMonitorDialog monDialog = new InstallExtensionProgressDialog(
											activeWorkbenchWindow.getShell(),
											"Downloading and installing Angular extension pack...");
									monDialog.setCancelable(false);
									monDialog.setBlockOnOpen(false);
									monDialog.open();
									dialog[0] = monDialog;
									ExtensionsService.getInstance()
											.registerExtensionProgressMonitor(monDialog.getProgressMonitor());
									ExtensionsService.getInstance().downloadExtension("codemix.angular"); //$NON-NLS-1$
								} else {
									ExtensionsService.getInstance().downloadExtension("codemix.angular"); //$NON-NLS-1$
								}
							});
		
							// The loop re-checks `released`, so a spurious wake-up cannot end the
							// wait. An interrupt is logged and ends the wait early.
							synchronized (MUTEX) {
								try {
									while (!released[0]) {
										MUTEX.wait();
									}
								} catch (InterruptedException e) {
									AngularUI.getDefault().log(e);
								}
							}
							// give the engine some time before running the commands
							try {
								Thread.sleep(2500l);
							} catch (InterruptedException e) {
								// nothing to do here
							}
						}
	
						@SuppressWarnings("unchecked")
						List<Command> terminalCmds = (List<Command>)model.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
						// The model's list is copied, so iterating here never touches it.
						List<Command> commands = new ArrayList<>(terminalCmds);
	
						Iterator<Command> it = commands.iterator();
						List<Function<Void, CompletableFuture<Integer>>> taskCommands = new ArrayList<>();
						// Task IDs count up from the start timestamp, one per command: a start of
						// 1000 with three commands gives 1000, 1001 and 1002. The group name is
						// the project name followed by that starting timestamp, shared by all
						// tasks of this run.
						long timetaskID = new Date().getTime();
						ViperTaskPresentationOptions presentation = null;
						String taskGroup = fProject.getName() + String.valueOf(timetaskID);
	
						while (it.hasNext()) {
	
							Command cmd = it.next();
	
							long currentId = timetaskID++;
							
							ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(currentId));
	
							task.setTaskName("angular-cli"); //$NON-NLS-1$
							task.setLabel("angular-cli"); //$NON-NLS-1$
							task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
	
							// The last constructor argument is `true` only for the final command;
							// for three commands it is `false`, `false`, `true`.
							presentation = new ViperTaskPresentationOptions(true, true,
									ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
									ViperTaskPresentationOptions.ViperPanelKind.DEDICATED, !it.hasNext());
	
							task.setPresentation(presentation);
							
							task.setGroup(taskGroup);
							
							task.setCommand(cmd.getConstantPart().getCommand());
							task.setArgs(cmd.getConstantPart().getArgs());
							// A command with no working directory of its own runs in the project's
							// location.
							task.setWorkspaceFolder(cmd.getWorkingDirectory() == null ? fProject.getLocation().toOSString()
									: cmd.getWorkingDirectory());
							task.setProjectPath(fProject.getLocation().toOSString());
							task.setOptions(cmd.getOptions());
	
							// Each task is wrapped in a function so that it starts only when
							// `executeCommandChain` reaches it, not here.
							taskCommands.add(_void -> {
									return EngineService.getEngine().runCustomTask(task);
							});
	
						}
	
						// Returns once the first task is started, so the `finally` block below
						// clears the being-created mark while later commands may still be running.
						executeCommandChain(taskCommands, fProject);
	
						return Status.OK_STATUS;
					} finally {
						ProjectRegistry.projectDoneBeingCreated(fProject);
					}
				}
			};
	
			// A system job is hidden from the progress UI. It is scheduled 1.5 seconds after
			// registration completes, from the thread that completes the future.
			job.setSystem(true);
	
			registerFuture.thenRunAsync(() -> {
				job.schedule(1500l);
			});
			
			// The tasks template file is written on `doExecute`'s own thread, not inside the
			// command job.
			TasksTemplateUtil.createTasksTemplateFile(project, TasksTemplateUtil.TasksTemplateType.ANGULAR);
			
			return Status.OK_STATUS;
		} catch (CoreException e) {
			AngularUI.getDefault().log(e);
			showError("Error creating Angular Project",
					createMultiStatus(e)); //$NON-NLS-1$
			if (project != null) {
				if (project.exists()) {
					RemoveProjectJob removeProjectJob = new RemoveProjectJob(project);
					removeProjectJob.schedule();
				}
			}
			if (project != null) {
				ProjectRegistry.projectDoneBeingCreated(project);
			}
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui", "Error creating Angular Project"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Runs the functions strictly in order by removing the head of the list and recursing from its
	 * completion callback. With three commands, the second starts only after the first reports 0.
	 * A nonzero status or an exception is logged and stops the chain, so the final refresh and
	 * editor opening happen only after a fully successful run, or at once when the list is empty.
	 * The list passed in is emptied as it goes.
	 */
	private void executeCommandChain(List<Function<Void, CompletableFuture<Integer>>> commands, IProject project) {
		if (commands.size() > 0) {
			commands.remove(0).apply(null).thenAccept(status -> {
				if (status == 0) {
					executeCommandChain(commands, project);
				} else {
					AngularUI.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui", //$NON-NLS-1$
							MessageFormat.format("Error found while executing commands to create poject {0}.",
									project.getName())));
				}
			}).exceptionally(t -> {
				AngularUI.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui", //$NON-NLS-1$
						MessageFormat.format("Error found while executing commands to create poject {0}.",
								project.getName()), t));
				return null;
			});
		} else {
			// If the project was deleted while the commands ran, there is nothing to refresh or
			// open.
			if (project.exists()) {
				refreshProject(project);
				TasksService.getInstance().scheduleTasksRefresh();
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// A starter file not yet known to the workspace gets one shallow refresh.
						// It is opened only if it then exists and has a default editor, and any
						// failure to open is logged and the loop moves on.
						for (String nextPath : NEW_PROJECT_FILES) {
							IFile file = project.getFile(new Path(nextPath));
							if (file != null) {
								if (!file.exists()) {
									try {
										file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
									} catch (CoreException e) {
										// do nothing
									}
								}
								if (file.exists()) {
									IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
											.getDefaultEditor(file.getName());
									if (desc != null) {
										try {
											IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
													.getActivePage();
											FileEditorInput editorInput = new FileEditorInput(file);
											page.openEditor(editorInput, desc.getId());
										} catch (Throwable t) {
											CodeUI.getDefault().log(t);
										}
									}
								}
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Asks on the UI thread whether to delete the project after an error. "Yes" schedules its
	 * removal; "No" refreshes it in a background job instead.
	 */
	protected void queryDelete(String text, IStatus status, final IProject project) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (UIDelegationUtils.openYesNoErrorDialog("Error", text, status)) { //$NON-NLS-1$
					new RemoveProjectJob(project).schedule();
				} else {
					new Job("Refreshing " + project.getName()) { //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							refreshProject(project, monitor);
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			};
		});
	}

	/**
	 * The dialog is posted to the UI thread because this may be called from a job thread.
	 */
	private void showError(final String text, final IStatus status) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(Display.getDefault().getActiveShell(), "Error creating project", text, status); //$NON-NLS-1$
			}
		});
	}

	protected void refreshProject(IProject project) {
		refreshProject(project, new NullProgressMonitor());
	}

	/**
	 * Does nothing for a `null` project or one that no longer exists; otherwise removal runs later
	 * in a job.
	 */
	protected void checkDelete(IProject project) {
		if (project != null) {
			if (project.exists()) {
				new RemoveProjectJob(project).schedule();
			}
		}
	}

	/**
	 * Refreshes the whole resource tree of the project; a failure is logged and not rethrown.
	 */
	protected void refreshProject(IProject project, IProgressMonitor monitor) {
		try {
			project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			AngularUI.getDefault().log(e);
		}
	}

	/**
	 * The children are the frames of the throwable's stack trace, one
	 * error per frame. The throwable itself supplies the message and exception.
	 */
	private static MultiStatus createMultiStatus(Throwable t) {
		List<Status> childStatuses = new ArrayList<>();

		StackTraceElement[] stackTraces = t.getStackTrace();

		for (StackTraceElement stackTrace : stackTraces) {
			Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui", //$NON-NLS-1$
					stackTrace.toString());
			childStatuses.add(status);
		}

		// The exception's `toString` becomes the top message. An exception with an empty stack
		// trace gives a status with no children.
		MultiStatus ms = new MultiStatus("com.privavik.eclipse.code.angular.ui", IStatus.ERROR, //$NON-NLS-1$
				childStatuses.toArray(new Status[] {}), t.toString(), t);
		return ms;
	}

}
