/*
 * Creates a workspace project from a pack's template. It can add Node and NPM version settings,
 * natures and builders, and open getting-started tutorials. addPages builds one creation page; its
 * checkboxes feed isAutoConfig and checkedTutorials. performFinish runs createNewProject first,
 * because that sets newProject and locationURI. It then stores versions and working sets and
 * schedules a template job and, in coexisting mode, a configuration job. The template job waits
 * for the pack, downloads or falls back to an offline template, unzips it into the project
 * location, opens tutorials, then queues a UI refresh that opens the pack's start files.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionProvider;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionHandler;
import com.privavik.eclipse.code.core.common.DownloadUtil;
import com.privavik.eclipse.code.core.common.DownloadUtil.DownloadRequest;
import com.privavik.eclipse.code.core.common.DownloadUtil.DownloadResponse;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.common.ZipServices;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.AvailablePack.GettingStarted;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil.TasksTemplateType;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.events.BuildCommand;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.dialogs.WizardNewProjectReferencePage;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public abstract class AbstractCodeMixNewProjectWizard extends BasicNewResourceWizard
		implements IExecutableExtension {

	/**
	 * Preference keys are made per pack by MessageFormat, so pack ID "Foo" gives
	 * "codemix.project.template.Foo.downloadetag" and each pack keeps its own cached download
	 * values.
	 */
	private static final String CODEMIX_PROJECT_TEMPLATE_DOWNLOADETAG = "codemix.project.template.{0}.downloadetag"; //$NON-NLS-1$
	private static final String CODEMIX_PROJECT_TEMPLATE_LASTMODIFIED = "codemix.project.template.{0}.lastmodified"; //$NON-NLS-1$
	/**
	 * Message shown when an attempt was made to create a project with an
	 * illegal name on a case insensitive file system.
	 */
	private static final String PROJECT_ALREDY_EXIST_ERROR = "The underlying file system is case insensitive. There is an existing project or directory that conflicts with ''{0}''"; //$NON-NLS-1$

	/**
	 * Used both as the title and as the message of the status shown when project creation fails.
	 */
	private static final String CREATION_PROJECT_ERROR = "Creation Problems";

	protected static final String OFFLINE_TEMPLATE_PREFIX = "resources/templates/projects/"; //$NON-NLS-1$

	/**
	 * The pack ID is used to look up the pack and its tutorials, to mark tutorials seen, and to
	 * build the preference keys and the download progress label.
	 */
	protected abstract String getPackID();

	protected abstract String getNewProjectTitle();

	protected abstract String getNewProjectDescription();

	protected abstract String getNewProjectWindowTitle();

	protected abstract ImageDescriptor getImageDescriptor();

	/**
	 * Read only by configureCoexistence, so these natures are added only in coexisting mode; a
	 * null array adds none.
	 */
	protected abstract String[] getProjectNatures();

	/**
	 * Builder names are turned into build commands only in coexisting mode; a null array leaves
	 * the build spec untouched.
	 */
	protected abstract String[] getProjectBuilders();

	/**
	 * When false, configureCoexistence returns at once, so neither the extra natures and builders
	 * nor performProjectExtraConfig are applied.
	 */
	protected abstract boolean isCoexistingMode();

	/**
	 * Called from a background job, before the updated description is set on the project.
	 */
	protected abstract void performProjectExtraConfig(IProject newProject);

	/**
	 * Main page in the Main Project
	 */
	private WizardNewProjectCreationPage mainPage;

	/**
	 * Page used to add project references
	 */
	private WizardNewProjectReferencePage referencePage;

	/**
	 * Starts true to match the checkbox's initial selection; when isNodeJSEnabled is false no
	 * checkbox exists and it stays true, so persistSelectionPref still runs the version lookup.
	 */
	private boolean isAutoConfig = true;
	/**
	 * Filled while the page is built with each unseen tutorial, updated by the checkboxes, and
	 * read later by the template job to open links.
	 */
	private List<GettingStarted> checkedTutorials = new ArrayList<>();

	/**
	 * stores a pointer to the newly created project
	 */
	private IProject newProject;
	/**
	 * Set only after the project is created, so processProject skips all template work while it is
	 * null.
	 */
	private URI locationURI;
	/**
	 * Set by the NPM version callback; stays null if no sorted version came back.
	 */
	protected String latestNPMVersion;
	/**
	 * Set by the Node.js version callback; stays null if no sorted version came back.
	 */
	protected String latestNodeJSVersion;

	public AbstractCodeMixNewProjectWizard() {
		// Shares the platform's basic new-project wizard section, creating it on first use, so the
		// pages read and store their settings there.
		IDialogSettings workbenchSettings = IDEWorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection("BasicNewProjectResourceWizard");//$NON-NLS-1$
		if (section == null) {
			section = workbenchSettings.addNewSection("BasicNewProjectResourceWizard");//$NON-NLS-1$
		}
		setDialogSettings(section);
	}

	/**
	 * When true, failing to get the pack or download its template falls back to the bundled file
	 * from getOfflineTemplatePath instead of ending the job with an error.
	 */
	protected boolean isOfflineSupported() {
		return false;
	}

	protected String getOfflineTemplatePath() {
		return null;
	}

	@Override
	public void addPages() {
		super.addPages();

		// Anonymous page subclass: the standard name and location controls are built first, then
		// this wizard's own controls are added below them.
		mainPage = new WizardNewProjectCreationPage("basicNewProjectPage") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				super.createControl(parent);
				// Casts the page's layout to GridLayout and adds 10 pixels of bottom margin to
				// separate the extra controls.
				Layout layout = ((Composite) getControl()).getLayout();
				((GridLayout) layout).marginBottom += 10;

				// The version management checkbox is shown only for Node.js-enabled wizards and
				// starts checked.
				if (isNodeJSEnabled()) {
					Button autoConfigCheck = new Button((Composite) getControl(), SWT.CHECK);
					autoConfigCheck.setText("Enable NPM and Node version management"); //$NON-NLS-1$
					autoConfigCheck.setFont(parent.getFont());
					autoConfigCheck.setLayoutData(GridDataFactory.fillDefaults()
							.indent(5, -1)
							.create());
					autoConfigCheck.setSelection(true);
					autoConfigCheck.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							// Keeps isAutoConfig in step with the checkbox; performFinish reads it
							// later through persistSelectionPref.
							isAutoConfig = autoConfigCheck.getSelection();
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {

						}

					});
				}

				// Hook for subclasses, placed before the working set group.
				contributeExtraUI((Composite) getControl());

				// A separate composite gives the working set group a 10 pixel top margin without
				// touching the page's own layout.
				Composite groupComposite = new Composite((Composite) getControl(), SWT.NONE);
				groupComposite
						.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 10, 0).create());
				groupComposite.setLayoutData(GridDataFactory.fillDefaults().create());
				createWorkingSetGroup(groupComposite, getSelection(),
						new String[] { "org.eclipse.ui.resourceWorkingSetPage" });//$NON-NLS-1$

				// One checkbox per tutorial, preselected unless already seen; preselected ones go
				// into checkedTutorials now, because the listener fires only when the user changes
				// a box.
				List<GettingStarted> tutorials = getTutorials();
				for (GettingStarted tutorial : tutorials) {
					Button checkboxLearning = new Button((Composite) getControl(), SWT.CHECK);
					checkboxLearning.setText("Open in the browser '" + tutorial.getName() + "'"); //$NON-NLS-1$//$NON-NLS-2$
					checkboxLearning.setFont(parent.getFont());
					checkboxLearning.setLayoutData(GridDataFactory.fillDefaults()
							.indent(5, -1)
							.create());
					boolean check = !wasTutorialAlreadySeen(tutorial.getId());
					checkboxLearning.setSelection(check);
					if (check) {
						checkedTutorials.add(tutorial);
					}
					checkboxLearning.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							if (checkboxLearning.getSelection()) {
								checkedTutorials.add(tutorial);
							} else {
								// Unchecking marks the tutorial seen at once, so it will not be
								// preselected next time; checking again does not undo that mark.
								ExtensionsService.getInstance()
										.markTutorialSeen(getPackID(), tutorial.getId());
								checkedTutorials.remove(tutorial);
							}
						}
					});
				}

				// Applies the dialog font to every control added above, not only the standard
				// ones.
				Dialog.applyDialogFont(getControl());
			}
		};
		// A title of "Foo" becomes "Foo Project".
		mainPage.setTitle(MessageFormat.format("{0} Project", getNewProjectTitle()));//$NON-NLS-1$
		mainPage.setDescription(getNewProjectDescription());
		addPage(mainPage);

	}

	protected void contributeExtraUI(Composite control) {
	}

	protected List<GettingStarted> getTutorials() {
		// A CompletionException from the service gives an empty list, so the page is still built,
		// just without tutorial checkboxes.
		try {
			return ExtensionsService.getInstance()
				.getTutorialsFor(getPackID());
		} catch (CompletionException e) {
			return Collections.emptyList();
		}
	}

	protected boolean wasTutorialAlreadySeen(String tutorialId) {
		return ExtensionsService.getInstance().wasTutorialAlreadySeen(getPackID(), tutorialId);
	}

	/**
	 * This implementation configures the new project using the selected project
	 * data (name and location) and references (dependent projects).
	 *
	 */
	private IProject createNewProject() {
		// Returns the project created earlier, so a second call never runs the create operation
		// again.
		if (newProject != null) {
			return newProject;
		}

		// get a project handle
		final IProject newProjectHandle = mainPage.getProjectHandle();

		// get a project descriptor
		URI location = null;
		// A null location in the description means the default location under the workspace.
		if (!mainPage.useDefaults()) {
			location = mainPage.getLocationURI();
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IProjectDescription description = workspace.newProjectDescription(newProjectHandle
			.getName());
		description.setLocationURI(location);
		// Update the referenced projects, if any
		if (referencePage != null) {
			IProject[] refProjects = referencePage.getReferencedProjects();
			if (refProjects.length > 0) {
				description.setReferencedProjects(refProjects);
			}
		}

		// create the new project operation
		IRunnableWithProgress op = monitor -> {
				CreateProjectOperation op1 = new CreateProjectOperation(description,
						getNewProjectWindowTitle());
				try {
					op1.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
				} catch (ExecutionException e) {
					throw new InvocationTargetException(e);
				}
			};
			try {
				// Runs in a forked thread and can be cancelled; cancelling ends in
				// InterruptedException and a null result without any message.
				getContainer().run(true, true, op);
			} catch (InterruptedException e) {
				return null;
			} catch (InvocationTargetException e) {
				// ie.- one of the steps resulted in a core exception
				Throwable t = e.getTargetException();
				StatusAdapter status;
				// A case-variant clash shows a warning naming the project; any other CoreException
				// keeps its own severity; both are shown blocking. Other failures are also logged
				// as an internal error.
				if (t instanceof ExecutionException && t.getCause() instanceof CoreException) {
					CoreException cause = (CoreException) t.getCause();
					if (cause.getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
						status = new StatusAdapter(
								new Status(
										IStatus.WARNING,
										"com.privavik.eclipse.code.ui",
										NLS.bind(
												PROJECT_ALREDY_EXIST_ERROR,
												newProjectHandle.getName()), cause));
					} else {
						status = new StatusAdapter(new Status(cause.getStatus().getSeverity(),
								"com.privavik.eclipse.code.ui", CREATION_PROJECT_ERROR, cause));
					}
					status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
							CREATION_PROJECT_ERROR);
					StatusManager.getManager().handle(status, StatusManager.BLOCK);
				} else {
					status = new StatusAdapter(new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui", 0,
							NLS.bind(
									"Internal error: {0}", t.getMessage()), t)); //$NON-NLS-1$
					status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
							CREATION_PROJECT_ERROR);
					StatusManager.getManager().handle(status, StatusManager.LOG | StatusManager.BLOCK);
				}
				// Returning null leaves newProject null, so performFinish returns false and the
				// wizard stays open.
				return null;
			}

		// Handle and location are stored only on success; processProject later builds the target
		// directory from locationURI.
		newProject = newProjectHandle;
		locationURI = mainPage.getLocationURI();

		return newProject;

	}

	/**
	 * Returns the newly created project.
	 *
	 * @return the created project, or <code>null</code> if project not created
	 */
	public IProject getNewProject() {
		return newProject;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// The engine is started before the base class initialises the wizard.
		CodeUIUtil.startCodeMixEngineIfNecessary();
		super.init(workbench, currentSelection);
		// Needed because createNewProject runs its operation through the container with a progress
		// monitor.
		setNeedsProgressMonitor(true);

		setWindowTitle(getNewProjectWindowTitle());

	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName,
			Object data) throws CoreException {
		// NOP
	}

	/**
	 * Uses the image descriptor supplied by the subclass, if any, as the
	 * default page image.
	 */
	@Override
	protected void initializeDefaultPageImageDescriptor() {
		ImageDescriptor desc = getImageDescriptor();
		if (desc != null) {
			setDefaultPageImageDescriptor(desc);
		}
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	@Override
	public boolean performFinish() {
		// Order matters: persistSelectionPref, the working sets and both jobs all use newProject,
		// which exists only after creation succeeds.
		createNewProject();
		if (newProject == null) {
			return false;
		}

		// persist the latest nodejs / npm versions if version management is
		// enabled
		persistSelectionPref();

		// save the working sets for this new project, if any
		IWorkingSet[] workingSets = mainPage.getSelectedWorkingSets();
		getWorkbench().getWorkingSetManager().addToWorkingSets(newProject,
				workingSets);

		// The template job and the coexistence job are scheduled separately, and nothing here sets
		// an order between them.
		processProject();
		configureCoexistence();

		selectAndReveal(newProject);

		return true;
	}

	/**
	 * Adds natures and builders in coexisting mode. Natures are appended, so current [a] plus [b,
	 * c] gives [a, b, c] with no duplicate check. Builders pass through a HashSet, which drops
	 * equal commands but loses the original order.
	 */
	private void configureCoexistence() {
		if (!isCoexistingMode()) {
			return;
		}

		final IProjectDescription projectDescription;
		try {
			// If the description cannot be read, the error is logged and no natures or builders
			// are added.
			projectDescription = newProject.getDescription();
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
			return;
		}

		String[] additionalNatures = getProjectNatures();
		String[] addiationalBuilders = getProjectBuilders();

		if (additionalNatures != null) {
			// Get a list of old natures for the project
			String[] currentNatures = projectDescription.getNatureIds();

			// Combine the old natures with the new nature
			String[] allNatures = new String[currentNatures.length + additionalNatures.length];
			System.arraycopy(currentNatures, 0, allNatures, 0, currentNatures.length);
			for (int i = 0; i < additionalNatures.length; i++) {
				allNatures[currentNatures.length + i] = additionalNatures[i];
			}
			projectDescription.setNatureIds(allNatures);
		}

		if (addiationalBuilders != null) {
			ICommand[] currentBuildSpecs = projectDescription.getBuildSpec();
			// Combine the old build commands with the new build commands
			Set<ICommand> buildCommands = new HashSet<>(Arrays.asList(currentBuildSpecs));
			for (String nextBuilder : addiationalBuilders) {
				BuildCommand buildCommand = new BuildCommand();
				buildCommand.setBuilderName(nextBuilder);
				buildCommands.add(buildCommand);
			}
			projectDescription.setBuildSpec(buildCommands.toArray(new BuildCommand[buildCommands
				.size()]));
		}

		// Set the new natures and build commands to the project
		new Job("Configuring project") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				performProjectExtraConfig(newProject);

				try {
					newProject.setDescription(projectDescription, monitor);
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private void processProject() {
		// Local copy for the job; null means the project was never created.
		final URI rawLocationURI = locationURI;
		if (rawLocationURI == null) {
			return;
		}

		// download the template at this point
		Job job = new Job("Process Project Template") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					AvailablePack pack = null;
					try {
						// Waits at most 5 seconds for the pack. Without offline support any wait
						// failure ends the job with an error; with it, the failure is logged and
						// the job goes on with a null pack.
						pack = ExtensionsService.getInstance()
								.getAvailablePackByID(getPackID())
								.get(5, TimeUnit.SECONDS);
					} catch (InterruptedException | java.util.concurrent.ExecutionException
							| TimeoutException e1) {
						if (!isOfflineSupported()) {
							return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
									"CodeMix could not create the project template because it could not retrieve the corresponding CodeMix pack.");
						}
						CodeUI.getDefault().log(e1);
					}

					File downloadTemplate = null;
					try {
						// A template is downloaded only when the pack was found; a download
						// failure is an error only without offline support.
						if (pack != null) {
							SubMonitor downloadMonitor = SubMonitor
									.convert(monitor);
							downloadTemplate = downloadTemplate(pack, downloadMonitor);
						}
					} catch (PrivavikCoreException e) {
						if (!isOfflineSupported()) {
							return new Status(
									IStatus.ERROR,
									"com.privavik.eclipse.code.ui",
									"Could not download the project template. Is network correctly configured?",
									e);
						}
					}

					// Falls back to the bundled template when nothing was downloaded; an exception
					// while loading it ends the job with an error.
					if (downloadTemplate == null && isOfflineSupported()) {
						try {
							downloadTemplate = CodeUI.getResource(getOfflineTemplatePath());
						} catch (Exception e) {
							return new Status(
									IStatus.ERROR,
									"com.privavik.eclipse.code.ui",
									"Failed to create the project in offline mode.",
									e);
						}
					}

					// new File(URI) accepts only absolute hierarchical file URIs, so the project
					// location must be a local file location.
					File targetDirectory = new File(rawLocationURI);
					// With no template file the project keeps only what creation made, and the job
					// carries on to tutorials and editors.
					if (downloadTemplate != null && downloadTemplate.isFile()) {
						SubMonitor unzipMonitor = SubMonitor.convert(monitor);
						ZipServices.unzipContents(
								targetDirectory,
								downloadTemplate,
								1,
								unzipMonitor);
					}

					// Every tutorial still checked is opened from the job thread and then marked
					// seen, so it will not be preselected again.
					for (GettingStarted tutorial : checkedTutorials) {
						PlatformUIUtil.openLink(tutorial.getUrl());
						ExtensionsService.getInstance()
								.markTutorialSeen(getPackID(), tutorial.getId());
					}

					// Read before the UI runnable is queued; the list is empty when no pack was
					// found.
					final List<String> newProjectOpenFiles = getNewProjectOpenFiles(pack);
					// Refresh and editor opening run on the UI thread, so the workspace can see
					// the unzipped files before they are looked up.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							// we refresh to make sure all the new resources are detected
							refreshProject();
							if (newProjectOpenFiles != null && !newProjectOpenFiles.isEmpty()) {
								// Each path is taken relative to the target directory and mapped
								// to a workspace file. A file outside the workspace or without a
								// default editor is skipped, and an error opening one file is
								// logged without stopping the others.
								for (String nextPath : newProjectOpenFiles) {
									File nextFile = new File(targetDirectory, nextPath);
									IPath location = Path.fromOSString(nextFile.getAbsolutePath());
									IWorkspace workspace = ResourcesPlugin.getWorkspace();
									IFile file = workspace.getRoot().getFileForLocation(location);
									if (file != null && file.exists()) {
										IEditorDescriptor desc = PlatformUI.getWorkbench()
												.getEditorRegistry()
												.getDefaultEditor(file.getName());
										if (desc != null) {
											try {
												IWorkbenchPage page = PlatformUI.getWorkbench()
														.getActiveWorkbenchWindow()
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

					// if tasks template file should be created - create it
					if (getTasksTemplateType() != null) {
						TasksTemplateUtil.createTasksTemplateFile(newProject,
								getTasksTemplateType(), true);
					}
					return Status.OK_STATUS;
				} finally {
					// Runs on every return path, including the early error statuses.
					monitor.done();
				}
			}

		};
		job.schedule();
	}

	private File downloadTemplate(AvailablePack pack, IProgressMonitor monitor)
			throws PrivavikCoreException {
		// The last-modified and ETag values stored for this pack are passed back into the request;
		// both are null on the first download.
		IEclipsePreferences preferenceNode = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		String lastModified = preferenceNode.get(
				MessageFormat.format(CODEMIX_PROJECT_TEMPLATE_LASTMODIFIED, getPackID()),
				null);
		String downloadEtag = preferenceNode.get(
				MessageFormat.format(CODEMIX_PROJECT_TEMPLATE_DOWNLOADETAG, getPackID()),
				null);
		String newProjectTemplateURL = getNewProjectTemplateURL(pack);
		// The cached file is named from the template URL inside the shared cache folder; the flag
		// passed below is true when no cached copy exists yet.
		File targetFile = new File(ExtensionsService.getInstance().getCacheFolder(),
				ExtensionsService.getInstance().getFileName(newProjectTemplateURL));
		DownloadRequest downloadRequest = new DownloadRequest(
				targetFile,
				ExtensionsService.getInstance().getCacheFolder(),
				newProjectTemplateURL,
				!targetFile.isFile(),
				lastModified,
				downloadEtag);
		try {
			DownloadResponse response = DownloadUtil.downloadArchive(
					monitor,
					downloadRequest,
					MessageFormat.format("Downloading {0} Project Template", getPackID()));
			// New values are stored and flushed only for a valid response; a failure saving them
			// is logged as a warning and does not fail the download.
			if (DownloadUtil.isValidResponse(response)) {
				try {
					if (response.getLastModified() != null) {
						preferenceNode
								.put(
										MessageFormat.format(
												CODEMIX_PROJECT_TEMPLATE_LASTMODIFIED,
												getPackID()),
										response.getLastModified());
					}

					if (response.getDownloadEtag() != null) {
						preferenceNode
								.put(
										MessageFormat.format(
												CODEMIX_PROJECT_TEMPLATE_DOWNLOADETAG,
												getPackID()),
										response.getDownloadEtag());
					}
					preferenceNode.flush();
				} catch (Throwable t) {
					CodeUI.getDefault().getLog()
							.log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.ui",
									"Can't save download last modified", t));
				}
			}
			// The response file is returned whether or not the response was valid.
			return response.getFile();
		} catch (PrivavikCoreException e) {
			throw e;
		} catch (Throwable t) {
			// Any other throwable is wrapped, so callers only need to catch PrivavikCoreException.
			throw new PrivavikCoreException(CodeUI.getDefault(), t);
		}
	}

	/**
	 * Hook for subclasses to take the template from somewhere other than the pack.
	 */
	protected String getNewProjectTemplateURL(AvailablePack pack) {
		return pack.getNewProjectTemplateURL();
	}

	/**
	 * A null pack, as after an offline fallback, gives an empty list so no editors are opened.
	 */
	protected List<String> getNewProjectOpenFiles(AvailablePack pack) {
		if (pack != null) {
			return pack.getNewProjectOpenFiles();
		}
		return Collections.emptyList();
	}

	/**
	 * Looks up the image registry by the file name alone, then tries a file-system path, then a
	 * path inside the com.privavik.eclipse.code.ui bundle. Any failure leaves the result null.
	 */
	protected ImageDescriptor getImage(String imagePath) {
		// For "icons/x.png" the registry is looked up under "x.png" only; the full path is used
		// just in the fallbacks.
		IPath path = new Path(imagePath);
		ImageDescriptor image = CodeUI.getDefault().getImageRegistry()
				.getDescriptor(
						path.lastSegment());
		if (image == null) {
			try {
				File file = path.toFile();
				if (file.isFile()) {
					image = ImageDescriptor.createFromURL(file.toURI().toURL());
				} else {
					image = AbstractUIPlugin
							.imageDescriptorFromPlugin(
									"com.privavik.eclipse.code.ui",
									imagePath);
				}
			} catch (Throwable e) {
			}
		}
		return image;
	}

	private void persistSelectionPref() {
		// The version lookup runs whenever isAutoConfig is true, and the fields are read as soon
		// as it returns. If no callback has set them yet they still hold null or an earlier value.
		if (isAutoConfig) {
			// force to get the latest npm/node versions
			getLatestNodejsNPMVersions();
			INodejsProject nodejsProject = NodejsProjectManager
					.adapt(newProject);
			nodejsProject.setNodejsVersion(latestNodeJSVersion);
			nodejsProject.setNpmVersion(latestNPMVersion);
		}
	}

	protected TasksTemplateType getTasksTemplateType() {
		return null;
	}

	protected boolean isNodeJSEnabled() {
		return false;
	}

	private void getLatestNodejsNPMVersions() {
		// Only versionsObtained updates the fields; cached versions are ignored. The first entry
		// of the sorted list is taken as the latest.
		NPMVersionProvider.getInstance().getVersions(new IVersionCallback() {

			@Override
			public void cachedVersionsObtained(String[] availableVersions) {
			}

			@Override
			public void versionsObtained(String[] availableVersions) {
				VersionHandler versionHandler = new VersionHandler();
				List<String> sortedVersions = versionHandler.getSortedVersions(availableVersions, 3, 2, 1);
				if (sortedVersions.size() > 0) {
					latestNPMVersion = sortedVersions.get(0);
				}
			}
		});
		NodejsVersionProvider.getInstance().getVersions(new IVersionCallback() {

			@Override
			public void versionsObtained(String[] availableVersions) {
				VersionHandler versionHandler = new VersionHandler();
				List<String> sortedVersions = versionHandler.getSortedVersions(availableVersions, 3, 2, 1);
				if (sortedVersions.size() > 0) {
					latestNodeJSVersion = sortedVersions.get(0);
				}
			}

			@Override
			public void cachedVersionsObtained(String[] availableVersions) {
			}
		});
	}

	protected void refreshProject() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(
				newProject.getName());
		// if not found, we'll at least try to refresh the new project object
		project = (project != null ? project : newProject);
		try {
			// A full-depth refresh is needed so files written straight to disk by the unzip become
			// workspace resources; any failure is only logged.
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
	}
}
