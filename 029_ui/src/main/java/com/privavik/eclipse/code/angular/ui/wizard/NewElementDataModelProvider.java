/*
 * Builds the WST data model behind a wizard that runs the Angular CLI "ng generate" command, from
 * the element type, name, source folder and advanced options the user picks. Setting a property
 * fires change notifications so that dependent defaults (project, valid app path, generated class
 * name, predicted file paths and the terminal command) are computed again through
 * getDefaultProperty. Valid app folders come from the project's Angular CLI config file, read
 * either as an "apps" array or as a "projects" object. The "projects" form also fills a static map
 * from app folder to CLI project name, which the command builder later uses for "--project".
 * validate and isPropertyEnabled decide what the wizard accepts and shows for each element type.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

/**
 * Data model provider for new Angular CLI elements (component, pipe, service, directive,
 * guard, module, library, application, web worker).
 */
@SuppressWarnings("restriction")
public class NewElementDataModelProvider extends AbstractDataModelProvider implements IElementWizardModelProperties {
	/**
	 * Element type labels compared against ELEMENT_TYPE; lowercasing a label gives the generate
	 * schematic name, e.g. "Pipe" becomes "pipe" in "ng g pipe".
	 */
	String COMPONENT = "Component";
	String PIPE = "Pipe";
	String SERVICE = "Service";
	String DIRECTIVE = "Directive";
	String GUARD = "Guard";
	String MODULE = "Module";
	/**
	 * These three are static because the static helpers validAppPaths and findValidPath compare
	 * against them.
	 */
	static String LIBRARY = "Library";
	static String APPLICATION = "Application";
	/**
	 * The space means this label cannot be lowercased into a schematic name, so the code maps it
	 * to "webWorker" in the command, "Worker" in the class name and "worker" in file names.
	 */
	static String WEBWORKER = "Web Worker";
	/**
	 * Static, so it is shared by every provider instance; entries are only added, by validAppPaths
	 * when the config has a "projects" object, keyed by the app folder's full workspace path
	 * string. The command builder reads it, so it yields a project name only after validAppPaths
	 * has run for that project.
	 */
	static Map<String,String> projectNameMap = new HashMap<String,String>();

	/**
	 * The returned operation takes the whole data model and so sees every property registered
	 * below.
	 */
	public IDataModelOperation getDefaultOperation() {
		return new NewElementOperation(getDataModel());
	}

