/*
 * Finds BIRT report, template and library files in workspace projects with the BIRT runtime facet
 * whose ODA data sources use a changed connection profile, lets the user confirm which to update,
 * then rewrites their connection properties or copies driver jars and revalidates them.
 * syncReportingProjects resets the shared state and schedules SearchJob, which walks each project
 * through processContainer and processReport. That walk fills contentToBeSynced and
 * contentToBeRevalidated. SearchJobListener then shows SyncSelectionDialog on the UI thread and
 * either schedules UpdateJob or validates straight away, and UpdateJobListener revalidates and
 * clears the profile state after a successful update. The closeModule flag is set by
 * getReportModel and read by the caller's finally block, so each model must be released before the
 * next one is opened.
 */
package com.privavik.eclipse.reporting.sync;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.oda.ui.core.PluginCore;
import com.privavik.eclipse.reporting.oda.ui.util.MEDriverManager;
import com.privavik.eclipse.reporting.validator.DataSourceDescriptor;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.birt.integration.wtp.ui.project.facet.IBirtFacetConstants;
import org.eclipse.birt.report.designer.ui.editors.MultiPageReportEditor;
import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.validation.internal.ui.SaveFilesHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;

public class SyncService {
	private SearchJob searchJob;
	private SearchJobListener searchJobListener;
	private UpdateJob updateJob;
	private UpdateJobListener updateJobListener;
	/**
	 * SyncResource entries found by the search that still need an update; cleared when a sync
	 * starts and after a successful update.
	 */
	private List contentToBeSynced = new ArrayList();
	/**
	 * Holds both IFile entries (up to date but carrying validation markers) and SyncResource
	 * entries; validateReportingResources accepts either kind.
	 */
	private List contentToBeRevalidated = new ArrayList();
	private IConnectionProfile profile;
	/**
	 * Second name that a data source's meDriver may match, besides the profile's current name;
	 * null when not given.
	 */
	private String profileOrifginalName = null;
	
	private DesignEngine designEngine;
	private SessionHandle session;
	/**
	 * True when getReportModel opened the module from disk through session, so the caller must
	 * close or save it; false when the model belongs to an open editor.
	 */
	private boolean closeModule = false;

	/**
	 * The design engine and its session are created once here and shared by every later model
	 * load.
	 */
	public SyncService() {
		initDesignConfig();
	}

	/**
	 * The listener is added before schedule so the job's done event cannot be missed; the lists
	 * are cleared so results from an earlier run don't leak into this one.
	 */
	public void syncReportingProjects(IConnectionProfile changedProfile, String name) {
		profile = changedProfile;
		profileOrifginalName = name;
		contentToBeSynced.clear();
		contentToBeRevalidated.clear();
		searchJob = new SearchJob(Messages.SyncService_search_job_name);
		// 50 is Job.DECORATE, the lowest job priority.
		searchJob.setPriority(50);
		searchJobListener = new SearchJobListener();
		Job.getJobManager().addJobChangeListener(searchJobListener);
		searchJob.schedule();
	}

	private class SearchJob extends Job {
		private IStatus status = Status.OK_STATUS;

		public SearchJob(String name) {
			super(name);
		}

		/**
		 * A cancellation or CoreException becomes the job's result; with no exception the result
		 * is the Status.OK_STATUS singleton, which SearchJobListener tests for by identity.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			ArrayList statusList = new ArrayList();
			monitor.beginTask(Messages.SyncService_check_task_name, 1);
			try {
				performSearch(new SubProgressMonitor(monitor, 1));
				monitor.worked(1);
				monitor.done();
			} catch (OperationCanceledException e) {
				statusList.add(Status.CANCEL_STATUS);
			} catch (CoreException e) {
				statusList.add(e.getStatus());
			}
			if (statusList.size() == 0)
				status = Status.OK_STATUS;
			else if (statusList.size() == 1)
				status = (IStatus) statusList.get(0);
			else {
				IStatus[] children = (IStatus[]) statusList
						.toArray(new IStatus[statusList.size()]);
				status = new MultiStatus("com.privavik.eclipse.reporting", //$NON-NLS-1$
						IStatus.INFO, children, "", null); //$NON-NLS-1$
			}
			return status;
		}

		/**
		 * Projects whose facet lookup throws CoreException are skipped, but each project still
		 * counts one unit of work, so the progress total stays equal to the project count.
		 */
		public void performSearch(IProgressMonitor monitor)
				throws OperationCanceledException, CoreException {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject[] projects = workspace.getRoot().getProjects();
			if (projects != null) {
				monitor.beginTask(Messages.SyncService_check_projects_, projects.length);
				for (int i = 0; i < projects.length; i++) {
					try {
						IProject project = projects[i];
						IFacetedProject fp = ProjectFacetsManager.create(project);
						if (fp != null && fp.hasProjectFacet(IBirtFacetConstants.BIRT_RUNTIME_FACET)) {
							processContainer(project);
						}
					} catch (CoreException e) {
						// ignore
					}
					monitor.worked(1);
				}
				monitor.done();
			}
		}
	}

