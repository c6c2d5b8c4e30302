/*
 * Opens a file named by a request's "path" in an editor, importing its enclosing Angular project
 * first when needed. runCommand checks that the path is a file, then climbs parent directories to
 * the first one that holds the CLI config file. It treats that directory as the project root and
 * works out the file's path relative to it. If a workspace project already has that location, the
 * file is refreshed if needed and opened through OpenFileRunnable. Otherwise ImportAndOpenRunnable
 * shows an import wizard whose provider supplies ImportAndOpenOperation, which runs the import and
 * then queues the same open step.
 */
package com.privavik.eclipse.modernweb.angular2.ui.cli;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.modernweb.angular2.core.ngide.ICLICommand;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectUtil;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.angular2.ui.project.ImportAngularProjectDataModelOperation;
import com.privavik.eclipse.modernweb.angular2.ui.project.ImportAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.angular2.ui.project.ImportExistingProjectWizard;

import java.io.File;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class OpenFileCLICommand implements ICLICommand {
	/**
	 * Differs from the plain import wizard only in its data model provider, so finishing the
	 * wizard runs ImportAndOpenOperation carrying the relative file path.
	 */
	private final class ImportAndOpenProjectWizard extends
			ImportExistingProjectWizard {
		private IPath fileToOpen;

		public ImportAndOpenProjectWizard(IPath fileToOpen) {
			this.fileToOpen = fileToOpen;
		}
		
		@Override
		protected IDataModelProvider getDefaultProvider() {
			return new ImportAngularProjectDataModelProvider() {
				@Override
				public IDataModelOperation getDefaultOperation() {
					return new ImportAndOpenOperation(getDataModel(), ImportAndOpenProjectWizard.this.fileToOpen);
				}
			};
		}
	}

	private final class ImportAndOpenOperation extends
			ImportAngularProjectDataModelOperation {
		private IPath fileToOpen;

		private ImportAndOpenOperation(IDataModel model, IPath fileToOpen) {
			super(model);
			this.fileToOpen = fileToOpen;
		}

		/**
		 * Runs the normal import first. Only on an OK status does it look up the project by the
		 * name in the data model and resolve fileToOpen against it. The import's status is
		 * returned unchanged either way.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			//  make sure the import operation finishes before opening the file
			IStatus owner = super.execute(monitor, info);
			if (owner.isOK()) {
				String projectName = getDataModel().getStringProperty(
						"IProjectCreationPropertiesNew.PROJECT_NAME");
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				IFile file = project.getFile(fileToOpen);
				// Opening the editor needs the active workbench page, so it is posted to the
				// display thread instead of being done inside the operation.
				Display.getDefault().asyncExec(new OpenFileRunnable(file));
			}
			return owner;
		}
	}

	/**
	 * Opens the file in the active page with the editor IDE picks for it. An editor that fails to
	 * initialize is logged, not rethrown.
	 */
	private final class OpenFileRunnable implements Runnable {
		private final IFile file;

		private OpenFileRunnable(IFile file) {
			this.file = file;
		}

		public void run() {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				IDE.openEditor(page, file);
			} catch (PartInitException e) {
				Angular2UIPlugin.getDefault().log(e.getStatus());
			}
		}

	}

	/**
	 * Uses the same pre-filled wizard setup as the plain import command, but with
	 * ImportAndOpenProjectWizard so the file opens once the import succeeds.
	 */
	private class ImportAndOpenRunnable implements Runnable {
		private IPath projectPath;
		private IPath fileToOpen;

		public ImportAndOpenRunnable(IPath projectPath, IPath fileToOpen) {
			this.projectPath = projectPath;
			this.fileToOpen = fileToOpen;
		}

		public void run() {
			ImportExistingProjectWizard wizard = new ImportAndOpenProjectWizard(
					fileToOpen);
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), wizard);
			IDataModel model = wizard.getDataModel();
			model.setStringProperty(
					"IProjectCreationPropertiesNew.PROJECT_NAME",
					projectPath.lastSegment());
			model.setStringProperty(
					"IModernwebDataModelProperties.PROJECT_ROOT_DIR",
					projectPath.toOSString());
			model.setBooleanProperty(
					"IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE",
					false);

			dialog.create();
			dialog.open();
		}

	}

	public void runCommand(JsonObject request) {
		String path = request.getString("path", null);
		if (path == null) {
			Angular2UIPlugin.getDefault().log(
					"openFile ngide command failed -- no path provided");
			return;
		}
		File file = new File(path);
		if (!file.isFile()) {
			Angular2UIPlugin.getDefault().log(
					"openFile ngide command failed -- [" + path
							+ "] is not a file");
			return;
		}
		// check if one of the parent directories up to the root contains
		// angular-cli.json
		File project = file.getParentFile();
		// If the lookup made with the file's own path finds a config file, the file's parent stays
		// as the project. Otherwise the loop climbs from the parent: for /a/app/src/main.ts it
		// tests /a/app/src, then /a/app, and stops at the first directory with a config. It leaves
		// project null once it has passed the root.
		File cfg = AngularProjectUtil.getAngularCLIConfigFile(file
				.getAbsolutePath());
		if (!cfg.exists()) {
			while (project != null
					&& !AngularProjectUtil.getAngularCLIConfigFile(project.getAbsolutePath()).exists()) {
				project = project.getParentFile();
			}
		}
		if (project == null) {
			Angular2UIPlugin
					.getDefault()
					.log("openFile ngide command failed -- ["
							+ path
							+ "] does not appear to be contained inside a parent with angular-cli.json");
			return;
		}
		IPath projectPath = new Path(project.getAbsolutePath());
		// The relative path locates the file inside the project, so /a/app/src/main.ts against
		// /a/app gives src/main.ts. The same path serves both the existing-project branch and the
		// import branch.
		IPath fileRelativePath = new Path(file.getAbsolutePath())
				.makeRelativeTo(projectPath);

		for (IProject next : ResourcesPlugin.getWorkspace().getRoot()
				.getProjects()) {
			// Matching is by location, so the workspace project's name plays no part.
			if (projectPath.equals(next.getLocation())) {
				// already exists in the workspace
				IFile fileObj = next.getFile(fileRelativePath);
				if (!fileObj.exists()) {
					// try to refresh the directory just in case not in sync...
					try {
						// Refreshing the parent folder to depth one picks up a file created on
						// disk since the last workspace sync. A failed refresh is only logged, and
						// the existence check below still decides the outcome.
						IContainer parent = fileObj.getParent();
						parent.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					} catch (CoreException e) {
						Angular2UIPlugin.getDefault().log(e);
					}
				}
				if (!fileObj.exists()) {
					Angular2UIPlugin
							.getDefault()
							.log("openFile ngide command failed -- ["
									+ path
									+ "] does not appear in workspace even after refreshing");
				} else {
					Display.getDefault().asyncExec(new OpenFileRunnable(fileObj));
				}
				// Returns after the first project whose location matches, whether or not the file
				// opened, so the import below is reached only when no project has this location.
				return;
			}
		}

		// if not found in the workspace, import the angular project
		Display.getDefault().asyncExec(
				new ImportAndOpenRunnable(projectPath, fileRelativePath));
	}

	/**
	 * Uses the same description text as the import command, defaulting when no path is supplied.
	 */
	public String describeRequest(JsonObject request) {
		return "Checking " + request.getString("path", "path-not-supplied")
				+ " is in the workspace.";
	}

}
