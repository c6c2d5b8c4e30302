/*
 * Checks report designs, templates and libraries in an Eclipse project and puts problem markers on
 * files whose reporting ODA data sources don't match a SQL explorer connection profile, or whose
 * driver jars are not in the project. validate chooses between a delta run over the context URIs
 * and a full recursive walk, and both paths funnel every matching file into validateFile.
 * validateFile opens the BIRT module, checks each data source and records library problems in a
 * LibraryHolder, so that reports linking to a failing library get an out-of-sync warning. Per-run
 * state shared across the recursion includes the set of already-checked paths, the nesting depth
 * and the closeModule handoff from getReportModel.
 */
package com.privavik.eclipse.reporting.validator;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.oda.ui.core.PluginCore;
import com.privavik.eclipse.reporting.oda.ui.util.MEDriverManager;
import com.privavik.eclipse.reporting.oda.ui.validation.ResourceFolderUtil;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.birt.report.designer.ui.editors.MultiPageReportEditor;
import org.eclipse.birt.report.designer.ui.editors.ReportEditorProxy;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.IWorkbenchContext;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

@SuppressWarnings("restriction")
public class ReportValidator implements IValidator {

	/**
	 * Set at the start of each validate call; designEngine and session are created lazily by
	 * initDesignConfig and reused across runs.
	 */
	private IProject project;
	private DesignEngine designEngine;
	private SessionHandle session;

	/**
	 * Collects per-library data-source problems; its revalidated flag drives the loop at the end
	 * of validate.
	 */
	private LibraryHolder librariesHolder = new LibraryHolder();

	/**
	 * Raw OS paths from getReportTemplate, so a library reached both through a linking report and
	 * through the folder walk is checked only once per run.
	 */
	private Set alreadyValidatedResources = new HashSet();

	/**
	 * Workspace paths from the context URIs of a delta run; inDelta compares library full paths
	 * against these strings.
	 */
	private List delta = new ArrayList();

	/**
	 * Written by getReportModel and read right after it in validateFile, before nested
	 * validateFile calls for libraries can overwrite it.
	 */
	private boolean closeModule = false;

	/**
	 * Counts nested validateFile calls, so the shared session is closed only when the outermost
	 * file finishes.
	 */
	private int fileDepth = 0;

	public void cleanup(IReporter reporter) {
	}

	public void validate(IValidationContext context, IReporter reporter)
			throws ValidationException {
		if (reporter != null && reporter.isCancelled()) {
			throw new OperationCanceledException();
		}
		// The cast assumes the context is always a workbench context.
		this.project = ((IWorkbenchContext) context).getProject();
		if (this.project == null) {
			reporter.removeAllMessages(this, this.project);
			return;
		}
		// All per-run state is reset here, so nothing carries over from the previous validation.
		this.librariesHolder.clear();
		this.alreadyValidatedResources.clear();
		this.delta.clear();

		// A project excluded from validation gets no checks and keeps its existing markers.
		if (!shouldToBeValidated(this.project))
			return;
		String[] files = context.getURIs();

		// A non-empty URI list means an incremental run over just those files; otherwise the whole
		// project is walked.
		if (files != null && files.length > 0) {
			this.delta.addAll(Arrays.asList(files));
			validateDelta(reporter, files);
		} else {
			validateFull(reporter, context);
		}
		// The flag is set to true before each walk, so the loop ends unless something during the
		// walk sets it back to false; files already checked are skipped by validateFile on later
		// passes.
		while (!this.librariesHolder.isRevalidated()) {
			this.librariesHolder.setRevalidated(true);
			validateContainer(reporter, this.project);
		}
	}

