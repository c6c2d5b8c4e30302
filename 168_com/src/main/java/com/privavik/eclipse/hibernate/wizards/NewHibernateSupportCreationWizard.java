/*
 * Adds Hibernate support to an existing project through a wizard whose pages and finish steps
 * depend on whether the project is a Spring project, a flag fixed in the constructor. addPages
 * builds one of two page sets, getNextPage routes between them from the user's choices, and
 * canFinish follows that same route. performFinish runs one workspace operation: install the
 * nature, then the libraries (copied jars or classpath containers), then either a Hibernate config
 * file or a Spring config file with session factory bean, then JDBC drivers and an optional
 * session factory class. The project's load policy is disabled when the wizard is built and is
 * re-enabled only when that operation reaches its end, just before the changes are committed.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.portability.ProblemDialog;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.builder.HibernateConfigurationInstaller;
import com.privavik.eclipse.hibernate.builder.HibernateProjectInstaller;
import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.DriverDetailsPage;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.configuration.SpringConfigurationInstaller;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Also listens for page changes so it can refresh a data source page with the main page's current
 * choices each time that page is shown.
 */
public class NewHibernateSupportCreationWizard extends NewHibernateWizard
		implements IPageChangedListener {
	/**
	 * Supplies the checked libraries, the copy-or-container install choice, the copy folder and
	 * the Hibernate 3 flag; every route starts from this page.
	 */
	private NewHibernateSupportMainWizardPage _mainPage;
	/**
	 * Created only for non-Spring projects and stays null otherwise; openEditorIfRequired relies
	 * on that null to tell the two kinds apart.
	 */
	private NewHibernateSupportNewConfigWizardPage _configPage;
	private NewHibernateSupportDetailsWizardPage _detailsPage;
	/**
	 * Created only for Spring projects; the page after it decides which Spring branch
	 * performFinish takes.
	 */
	private NewHibernateConfigFileChoicePage _configChoicePage;
	/**
	 * Set once in the constructor and read by addPages, getNextPage, performFinish and
	 * openEditorIfRequired, so all four agree on the same page set.
	 */
	private boolean isSpringProject;
	private NewSpringDatasourceWizardPage _connectionDetailsPage;
	/**
	 * This page and the next are not added with addPage; they get the wizard through setWizard and
	 * are reached only through getNextPage.
	 */
	private NewSpringDatasourceWizardPage _connectionDetailsHibernatePage;
	private NewSpringDatasourceWizardPage _connectionDetailsSpringPage;

	public NewHibernateSupportCreationWizard(HibernateProject theProject) {
		super(theProject);
		setDefaultPageImageDescriptor(HibernateCore.getDefault()
				.getImageDescriptor(
						"icons/wizban/hibernate_enable_wizban.gif")); //$NON-NLS-1$
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.NewHibernateSupportCreationWizard_dialog_title_new_hibernate_project);
		setNeedsProgressMonitor(true);
		// Stays disabled until performFinish reaches its last steps; every early return in the
		// finish operation leaves it disabled.
		theProject.disableLoadPolicy();
		isSpringProject = SpringIntegrationUtils.isSpringProject(getProject());
	}

	/**
	 * Always returns true, so the wizard closes even when a step failed. Failures are reported in
	 * dialogs, not through this return value.
	 */
	public final boolean performFinish() {
		try {
			// All resource changes below run inside one workspace operation, so they are applied
			// as a single batch.
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor)
						throws CoreException, InvocationTargetException,
						InterruptedException {
					// The 100 units are split as 10 for the nature, 10 worked directly, 50 for
					// libraries, 10 for a config file and 10 for the session factory class.
					monitor.beginTask(
							Messages.NewHibernateSupportCreationWizard_taskname_adding_hibernate_support,
							100);
					IStatus status = installNature(new SubProgressMonitor(
							monitor, 10));
					// A failed nature install stops here, before any library or configuration
					// work.
					if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
						ErrorDialog
								.openError(
										null,
										Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
										Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_nature,
										status);
						return;
					}
					monitor.worked(10);
					status = installSupportLibraries(new SubProgressMonitor(
							monitor, 50));
					// A cancelled library install removes the nature just added, so the project
					// does not keep a nature without its libraries.
					if (status.getSeverity() == IStatus.CANCEL) {
						// We were cancelled. We need to remove the hibernate
						// nature
						HibernateProjectInstaller
								.uninstallNature(getProject());
						return;
					}
					// Other library problems are only reported; configuration still goes ahead.
					if (!status.isOK()) {
						ProblemDialog
								.openError(
										null,
										Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
										Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_libraries,
										status);
					}

					// The library result has already been reported, so the checks below start from OK.
					status = Util.getOKStatus();
					if (!isSpringProject) {
						if (getHibernateProject().isCreateConfigFile()) {
							// Passes null for the file path, leaving the location to
							// HibernateConfigurationInstaller, and the non-Spring connection page
							// for the connection settings.
							status = createConfiguration(
									new SubProgressMonitor(monitor, 10), null,
									_connectionDetailsPage,
									getHibernateProject());
						}
						// Drivers are copied before the config result is checked, so they are
						// installed even when the config file could not be created.
						installJdbcDrivers(_connectionDetailsPage);
						if (status.getSeverity() == IStatus.ERROR
								&& !status.isOK()) {
							ErrorDialog
									.openError(
											null,
											Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
											Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_config_file,
											status);
							return;
						}

					} else {
						// The page reached from the choice page selects the branch: a Hibernate
						// config page here, otherwise the Spring config page.
						IWizardPage nextPage = _configChoicePage.getNextPage();
						if (nextPage instanceof NewHibernateHibernateConfigChosenPage) {
							NewHibernateHibernateConfigChosenPage page = (NewHibernateHibernateConfigChosenPage) nextPage;
							HibernateProject hibernateProject = NewHibernateSupportCreationWizard.this
									.getHibernateProject();
							String configFileWithPath = page.getConfigFile()
									.getFullPath().toString();
							// The path is recorded on the project before the file is created, so
							// it is set even if creation then fails.
							hibernateProject.setConfigFile(configFileWithPath);
							if (page.createNewFile()) {
								status = createConfiguration(new SubProgressMonitor(
										monitor, 10), configFileWithPath,
										_connectionDetailsHibernatePage,
										hibernateProject);
								if (status.getSeverity() == IStatus.ERROR) {
									ErrorDialog
											.openError(
													null,
													Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
													Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_config_file,
													status);
									return;
								}
							}
							// A chosen existing configuration also gets a session factory bean
							// that points at the Hibernate config file.
							Object config = page.getChosenConfig();
							if (config != null) {
								addHibernateConfigReference(page, config);
							}
							installJdbcDrivers(_connectionDetailsHibernatePage);

						} else {
							// The user wants to register Spring config with
							// Hibernate Nature
							NewHibernateSpringConfigChosenPage page = (NewHibernateSpringConfigChosenPage) nextPage;
							IFile configFile = page.getConfigFile();
							// Install the spring configuration file
							SpringConfigurationInstaller.installConfigFile(
									getProject(), configFile,
									page.createNewFile(), false,
									new SubProgressMonitor(monitor, 10));
							hibernateProject.setConfigFile(configFile
									.getFullPath().toString());
							boolean hibernate3 = HibernateUtils
									.isHibernate3Project(hibernateProject);
							String sessionFactoryId = page
									.getSessionFactoryId();
							if (page.createNewSessionFactory()) {
								// The user wants to create a new session
								// factory...

								// Check if we need to create a DataSource as
								// well...
								NewSpringDatasourceWizardPage dsWizardPage = null;
								// A data source bean is generated only when connection details
								// were entered; otherwise null is passed and no data source is
								// created.
								if (_connectionDetailsSpringPage
										.specifyConnectionDetails()) {
									// we need to create a data source...
									dsWizardPage = _connectionDetailsSpringPage;
								}
								SpringHibernateUtils
										.createNewSessionFactory(
												configFile,
												sessionFactoryId,
												HibernateUtils
														.getLocalSessionFactoryClassName(
																hibernateProject),
												null, dsWizardPage, hibernate3);
							}
							// The id is stored whether the bean was just created or already
							// existed in the Spring file.
							hibernateProject.setSessionFactoryId(sessionFactoryId);
							installJdbcDrivers(_connectionDetailsSpringPage);
						}
					}

					// When no session factory class is requested, status still holds the earlier
					// config result, which is not an error at this point because error cases
					// returned above.
					if (getHibernateProject().isCreateSessionFactory()) {
						status = _detailsPage
								.createSessionFactory(new SubProgressMonitor(
										monitor, 10));
					}
					if (status.getSeverity() == IStatus.ERROR && !status.isOK()) {
						ErrorDialog
								.openError(
										null,
										Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
										Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_create_sf,
										status);
						return;
					}
					monitor.done();
					// Re-enabling the load policy before commitChanges is the counterpart to
					// disabling it in the constructor and addPages.
					getHibernateProject().enableLoadPolicy();
					getHibernateProject().commitChanges();
					openEditorIfRequired();
				}

			};
			// Run without forking and without cancel, so the operation runs on the UI thread and
			// the dialogs above can open directly.
			getContainer().run(false, false, op);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Throwable t = e.getTargetException();
			// A CoreException keeps its own status; any other cause is wrapped as an ERROR whose
			// message is the cause's string form.
			IStatus error = t instanceof CoreException ? ((CoreException) t)
					.getStatus() : new StatusInfo(IStatus.ERROR, String.valueOf(t));
			ErrorDialog
					.openError(
							getShell(),
							Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
							null, error);
		} catch (InterruptedException e) {
		}

		return true;
	}

	private void installJdbcDrivers(NewSpringDatasourceWizardPage dataSourcePage) {
		// Copying is opt-in per page; when chosen, the page's profile selects which driver
		// libraries go into the project.
		if (!dataSourcePage.copyJdbcDrivers()) {
			return;
		}

		DriverDetailsPage.installJdbcDriverLibs(getHibernateProject(),
				getProject(), dataSourcePage.getProfile());
	}

	private void addHibernateConfigReference(
			NewHibernateHibernateConfigChosenPage page, Object config) {
		String sessionFactoryId = page.getSessionFactoryId();
		// A null file is treated as the bean id already existing: a warning is logged and no
		// session factory bean is created.
		IFile configFile = SpringIntegrationUtils.getFileForConfig(config,
				sessionFactoryId, false);
		if (configFile != null) {
			SpringHibernateUtils.createNewSessionFactory(configFile,
					sessionFactoryId, HibernateUtils.getLocalSessionFactoryClassName(
							getHibernateProject()), page.getConfigFile());
		} else {
			HibernateCore.getDefault().log(
					new StatusInfo(
							IStatus.WARNING,
							new StringBuilder("Bean with id '").append(sessionFactoryId).append("' already existed. Reference not created").toString())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Spring projects always open an editor; non-Spring projects follow the config page's
	 * checkbox, and either way the choice is saved as a preference.
	 */
	private void openEditorIfRequired() {
		boolean openOnCreate;
		if (!isSpringProject) {
			openOnCreate = _configPage.openEditor();
		} else {
			openOnCreate = true;
		}
		IPreferenceStore store = HibernateCore.getDefault()
				.getPreferenceStore();
		store.setValue("openconfigoncreate", openOnCreate); //$NON-NLS-1$

		if (openOnCreate) {
			// The project's config file path is taken as a workspace-relative path and resolved
			// from the workspace root.
			IFile configFile = HibernateCore.getWorkspace().getRoot().getFile(
					new Path(getHibernateProject().getConfigFile()));
			IWorkbenchPage page = HibernateCore.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			try {
				String id;
				// Only Spring projects have a null _configPage, so the choice page is consulted
				// only when it exists; the Spring editor is used when a Spring file was chosen,
				// the Hibernate XML editor otherwise.
				if (_configPage == null
						&& !(_configChoicePage.getNextPage() instanceof NewHibernateHibernateConfigChosenPage)) {
					id = "com.privavik.eclipse.springframework.springconfigeditor"; //$NON-NLS-1$
				} else {
					id = "com.privavik.eclipse.hibernate.editors.HibernateConfigXMLEditor"; //$NON-NLS-1$
				}

				page.openEditor(new FileEditorInput(configFile), id);
			} catch (PartInitException e) {
				// An editor that cannot be opened is only logged; the finish has already
				// committed.
				HibernateCore.getDefault().log("Unable to open Hibernate Configuration Editor", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Non-Spring order is main, config, connection, details; Spring order is main, choice,
	 * details, with the two data source pages kept off the list.
	 */
	public void addPages() {
		super.addPages();
		getHibernateProject().disableLoadPolicy();
		_mainPage = new NewHibernateSupportMainWizardPage(getHibernateProject());
		addPage(_mainPage);
		if (!isSpringProject) {
			_configPage = new NewHibernateSupportNewConfigWizardPage(
					getHibernateProject(), false);
			addPage(_configPage);
			_connectionDetailsPage

			= new NewSpringDatasourceWizardPage(getJavaProject(), 0);
			addPage(_connectionDetailsPage);
			_detailsPage = new NewHibernateSupportDetailsWizardPage(
					getHibernateProject(), false);
			addPage(_detailsPage);
		} else {
			_configChoicePage = new NewHibernateConfigFileChoicePage(
					getHibernateProject());
			addPage(_configChoicePage);
			_connectionDetailsHibernatePage = new NewSpringDatasourceWizardPage(
					getJavaProject(),
					0);
			_connectionDetailsHibernatePage.setWizard(this);
			_connectionDetailsSpringPage = new NewSpringDatasourceWizardPage(
					getJavaProject(),
					2);
			_connectionDetailsSpringPage.setWizard(this);
			_detailsPage = new NewHibernateSupportDetailsWizardPage(
					getHibernateProject(), false);
			addPage(_detailsPage);
		}
		// Register ourselves as the page changed listener so that we can handle
		// the special case needed by the Data Source page...
		getWizardDialog().addPageChangedListener(this);
	}

	public NewHibernateSupportDetailsWizardPage getDetailsPage() {
		return _detailsPage;
	}

	public NewHibernateSupportMainWizardPage getMainPage() {
		return _mainPage;
	}

	protected IStatus installNature(IProgressMonitor monitor) {
		return HibernateProjectInstaller.installNature(getProject(), monitor);
	}

	/**
	 * A null or empty selection returns OK without touching the classpath or the file system.
	 */
	protected IStatus installSupportLibraries(IProgressMonitor theMonitor) {
		IStatus status = Util.getOKStatus();
		List libList = _mainPage.getCheckedLibraries();
		if (libList == null || libList.isEmpty()) {
			// we have nothing to install so we don't do anything
			return status;
		}
		if (_mainPage.isCopyInstallMethod()) {
			status = installExplodedLibraryContainers(theMonitor);
		} else {
			status = installLibraryContainers(theMonitor);
		}
		return status;
	}

	/**
	 * Modules are added to the classpath one at a time as they are met, and a failing one is
	 * logged and skipped; user library names are collected and appended together afterwards; any
	 * other element type is ignored.
	 */
	protected IStatus installLibraryContainers(IProgressMonitor theMonitor) {
		IStatus status = Util.getOKStatus();

		// Add the Hibernate libraries into the project
		List libListElement = _mainPage.getCheckedLibraries();
		List userContainers = new LinkedList();

		Iterator iter = libListElement.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof Module) {
				Module module = (Module) element;
				try {
					J2EEProjectUtil.addLibraryToClasspath(getJavaProject(),
							module.getMeLibraryId());
				} catch (CoreException ex) {
					ex.printStackTrace();
					HibernateCore.getDefault().log(ex);
				}
			} else if (element instanceof String) {
				IPath userLibPath = JavaMetaUtils
						.getUserLibraryPath((String) element);

				IClasspathEntry entry = JavaCore.newContainerEntry(userLibPath);
				userContainers.add(entry);
			}
		}

		ArrayList containers = new ArrayList(userContainers.size());
		IClasspathEntry[] prjCPEntries = (IClasspathEntry[]) null;
		try {
			prjCPEntries = getJavaProject()
					.getRawClasspath();

		} catch (JavaModelException ex) {
			HibernateCore.getDefault().log("error", ex, //$NON-NLS-1$
					IStatus.ERROR);
			status = new StatusInfo(
					IStatus.ERROR,
					Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_access_build_path);
			return status;
		}
		// Existing entries come first, so the new user library containers end up after them on the
		// build path.
		containers.addAll(Arrays.asList(prjCPEntries));
		// Add the new classpath entries into the ones already existing.
		iter = userContainers.iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			containers.add(element);
		}
		// Writes the classpath only when something was appended: 5 existing entries plus 2 user
		// libraries gives 7 > 5, so it is set; with only Modules selected the size stays 5 and
		// nothing is written.
		if (containers.isEmpty() == false
				&& containers.size() > prjCPEntries.length) {
			try {
				IClasspathEntry[] newCPEntries = JavaMetaUtils
						.getCleanCPEntries(containers, getJavaProject());
				getJavaProject().setRawClasspath(newCPEntries, theMonitor);
			} catch (JavaModelException ex) {
				HibernateCore.getDefault().log(ex);
				// A failed write is logged and returned as an ERROR with the build path message,
				// which performFinish reports.
				status = new StatusInfo(
						IStatus.ERROR,
						Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_access_build_path);
			}
		}

		return status;

	}

	/**
	 * Turns each checked library into its jar paths: a Module through its classpath container, a
	 * user library name through its entries, keeping only entries that resolve.
	 */
	public ArrayList getExplodedLibPaths() {
		List libList = _mainPage.getCheckedLibraries();
		// calculate the list based on the user's settings. Just get the paths.
		ArrayList libPaths = new ArrayList(libList.size());
		Iterator iter = libList.iterator();
		while (iter.hasNext()) {
			IClasspathEntry[] cpEntries = (IClasspathEntry[]) null;
			Object element = iter.next();
			if (element instanceof Module) {
				Module module = (Module) element;
				try {
					MEClasspathContainer container = MEClasspathContainerManager
							.newMEClasspathContainer(module.getMeLibraryId());
					cpEntries = container.getClasspathEntries();
				} catch (Exception ex) {
					ex.printStackTrace();
					HibernateCore.getDefault().log(ex);
				}
			} else if (element instanceof String) {
				String userLibName = (String) element;
				cpEntries = ClasspathUtil.getUserLibraryEntries(
						getJavaProject(), userLibName);
			}
			// Add the path of each resolved entry to the list.
			if (cpEntries != null) {
				for (int i = 0; i < cpEntries.length; i++) {
					IClasspathEntry entry = cpEntries[i].getResolvedEntry();
					if (entry != null) {
						libPaths.add(entry.getPath());
					}
				}
			}
		}
		return libPaths;
	}

	protected IStatus installExplodedLibraryContainers(
			IProgressMonitor monitor) {
		IStatus status = Util.getOKStatus();
		ArrayList libPaths = getExplodedLibPaths();
		// When nothing resolves to a jar the user is told, and OK is returned, so performFinish
		// continues without libraries.
		if (libPaths.isEmpty()) {
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					MessageDialog
							.openInformation(
									null,
									Messages.NewHibernateSupportCreationWizard_dialog_title_add_hibenate_capabilities,
									Messages.NewHibernateSupportCreationWizard_dialog_message_cannot_resolve_libraries_to_jars);
				}
			});
			return status;
		}
		boolean overwriteExisting = false;
		IPath installFolder = new Path(_mainPage.getLibraryInstallLocation());
		// Finds jars that already exist in the target folder under the same names before anything
		// is copied.
		IFile[] collisions = SpringConfigurationInstaller.findPathCollisions(
				getJavaProject().getProject(), installFolder,
				(IPath[]) libPaths.toArray(new IPath[libPaths.size()]));
		if ((collisions != null) && (collisions.length > 0)) {
			StringBuffer buf = new StringBuffer(512);
			// Each colliding file name goes on its own line, indented four spaces, followed by the
			// keep-or-replace question.
			for (int i = 0; i < collisions.length; i++) {
				buf.append("    "); //$NON-NLS-1$
				buf.append(collisions[i].getName()).append("\n"); //$NON-NLS-1$
			}
			buf.append(Messages.NewHibernateSupportCreationWizard_dialog_message_keep_replace_resources);
			final String msg = Util
					.format(
							Messages.NewHibernateSupportCreationWizard_message_files_already_exist,
							buf.toString());

			// A one-element array lets the Runnable hand the pressed button back to this method.
			final int[] dialogResultHolder = new int[1];

			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					// Button indexes are 0 keep existing (the default), 1 replace and 2 cancel;
					// the return code is the pressed index.
					MessageDialog dialog = new MessageDialog(
							null,
							Messages.NewHibernateSupportCreationWizard_dialog_title_confliciting_resources,
							null,
							msg,
							MessageDialog.QUESTION,
							new String[] {
									Messages.DriverDetailsPage_button_keep_existing,
									Messages.DriverDetailsPage_button_replace,
									IDialogConstants.CANCEL_LABEL }, 0);
					dialog.open();
					dialogResultHolder[0] = dialog.getReturnCode();
				}
			});
			int result = dialogResultHolder[0];
			// Cancel or closing the dialog skips the copy but returns OK, so performFinish does
			// not take its cancel branch and the nature stays.
			if (result == 2 || result < 0) {
				return status;
			}
			// Only Replace overwrites existing files; Keep copies with overwriting turned off.
			overwriteExisting = result == 1;
		}

		status = SpringConfigurationInstaller.installLibraries(getJavaProject()
				.getProject(), installFolder, (IPath[]) libPaths
				.toArray(new IPath[libPaths.size()]), overwriteExisting, true,
				monitor);
		// The error is shown here, and the non-OK status is also returned to performFinish, which
		// reports it as well.
		if (!status.isOK()) {
			final IStatus localStatus = status;
			// Okay report that we had problems...
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					ErrorDialog
							.openError(
									null,
									Messages.NewHibernateSupportCreationWizard_dialog_error_title_hibernate_install_problems,
									Messages.NewHibernateSupportCreationWizard_dialog_error_message_unable_install_hibernate_libraries,
									localStatus);
				}
			});
		}

		return status;
	}

	/**
	 * Builds the connection settings only when a page is given and asks for them; otherwise a null
	 * configuration goes to the installer.
	 */
	protected static IStatus createConfiguration(IProgressMonitor monitor,
			String configFileWithPath,
			NewSpringDatasourceWizardPage _connectionDetailsPage,
			HibernateProject hibernateProject) {
		HibernateConfiguration conf = null;
		if (_connectionDetailsPage != null
				&& _connectionDetailsPage.specifyConnectionDetails()) {
			conf = new HibernateConfiguration(hibernateProject);
			conf.setUsername(_connectionDetailsPage.getUsername());
			conf.setPassword(_connectionDetailsPage.getPassword());
			conf.setUrl(_connectionDetailsPage.getURL());
			conf.setDialect(_connectionDetailsPage.getDialect());
			if (_connectionDetailsPage.enableAutoGenDDL()) {
				// "update" is set only when automatic DDL is enabled; otherwise the setting is
				// left as the configuration has it.
				conf.setAutoGenDDL("update"); //$NON-NLS-1$
			}
			String profile = _connectionDetailsPage.getProfile();
			conf.setMEProfile(profile);
			// With a JDBC driver the class name is the driver class; without one the name is the
			// data source and the class name is the factory class.
			if (_connectionDetailsPage.isJDBCDriverChosen()) {
				conf.setUseDriver(true);
				conf.setClassName(_connectionDetailsPage.getDriver());
			} else {
				conf.setUseDriver(false);
				conf.setName(_connectionDetailsPage.getDataSource());
				conf.setClassName(_connectionDetailsPage.getFactoryClass());
			}
		}
		IStatus status = HibernateConfigurationInstaller.installConfigFile(conf,
				hibernateProject, configFileWithPath, true, monitor);

		return status;
	}

	/**
	 * Routing must match the pages performFinish reads, since canFinish also walks this method.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (!isSpringProject) {
			if (page == _configPage) {
				// An existing config file needs no connection details, so the route skips straight
				// to the details page.
				if (_configPage.createNewConfigFile()) {
					return _connectionDetailsPage;
				} else {
					return _detailsPage;
				}
			} else {
				return super.getNextPage(page);
			}
		} else {
			// Spring routing: the choice page names its own successor, each config page leads to
			// its data source page only when something new is created, and every data source page
			// leads to the details page.
			if (page instanceof NewHibernateConfigFileChoicePage) {
				NewHibernateConfigFileChoicePage cPage = (NewHibernateConfigFileChoicePage) page;
				return (cPage.getNextWizardPage());
			} else if (page instanceof NewHibernateSpringConfigChosenPage) {
				if (((NewHibernateSpringConfigChosenPage) page)
						.createNewDataSource()) {
					return _connectionDetailsSpringPage;
				} else {
					return _detailsPage;
				}
			} else if (page instanceof NewHibernateHibernateConfigChosenPage) {
				if (((NewHibernateHibernateConfigChosenPage) page)
						.createNewFile()) {
					return _connectionDetailsHibernatePage;
				} else {
					return _detailsPage;
				}
			} else if (page instanceof NewSpringDatasourceWizardPage) {
				return _detailsPage;
			} else {
				return super.getNextPage(page);
			}
		}
	}

	/**
	 * Walks the current route from the main page and stops at the first incomplete page, so only
	 * pages on the chosen route can block Finish; for example a non-Spring project with an
	 * existing config file checks main, config and details.
	 */
	public boolean canFinish() {
		boolean canFinish = true;
		IWizardPage page = _mainPage;
		while (page != null && canFinish) {
			canFinish &= page.isPageComplete();
			page = getNextPage(page);
		}
		return canFinish;
	}

	// Special listener for page changes
	public void pageChanged(PageChangedEvent event) {
		Object selPage = event.getSelectedPage();
		if (selPage instanceof NewSpringDatasourceWizardPage) {
			((NewSpringDatasourceWizardPage) selPage)
					.updateProjectDetails(_mainPage.isHibernate3(), getJavaProject());
			((NewSpringDatasourceWizardPage) selPage)
					.setSupportLibPaths(getExplodedLibPaths());
		}

	}
}
