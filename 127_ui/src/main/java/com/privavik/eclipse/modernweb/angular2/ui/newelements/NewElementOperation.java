/*
 * Runs the Angular CLI generate command chosen in the new-element wizard inside a reusable
 * interactive terminal session for the project, then opens the generated files. execute reads the
 * project, command list and options from the shared data model and writes the first command to the
 * session. When the command is run directly, a listener schedules OpenFilesJob on exit code 0.
 * That job resolves the output folder from the same data model, refreshes it and hands each
 * existing generated file to OpenFileRunnable on the UI thread. getStyleFileExtension reads the
 * project's Angular CLI configuration to learn the stylesheet extension the component was
 * generated with.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectUtil;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.webclipse.terminal.session.IInteractiveSession;
import com.privavik.eclipse.webclipse.terminal.session.InteractiveSessionBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewElementOperation extends AbstractDataModelOperation implements IElementWizardModelProperties {

	public NewElementOperation(IDataModel dataModel) {
		super(dataModel);
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Of the 100 ticks, 90 go to building the session; the remaining ticks are not consumed
		// here.
		SubMonitor submonitor = SubMonitor.convert(monitor, "Creating new Angular CLI Element", 100);
		IDataModel dataModel = getDataModel();

		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(dataModel.getStringProperty("IModernwebDataModelProperties.PROJECT"));
		boolean runInTerminalExecution = dataModel.getBooleanProperty("AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL");
		// Only the first command of this list is sent; an empty list throws
		// IndexOutOfBoundsException from get(0), outside the try block below.
		List<Command> terminalCommands = (List<Command>) dataModel.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		String element = dataModel.getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");

		submonitor.setTaskName("Invoking Terminal");
		submonitor.subTask("");

		String command = terminalCommands.get(0).toString();
		try {

			// setReuse(true) asks the builder for a reusable session for this project, and the
			// working directory is the project's file-system location, so the CLI runs at the
			// project root.
			IInteractiveSession session = new InteractiveSessionBuilder().setProject(project).setReuse(true)
					.setWorkingDir(project.getLocation().toFile()).build(submonitor.newChild(90));

			// Only the direct-execution path appends a newline and attaches a listener; in
			// terminal mode the text is written with a null listener, so no files are opened
			// afterwards.
			if (!runInTerminalExecution) {
				command += "\n";
			}

			IInteractiveSession.InteractiveCommandListener listener = null;

			if (!runInTerminalExecution) {
				listener = new IInteractiveSession.InteractiveCommandListener() {

					@Override
					public void commandSent() {

					}

					@Override
					public void receivedContent(byte[] data, int len) {

					}

					@Override
					public void commandCompleted(int exitValue) {
						// Exit code 0 is the only case that opens files; a failed generate leaves
						// the editors untouched.
						if (exitValue == 0) {
							OpenFilesJob openFilesJob = new OpenFilesJob("open files job", project, element);
							openFilesJob.schedule();
						}
					}
				};
			}

			// Failures while building the session or writing are logged and rethrown as
			// ExecutionException; otherwise OK is returned once write returns, and file opening
			// happens later from the listener.
			session.write(command, true, true, listener);
		} catch (Exception e) {
			Angular2UIPlugin.getDefault().log(e);
			throw new ExecutionException("Failed to run the Angular CLI command", e);
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Background job that opens the generated files; it reads the enclosing operation's data model
	 * through the inherited model field, while its own fields hold the project and the element
	 * name used as the file base name.
	 */
	private final class OpenFilesJob extends Job {
		
		IProject project;
		String fileName;

		private OpenFilesJob(String name, IProject project , String fileName) {
			super(name);
			this.project = project;
			this.fileName = fileName;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			IPath sourceFolderPath = new Path(model.getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER"));				
			// The first path segment is dropped so the rest is project-relative, e.g.
			// /demo/src/app becomes src/app; without the flat option the CLI output sits in a
			// subfolder named after the element, e.g. src/app/hero.
			IFolder sourceFolder = project.getFolder(sourceFolderPath.removeFirstSegments(1));
			if (!model.getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT")) {
				sourceFolder = sourceFolder.getFolder(fileName);
			}	
			
			IContainer folder = sourceFolder;
			try {
				// Refreshing one level deep makes the files the CLI just wrote on disk known to
				// the workspace; otherwise exists() below would report false for them.
				folder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());

				// Lowercasing turns the wizard's type, e.g. Component, into the file-name infix,
				// giving names like hero.component.ts.
				String type = model.getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").toLowerCase();

				if (type.equals("component")) {
					//open the html only if the advanced options are not selected
					if (!model.getBooleanProperty("IModernwebDataModelProperties.ADVANCED_TEMPLATE")) {
						IFile htmlFile = folder.getFile(new Path(fileName + "." + type + ".html"));
						if (htmlFile.exists()) {
							// The job runs off the UI thread, so opening is queued with asyncExec,
							// in the order html, style, then ts.
							Display.getDefault().asyncExec(new OpenFileRunnable(htmlFile));
						}
					}

					if (!model.getBooleanProperty("IModernwebDataModelProperties.ADVANCED_STYLE")) {
						// The returned extension already carries its leading dot, e.g. .scss,
						// giving hero.component.scss.
						String styleExt = getStyleFileExtension(project);
						IFile styleFile = folder.getFile(new Path(fileName + "." + type + styleExt));
						if (styleFile.exists()) {
							Display.getDefault().asyncExec(new OpenFileRunnable(styleFile));
						}
					}
					
				}
				
				IFile fileTs = folder.getFile(new Path(fileName + "." + type + ".ts"));
				if (fileTs.exists()) {
					Display.getDefault().asyncExec(new OpenFileRunnable(fileTs));
				}
				
			} catch (Exception e) {
				// Any failure is only logged; the job still reports OK.
				Angular2UIPlugin.getDefault().log(e);
			}

			return Status.OK_STATUS;
			
		}	
		
	}
	
	/**
	 * Looks in three places and takes the first non-empty value: defaults.styleExt, then the
	 * default project's schematics, then the root schematics. If none is found, or the config file
	 * is missing or unreadable, .css is returned; for example defaults with styleExt scss yields
	 * .scss.
	 */
	public String getStyleFileExtension(IProject project) {
		String styleExt = "css";
		File configFile = AngularProjectUtil.getAngularCLIConfigFile(project.getLocation().toString());
		if (!configFile.exists()) {
			Angular2UIPlugin.getDefault().log("angular-cli configuration file can't be found");
		} else {
			try (FileReader fr = new FileReader(configFile)) {
				JsonObject root = (JsonObject)Json.parse(fr);
				
				JsonObject defaultProject = (JsonObject) root.get("defaults");
				if (defaultProject instanceof JsonObject) {
					String styleext = defaultProject.getString("styleExt", "");
					if (StringUtils.isNotEmpty(styleext)) {
						return "." + styleext;
					}
				}
				
				// AngularProjectUtil.findDefaultProject locates the default application entry; its
				// schematics are searched only when the entry is a JSON object.
				JsonValue appRoot = AngularProjectUtil.findDefaultProject(root) ;
				if (appRoot instanceof JsonObject) { // default app style ext
					JsonValue schematics = ((JsonObject)appRoot).get("schematics");
					if (schematics instanceof JsonObject) {
						String styleext = getStyleExtFromSchematics((JsonObject)schematics);
						if (StringUtils.isNotEmpty(styleext)) {
							return "." + styleext;
						}
					}
				} 
				
				JsonValue schematics = root.get("schematics");
				if (schematics instanceof JsonObject) {
					String styleext = getStyleExtFromSchematics((JsonObject)schematics);
					if (StringUtils.isNotEmpty(styleext)) {
						return "." + styleext;
					}
				} 
				
			} catch (FileNotFoundException e1) {
				Angular2UIPlugin.getDefault().log(e1);					
			} catch (IOException e) {
				Angular2UIPlugin.getDefault().log(e);
			}
		}	
		
		return "." + styleExt;
					
	}
	
	private String getStyleExtFromSchematics(JsonObject schematics) {
			// Reads styleext from the @schematics/angular:component entry, returning null when
			// that entry is not an object or has no styleext; callers treat null like empty.
			JsonValue componentSchematic = schematics.get("@schematics/angular:component");
			if (componentSchematic instanceof JsonObject) {
				String styleext2 = ((JsonObject)componentSchematic)
						   .getString("styleext", null);
			    return  styleext2; 
			}
		
		return null;
	}

}
