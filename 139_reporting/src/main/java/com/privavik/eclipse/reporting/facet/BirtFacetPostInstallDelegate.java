/*
 * Runs after the BIRT runtime facet is installed on a web project. It does nothing when the data
 * model asks for a legacy install, and it rejects any facet version other than the current one.
 * Otherwise it unpacks an ODA runtime archive from the plugin into the web root, creates a reports
 * folder and excludes the viewer and engine folders from validation. During the unzip, the
 * overwrite query asks the user on the UI thread whether an existing file may be replaced; after
 * "yes to all" it stops asking for the rest of that run.
 */
package com.privavik.eclipse.reporting.facet;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.ValidationUtils;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.util.ZipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.birt.integration.wtp.ui.project.facet.IBirtFacetConstants;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class BirtFacetPostInstallDelegate implements IDelegate,
		IBirtFacetConstants {

	private static final String REPORT_VIEWER_FODLER = "report-viewer";
	private static final String REPORT_ENGINE_FODLER = "WEB-INF/report-engine";

	/**
	 * Paths relative to the web root; each one that resolves to a folder is excluded from
	 * validation at the end of execute.
	 */
	private static final String[] EXCLUDED_FOLDERS = {
			REPORT_VIEWER_FODLER, REPORT_ENGINE_FODLER };

	public void execute(IProject project, IProjectFacetVersion fv,
			Object config, IProgressMonitor monitor) throws CoreException {

		IDataModel birtModel = (IDataModel) config;
		// InstallBirtFacet sets this flag during migration, so a migrated project skips the
		// version check, the ODA import, the reports folder and the validation exclusions.
		if (birtModel
				.getBooleanProperty("BirtFacetInstallDataModelProperties.PERFORM_LEGACY_FACET_INSTALL")) {
			return;
		}
		
		// Compared by reference, so fv must be the very constant instance for the current version,
		// not just an equal one.
		if (fv != BIRT_RUNTIME_FACET_CUR_VER) {
			throw new PrivavikCoreException(
					"Only the most recent version of BIRT runtime should be installed.",
					ReportingCore.getDefault(), new String[0]);
		}

		IWebProject webProject = JEEProjectManager
				.createWebProject(project);
		//import oda runtime libraries into the project web root
		importODARuntime(webProject, monitor,
				new ImportOverwriteQuery(PlatformUIUtil.getActiveShell()));

		// The folder is created only when absent, with force and local set to true, so rerunning
		// the install does not fail on an existing folder.
		IFolder rFolder = webProject.getRootFolder().getUnderlyingFolder()
				.getFolder(new Path("reports"));
		if (!rFolder.exists()) {
			rFolder.create(true, true, monitor);
		}
		
		List<IResource> excludedResources = new ArrayList<IResource>();
		for (int i = 0; i < EXCLUDED_FOLDERS.length; i++) {
			IResource resource = webProject.getRootFolder()
					.getFolder(EXCLUDED_FOLDERS[i]).getUnderlyingFolder();
			if (resource != null) {
				excludedResources.add(resource);
			}
		}
		// The validation call is skipped when neither folder resolved.
		if (excludedResources.size() > 0) {
			ValidationUtils.excludeFromValidation(monitor,
					excludedResources.toArray(), true);
		}	
	}
	
	/**
	 * Returns false only when the archive is not found in the plugin. If the import throws, the
	 * exception propagates and result is never set. The zip is closed in every case, and an
	 * IOException from close is swallowed so it cannot hide the import's outcome.
	 */
	boolean importODARuntime(IWebProject webProject, IProgressMonitor monitor,
			ImportOverwriteQuery query) throws CoreException {
		boolean result = false;

		ZipFile zipFile = ZipUtils.getZipFileFromPluginDir(
				"runtime/oda-runtime.zip", "com.privavik.eclipse.reporting");
		if (null != zipFile) {
			try {
				ZipUtils.importFilesFromZip(zipFile, webProject.getRootFolder()
						.getWorkspaceRelativePath(), new NullProgressMonitor(),
						query);
			} finally {
				try {
					zipFile.close();
				} catch (IOException e) {
					// the imported files are already in place; nothing more to do here
				}
			}
			result = true;
		}
		return result;
	}

	private class ImportOverwriteQuery implements IOverwriteQuery {
		private Shell shell;
		/**
		 * Starts false and is set on each answer. A new query is built for each execute call, so
		 * "yes to all" lasts only for one import.
		 */
		private boolean isALL = false;

		public ImportOverwriteQuery(Shell shell) {
			this.shell = shell;
		}

		private int openDialog(final String file) {
			// Uses a one-element array so the Runnable can hand the button index back. syncExec
			// blocks until run finishes, so result[0] is set before it is returned.
			final int[] result = { MessageDialog.CANCEL };
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					String title = Messages.BIRTOverwriteQuery_title;
					String msg = NLS.bind(Messages.BIRTOverwriteQuery_message,
							file);

					String[] options = new String[] { IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.YES_TO_ALL_LABEL,
							IDialogConstants.CANCEL_LABEL };

					// Button index 0 (Yes) is the default. The order of the four labels must match
					// returnCodes in queryOverwrite.
					MessageDialog dialog = new MessageDialog(shell, title,
							null, msg, MessageDialog.QUESTION, options, 0);

					result[0] = dialog.open();
				}
			});

			return result[0];
		}

		public String queryOverwrite(String file) {
			if (isALL)
				return "ALL";

			String[] returnCodes = { "YES", "NO", "ALL", "CANCEL" };
			int returnVal = openDialog(file);
			// Maps the pressed button's index to a code; for example, index 2 gives "ALL". Any
			// negative index becomes "CANCEL".
			String result = (returnVal < 0) ? "CANCEL" : returnCodes[returnVal];
			isALL = result.equalsIgnoreCase("ALL");
			return result;
		}
	}
}
