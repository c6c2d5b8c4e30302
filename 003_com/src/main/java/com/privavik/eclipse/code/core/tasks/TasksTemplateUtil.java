/*
 * Creates a .vscode/tasks.json file in a project from a bundled template, once per project, and
 * records that it did so. The public entry points check the project, choose the Angular or
 * TypeScript template, and call the three-argument createTasksTemplateFile. That method copies the
 * template line by line and fills in a list of file extensions that getRelevantExtensions builds
 * from package.json and the TypeScript config. markAsInjected sets a persistent project property
 * to "true", and that property stops later runs. willCreateTasksTemplateFile makes the same
 * decision without writing anything, and the single instance listens for project deletion so it
 * can set the property back to "false".
 */
package com.privavik.eclipse.code.core.tasks;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;
import com.privavik.eclipse.code.core.projects.util.ProjectUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;

public class TasksTemplateUtil implements IResourceChangeListener {

	public enum TasksTemplateType {
		ANGULAR, TYPESCRIPT
	};

	/**
	 * Persistent flag kept per project. The value "true" means the tasks file was written or was
	 * found already present; any other value, or no value, means the work is still to do.
	 */
	private static final QualifiedName TASK_FILE_INJECTED_PROPERTY = new QualifiedName("com.privavik.eclipse.code.core", //$NON-NLS-1$
			"tasks.taskfileinjected");
	/**
	 * Built when the class is initialized, so the deletion listener is registered as soon as the
	 * class is first used.
	 */
	private static final TasksTemplateUtil instance = new TasksTemplateUtil();

	private static final String VSCODE_DIR = ".vscode"; //$NON-NLS-1$
	private static final String TASK_JSON_FILE = VSCODE_DIR + "/" + "tasks.json"; //$NON-NLS-1$//$NON-NLS-2$
	private static final String ANGULAR_TASK_TEMPLATE_FILE = "resources/angular-cli-tasks.json"; //$NON-NLS-1$
	private static final String TYPESCRIPT_TASK_TEMPLATE_FILE = "resources/typescript-tasks.json"; //$NON-NLS-1$
	private static final String PACKAGE_JSON_FILE = "package.json"; //$NON-NLS-1$

	@SuppressWarnings("unused")
	private static final String LEGACY_ANGULAR_CLI_CONFIG_FILE = "angular-cli.json"; //$NON-NLS-1$
	private static final String ANGULAR_CLI_CONFIG_FILE = ".angular-cli.json"; //$NON-NLS-1$
	private static final String ANGULAR_CONFIG_FILE = "angular.json"; //$NON-NLS-1$

	public static TasksTemplateUtil getInstance() {
		return instance;
	}

	private TasksTemplateUtil() {
		// Only PRE_DELETE events are delivered, so resourceChanged sees only resources that are
		// about to be deleted.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_DELETE);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Reset the injection flag of a project that is about to be deleted
		if (event.getResource() instanceof IProject) {
			IProject project = (IProject) event.getResource();
			try {
				project.setPersistentProperty(TASK_FILE_INJECTED_PROPERTY, "false"); //$NON-NLS-1$
			} catch (CoreException e) {
				// A failure is only logged, and the deletion goes ahead.
				CodeCore.getDefault().log(e);
			}
		}
	}

	public static boolean isTypescriptProject(IProject project) {
		return ProjectUtil.isTypescriptProject(project);
	}

	public static boolean isAngularCLIProject(IProject project) {
		return AngularProjectUtil.isAngularCLIProject(project);
	}

	/**
	 * Returns true only when the flag is not "true", no tasks.json exists, and the project is an
	 * Angular CLI or TypeScript project. A null project gives false. It repeats the non-forced
	 * checks of createTasksTemplateFile.
	 */
	public static boolean willCreateTasksTemplateFile(IProject project) {
		if (project == null) {
			return false;
		}

		// A failure to read the flag is ignored and treated as not injected, so the file and
		// project checks below still decide.
		try {
			if ("true".equals(project.getPersistentProperty(TASK_FILE_INJECTED_PROPERTY))) { //$NON-NLS-1$
				return false;
			}
		} catch (CoreException e) {
		}

		IFile taskFile = project.getFile(TASK_JSON_FILE);

		if (taskFile.exists()) {
			return false;
		}

		if (!AngularProjectUtil.isAngularCLIProject(project) && !ProjectUtil.isTypescriptProject(project)) {
			return false;
		}

		return true;
	}

