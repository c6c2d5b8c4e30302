/*
 * Reacts to file opens by checking the opening project's package.json. If the project depends on
 * @angular/cli together with a NativeScript package and has a tsconfig.json, it offers to add
 * NativeScript exclude patterns to that tsconfig. The caller's thread blocks until the user
 * answers. A project preference flag is then set whatever the answer, so each project is asked at
 * most once. A synchronized set keeps two opens in the same project from checking it at the same
 * time.
 */
package com.privavik.eclipse.code.angular;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.IFileOpenListener;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Listens to file open events and checks the project's package.json for
 * incompatible setups.
 */
public class PackageJsonValidator implements IFileOpenListener {

	/**
	 * Its id "ok" is the value suggestNativeScriptCodeCompletionFix compares against to decide
	 * whether to edit tsconfig. setLabel is ignored, so the label is fixed.
	 */
	private IMessageCommand okCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {
		}

		@Override
		public String getLabel() {
			return "Ok";
		}

		@Override
		public String getId() {
			return "ok";
		}
	};
	private IMessageCommand cancelCommand = new IMessageCommand() {

		@Override
		public void setLabel(String label) {
		}

		@Override
		public String getLabel() {
			return "Cancel";
		}

		@Override
		public String getId() {
			return "cancel";
		}
	};
	/**
	 * Holds the projects whose check is in progress. A failed add means another call is already
	 * checking that project, so this call returns.
	 */
	private Set<IProject> processingProjects = Collections.synchronizedSet(new HashSet<IProject>());

	@Override
	public void fileOpened(IFile file) {

		IProject project = file.getProject();
		// Set only after this call has added the project, so the finally block never removes an
		// entry that belongs to another in-flight call.
		boolean added = false;

		try {
			if (project == null || !project.isOpen()) {
				return;
			}

			if (!processingProjects.add(project))
				return;
			added = true;

			IPath path = new Path("package.json");
			if (!project.exists(path)) {
				// Not a JS project
				return;
			}

			// readFile joins lines without separators. JSON allows no raw line breaks inside
			// strings, so dropping them does not change the parsed dependencies.
			String content = readFile(project.getFile(path));
			if (content == null) {
				// Could not read the file properly, so there is nothing to validate
				return;
			}

			Set<String> packageDependencies = JsonUtil.getPackageDependenciesFromJson(content);

			// Both conditions must hold: for example, @angular/cli plus @nativescript/schematics
			// triggers the offer, but @nativescript/schematics alone does not.
			if (packageDependencies.contains("@angular/cli") && (packageDependencies.contains("nativescript-dev-webpack")
					|| packageDependencies.contains("@nativescript/schematics"))) {
				suggestNativeScriptCodeCompletionFix(project);
			}

		} catch (Exception e) {
			AngularCorePlugin.getDefault().log("Can't parse file: " + file.getLocation(), e);
		} finally {
			if (added)
				processingProjects.remove(project);
		}

	}

	private void suggestNativeScriptCodeCompletionFix(IProject project) throws FileNotFoundException, IOException {

		Path path = new Path("tsconfig.json");
		if (!project.exists(path)) {
			// Not a TypeScript project, nothing to fix
			return;
		}

		IEclipsePreferences node = new ProjectScope(project).getNode(AngularCorePlugin.PLUGIN_ID);
		// Stored in project scope, so the "already offered" answer travels with the project rather
		// than the workspace.
		boolean fixOffered = node.getBoolean("nativescript.fix.offered", false);
		if (fixOffered) {
			return;
		}

		IFile tsConfigFile = project.getFile(path);
		File tsconfigFile = tsConfigFile.getLocation().toFile();
		JsonObject tsConfig = loadFile(tsconfigFile);
		// A tsconfig that fails to parse yields null, and then no offer is made and the flag stays
		// unset.
		if (tsConfig != null && isFixRequired(tsConfig)) {
			// Show a message to the user suggesting the fix
			String message = "CodeMix has detected that you are using NativeScript on your project and the tsconfig file needs to be configured to fix code completion. Would you like for CodeMix to configure it for you?";
			INotificationHandle handle = NotificationManager.getInstance().show(1, null, message,
					new IMessageCommand[] { okCommand, cancelCommand });
			// join blocks until the notification completes. A null result means no button was
			// chosen, and the file is left unchanged.
			IMessageCommand commandResult = handle.getCommandFuture().join();
			if (commandResult != null) {
				if (commandResult.getId().equals("ok")) {
					configureNativeScript(tsConfig, tsconfigFile, project);
				}
			}

			// The flag is written after OK, Cancel or dismissal alike, so the question is not
			// repeated for this project.
			try {
				node.putBoolean("nativescript.fix.offered", true);
				node.flush();
			} catch (Exception e) {
				AngularCorePlugin.getDefault().log(e);
			}
		}
	}

	private void configureNativeScript(JsonObject tsConfig, File tsconfigFile, IProject project) {
		try {

			List<String> nativeScriptExcludes = new ArrayList<>(Arrays.asList("test.ts", "**/*.spec.ts", "**/*.tns.ts",
					"**/*.android.ts", "**/*.ios.ts"));

			JsonArray array = null;

			if (tsConfig.has("exclude")) {
				array = tsConfig.get("exclude").getAsJsonArray();
			} else {
				array = new JsonArray();
				tsConfig.add("exclude", array);
			}

			for (int i = 0; i < array.size(); i++) {
				String path = array.get(i).getAsString();
				nativeScriptExcludes.remove(path);
			}

			for (String value : nativeScriptExcludes) {
				array.add(value);
			}

			// The whole file is overwritten (append is false) with the re-serialized object.
			FileUtils.write(tsconfigFile, JsonUtil.toJson(tsConfig, true), false);

		} catch (Exception e) {
			AngularCorePlugin.getDefault()
					.log("Can't apply nativescript fix to: " + tsconfigFile.getAbsolutePath(), e);
		}
	}

	/**
	 * Returns true when "exclude" is absent or lacks any of the five patterns. An "exclude" value
	 * that is not an array throws here, and that exception ends up logged by fileOpened.
	 */
	private boolean isFixRequired(JsonObject tsConfig) {

		if (tsConfig.has("exclude")) {
			// The fix is required unless the "exclude" list already contains all of
			// the excludes defined by the NativeScript setup
			List<String> nativeScriptExcludes = new ArrayList<>(Arrays.asList("test.ts", "**/*.spec.ts", "**/*.tns.ts",
					"**/*.android.ts", "**/*.ios.ts"));
			JsonArray array = tsConfig.get("exclude").getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				String path = array.get(i).getAsString();
				nativeScriptExcludes.remove(path);
			}
			if (nativeScriptExcludes.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}

	}

	/**
	 * Any failure, including malformed JSON, is turned into a null result. Only closing the reader
	 * can throw out of this method.
	 */
	private JsonObject loadFile(File fileToWatch) throws FileNotFoundException, IOException {
		Reader reader = null;
		JsonObject result;
		try {
			reader = new FileReader(fileToWatch);
			result = JsonUtil.GSON.fromJson(reader, JsonObject.class);
		} catch (Throwable t) {
			result = null;
		} finally {
			if (reader != null)
				reader.close();
		}
		return result;
	}

	/**
	 * Returns null after logging if the contents cannot be read, and fileOpened then skips
	 * validation.
	 */
	private String readFile(IFile file) {
		try (InputStream input = file.getContents();) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line = null;
			StringBuilder builder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			return builder.toString();
		} catch (IOException | CoreException e) {
			CodeUI.getDefault().log(e);
			return null;
		}
	}

}