	@Override
	public Set<String> getPropertyNames() {
		// The property keys are plain string literals, so every get, set and notify call in this
		// class must spell them exactly as listed here.
		Set<String> names = super.getPropertyNames();
		names.add("IModernwebDataModelProperties.PROJECT");
		names.add("IModernwebDataModelProperties.ELEMENT_TYPE");
		names.add("IModernwebDataModelProperties.ELEMENT_NAME");
		names.add("IModernwebDataModelProperties.PREFIX_PARAMETER");
		names.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		names.add("IModernwebDataModelProperties.SOURCE_FOLDER");
		names.add("IModernwebDataModelProperties.VALID_APP_PATH");
		names.add("IModernwebDataModelProperties.ADVANCED_FLAT");
		names.add("IModernwebDataModelProperties.ADVANCED_ROUTE");
		names.add("IModernwebDataModelProperties.ADVANCED_TEMPLATE");
		names.add("IModernwebDataModelProperties.ADVANCED_STYLE");
		names.add("IModernwebDataModelProperties.ADVANCED_NOSPEC");
		names.add("AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL");
		names.add("AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS");
		names.add("IModernwebDataModelProperties.GENERATED_CLASS");
		names.add("IModernwebDataModelProperties.DEFAULT_PREFIX");
		names.add("IModernwebDataModelProperties.USER_PREFIX");
		names.add("IModernwebDataModelProperties.ADVANCED_ENTRY_FILE");
		names.add("IModernwebDataModelProperties.DEFAULT_ENTRY_FILE");
		names.add("IModernwebDataModelProperties.USER_ENTRY_FILE");
		names.add("IModernwebDataModelProperties.ADVANCED_INLINE_STYLE");
		names.add("IModernwebDataModelProperties.ADVANCED_INLINE_TEMPLATE");
		names.add("IModernwebDataModelProperties.ADVANCED_ROUTING");
		names.add("IModernwebDataModelProperties.ADVANCED_SKIP_INSTALL");
		names.add("IModernwebDataModelProperties.ADVANCED_SKIP_PACKAGE");
		names.add("IModernwebDataModelProperties.ADVANCED_SKIP_TEST");
		names.add("IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE");
		names.add("IModernwebDataModelProperties.DEFAULT_EXTENSION_STYLE");
		names.add("IModernwebDataModelProperties.USER_EXTENSION_STYLE");
		names.add("IModernwebDataModelProperties.WEBWORKER_SNIPPET");
		return names;
	}
	
	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// The type decides the defaults of prefix and flat, which options are enabled, and the
		// class name suffix, so all of these are refreshed.
		if (propertyName.equals("IModernwebDataModelProperties.ELEMENT_TYPE")) {
			model.notifyPropertyChange("IModernwebDataModelProperties.PREFIX_PARAMETER", IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_FLAT", IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_NOSPEC", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.PREFIX_PARAMETER", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_ROUTE", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_STYLE", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.ADVANCED_TEMPLATE", IDataModel.ENABLE_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.GENERATED_CLASS", IDataModel.DEFAULT_CHG);
		}
		// The project is the folder's first segment and the valid app path is derived from that
		// project, so both must be recomputed.
		if (propertyName.equals("IModernwebDataModelProperties.SOURCE_FOLDER")) {
			model.notifyPropertyChange("IModernwebDataModelProperties.PROJECT", IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange("IModernwebDataModelProperties.VALID_APP_PATH", IDataModel.DEFAULT_CHG);
		}
		// The name feeds both the generated class name and the predicted file paths.
		if (propertyName.equals("IModernwebDataModelProperties.ELEMENT_NAME")) {
			model.notifyPropertyChange("IModernwebDataModelProperties.GENERATED_CLASS", IDataModel.DEFAULT_CHG);
			model.notifyPropertyChange("AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS", IDataModel.DEFAULT_CHG);
		}
		// Runs for every property because the command reads almost all of them; without it the
		// terminal preview would show stale arguments.
		model.notifyPropertyChange("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS", IDataModel.DEFAULT_CHG);
		return super.propertySet(propertyName, propertyValue);
	}
	
	@Override
	public Object getDefaultProperty(String propertyName) {
		// Prefix defaults to on only for Component and Directive; other types fall through to the
		// later checks and end at the inherited default.
		if (propertyName.equals("IModernwebDataModelProperties.PREFIX_PARAMETER") && (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(COMPONENT)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(DIRECTIVE))) {
			return true;
		}
		// True here means spec files are kept; when this is false the command gets "--spec false".
		// Types other than the six listed get the inherited default.
		if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(COMPONENT)) {
				return true;
			} else if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(PIPE)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(SERVICE)) {
				return true;
			} else if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(DIRECTIVE)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(GUARD)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(MODULE)) {
				return true;
			}
		}
		// Every non-component schematic type defaults to flat output; Component falls through to
		// the inherited default.
		if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_FLAT") && (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(PIPE)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(SERVICE)||
			getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(DIRECTIVE)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(GUARD)||getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(MODULE))) {
			return true;
		}
		if (propertyName.equals("IModernwebDataModelProperties.WEBWORKER_SNIPPET")) {
			return true;
		}
		// The project is the first path segment, e.g. "/shop/src/app" gives "shop"; an empty
		// folder falls through to the inherited default.
		if (propertyName.equals("IModernwebDataModelProperties.PROJECT")) {
			String sourceFolder = getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER");
			if (!sourceFolder.isEmpty()) {
				IPath path = new Path(sourceFolder);
				return path.segment(0);
			}
		}
		// Resolves the CLI app folder that contains the selected folder, or a fallback, through
		// the private findValidPath.
		if (propertyName.equals("IModernwebDataModelProperties.VALID_APP_PATH")) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(getStringProperty("IModernwebDataModelProperties.PROJECT"));
			IPath selectedPath = new Path(getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER"));
			
			return findValidPath(project, selectedPath).toString();
		}
		if (propertyName.equals("IModernwebDataModelProperties.GENERATED_CLASS")) {
			return nameToClass();
		}
		if (propertyName.equals("AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS")) {
			return nameToPaths();
		}
		if (propertyName.equals("IModernwebDataModelProperties.DEFAULT_PREFIX")) {
			return super.getDefaultProperty(propertyName);
		}
		// Builds "ng g <schematic> [relative/]<name> [flags]". Example: Component "user-list" with
		// source "/shop/src/app/admin" and valid path "/shop/src/app" yields "g component
		// admin/user-list" before flags.
		if (propertyName.equals("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS")) {		
			List<String> argsList = new ArrayList<String>();
			argsList.add("g");
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(WEBWORKER)) {
				argsList.add("webWorker");
			}
			else {
				argsList.add(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").toLowerCase());
			}
			IPath validPath = new Path(getStringProperty("IModernwebDataModelProperties.VALID_APP_PATH"));
			IPath selectedPath = new Path(getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER"));
			
			String path = "";
			// Library and Application are created under the workspace "projects" folder, so they
			// never get a relative path prefix; none is added either when the selection is the app
			// folder itself.
			if (!getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(LIBRARY) && 
					!getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(APPLICATION) && 
					!(validPath.toString()).equals(selectedPath.toString())) {
				// If the selection is not inside the app folder, the name is passed bare. Example:
				// 3 segments removed from "/shop/src/app/admin" leave "admin".
				if (validPath.isPrefixOf(selectedPath)) {
					int sc = validPath.segmentCount();
					path = selectedPath.removeFirstSegments(sc) + "/";
				}
			}
			argsList.add(path + getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME"));
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(getStringProperty("IModernwebDataModelProperties.PROJECT"));
			// "--project" is added only for projects that pass the CLI 7 check, only for types
			// generated inside an app, and only when the map already holds this app folder.
			if (AngularProjectUtil.isAngularCLIProject7(project)) {
				if (!getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(LIBRARY) && 
						!getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(APPLICATION) && 
						!getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equals(WEBWORKER)) {
					String projectName = projectNameMap.get(validPath.toString());
					if (projectName != null) {
						argsList.add("--project");
						argsList.add(projectName);
					}
				}
			}
			// Component flags are added only when switched on, except prefix and spec, which are
			// emitted as "false" only when switched off.
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(COMPONENT)) {
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT")) {
					argsList.add("--flat"); argsList.add("true");
				}
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_ROUTE")) {
					argsList.add("--route"); argsList.add("true");
				}
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_TEMPLATE")) {
					argsList.add("--inline-template"); argsList.add("true");
				}
				if (getBooleanProperty("IModernwebDataModelProperties.ADVANCED_STYLE")) {
					argsList.add("--inline-style"); argsList.add("true");
				}
				if(!getBooleanProperty("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
					argsList.add("--prefix"); argsList.add("false");
				}
				if(!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
					argsList.add("--spec"); argsList.add("false");
				}
			}
			if(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(PIPE) || 
					getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(SERVICE) ||
					getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(DIRECTIVE) || 
					getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(GUARD) || 
					getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(MODULE)) {
					// For these types an unchecked flat option always gives "--flat false"; a
					// checked one adds "--flat true" only for Module.
					if(!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT")) {
						argsList.add("--flat"); argsList.add("false");
					}
					else if(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(MODULE)) {
						argsList.add("--flat"); argsList.add("true");
					}
				if(!getBooleanProperty("IModernwebDataModelProperties.ADVANCED_NOSPEC")) {
					argsList.add("--spec"); argsList.add("false");
				}
			}
			// Directive is also in the group above, so it can receive both the spec flag there and
			// this prefix flag.
			if (getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(DIRECTIVE)) {
				if(!getBooleanProperty("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
					argsList.add("--prefix"); argsList.add("false");
				}
			}
			// Application and library options use camelCase names and pass the user's own prefix,
			// style or entry file values.
			if(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(APPLICATION)) {
				if(getBooleanProperty("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
					argsList.add("--prefix"); argsList.add(getStringProperty("IModernwebDataModelProperties.USER_PREFIX"));
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE")) {
					argsList.add("--style"); argsList.add(getStringProperty("IModernwebDataModelProperties.USER_EXTENSION_STYLE"));
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_INLINE_STYLE")) {
					argsList.add("--inlineStyle"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_INLINE_TEMPLATE")) {
					argsList.add("--inlineTemplate"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_ROUTING")) {
					argsList.add("--routing"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_INSTALL")) {
					argsList.add("--skipInstall"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_PACKAGE")) {
					argsList.add("--skipPackageJson"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_TEST")) {
					argsList.add("--skipTests"); argsList.add("true");
				}
			}
			if(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(LIBRARY)) {
				if(getBooleanProperty("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
					argsList.add("--prefix"); argsList.add(getStringProperty("IModernwebDataModelProperties.USER_PREFIX"));
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_ENTRY_FILE")) {
					argsList.add("--entryFile"); argsList.add(getStringProperty("IModernwebDataModelProperties.USER_ENTRY_FILE"));
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_INSTALL")) {
					argsList.add("--skipInstall"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_PACKAGE")) {
					argsList.add("--skipPackageJson"); argsList.add("true");
				}
				if(getBooleanProperty("IModernwebDataModelProperties.ADVANCED_SKIP_TEST")) {
					argsList.add("--skipTests"); argsList.add("true");
				}
			}
			if(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").equalsIgnoreCase(WEBWORKER)) {
				// The snippet option defaults to true, so "--snippet false" appears only when the
				// user clears it.
				if(!getBooleanProperty("IModernwebDataModelProperties.WEBWORKER_SNIPPET")) {
					argsList.add("--snippet"); argsList.add("false");
				}
			}
			// Subclass arguments are placed after all built-in flags.
			contributeAdditionalArgs(argsList);
			// Converts the Object[] from toArray into the String[] that CommandLine takes.
			String[] args = Arrays.copyOf(argsList.toArray(), argsList.size(),String[].class);
			// One command with the fixed label "ng generate", wrapped in a list.
			return Arrays.asList(new Command[] { new Command(new CommandLine("ng", args), "ng generate" )});
		}
		return super.getDefaultProperty(propertyName);
	}
	
	/**
	 * Hook for subclasses to append extra CLI arguments; the base version adds none.
	 */
	protected void contributeAdditionalArgs(List<String> argsList) {
		// Do nothing
	}
	
	@Override
	public IStatus validate(String name) {
		// Rejects an empty folder, a root path whose first segment is null, and folders whose
		// project fails the Angular CLI project check.
		if (name.equals("IModernwebDataModelProperties.SOURCE_FOLDER")) {
			String sourceFolder = getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER");
			if (sourceFolder.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
						"Source folder is required");
			} else {
				IPath path = new Path(sourceFolder);
				IProject project = null;
				if(path.segment(0) != null )
					project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(path.segment(0));
				if(project == null || !AngularProjectUtil.isAngularCLIProject(project))
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
							"Selected source folder does not belong to a valid Angular-cli project");
			}
		}
		// Only emptiness is checked here; any non-empty type string passes.
		if (name.equals("IModernwebDataModelProperties.ELEMENT_TYPE")) {
			String elementType = getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
			if (elementType.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
						"A element type is required.");
			}
		}
		if (name.equals("IModernwebDataModelProperties.ELEMENT_NAME")) {
			String elementName = getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");
			if (elementName.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
						"A element name is required.");
			}
			// The whole name must match: a lowercase letter first, then letters, digits,
			// underscores or hyphens. "user-list" passes; "UserList" and "1list" fail.
			String regex = "[a-z](\\w|-|$)*";
			if (!elementName.matches(regex)) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular.ui",
						"Invalid name");
			}
		}
		return super.validate(name);
	}
	
	@Override
	public boolean isPropertyEnabled(String propertyName) {
		// Prefix can be changed for directive, component, library and application; comparison
		// ignores case.
		if (propertyName.equals("IModernwebDataModelProperties.PREFIX_PARAMETER")) {
			String elementType = getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
			if (elementType.equalsIgnoreCase("directive") || elementType.equalsIgnoreCase("component")||elementType.equalsIgnoreCase("library") || elementType.equalsIgnoreCase("application")) {
				return true;
			} else {
				return false;
			}
		}
		// Route, inline template and inline style apply only to components.
		if (propertyName.equals("IModernwebDataModelProperties.ADVANCED_ROUTE") || propertyName.equals("IModernwebDataModelProperties.ADVANCED_TEMPLATE")
				|| propertyName.equals("IModernwebDataModelProperties.ADVANCED_STYLE")) {
			String elementType = getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
			return elementType.equalsIgnoreCase("component");
		}
		return super.isPropertyEnabled(propertyName);
	}
	
	/**
	 * Application and Library always get the single "<project>/projects" folder; other types use
	 * the folders from the CLI config.
	 */
	public static ArrayList<IPath> validAppPaths(IProject project, String elementType) {
		if (elementType.equals(APPLICATION) || elementType.equals(LIBRARY)) {
			ArrayList<IPath> validPaths = new ArrayList<IPath>();
			validPaths.add(project.getFullPath().append("projects"));
			return validPaths;
		} else {
			return validAppPaths(project);
		}
	}
	
	/**
	 * SneakyThrows lets checked exceptions escape without a throws clause; errors inside the try
	 * are logged and the paths collected so far are returned.
	 */
	@SneakyThrows
	public static ArrayList<IPath> validAppPaths(IProject project) {
		// With no config file the list stays empty, which makes callers fall back to the project
		// or container path.
		File angularCLIFile = AngularProjectUtil.getAngularCLIConfigFile(project.getLocation().toString());
		ArrayList<IPath> validPaths = new ArrayList<IPath>();
		if (angularCLIFile.exists()) {
			try (FileReader fr = new FileReader(angularCLIFile);) {
				JsonObject packageConfig = (JsonObject) Json.parse(fr);
				// Older config layout: each app folder is root plus the folder of main plus "app",
				// e.g. root "src" and main "main.ts" give "/shop/src/app". An element that is not
				// an object throws on the cast and stops the loop through the catch below.
				JsonValue apps = packageConfig.get("apps");
				if (apps != null) {
					JsonArray appArray = apps.asArray();
					for (int i = 0; i < appArray.size(); i++) {
						JsonObject appObject = (JsonObject) appArray.get(i);
						IPath appPath = new Path(project.getFullPath().toString()).append(appObject.getString("root", ""))
								.append(appObject.getString("main", "")).removeLastSegments(1).append("app");
						validPaths.add(appPath);
					}
				} else {
					// Newer layout: each object-valued entry of "projects" adds one app folder;
					// entries that are not objects are skipped.
					JsonValue projectsMap = packageConfig.get("projects");
					if (projectsMap instanceof JsonObject) {
						JsonObject projects = (JsonObject) projectsMap;
						projects.forEach(child -> {
							if (child.getValue() instanceof JsonObject) {
								JsonObject projectObject = (JsonObject) child.getValue();
								IPath appPath = new Path(project.getFullPath().toString());
								String rootPath = projectObject.getString("root", "");
								String sourceRootPath = projectObject.getString("sourceRoot", "");
								// sourceRoot usually already contains root, e.g. root
								// "projects/lib" and sourceRoot "projects/lib/src" give
								// "/shop/projects/lib/src/app". An empty root matches any
								// sourceRoot, so root "" with sourceRoot "src" gives
								// "/shop/src/app".
								if (sourceRootPath.startsWith(rootPath)) {
									appPath = appPath.append(sourceRootPath).append("app");
								} else {
									appPath = appPath.append(rootPath).append(sourceRootPath).append("app");
								}
								validPaths.add(appPath);
								// Records the CLI project name under the same string the command
								// builder later looks up.
								projectNameMap.put(appPath.toString(), child.getName());
							}
						});
					}
				}
			} catch (Exception e) {
				AngularUI.getDefault().log(e);
			}
		}
		return validPaths;
	}

	/**
	 * Turns underscores into hyphens, capitalizes each hyphen part and appends the type, e.g.
	 * "user_list-item" with Component gives "UserListItemComponent"; Web Worker gets "Worker".
	 */
	private String nameToClass() {
		String nameClass = "";
		String elementName = getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");
		String elementType = getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE");
		elementName = elementName.replaceAll("_", "-");
		String[] splitName = elementName.split("-");
		if (elementName == null || elementName.isEmpty()) {
			return "";
		}
		else {
			for(String part:splitName) {
				// consecutive separators produce empty parts
				if (part.isEmpty()) {
					continue;
				}
				nameClass = nameClass + part.substring(0,1).toUpperCase()+part.substring(1);
			}
			elementType = WEBWORKER.equals(elementType)?"Worker":elementType;
			nameClass +=elementType;
			return nameClass;
		}
	}
	
	/**
	 * Predicts the files generate will create, relative to the project, e.g. source
	 * "/shop/src/app", name "cart", Component, not flat gives "src/app/cart/cart.component.html",
	 * ".css" and ".ts".
	 */
	private List<String> nameToPaths() {
		String name = getStringProperty("IModernwebDataModelProperties.ELEMENT_NAME");
		if (name == null || name.length() == 0) {
			return Collections.emptyList();
		}
		IPath path = new Path(getStringProperty("IModernwebDataModelProperties.SOURCE_FOLDER"));
		// Drops the project segment so paths are relative to the project root.
		path = path.removeFirstSegments(1);
		
		boolean flat = getBooleanProperty("IModernwebDataModelProperties.ADVANCED_FLAT");
		if (!flat) {
			path = path.append(name);
		}
		
		String filename = name + "." + (WEBWORKER.equals(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE")) ? "worker" : getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE").toLowerCase());
		path = path.append(filename);
		
		String pathTxt = path.toPortableString();
		List<String> paths = new ArrayList<String>();
		
		// Only components get template and stylesheet entries; every type gets the ".ts" entry.
		if (COMPONENT.equals(getStringProperty("IModernwebDataModelProperties.ELEMENT_TYPE"))) {
			paths.add(pathTxt + ".html");
			paths.add(pathTxt + ".css");
		}
		paths.add(pathTxt + ".ts");
		return paths;
	}
	
	/**
	 * Returns the first app folder containing the selection, else the first app folder, else the
	 * project root; list order therefore decides ties.
	 */
	private IPath findValidPath(IProject project, IPath selectedPath) {
		ArrayList<IPath> validAppPaths = NewElementDataModelProvider.validAppPaths(project);
		for (IPath path:validAppPaths) {
			if (path.isPrefixOf(selectedPath)) {
				return path;
			}
		}
		return validAppPaths.isEmpty()?project.getFullPath():validAppPaths.get(0);
	}
	
	/**
	 * Picks the folder wizards start in. Application and Library get "<project>/projects".
	 * Otherwise a container inside an app folder is kept as is, and a container above one is moved
	 * down to it, e.g. "/shop" becomes "/shop/src/app". The first match in list order wins.
	 */
	public static IPath findValidPath(IContainer container, String elementType) {
		if (elementType.equals(APPLICATION) || elementType.equals(LIBRARY)) {
			return container.getProject().getFullPath().append("projects");
		} else {
			ArrayList<IPath> validAppPaths = NewElementDataModelProvider.validAppPaths(container.getProject());
			for (IPath path:validAppPaths) {
				if (path.isPrefixOf(container.getFullPath())) {
					return container.getFullPath();
				} else if (path.segmentCount() > container.getFullPath().segmentCount() && container.getFullPath().isPrefixOf(path)) {
					return path;
				}
			}
			// With no match, the first app folder is used; with no app folders, the container
			// itself.
			return validAppPaths.isEmpty()?container.getFullPath():validAppPaths.get(0);
		}
	}
}
