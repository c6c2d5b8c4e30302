/*
 * Detects whether workspace projects are Angular projects and which Angular CLI version they use,
 * reading the CLI config file and the devDependencies in package.json. isAngularProject and
 * isOldAngularCLIProject go through a static per-project AngularDetectionState cache, which
 * recomputes only when the modification stamps of the files it depends on change. Both
 * getAngularCLIConfigFile variants try .angular-cli.json, then angular-cli.json, then
 * angular.json. The version helpers use "0.0.0-0" to mean that no version was found, and the
 * minimum-version checks treat it as not met.
 */
package com.privavik.eclipse.code.core.projects.util;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.SemverException;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class AngularProjectUtil {
	public static final String ANGULAR_CLI_MINIMUM_VERSION = "1.0.0-rc.0";
	private static final String CUR_FOLDER_PREFIX = "./";
	private static final String PACKAGE_JSON_FILE = "package.json";
	private static final String LEGACY_ANGULAR_CLI_CONFIG_FILE = "angular-cli.json";
	private static final String ANGULAR_CLI_CONFIG_FILE = ".angular-cli.json";
	private static final String ANGULAR_CONFIG_FILE = "angular.json";
	/**
	 * Weak keys let an entry disappear once its IProject is no longer referenced elsewhere, so the
	 * cache does not keep projects alive.
	 */
	private static Map<IProject, AngularDetectionState> detectionCache = new WeakHashMap<>();
	/**
	 * Marker for "no version found": getVersionFromPackageJson returns it on any failure, and
	 * checkMinProjectVer answers false for it.
	 */
	public static final String EMPTY_VERSION = "0.0.0-0";
	private static final String NEWEST_ANGULAR_CLI = "1.0.0";
	private static final com.vdurmont.semver4j.Semver NEWEST_ANGULAR_CLI_VER = new com.vdurmont.semver4j.Semver(
			NEWEST_ANGULAR_CLI, Semver.SemverType.NPM);
	/**
	 * Tried in order against the default project descriptor, and the first path that yields a
	 * value wins: workspaces using "architect", then those using "targets".
	 */
	private static final String[] TSCONFIG_CHILD_PATHS = { "architect/build/options/tsConfig",
			"targets/build/options/tsConfig" };

	/**
	 * Returns an error status if the config version is lower than required
	 */
	public static IStatus validateAngularCLIConfig(File angularCliConfigFile) {
		com.vdurmont.semver4j.Semver minimumVersion = new com.vdurmont.semver4j.Semver(ANGULAR_CLI_MINIMUM_VERSION,
				Semver.SemverType.NPM);

		try (FileReader fr = new FileReader(angularCliConfigFile);) {
			JsonObject angularCliConfig = (JsonObject) Json.parse(fr);
			JsonObject project = (JsonObject) angularCliConfig.get("project");
			// When "project" or its "version" is missing, the marker value sends the lookup on to
			// the package.json beside the config file.
			String versionString = project != null ? project.getString("version", EMPTY_VERSION) : EMPTY_VERSION;
			if (EMPTY_VERSION.equals(versionString)) {
				versionString = getVersionFromPackageJson(new File(angularCliConfigFile.getParentFile(), PACKAGE_JSON_FILE));
				if(versionString == null) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", "Angular CLI package is not a dev-time dependency of the project.");
				}
			}
			// A version string that Semver cannot parse is accepted as OK rather than reported as
			// an error.
			try {
				com.vdurmont.semver4j.Semver version = new com.vdurmont.semver4j.Semver(versionString, Semver.SemverType.NPM);
				if (version.isLowerThan(minimumVersion)) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
							"Unsupported Angular CLI Version '" + versionString + "'. Required version '"
									+ ANGULAR_CLI_MINIMUM_VERSION + "' or higher");
				}
			} catch (Exception e) {
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", angularCliConfigFile.getName()
					+ " could not be read or is an invalid Angular CLI config file", e);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns whether this is an old Angular CLI project
	 */
	public static boolean isOldAngularCLIProject(IProject project) {
		if (project == null) {
			return false;
		}
		try {
			// Goes through the cached detection state, so repeated calls reread files only after
			// package.json or the installed CLI package changes.
			return getDetectionState(project).isOldAngular();
		} catch (Throwable t) {
			CodeCore.getDefault().log(t);
		}

		return false;
	}

	/**
	 * Returns whether this is an Angular CLI project
	 */
	public static boolean isAngularCLIProject(IProject project) {
		// A project without a local file-system location cannot have a config file checked on
		// disk.
		if (project.getLocation() == null) {
			return false;
		}
		return getAngularCLIConfigFile(project).exists();
	}

	public static boolean isAngularProject(IProject project) {
		if (project == null || project.getLocation() == null) {
			return false;
		}
		try {
			return getDetectionState(project).isAngular();
		} catch (Throwable t) {
			CodeCore.getDefault().log(t);
		}
		return false;
	}

	/**
	 * Creates the state lazily on first query; its flags start false and its stamps at -1, so the
	 * first query always computes.
	 */
	private static AngularDetectionState getDetectionState(IProject project) {
		AngularDetectionState state = detectionCache.get(project);
		if (state == null) {
			state = new AngularDetectionState(project);
			detectionCache.put(project, state);
		}
		return state;
	}

	public static boolean isAngularCLIExternalProjectDir(File file) {
		return getAngularCLIConfigFile(file.getAbsolutePath()).exists();
	}

	/**
	 * Maps each config-relative tsconfig location to a project-relative IFile, in the same order
	 * as getTsConfigLocations returns them.
	 */
	public static IFile[] getTsConfigFiles(JsonObject angularCliConfig, IProject project) throws PrivavikCoreException {
		String[] tsConfigLocations = getTsConfigLocations(angularCliConfig);
		IFile[] tsConfigFiles = new IFile[tsConfigLocations.length];
		if (tsConfigLocations != null) {
			for (int i = 0; i < tsConfigLocations.length; i++) {
				tsConfigFiles[i] = project.getFile(tsConfigLocations[i]);
			}
		}
		return tsConfigFiles;
	}

	public static List<File> getTsConfigFiles(JsonObject angularCliConfig, File projectDir)
			throws PrivavikCoreException {
		List<File> tsConfigFiles = new ArrayList<>();
		String[] tsConfigLocations = getTsConfigLocations(angularCliConfig);
		if (tsConfigLocations != null) {
			for (int i = 0; i < tsConfigLocations.length; i++) {
				tsConfigFiles.add(new File(projectDir, tsConfigLocations[i]));
			}
		}
		return tsConfigFiles;
	}

	/**
	 * Handles two layouts: an "apps" array, where each app gives a "tsconfig" relative to its
	 * "root", or a "projects" map, where the default project's build options give "tsConfig" as a
	 * string or an array. A missing "tsconfig" in any app, or a non-string value, ends in the
	 * "Malformed" exception.
	 */
	private static String[] getTsConfigLocations(JsonObject angularCliConfig) throws PrivavikCoreException {
		JsonValue apps = angularCliConfig.get("apps");
		try {
			if (apps != null) {
				JsonArray appsArray = apps.asArray();
				String[] tsConfigLocations = new String[appsArray.size()];
				for (int i = 0; i < appsArray.size(); i++) {
					// An app without a usable "root" resolves its tsconfig against the config
					// directory itself.
					Path path = new Path("");
					JsonObject appsObject = appsArray.get(i).asObject();
					try {
						String root = appsObject.get("root").asString();
						path = new Path(root);
					} catch (Exception e) {
						// ignore
					}
					// get the path tsConfig file
					String tsConfigPath = appsObject.get("tsconfig").asString();
					// Example: root "src" with "tsconfig.app.json" gives "src/tsconfig.app.json",
					// but "./tsconfig.json" gives "tsconfig.json" whatever the root is.
					if (tsConfigPath.startsWith(CUR_FOLDER_PREFIX)) {
						// drop the current folder prefix
						tsConfigLocations[i] = tsConfigPath.substring(CUR_FOLDER_PREFIX.length());
					} else {
						// relative to the app root, join the paths
						tsConfigLocations[i] = path.append(tsConfigPath).toString();
					}
				}
				return tsConfigLocations;
			} else {
				// try "projects" element
				JsonValue projectDesr = findDefaultProject(angularCliConfig);
				if (projectDesr instanceof JsonObject) {
					for (String nextPath : TSCONFIG_CHILD_PATHS) {
						JsonValue val = getChildByPath((JsonObject) projectDesr, nextPath);
						if (val instanceof JsonArray) {
							String[] res = new String[((JsonArray) val).size()];
							for (int j = 0; j < res.length; j++) {
								res[j] = ((JsonArray) val).get(j).asString();
							}
							return res;
						} else if (val != null) {
							return new String[] { val.asString() };
						}
					}
				}
			}
		} catch (Exception e) {
			throw new PrivavikCoreException("Malformed angular-cli.json", CodeCore.getDefault());
		}
		// Reached when there is no "apps" array and either no default project was found or neither
		// child path is present in it.
		throw new PrivavikCoreException("Malformed or unsupported angular-cli.json", CodeCore.getDefault());
	}

	/**
	 * Searches for the first child element matching the path
	 */
	public static JsonValue getChildByPath(JsonObject object, String childPath) {
		// Walks one key per "/" segment and returns null as soon as an intermediate value is not
		// an object. The final value can be any JSON type, or null if the last key is absent.
		JsonValue o = object;
		for (String segment : childPath.split("/")) {
			if (!(o instanceof JsonObject)) {
				return null;
			}
			o = ((JsonObject) o).get(segment);
		}
		return o;
	}

	/**
	 * Returns default Angular project descriptor
	 */
	public static JsonValue findDefaultProject(JsonObject angularCliConfig) {
		// A project whose name equals "defaultProject" is returned at once, even with an empty
		// root. Otherwise the result is the last project object with a non-empty "root", or null.
		// Example: {"app":{"root":""},"lib":{"root":"projects/lib"}} with no defaultProject gives
		// "lib".
		String defaultProject = angularCliConfig.getString("defaultProject", null);
		JsonValue projectsMap = angularCliConfig.get("projects");
		JsonValue project = null;
		if (projectsMap instanceof JsonObject) {
			JsonObject projects = (JsonObject) projectsMap;
			for (JsonObject.Member member : projects) {
				JsonValue val = member.getValue();
				if (val instanceof JsonObject) {

					if (!((JsonObject) val).getString("root", "").isEmpty()) {
						project = member.getValue();
					}
					if (member.getName().equals(defaultProject)) {
						return project = member.getValue();
					}
				}
			}
		}
		return project;
	}

	/**
	 * Cached detection result for one project. isAngular is keyed on the package.json stamp;
	 * isOldAngular is keyed on that stamp and on the stamp of the installed CLI's package.json.
	 */
	private static class AngularDetectionState {

		private long timestampPkg;
		private long timestampPkgCli;
		private long timestampCliInstalled;
		private IProject project;
		private boolean isAngular;
		private boolean isOldAngular;

		public AngularDetectionState(IProject project) {
			this.project = project;
			this.timestampPkg = -1;
			this.timestampPkgCli = -1;
			this.timestampCliInstalled = -1;
			this.isAngular = false;
			this.isOldAngular = false;
		}

		public boolean isAngular() {
			if (!project.isAccessible() || project.getLocation() == null) {
				return false;
			}

			IFile f = project.getFile(PACKAGE_JSON_FILE);
			// A missing package.json reports the resource null stamp, -1, which equals the initial
			// value, so validation is skipped and the result stays false until the file appears.
			if (f.getModificationStamp() != timestampPkg) {
				IStatus status = new AngularExternalProject(project.getLocation().toFile())
						.validateAngularExternalProject();
				this.isAngular = status.isOK();
				timestampPkg = f.getModificationStamp();
			}
			return isAngular;
		}

		public boolean isOldAngular() {
			// Old-CLI detection applies only to projects that are Angular and also have one of the
			// CLI config files.
			if (!isAngular()) {
				return false;
			}
			if (!getAngularCLIConfigFile(project).exists()) {
				return false;
			}

			IFile f = project.getFile(PACKAGE_JSON_FILE);
			IFile installed = project.getFile("node_modules/@angular/cli/package.json");

			// Either file changing forces a recheck, because the declared range and the installed
			// version can change independently.
			if (f.getModificationStamp() != timestampPkgCli
					|| installed.getModificationStamp() != timestampCliInstalled) {
				// See if we are using the latest
				isOldAngular = false;
				// The declared spec comes from devDependencies. If neither CLI entry is present it
				// is "0.0.0-0", which compares lower than 1.0.0 and so marks the project old.
				String versionRange = AngularProjectUtil.getVersionFromPackageJson(f.getLocation().toFile());
				// Check if we are running the newest
				if (versionRange != null) {
					try {
						com.vdurmont.semver4j.Semver version = new com.vdurmont.semver4j.Semver(versionRange,
								Semver.SemverType.NPM);
						isOldAngular = version.isLowerThan(AngularProjectUtil.NEWEST_ANGULAR_CLI_VER);
					} catch (Exception e) {
						// declared version is not parseable, check exact installed version
						try (FileReader fr = new FileReader(installed.getLocation().toFile())) {
							JsonObject angularCliConfig = (JsonObject) Json.parse(fr);
							String angularCLIVersion = angularCliConfig.getString("version", EMPTY_VERSION);
							// A missing "version" field yields "0.0.0-0", which is lower than
							// 1.0.0 and so counts as old.
							isOldAngular = new com.vdurmont.semver4j.Semver(angularCLIVersion, Semver.SemverType.NPM)
									.isLowerThan(AngularProjectUtil.NEWEST_ANGULAR_CLI_VER);
						} catch (Exception e1) {
							// ignore problems with the installed package.json
						}
					}
				}
				// Stamps are recorded even when every lookup failed, so the same failure is not
				// retried until a file changes.
				timestampPkgCli = f.getModificationStamp();
				timestampCliInstalled = installed.getModificationStamp();
			}
			return isOldAngular;
		}
	}

	/**
	 * When none of the three files exists, the nonexistent .angular-cli.json File is returned, so
	 * callers must check exists() rather than test for null.
	 */
	public static File getAngularCLIConfigFile(String projectDir) {
		// try new config file
		File angularCliConfigFile = new File(projectDir, ANGULAR_CLI_CONFIG_FILE);
		if (!angularCliConfigFile.exists()) {
			// try legacy angular-cli.json config file
			File legacyCLIConfigFile = new File(projectDir, LEGACY_ANGULAR_CLI_CONFIG_FILE);
			if (legacyCLIConfigFile.exists()) {
				angularCliConfigFile = legacyCLIConfigFile;
			}
			else {
				// try new angular.json (Angular Workspace)
				File angularConfigFile = new File(projectDir, ANGULAR_CONFIG_FILE);
				if (angularConfigFile.exists()) {
					angularCliConfigFile = angularConfigFile;
				}
			}
		}
		return angularCliConfigFile;
	}

	/**
	 * Same lookup order as the path-based variant. The IFile returned may not exist.
	 */
	public static IFile getAngularCLIConfigFile(IProject project) {
		// try new config file
		IFile angularCliConfigFile = project.getFile(ANGULAR_CLI_CONFIG_FILE);
		if (!angularCliConfigFile.exists()) {
			// try legacy angular-cli.json config file
			IFile legacyCLIConfigFile = project.getFile(LEGACY_ANGULAR_CLI_CONFIG_FILE);
			if (legacyCLIConfigFile.exists()) {
				angularCliConfigFile = legacyCLIConfigFile;
			}
			else {
				// try new angular.json (Angular Workspace)
				IFile angularConfigFile = project.getFile(ANGULAR_CONFIG_FILE);
				if (angularConfigFile.exists()) {
					angularCliConfigFile = angularConfigFile;
				}
			}
		}
		return angularCliConfigFile;
	}

	private static String getVersionFromPackageJson(File file) {
		if (!file.exists()) {
			return EMPTY_VERSION;
		}

		try (FileReader fr = new FileReader(file);) {
			JsonObject angularCliConfig = (JsonObject) Json.parse(fr);
			JsonObject dependencies = ((JsonObject) angularCliConfig.get("devDependencies"));
			String version = dependencies.getString("@angular/cli", null);
			if (version == null) {
				version = dependencies.getString("angular-cli", EMPTY_VERSION);
			}
			return version;
		} catch (Exception e) {
			// ignore problems with package.json reading
		}
		return EMPTY_VERSION;
	}

	/**
	 * @return true if Angular-CLI project version is >= 7.0.0
	 */
	public static boolean isAngularCLIProject7(IProject project) {
		String version = getAngularCLIVersion(project);
		return isAngularCLIProject7(version);
	}

	/**
	 * @return true if >= Angular-CLI 7.0.0
	 */
	public static boolean isAngularCLIProject7(String version) {
		return checkMinProjectVer(version, "7.0.0");
	}

	/**
	 * @return true if Angular-CLI project version is >= 8.0.0
	 */
	public static boolean isAngularCLIProject8(IProject project) {
		String version = getAngularCLIVersion(project);
		return isAngularCLIProject8(version);
	}

	/**
	 * Returns the Angular CLI version declared in package.json
	 */
	public static String getAngularCLIVersion(IProject project) {
		// Projects without a CLI config file report the marker, so every minimum-version check on
		// them returns false.
		if (!isAngularCLIProject(project)) {
			return EMPTY_VERSION;
		}
		IFile f = project.getFile(PACKAGE_JSON_FILE);
		return AngularProjectUtil.getVersionFromPackageJson(f.getLocation().toFile());
	}
	
	/**
	 * @return true if >= Angular-CLI 8.0.0
	 */
	public static boolean isAngularCLIProject8(String version) {
		return checkMinProjectVer(version, "8.0.0");
	}
	
	/**
	 * Min version '1.2.3' 
	 */
	public static boolean checkMinProjectVer(String version, String minVersion) {
		// The marker would otherwise parse as a real, very low version.
		if ("0.0.0-0".equals(version)) {
			return false;
		}

		// strip any suffixes prior to semver parsing
		version = version.replaceAll("[^\\d.+]", "");

		// Example: "^7.2.0" is stripped to "7.2.0", which is not lower than "7.0.0", so the check
		// passes.
		try {
			com.vdurmont.semver4j.Semver versionRange = new com.vdurmont.semver4j.Semver(version, Semver.SemverType.NPM);
			return !versionRange.isLowerThan(minVersion);
		} catch (SemverException e) {
			// Strings that cannot be parsed even after stripping count as below the minimum.
			return false;
		}
	}
	/**
	 * Min version '1.2.3' 
	 */
	public static boolean checkAngularProjectMinVer(IProject project, String minVer) {
		String version = getAngularCLIVersion(project);
		return checkMinProjectVer(version, minVer);
	}

	/**
	 * Reports true when no config file exists, when it has no "projects" object (as in CLI 1.x
	 * files, which use "apps"), when that object is empty, or when reading fails.
	 */
	public static boolean isEmptyProject(IProject project) {
		File angularCLIFile = getAngularCLIConfigFile(project.getLocation().toString());
		if (angularCLIFile.exists()) {
			try (FileReader fr = new FileReader(angularCLIFile);) {
				JsonObject packageConfig = (JsonObject) Json.parse(fr);
				JsonValue projectsMap = packageConfig.get("projects");
				if (!(projectsMap instanceof JsonObject)) {
					return true;
				}
				JsonObject projects = (JsonObject) projectsMap;
				return projects.isEmpty();
			} catch (Exception e) {
				// log it to the error log but then ignore the failure
				CodeCore.getDefault().log(e);
			}
		}
		return true;
	}
}
