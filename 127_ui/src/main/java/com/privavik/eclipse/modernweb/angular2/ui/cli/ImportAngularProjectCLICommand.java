/*
 * Handles a request to import a directory as a workspace project. runCommand checks that the
 * request's "path" names an existing directory and stops quietly if a workspace project already
 * sits at that location. Otherwise it queues an ImportRunnable on the display thread, which opens
 * the import wizard with the project name, root directory and a no-copy flag already filled in, so
 * the user only has to confirm.
 */
package com.privavik.eclipse.modernweb.angular2.ui.cli;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.modernweb.angular2.core.ngide.ICLICommand;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.angular2.ui.project.ImportExistingProjectWizard;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ImportAngularProjectCLICommand implements ICLICommand {
	/**
	 * Builds and opens a modal wizard dialog parented on the active workbench window's shell,
	 * which is why runCommand posts it to the display thread instead of running it directly.
	 */
	private class ImportRunnable implements Runnable {
		private IPath projectPath;

		public ImportRunnable(IPath projectPath) {
			this.projectPath = projectPath;
		}

		public void run() {
			ImportExistingProjectWizard wizard = new ImportExistingProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), wizard);
			IDataModel model = wizard.getDataModel();
			// The project name is the directory's last segment, so a path ending in /work/shop
			// gives the name "shop".
			model.setStringProperty(
					"IProjectCreationPropertiesNew.PROJECT_NAME",
					projectPath.lastSegment());
			model.setStringProperty(
					"IModernwebDataModelProperties.PROJECT_ROOT_DIR",
					projectPath.toOSString());
			model.setBooleanProperty(
					"IImportAngularProjectDataModelProperties.COPY_TO_WORKSPACE",
					false);

			// The model values are set before create() builds the dialog's pages, so those pages
			// start with them already in place.
			dialog.create();
			dialog.open();
		}

	}

	public void runCommand(JsonObject request) {
		String path = request.getString("path", null);
		if (path == null) {
			Angular2UIPlugin.getDefault().log(
					"importProject ngide command failed -- no path provided");
			return;
		}
		if (!new File(path).isDirectory()) {
			Angular2UIPlugin.getDefault()
					.log("importProject ngide command failed -- [" + path
							+ "] is not a directory");
			return;
		}
		IPath projectPath = new Path(path);

		// Projects are matched by location, not by name, so one imported from the same directory
		// under another name still counts as present. A match ends the command without a log
		// entry.
		for (IProject next : ResourcesPlugin.getWorkspace().getRoot()
				.getProjects()) {
			if (projectPath.equals(next.getLocation()))
				// already exists in the workspace
				return;
		}

		Display.getDefault().asyncExec(new ImportRunnable(projectPath));
	}

	/**
	 * Falls back to "path-not-supplied" when the request has no path, so the description can
	 * always be built.
	 */
	public String describeRequest(JsonObject request) {
		return "Checking " + request.getString("path", "path-not-supplied")
				+ " is in the workspace.";
	}

}