	public static void createTasksTemplateFile(IProject project, TasksTemplateType type) {
		createTasksTemplateFile(project, type, false);
	}

	/**
	 * With forceInjection true, the flag and any existing tasks.json are ignored and the file is
	 * overwritten. Otherwise the method stops at the first of these: a null project, a project
	 * with no local location, the flag already set, or an existing file. The flag is set only
	 * after a successful write or when the file already exists, so a failed attempt is tried again
	 * on the next call.
	 */
	public static void createTasksTemplateFile(IProject project, TasksTemplateType type, boolean forceInjection) {
		if (project == null) {
			return;
		}
		// The file is written through java.io at the project's file-system location, so a project
		// without one cannot be handled.
		if (project.getLocation() == null) {
			return;
		}

		try {
			if (!forceInjection && "true".equals(project.getPersistentProperty(TASK_FILE_INJECTED_PROPERTY))) { //$NON-NLS-1$
				return;
			}
		} catch (CoreException e) {
		}

		IFile taskFile = project.getFile(TASK_JSON_FILE);

		if (!forceInjection && taskFile.exists()) {
			// A file that already exists, whatever wrote it, counts as injected, so later calls
			// return at the flag check.
			markAsInjected(project);
			return;
		}

		IFolder vscodeDir = project.getFolder(VSCODE_DIR);

		if (!vscodeDir.exists()) {
			try {
				// A failure here is only logged. Opening the output stream below then fails, and
				// the outer catch logs that failure.
				vscodeDir.create(true, true, new NullProgressMonitor());
			} catch (CoreException e) {
				CodeCore.getDefault().log(e);
			}
		}

		try {
			File source = null;

			if (TasksTemplateType.ANGULAR.equals(type)) {
				source = CodeCore.getResource(ANGULAR_TASK_TEMPLATE_FILE);
			} else if (TasksTemplateType.TYPESCRIPT.equals(type)) {
				source = CodeCore.getResource(TYPESCRIPT_TASK_TEMPLATE_FILE);
			}

			// An unknown or null type leaves source null and ends here with a warning, without
			// setting the flag.
			if (source == null || !source.exists()) {
				CodeCore.getDefault().log(
						new Status(IStatus.WARNING, "com.privavik.eclipse.code.core", "Tasks template not found")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// Exceptions thrown while building the list, such as a tsconfig whose root is not a
			// JSON object, reach the catch below, which logs them and skips the write.
			Set<String> extList = getRelevantExtensions(project);

			StringBuffer extensionsBuilder = new StringBuffer();
			// Joins the sorted set with commas and no spaces. For example, {"js","jsx","ts","tsx"}
			// becomes "js,jsx,ts,tsx".
			for (Iterator<String> extIterator = extList.iterator(); extIterator.hasNext();) {
				String nextExt = extIterator.next();
				extensionsBuilder.append(nextExt);
				if (extIterator.hasNext()) {
					extensionsBuilder.append(","); //$NON-NLS-1$
				}
			}

			String extensions = extensionsBuilder.toString();

			FileInputStream inputStream = new FileInputStream(source);

			BufferedWriter writer = null;
			BufferedReader reader = null;

			try {

				InputStreamReader isr = new InputStreamReader(inputStream);

				reader = new BufferedReader(isr);

				// Writes UTF-8 straight to disk, outside the workspace API, and truncates any
				// existing file, which matters in the forced case. The template is read with the
				// platform default charset.
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(taskFile.getLocation().toFile()), "utf-8")); //$NON-NLS-1$

				String line;
				while ((line = reader.readLine()) != null) {
					// Every occurrence of the FILEEXTENSIONS placeholder is replaced, and each
					// line is ended with "\n" whatever line endings the template uses.
					line = line.replaceAll("FILEEXTENSIONS", extensions); //$NON-NLS-1$
					writer.write(line + "\n"); //$NON-NLS-1$
				}
			} finally {
				inputStream.close();
				if (writer != null) {
					writer.close();
				}

				if (reader != null) {
					reader.close();
				}
			}
			// Makes the workspace aware of the file written outside it, so that exists() on the
			// IFile, and tasksFileExists, report it.
			taskFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
			return;
		}

		markAsInjected(project);
	}