	private class SearchJobListener extends JobChangeAdapter {
		public void done(final IJobChangeEvent event) {
			// The listener is registered with the global job manager and sees every job that
			// finishes, so it acts only on its own search job and then unregisters itself.
			if (event.getJob() == searchJob) {
				Job.getJobManager().removeJobChangeListener(this);

				Job.getJobManager().cancel(searchJob);

				// Identity comparison: a cancelled or failed search skips both the dialog and
				// validation.
				if (event.getResult() == Status.OK_STATUS) {
					// Everything that needed syncing is revalidated whether or not the user
					// confirmed the update. A confirmed update revalidates once it is done.
					contentToBeRevalidated.addAll(contentToBeSynced);
					// One-element array so the anonymous Runnable can set a flag that is still
					// readable after syncExec returns.
					final boolean[] updating = new boolean[1];
					if (contentToBeSynced.size() > 0) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								SyncSelectionDialog confirmDialog = new SyncSelectionDialog(
										Display.getDefault().getActiveShell(),
										contentToBeSynced);
								List selectedContent = confirmDialog.getSelectedContent();
								if (confirmDialog.open() == Window.OK) {
									updating[0] = true;
									updateReportingResources(selectedContent);
								}
							}
						});

					}
					// When an update was started, revalidation is left to UpdateJobListener so
					// files are validated only after their properties have been rewritten.
					if (!updating[0] && contentToBeRevalidated.size() > 0)
						validateReportingResources(contentToBeRevalidated);
				}
			}
		}
	}

	/**
	 * 10 is Job.INTERACTIVE; setUser(true) reports the job to the user as user-initiated, so its
	 * progress is shown to them.
	 */
	public void updateReportingResources(List selectedContentToBeSynced) {
		updateJob = new UpdateJob(Messages.SyncService_update_job_name);
		updateJob.setPriority(10);
		updateJob.setContent(selectedContentToBeSynced);
		updateJob.setUser(true);
		updateJobListener = new UpdateJobListener();
		Job.getJobManager().addJobChangeListener(updateJobListener);
		updateJob.schedule();
	}

	/**
	 * Converts the mixed list to plain resources; any item that is not an IResource is cast to
	 * SyncResource. Validation is posted to the UI thread with asyncExec because this is called
	 * from job listeners.
	 */
	private void validateReportingResources(List selectedResources) {
		final List resources = new ArrayList();
		if (selectedResources != null && selectedResources.size() > 0) {
			for (Iterator resourceIter = selectedResources.iterator(); resourceIter.hasNext();) {
				Object item = resourceIter.next();
				if (item instanceof IResource) {
					resources.add(item);
				} else {
					resources.add(((SyncResource) item).getResource());
				}
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					validateResources(resources);
				}
			});
		}
	}

	/**
	 * The passed list is changed in place: files open in dirty editors are removed before the
	 * selection is built. The validation action is then fed a throwaway Action and the selection,
	 * and run.
	 */
	private void validateResources(List resources) {
		if (resources != null && resources.size() > 0) {
			// files open in dirty editors are left out of validation
			IEditorPart[] editors = SaveFilesHelper.getDirtyEditors(resources);
			for (int i = 0; i < editors.length; i++) {
				IEditorInput input = editors[i].getEditorInput();
				if (input instanceof FileEditorInput) {
					resources.remove(((FileEditorInput) input).getFile());
				}
			}
			ValidationMenuAction valAction = new ValidationMenuAction();
			valAction.selectionChanged(new Action() {
			}, new StructuredSelection(resources));
			valAction.run(null);
		}
	}

	/**
	 * Collects every project with the BIRT runtime facet and validates them on the calling thread;
	 * facet lookup failures only skip that project.
	 */
	public void validateWorkspace() {
		List resources = new ArrayList();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();
		if (projects != null) {
			for (int i = 0; i < projects.length; i++) {
				try {
					IProject project = projects[i];
					IFacetedProject fp = ProjectFacetsManager.create(project);
					if (fp != null && fp.hasProjectFacet(IBirtFacetConstants.BIRT_RUNTIME_FACET)) {
						resources.add(project);
					}
				} catch (CoreException e) {
					// ignore
				}
			}
		}
		validateResources(resources);
		resources = null;
	}

	private class UpdateJob extends Job {
		private IStatus status = Status.OK_STATUS;
		private List content;

		public UpdateJob(String name) {
			super(name);
		}

		public void setContent(List content) {
			this.content = content;
		}

		/**
		 * The status is reset on each run; only a cancellation turns it into CANCEL_STATUS.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			status = Status.OK_STATUS;
			try {
				monitor.beginTask("", 1); //$NON-NLS-1$
				performUpdate(new SubProgressMonitor(monitor, 1));
				monitor.worked(1);
				monitor.done();
			} catch (OperationCanceledException e) {
				status = Status.CANCEL_STATUS;
			}
			return status;
		}

		/**
		 * Each resource's items are split by sync type, which processReport builds as 1 for
		 * changed properties plus 2 for missing jars. So 1 means properties only, 2 means jars
		 * only, and 3 means both; other values are ignored. Each resource counts one unit of work.
		 */
		private void performUpdate(IProgressMonitor monitor) {
			monitor.beginTask(Messages.SyncService_update_task_name, content.size());
			for (Iterator contentIter = content.iterator(); contentIter.hasNext();) {
				final SyncResource syncResource = (SyncResource) contentIter.next();
				final List templateSync = new ArrayList();
				final List jarSync = new ArrayList();
				for (Iterator syncResourceIter = syncResource.getSyncItems()
						.iterator(); syncResourceIter.hasNext();) {
					final SyncItem syncItem = (SyncItem) syncResourceIter.next();
					switch (syncItem.getSyncType()) {
					case 1: // properties
						templateSync.add(syncItem);
						break;
					case 2: // jars
						jarSync.add(syncItem);
						break;
					case 3: // properties and jars
						templateSync.add(syncItem);
						jarSync.add(syncItem);
						break;
					}
				}
				if (templateSync.size() > 0) {
					updateTemplates(syncResource, templateSync, monitor);
					templateSync.clear();
				}
				if (jarSync.size() > 0) {
					updateJars(syncResource, jarSync);
					jarSync.clear();
				}
				monitor.worked(1);
			}
			monitor.done();
		}

		/**
		 * The model may belong to an open editor, so the property edits run on the UI thread
		 * through syncExec. A model opened from disk is then saved, its session closed and the
		 * file refreshed so the workspace sees the new content. An editor's model is left dirty in
		 * that editor.
		 */
		private void updateTemplates(final SyncResource syncResource, final List items,
				IProgressMonitor monitor) {
			final ModuleHandle module = getReportModel(syncResource.getResource(),
					syncResource.getResourcePath());
			try {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						DataSourceHandle dataSource;
						for (Iterator itemsIter = items.iterator(); itemsIter.hasNext();) {
							SyncItem item = (SyncItem) itemsIter.next();
							dataSource = module
									.findDataSource(item.getDataSourceName());
							try {
								// Five ODA properties are copied from the current profile; a
								// failure on one data source is logged and the loop goes on to the
								// next item.
								dataSource.setStringProperty(
										"meDriver", profile.getName()); //$NON-NLS-1$
								dataSource.setStringProperty(
										"odaDriverClass", //$NON-NLS-1$
										getProfileDriver(profile)
												.getDriverClassName());
								dataSource.setStringProperty("odaURL", //$NON-NLS-1$
										profile.getUrl());
								dataSource.setStringProperty(
										"odaUser", profile.getUserName()); //$NON-NLS-1$
								dataSource.setStringProperty(
										"odaPassword", profile //$NON-NLS-1$
												.getPassword());
							} catch (Exception e) {
								ReportingCore.getDefault().log(e);
							}
						}
					}
				});
			} catch (Exception e) {
				ReportingCore.getDefault().log(e);
			} finally {
				try {
					// Reads the shared flag that getReportModel set for this module, so no other
					// model may be opened between the two calls.
					if (isCloseModule()) {
						module.save();
						session.closeAll(true);
						syncResource.getResource().refreshLocal(
								IResource.DEPTH_ONE, monitor);
					}
				} catch (Exception e) {
					ReportingCore.getDefault().log(e);
				}
			}
		}

		/**
		 * Copies each item's driver jar names into the resource's project through the ODA UI
		 * driver manager.
		 */
		private void updateJars(SyncResource syncResource, List items) {
			for (Iterator itemsIter = items.iterator(); itemsIter.hasNext();) {
				SyncItem item = (SyncItem) itemsIter.next();
				PluginCore.getDefault().getDriverManager().copyDriverToProject(
						syncResource.getResource(), item.getJarsFileNames());
			}
		}
	}

	/**
	 * Revalidation happens whatever the job's result. Only an OK result shows the information
	 * dialog and clears the profile, its other name and the pending list, so a cancelled update
	 * keeps them.
	 */
	private class UpdateJobListener extends JobChangeAdapter {
		public void done(final IJobChangeEvent event) {
			if (event.getJob() == updateJob) {
				Job.getJobManager().removeJobChangeListener(this);

				Job.getJobManager().cancel(updateJob);

				if (contentToBeRevalidated.size() > 0)
					validateReportingResources(contentToBeRevalidated);

				if (event.getResult() == Status.OK_STATUS) {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openInformation(Display.getDefault()
									.getActiveShell(),
									Messages.SyncService_info_dialog_title,
									Messages.SyncService_info_dialog_message);
						}
					});
					contentToBeSynced.clear();
					profile = null;
					profileOrifginalName = null;
				}
			}
		}
	}

	/**
	 * Recurses into every sub-container, leaving out phantom members. A CoreException is logged
	 * and stops only the container where it occurred, because each recursive call catches its own
	 * errors and the parent loop continues.
	 */
	private void processContainer(IContainer container) {
		try {
			IResource[] resourceArray = container.members(false);
			for (int i = 0; i < resourceArray.length; i++) {
				IResource resource = resourceArray[i];
				if (resource instanceof IFile) {
					String reportTemplate = getReportTemplate((IFile) resource);
					if (reportTemplate != null) {
						processReport((IFile) resource, reportTemplate);
					}
				} else if (resource instanceof IContainer) {
					processContainer((IContainer) resource);
				}
			}
		} catch (CoreException ex) {
			ReportingCore.error(Messages.SyncService_error_message, ex);
		}
	}

	/**
	 * Returns the OS file-system path for .rptdesign, .rpttemplate and .rptlibrary files and null
	 * for everything else; the extension match is case-sensitive.
	 */
	private String getReportTemplate(IFile file) {
		String extension = file.getFileExtension();
		if (extension != null
				&& (extension.equals("rptdesign") || extension //$NON-NLS-1$
						.equals("rpttemplate") || extension.equals("rptlibrary"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return file.getRawLocation().toOSString();
		}
		return null;
	}

	/**
	 * Only ODA data sources with this plugin's extension id that are not links and whose meDriver
	 * equals the profile's name or its other name are considered. For example, a data source whose
	 * URL differs and whose jars are missing from the project gets syncType 1 + 2 = 3 and a jar
	 * list. Every item of one file shares one SyncResource, which is queued once after the loop.
	 */
	private void processReport(final IFile file, String reportEntity) {
		ModuleHandle module = null;
		SyncResource resource = null;
		SyncItem item = null;
		int syncType = 0;
		boolean jarsWanted;
		try {
			module = getReportModel(file, reportEntity);
			SlotHandle dataSources = module.getDataSources();
			DataSourceHandle dataSource;
			OdaDataSourceHandle odaDataSource;
			DataSourceDescriptor dsDescriptor;
			for (Iterator dataSourcesIterator = dataSources.iterator(); dataSourcesIterator
					.hasNext();) {
				dataSource = (DataSourceHandle) dataSourcesIterator.next();
				if (dataSource instanceof OdaDataSourceHandle) {
					odaDataSource = (OdaDataSourceHandle) dataSource;
					if (odaDataSource.getExtensionID().equals(
							"com.privavik.eclipse.reporting.oda")) { //$NON-NLS-1$
						dsDescriptor = new DataSourceDescriptor(odaDataSource);
						if (!dsDescriptor.isLink()) {
							if (dsDescriptor.getMeDriver().equals(profile.getName())
									|| (profileOrifginalName != null && dsDescriptor
											.getMeDriver().equals(
													profileOrifginalName))) {
								jarsWanted = false;
								syncType = 0;
								// checkDataSourceProperties also stores the profile driver's jar
								// names on the descriptor, which checkDataSourceJars reads next,
								// so this order must stay.
								if (!checkDataSourceProperties(dsDescriptor)) {
									syncType++;
								}
								if (!checkDataSourceJars(dsDescriptor, file)) {
									syncType += 2;
									jarsWanted = true;
								}
								if (syncType == 0) {
									// An up-to-date data source adds nothing to sync, but a file
									// that still carries validation problem markers is queued for
									// revalidation so its markers are recomputed.
									IMarker[] errors = file
											.findMarkers(
													"org.eclipse.wst.validation.problemmarker", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
									if (errors != null && errors.length > 0) {
										contentToBeRevalidated.add(file);
									}
									continue;
								}
								if (resource == null) {
									resource = new SyncResource(file);
								}
								item = new SyncItem(profile.getName(),
										dsDescriptor.getName(), syncType);
								if (jarsWanted) {
									item.setJarsFileNames(dsDescriptor.getJars());
								}
								resource.addSyncItem(item);
							}
						}
					}
				}
			}
			if (resource != null && resource.getSyncItems().size() > 0) {
				contentToBeSynced.add(resource);
			}
		} catch (Exception e) {
			ReportingCore.getDefault().log(e);
		} finally {
			try {
				// A module loaded from disk is closed without saving, since the search only reads
				// it.
				if (isCloseModule()) {
					module.close();
					session.closeAll(false);
				}
			} catch (Exception e) {
				ReportingCore.getDefault().log(e);
			}
		}
	}

	/**
	 * Returns false at the first of the five fields that differs from the profile: driver name,
	 * URL, user, password and driver class. The jar names are set on the descriptor whichever way
	 * it returns.
	 */
	private boolean checkDataSourceProperties(DataSourceDescriptor descriptor) {
		ISQLDriver jdbcDriver;
		jdbcDriver = getProfileDriver(profile);
		descriptor.setJars(jdbcDriver.getJarFileNames());

		if (!profile.getName().equals(descriptor.getMeDriver()))
			return false;
		if (!profile.getUrl().equals(descriptor.getUrl()))
			return false;
		if (!profile.getUserName().equals(descriptor.getUser()))
			return false;
		if (!profile.getPassword().equals(descriptor.getPassword()))
			return false;
		if (!jdbcDriver.getDriverClassName().equals(descriptor.getDriverClass()))
			return false;

		return true;
	}

	/**
	 * True when the descriptor's jar names are already in the file's project.
	 */
	private boolean checkDataSourceJars(DataSourceDescriptor descriptor, IFile file) {
		MEDriverManager driverManager = PluginCore.getDefault().getDriverManager();
		return driverManager.isProjectContainsDriver(file.getProject(), descriptor
				.getJars());
	}

	/**
	 * Looks the driver up by the profile's driver identifier in the SQL Explorer driver model; a
	 * null profile gives null.
	 */
	private ISQLDriver getProfileDriver(IConnectionProfile profile) {
		if (profile == null)
			return null;
		return SQLExplorerPlugin.getDefault().getDriverModel().getDriver(
				profile.getDriverIdentifier());
	}

	/**
	 * Guarded by the null check, so calling it again keeps the existing engine and session.
	 */
	private void initDesignConfig() {
		if (designEngine == null) {
			DesignConfig designConfig = new DesignConfig();
			designEngine = new DesignEngine(designConfig);
			session = designEngine.newSessionHandle((ULocale) null);
		}
	}

	private boolean isLibrary(IFile file) {
		return file.getFileExtension().equals("rptlibrary"); //$NON-NLS-1$
	}

	/**
	 * When exactly one editor is open on the file and it is a report editor, its live model is
	 * reused and left open. Otherwise the file is opened through the shared session as a library
	 * or a design and marked for closing. If an exception occurs, null is returned and the flag
	 * keeps its previous value.
	 */
	private ModuleHandle getReportModel(IFile file, String reportEntity) {
		Object model = null;

		FileEditorInput editorInput = new FileEditorInput(file);
		boolean isLibrary = isLibrary(file);

		try {
			IEditorPart[] editorParts = EditorUtil.getAllEditorsForInput(editorInput);
			if (editorParts != null && editorParts.length == 1
					&& editorParts[0] instanceof ReportEditorProxy) {
				ReportEditorProxy proxy = (ReportEditorProxy) editorParts[0];
				model = ((MultiPageReportEditor) proxy.getEditorPart()).getModel();

				setCloseModule(false);
			} else {
				if (isLibrary) {
					model = session.openLibrary(reportEntity);
				} else {
					model = session.openDesign(reportEntity);
				}

				setCloseModule(true);
			}
		} catch (Exception e) {
			ReportingCore.getDefault().log(e);
		}
		return (ModuleHandle) model;
	}

	/**
	 * Read by callers right after getReportModel to decide whether the module must be saved or
	 * closed.
	 */
	public boolean isCloseModule() {
		return closeModule;
	}

	public void setCloseModule(boolean closeModule) {
		this.closeModule = closeModule;
	}
}