	private void validateDelta(IReporter reporter, String[] files)
			throws ValidationException {
		for (int i = 0; i < files.length; i++) {
			// Paths that do not resolve to a workspace file are ignored.
			IResource res = Util.getResource(new Path(files[i]));
			if ((res != null) && (res instanceof IFile)) {
				String reportTemplate = getReportTemplate((IFile) res);
				if (reportTemplate != null)
					try {
						validateFile(reporter, (IFile) res, reportTemplate);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		}
	}

	private void validateFull(IReporter reporter, IValidationContext context)
			throws ValidationException {
		IWorkbenchContext wbHelper = (IWorkbenchContext) context;
		IProject project = wbHelper.getProject();
		if (project != null)
			validateContainer(reporter, project);
	}

	private void validateContainer(IReporter reporter, IContainer container)
			throws ValidationException {
		try {
			// An excluded folder is skipped together with its whole subtree.
			if (!shouldToBeValidated(container))
				return;
			// members(false) leaves out phantom resources.
			IResource[] resourceArray = container.members(false);
			for (int i = 0; i < resourceArray.length; i++) {
				IResource res = resourceArray[i];
				if ((res instanceof IFile)) {
					String reportTemplate = getReportTemplate((IFile) res);
					if (reportTemplate != null)
						validateFile(reporter, (IFile) res, reportTemplate);
				} else if ((res instanceof IContainer)) {
					validateContainer(reporter, (IContainer) res);
				}
			}
		} catch (CoreException ex) {
			ReportingCore.error(
					Messages.ReportValidator_container_validation_error_message,
					ex);
		}
	}

	/**
	 * Returns the file's OS path only for rptdesign, rpttemplate or rptlibrary extensions,
	 * otherwise null. The match is case-sensitive, so "A.RPTDESIGN" yields null.
	 */
	private String getReportTemplate(IFile file) {
		String extension = file.getFileExtension();
		if ((extension != null)
				&& ((extension.equals("rptdesign"))
						|| (extension.equals("rpttemplate")) || (extension
						.equals("rptlibrary")))) {
			return file.getRawLocation().toOSString();
		}
		return null;
	}

	private void validateFile(IReporter reporter, IFile file,
			String reportResource) throws ValidationException {
		boolean isLibrary = isLibrary(file);
		ModuleHandle module = null;
		boolean closeThisModule = false;
		LibraryItem libraryItem = null;
		if (!shouldToBeValidated(file))
			return;
		// Keyed by OS path, which also stops endless recursion when libraries refer back to each
		// other.
		if (this.alreadyValidatedResources.contains(reportResource)) {
			return;
		}
		initDesignConfig();
		// Incremented before the try and decremented in finally, so the depth stays balanced even
		// when validation throws.
		this.fileDepth++;
		try {
			// Searches at depth one, subtypes included, and deletes only markers tagged with this
			// validator's sourceId; markers from other validators stay.
			IMarker[] allMarkers = file
					.findMarkers(
							"org.eclipse.wst.validation.problemmarker", true, 1);

			for (int i = 0; i < allMarkers.length; i++) {
				IMarker marker = allMarkers[i];
				if ("com.privavik.eclipse.reporting".equals(marker
						.getAttribute("sourceId"))) {
					marker.delete();
				}
			}
			module = getReportModel(file, reportResource);
			// Captured immediately, because recursing into a library calls getReportModel again
			// and changes closeModule.
			closeThisModule = isCloseModule();
			SlotHandle dataSources = module.getDataSources();

			Iterator dataSourcesIterator = dataSources.iterator();

			dataSourcesIterator = dataSources.iterator();

			// Gathers the failing data sources of a library so linking reports can look them up by
			// name.
			if (isLibrary) {
				libraryItem = new LibraryItem(getReportTemplate(file));
			}

			while (dataSourcesIterator.hasNext()) {
				DataSourceHandle dataSource = (DataSourceHandle) dataSourcesIterator
						.next();

				try {
				// Only ODA sources of the reporting extension are checked; all other data sources
				// are ignored.
				if ((dataSource instanceof OdaDataSourceHandle))
					if (((OdaDataSourceHandle) dataSource).getExtensionID()
							.equals("com.privavik.eclipse.reporting.oda")) {
						OdaDataSourceHandle odaDataSource = (OdaDataSourceHandle) dataSource;
						DataSourceDescriptor dataSourceDescriptor = new DataSourceDescriptor(
								odaDataSource);
						// check if it is reference
						if (dataSourceDescriptor.isLink()) {
							LibraryHandle lib = module
									.getLibrary(dataSourceDescriptor
											.getLinkNamespace());
							if (lib != null) {
								// The library file is rebuilt as resource folder + separator + the
								// part of the library's file name after that folder (see
								// getShortLibraryName).
								String folder = ResourceFolderUtil
										.getResourceFolderName(file.getProject());
								IFile libraryFile = file
										.getProject()
										.getFile(
												folder
														+ File.separator
														+ getShortLibraryName(
																folder,
																lib.getFileName()));
								// The referenced library is checked first, but only if it already
								// has problem markers or is part of this delta, so its status is
								// current before it is read.
								if (inDelta(libraryFile)) {
									validateFile(reporter, libraryFile,
											getReportTemplate(libraryFile));

									LibraryItem referencedLib = librariesHolder
											.findLibrary(getReportTemplate(libraryFile));
									if (referencedLib != null) {
										String status = referencedLib
												.getDatasourceStatus(dataSourceDescriptor
														.getName());

										// A non-null status means the library recorded a problem
										// for this data source name, so the report gets a warning
										// naming the library file.
										if (status != null) {
											IMarker marker = file
													.createMarker("org.eclipse.wst.validation.problemmarker");
											marker.setAttribute("severity", 1);
											marker.setAttribute(
													"message",
													MessageFormat
															.format(Messages.ReportValidator_library_out_of_sync,
																	libraryFile
																			.getName()));
											marker.setAttribute("ElementId",
													new Integer((int) odaDataSource.getElement().getID()));
											marker.setAttribute("sourceId", "com.privavik.eclipse.reporting");

										}
									}
								}

							} else {
								// The namespace names no included library, so the marker uses
								// severity 2, which is the error level in IMarker.
								IMarker marker = file
										.createMarker("org.eclipse.wst.validation.problemmarker");
								marker.setAttribute("severity", 2);
								marker.setAttribute("message", Messages.ReportValidator_invalid_referenced_library_message);
								marker.setAttribute("ElementId",
										new Integer((int) odaDataSource
												.getElement().getID()));
								marker.setAttribute("sourceId",
										"com.privavik.eclipse.reporting");

							}
						} else {

							// A data source defined in the file itself is checked first against
							// its connection profile, then for driver jars in the project. The jar
							// check runs only when the profile check passes, since that is what
							// fills in the jars.
							ErrorHolder errorHolder = new ErrorHolder();
							if (!checkMEDriverAssociation(dataSourceDescriptor,
									errorHolder)) {

								IMarker marker = file
										.createMarker("org.eclipse.wst.validation.problemmarker");
								marker.setAttribute("severity", 1);
								marker.setAttribute("message",
										errorHolder.getMessage());
								marker.setAttribute("ElementId", new Integer(
										(int) odaDataSource.getElement()
												.getID()));
								marker.setAttribute("sourceId",
										"com.privavik.eclipse.reporting");
								// The same message is stored for the library so linking reports
								// can pick it up.
								if (isLibrary) {
									libraryItem
											.addDatasource(dataSourceDescriptor
													.getName(), errorHolder
													.getMessage());
								}

							} else {
								if (!isDriverSynchronized(
										dataSourceDescriptor, file)) {
									IMarker marker = file
											.createMarker("org.eclipse.wst.validation.problemmarker");
									marker.setAttribute("severity", 1);
									marker.setAttribute(
											"message",
											getErrorMessage(
													dataSourceDescriptor,
													Messages.ReportValidator_jars_missing_message));
									marker.setAttribute("ElementId", new Integer((int) odaDataSource.getElement().getID()));

									marker.setAttribute("sourceId",
											"com.privavik.eclipse.reporting");
									if (isLibrary) {
										libraryItem
												.addDatasource(
														dataSourceDescriptor
																.getName(),
														getErrorMessage(
																dataSourceDescriptor,
																Messages.ReportValidator_jars_missing_message));
									}
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recorded even on failure, so a broken file is not retried within the same run.
			this.alreadyValidatedResources.add(reportResource);
			this.fileDepth--;
			try {
				// Only modules opened from disk are closed; a module from an open editor belongs
				// to that editor. closeAll waits for depth zero so nested library calls do not
				// close modules their callers still use.
				if (closeThisModule) {
					module.close();
					if (this.fileDepth == 0) {
						session.closeAll(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Added only after finally, once every data source of the library has been recorded.
		if (isLibrary) {
			librariesHolder.addLibrary(libraryItem);
		}
	}

	private void initDesignConfig() {
		if (designEngine == null) {
			DesignConfig designConfig = new DesignConfig();
			designEngine = new DesignEngine(designConfig);
			session = designEngine.newSessionHandle(null);
		}
	}

	private boolean checkMEDriverAssociation(
			DataSourceDescriptor dataSourceDescriptor, ErrorHolder errorHolder) {
		// Checks run in order: profile exists, URL, user name, password, driver class. The first
		// mismatch sets the message and returns false.
		IConnectionProfile profile = SQLExplorerPlugin.getDefault()
				.getProfileModel().getDuplicateProfile(
						dataSourceDescriptor.getMeDriver(), null);
		if (profile == null) {
			errorHolder
					.setMessage(MessageFormat
							.format(Messages.ReportValidator_error_holder_message,
									dataSourceDescriptor.getMeDriver(),
									dataSourceDescriptor.getName()));

			return false;
		}

		if (!profile.getUrl().equals(dataSourceDescriptor.getUrl())) {
			errorHolder.setMessage(getErrorMessage(dataSourceDescriptor,
					Messages.ReportValidator_url_mismatch_message));
			return false;
		}

		if (!profile.getUserName().equals(dataSourceDescriptor.getUser())) {
			errorHolder.setMessage(getErrorMessage(dataSourceDescriptor,
					Messages.ReportValidator_username_mismatch_message));
			return false;
		}
		if (!profile.getPassword().equals(dataSourceDescriptor.getPassword())) {
			errorHolder.setMessage(getErrorMessage(dataSourceDescriptor,
					Messages.ReportValidator_password_mismatch_message));
			return false;
		}
		ISQLDriver jdbcDriver = getProfileDriver(profile);
		if (jdbcDriver == null
				|| !jdbcDriver.getDriverClassName().equals(
				dataSourceDescriptor.getDriverClass())) {
			errorHolder.setMessage(getErrorMessage(dataSourceDescriptor,
					Messages.ReportValidator_driver_mismatch_message));
			return false;
		}

		// On success the driver's jar names are copied into the descriptor, and
		// isDriverSynchronized reads them afterwards.
		dataSourceDescriptor.setJars(jdbcDriver.getJarFileNames());
		return true;
	}

	private String getErrorMessage(DataSourceDescriptor dataSourceDescriptor,
			String reason) {
		// The message is built from the data source name, getMeDriver and the given reason.
		return MessageFormat.format(Messages.ReportValidator_error_message,
				dataSourceDescriptor.getName(), dataSourceDescriptor
						.getMeDriver(), reason);
	}

	private boolean isDriverSynchronized(
			DataSourceDescriptor dataSourceDescriptor, IFile file) {
		MEDriverManager driverManager = PluginCore.getDefault()
				.getDriverManager();
		// Asks the driver manager whether the project already contains the descriptor's jars.
		return driverManager.isProjectContainsDriver(file.getProject(),
				dataSourceDescriptor.getJars());
	}

	private ISQLDriver getProfileDriver(IConnectionProfile profile) {
		if (profile == null)
			return null;
		return SQLExplorerPlugin.getDefault().getDriverModel().getDriver(
				profile.getDriverIdentifier());
	}

	private boolean isLibrary(IFile file) {
		return file.getFileExtension().equals("rptlibrary");
	}

	/**
	 * True when the file has any problem marker from any source, or when its full path equals a
	 * delta entry string.
	 */
	private boolean inDelta(IFile resource) throws CoreException {
		IMarker[] allMarkers = resource.findMarkers(
				"org.eclipse.wst.validation.problemmarker", true, 1);
		if (allMarkers.length > 0) {
			return true;
		}
		for (Iterator it = this.delta.iterator(); it.hasNext();) {
			String file = (String) it.next();
			if (file.equals(resource.getFullPath().toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A mutable out-parameter for checkMEDriverAssociation. Its message starts empty and is
	 * replaced on the first failed check.
	 */
	class ErrorHolder {

		private String message = "";

		public ErrorHolder() {

		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

	private boolean shouldToBeValidated(IResource resource) {
		boolean result = false;

		try {
			// If the helper throws, the resource is validated anyway.
			result = ValidationHelper.getInstance().shouldValidate(resource);
		} catch (Exception e) {
			// Assume it should be validated
			result = true;
		}

		return result;
	}

	private ModuleHandle getReportModel(IFile file, String reportEntity) {
		ReportEditorProxy proxy;
		MultiPageReportEditor editorMP;
		Object model = null;
		FileEditorInput editorInput = new FileEditorInput(file);
		boolean isLibrary = isLibrary(file);
		try {
			IEditorPart editorParts[] = EditorUtil
					.getAllEditorsForInput(editorInput);

			// When exactly one report editor is open on the file, its in-memory model is used so
			// unsaved edits are checked. In every other case the file is opened from disk through
			// the shared session and marked for closing.
			if ((editorParts != null) && (editorParts.length == 1)
					&& (editorParts[0] instanceof ReportEditorProxy)) {
				proxy = (ReportEditorProxy) editorParts[0];
				editorMP = (MultiPageReportEditor) proxy.getEditorPart();
				model = editorMP.getModel();
				setCloseModule(false);
			} else {
				if (isLibrary) {
					model = this.session.openLibrary(reportEntity);
				} else {
					model = this.session.openDesign(reportEntity);
				}
				setCloseModule(true);
			}

		} catch (Exception e) {
			// On failure the error is logged and null is returned; closeModule keeps its previous
			// value.
			ReportingCore.getDefault().log(e);
		}
		return (ModuleHandle) model;
	}

	public boolean isCloseModule() {
		return closeModule;
	}

	public void setCloseModule(boolean closeModule) {
		this.closeModule = closeModule;
	}

	/**
	 * Parses name as a URL and returns the part of its absolute path after the last occurrence of
	 * the folder. For example, "file:/ws/p/resources/lib/a.rptlibrary" with "resources" yields
	 * "/lib/a.rptlibrary". If the folder is not found, the whole absolute path is returned; a name
	 * that is not a URL is returned unchanged.
	 */
	private String getShortLibraryName(String webRootFolder, String name) {
		try {
			URL url = new URL(name);
			String fileName = new File(url.getFile()).getAbsolutePath();
			int index = fileName.lastIndexOf(webRootFolder);
			return index < 0 ? fileName : fileName
					.substring(index + webRootFolder.length(), fileName
							.length());
		} catch (Exception e) {

		}
		return name;
	}
}