	/**
	 * Joins the file's lines with no separator, so line breaks are lost. After logging a failure
	 * it returns null, which both callers treat like an empty file.
	 */
	private static String readFile(IFile file) {
		try (InputStream in = file.getContents()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			return stringBuilder.toString();
		} catch (IOException | CoreException e) {
			CodeCore.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Builds the sorted set of extensions used for the FILEEXTENSIONS placeholder, and "ts" is
	 * always in it. A "react" dependency adds "tsx". allowJs set to true adds "js", and also "jsx"
	 * when react is present. A jsx option equal to "react" adds "jsx" only when react is present.
	 * Example: a project that depends on react and has allowJs true gives {js, jsx, ts, tsx}.
	 */
	private static Set<String> getRelevantExtensions(IProject project) {
		Set<String> extensions = new TreeSet<>();

		extensions.add("ts"); //$NON-NLS-1$

		boolean reactPresent = false;

		IFile packageJsonFile = getPackageJsonFile(project);

		if (packageJsonFile != null && packageJsonFile.exists()) {
			String packageJsonText = readFile(packageJsonFile);
			if (packageJsonText != null && !packageJsonText.trim().isEmpty()) {
				Set<String> dependencies = JsonUtil.getPackageDependenciesFromJson(packageJsonText);
				if (dependencies.contains("react")) { //$NON-NLS-1$
					reactPresent = true;
					extensions.add("tsx"); //$NON-NLS-1$
				}
			}
		}

		IFile tsConfigFile = ProjectUtil.getTypescriptConfigFile(project);

		if (tsConfigFile.exists()) {
			String tsConfigText = readFile(tsConfigFile);
			if (tsConfigText != null && !tsConfigText.trim().isEmpty()) {
				JsonParser parser = new JsonParser();
				try {
					JsonObject mainObject = parser.parse(tsConfigText).getAsJsonObject();
					if (mainObject.has("compilerOptions")) { //$NON-NLS-1$
						JsonObject compilerOptions = mainObject.get("compilerOptions").getAsJsonObject(); //$NON-NLS-1$
						if (reactPresent && compilerOptions.has("jsx")) { //$NON-NLS-1$
							if ("react".equals(compilerOptions.get("jsx").getAsString())) { //$NON-NLS-1$ //$NON-NLS-2$
								extensions.add("jsx"); //$NON-NLS-1$
							}
						}
						if (compilerOptions.has("allowJs")) { //$NON-NLS-1$
							if (compilerOptions.get("allowJs").getAsBoolean()) { //$NON-NLS-1$
								if (reactPresent) {
									extensions.add("jsx"); //$NON-NLS-1$
								}
								extensions.add("js"); //$NON-NLS-1$
							}
						}

					}
				} catch (JsonSyntaxException e) {
					CodeCore.getDefault().log(e);
				}
			}
		}

		return extensions;
	}

	/**
	 * Looks only at the file and ignores the injected flag.
	 */
	public static boolean tasksFileExists(IProject project) {
		IFile taskFile = project.getFile(TASK_JSON_FILE);

		return taskFile.exists();
	}

	/**
	 * If storing the flag fails, a later non-forced call finds the existing file and tries again
	 * to set it.
	 */
	private static void markAsInjected(IProject project) {
		try {
			project.setPersistentProperty(TASK_FILE_INJECTED_PROPERTY, "true"); //$NON-NLS-1$
		} catch (CoreException e) {
			CodeCore.getDefault().log(e);
		}
	}

	/**
	 * Picks the template from the kind of project. Angular CLI is tested first, so a project that
	 * is both kinds gets ANGULAR. Null projects and projects of neither kind are ignored.
	 */
	public static void createTasksTemplateFile(IProject project) {
		if (project == null) {
			return;
		}

		if (!AngularProjectUtil.isAngularCLIProject(project) && !ProjectUtil.isTypescriptProject(project)) {
			return;
		}

		TasksTemplateType type = (AngularProjectUtil.isAngularCLIProject(project)) ? TasksTemplateType.ANGULAR
				: TasksTemplateType.TYPESCRIPT;

		createTasksTemplateFile(project, type);
	}

	private static IFile getPackageJsonFile(IProject project) {
		return project.getFile(PACKAGE_JSON_FILE);
	}
}
