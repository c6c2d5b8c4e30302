/*
 * Detects whether an Eclipse project or a plain folder holds an Angular CLI project, and reads
 * that project's config. Config files are looked up in the order .angular-cli.json,
 * angular-cli.json, angular.json. The CLI version comes from the config's project.version or from
 * package.json devDependencies, and is compared as an npm semver. Project checks go through a
 * cached AngularDetectionState per project, which re-evaluates only when file modification stamps
 * change. tsconfig paths come from the older "apps" array or from the default project's build
 * options in angular.json.
 */
package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonObject.Member;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.Semver.SemverType;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class AngularProjectUtil {
    private static final String CUR_FOLDER_PREFIX = "./";
    private static final String PACKAGE_JSON_FILE = "package.json";
	private static final String ANGULAR_CLI_MINIMUM_VERSION = "1.0.0-beta.14";
	private static final String LEGACY_ANGULAR_CLI_CONFIG_FILE = "angular-cli.json"; 
	private static final String ANGULAR_CLI_CONFIG_FILE = ".angular-cli.json"; 
	private static final String ANGULAR_CONFIG_FILE = "angular.json"; 
	
	/**
	 * Weak keys let an entry disappear once its IProject is no longer strongly referenced, so the
	 * cache does not hold projects alive.
	 */
	private static Map<IProject,AngularDetectionState> detectionCache = new WeakHashMap<IProject, AngularDetectionState>();


	/**
	 * Returns an ERROR status for an unreadable file, a missing CLI devDependency or a version
	 * below 1.0.0-beta.14. It returns OK when the version cannot be parsed as semver, because that
	 * inner exception is swallowed.
	 */
	public static IStatus validateAngularCLIConfig(File angularCliConfigFile) {
		Semver minimumVersion = new Semver(ANGULAR_CLI_MINIMUM_VERSION, SemverType.NPM);
		try(FileReader reader = new FileReader(angularCliConfigFile)) {
			JsonObject angularCliConfig = (JsonObject) Json.parse(reader);
			JsonObject project = (JsonObject) angularCliConfig.get("project");
			// A missing "project" object or "version" key yields the EMPTY_VERSION sentinel, which
			// sends the lookup on to package.json.
			String versionString = project != null ? project.getString("version", EMPTY_VERSION) : EMPTY_VERSION;
			if(EMPTY_VERSION.equals(versionString)) {
				//try to read from package.json
				versionString = getVersionFromPackageJson(new File(angularCliConfigFile.getParentFile(), PACKAGE_JSON_FILE));
				// Null means package.json declares devDependencies but lists neither CLI package.
				// A missing or unparsable package.json gives EMPTY_VERSION instead, and 0.0.0-0
				// then fails the minimum check below.
				if(versionString == null) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", "Angular CLI package is not a dev-time dependency of the project.");
				}
			}
			try {
				Semver version = new Semver(versionString, SemverType.NPM);
				if(version.isLowerThan(minimumVersion)) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", "Unsupported Angular CLI Version '" + versionString + "'. Required version '" + ANGULAR_CLI_MINIMUM_VERSION + "' or higher");
				}
			} catch(Exception e) {
				//unable to check the version
			}
					
		} catch(Exception e) {
			// Also reached when the root or "project" value is not a JSON object, since the casts
			// throw ClassCastException.
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", angularCliConfigFile.getName() + " could not be read or is an invalid Angular CLI config file", e);
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Sentinel for "no version found"; as a semver it sorts below both the minimum and the
	 * NEWEST_ANGULAR_CLI threshold.
	 */
	public static final String EMPTY_VERSION = "0.0.0-0";
	
	private static final String NEWEST_ANGULAR_CLI = "1.0.0";
	/**
	 * Versions strictly below 1.0.0 count as old; for example 1.0.0-beta.28 is lower because a
	 * prerelease sorts before its release.
	 */
	private static final Semver NEWEST_ANGULAR_CLI_VER = new Semver(NEWEST_ANGULAR_CLI, SemverType.NPM);

	/**
	 * Null projects and any Throwable from detection give false; the error is logged rather than
	 * thrown.
	 */
	public static boolean isOldAngularCLIProject(IProject project) {
		if(project == null) {
			return false;
		}
        try {
        	AngularDetectionState state = getDetectionState(project);
        	return state.isOldAngular();
        } catch (Throwable t) {
            Angular2CorePlugin.getDefault().log(t);
            return false;
        }
	}

	public static boolean isAngularCLIProject(IProject project) {
		// getAngularCLIConfigFile returns the .angular-cli.json handle when none of the three
		// files exist, so exists() is the real test here.
		IFile angularCliConfigFile = getAngularCLIConfigFile(project);
		return angularCliConfigFile.exists();
	}

	public static boolean isAngularProject(IProject project){
		if(project == null) {
			return false;
		}
        try {
        	AngularDetectionState state = getDetectionState(project);
        	return state.isAngular();
        } catch (Throwable t) {
            Angular2CorePlugin.getDefault().log(t);
            return false;
        }
	}

	/**
	 * Creates the state lazily on first request; later calls reuse it so its stored stamps can
	 * skip re-validation.
	 */
	private static AngularDetectionState getDetectionState(IProject project) {
		AngularDetectionState state = detectionCache.get(project);
		if(state == null) {
			state = new AngularDetectionState(project);
			detectionCache.put(project, state);
		}
		return state;
	}

	public static boolean isAngularCLIExternalProjectDir(File file) {
		return getAngularCLIConfigFile(file.getAbsolutePath()).exists();
	}

	/**
	 * Returns one project-relative IFile handle per tsconfig location, in the same order; the
	 * handles need not exist.
	 */
	public static IFile[] getTsConfigFiles(JsonObject angularCliConfig, IProject project) throws PrivavikCoreException {
		String[] tsConfigLocations = getTsConfigLocations(angularCliConfig);
		IFile[] tsConfigFiles = new IFile[tsConfigLocations.length];
		if (tsConfigLocations != null) {
			for (int i = 0; i < tsConfigLocations.length; i++) {
				tsConfigFiles[i] = project.getFile(tsConfigLocations[i]);
			}
			return tsConfigFiles;
		} else {
			return tsConfigFiles;
		}
	}
	
	public static List<File> getTsConfigFiles(JsonObject angularCliConfig, File projectDir) throws PrivavikCoreException {
		List<File> tsConfigFiles = new ArrayList<File>();
		String[] tsConfigLocations = getTsConfigLocations(angularCliConfig);
		if (tsConfigLocations != null) {
			for (int i = 0; i < tsConfigLocations.length; i++) {
				tsConfigFiles.add(new File(projectDir, tsConfigLocations[i]));
			}
			return tsConfigFiles;
		} else {
			return tsConfigFiles;
		}
	}

	/**
	 * Tries two layouts. With "apps", each entry's root is joined with its tsconfig. Without it,
	 * the default project's architect/build/options/tsConfig is used, as a string or an array of
	 * strings. Any parse error, and any config matching neither layout, ends in
	 * PrivavikCoreException.
	 */
	private static String[] getTsConfigLocations(JsonObject angularCliConfig) throws PrivavikCoreException {
		JsonValue apps = angularCliConfig.get("apps");
		try {
			if(apps != null) {
				JsonArray appsArray = apps.asArray();
				String[] tsConfigLocations = new String[appsArray.size()];
				for (int i = 0; i < appsArray.size(); i++) {
					IPath path = new Path("");
					JsonObject appsObject = appsArray.get(i).asObject();
					try {
						// A missing "root" makes get return null, so asString throws and the empty
						// path is kept.
						String root = appsObject.get("root").asString();
						path = new Path(root);
					} catch(Exception e) {
						//no root given, keep the empty path
					}
					String tsConfigPath = appsObject.get("tsconfig").asString();
					// A "./" prefix means relative to the project itself, so root is ignored:
					// "./tsconfig.json" becomes "tsconfig.json", while root "src" with
					// "tsconfig.app.json" becomes "src/tsconfig.app.json".
					if (tsConfigPath.startsWith("./")) {
						tsConfigLocations[i] = tsConfigPath.substring("./".length());
					} else {
						tsConfigLocations[i] = path.append(tsConfigPath).toString();
					}
				}
				return tsConfigLocations;
			} else {
				JsonValue projectDesr = AngularProjectUtil.findDefaultProject(angularCliConfig);
				if(projectDesr instanceof JsonObject) {
					// A tsConfig value that is neither a string nor an array makes asString throw,
					// which the catch turns into the "Malformed" exception.
					JsonValue val = getChildByPath((JsonObject)projectDesr, "architect/build/options/tsConfig");
					if(val instanceof JsonArray) {
						String[] res = new String[((JsonArray)val).size()];
						for(int i = 0; i < res.length; i++) {
							res[i] = ((JsonArray)val).get(i).asString();
						}
						return res;
					}
					if(val != null) {
						return new String[] { val.asString() };
					}
				}
			}
		} catch(Exception e) {
			throw new PrivavikCoreException("Malformed angular-cli.json", Angular2CorePlugin.getDefault());
		}

		throw new PrivavikCoreException("Malformed or unsupported angular-cli.json", Angular2CorePlugin.getDefault());
	}
	
	/**
	 * Walks "/"-separated keys through nested objects. A missing key makes the next step see null,
	 * so "a/b/c" returns null whenever "a" or "b" is absent or is not an object.
	 */
	public static JsonValue getChildByPath(JsonObject object, String childPath) {
		JsonValue result = object;
		String segments[] = childPath.split("/");
		for(String segment : segments) {
			if(result instanceof JsonObject) {
				result = ((JsonObject)result).get(segment);
			} else {
				return null;
			}
		}
		return result;
	}
	
	/**
	 * Returns the project named by "defaultProject" as soon as it is met. Otherwise it returns the
	 * last project object with a non-empty "root", or null when there is none.
	 */
	public static JsonValue findDefaultProject(JsonObject angularCliConfig) {
		String defaultProject = angularCliConfig.getString("defaultProject", null);
		JsonValue projectsMap = angularCliConfig.get("projects");
		JsonValue project = null;
		if(projectsMap instanceof JsonObject) {
			JsonObject projects = (JsonObject)projectsMap;
			for(Member member : projects) {
				JsonValue val = member.getValue();
				if(val instanceof JsonObject) {
					if(!((JsonObject) val).getString("root", "").isEmpty()) {
						project = member.getValue();
					}
					if(member.getName().equals(defaultProject)) {
						return member.getValue();
					}
				}
			}
			return project;
		} else {
			return project;
		}
	}
	
	/**
	 * Caches one project's detection results together with the modification stamps they were
	 * computed from; -1 marks "not yet computed".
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
			if(!project.isAccessible()) {
				return false;
			}
			IFile packageFile = project.getFile(PACKAGE_JSON_FILE);
			// A missing package.json reports IResource.NULL_STAMP, which is -1 and equal to the
			// initial value. No validation then runs and the result stays false.
			if(packageFile.getModificationStamp() != timestampPkg) {
				IStatus status = new AngularExternalProject(project.getLocation().toFile()).validateAngularExternalProject();
				isAngular = status.isOK();
				timestampPkg = packageFile.getModificationStamp();
			}
			return isAngular;
		}
		
		public boolean isOldAngular() {
			// Only Angular projects that also have one of the three CLI config files can be old.
			if(isAngular() && AngularProjectUtil.getAngularCLIConfigFile(project).exists()) {
				IFile packageFile = project.getFile(PACKAGE_JSON_FILE);
				IFile installed = project.getFile("node_modules/@angular/cli/package.json");
				// Either file changing invalidates the result, since the declared range and the
				// installed CLI can change independently.
				if(packageFile.getModificationStamp() != timestampPkgCli || installed.getModificationStamp() != timestampCliInstalled) {
					// Reset first so that a failed parse leaves false, not the stale earlier
					// answer.
					isOldAngular = false;
					
					String versionRange = getVersionFromPackageJson(packageFile.getLocation().toFile());
					// Null means no CLI devDependency, so the project stays not old.
					if(versionRange != null) {
						try {
							Semver version = new Semver(versionRange, SemverType.NPM);
							isOldAngular = version.isLowerThan(NEWEST_ANGULAR_CLI_VER);
						} catch(Exception e) {
							//try to read it from the installed package
							try(FileReader reader = new FileReader(installed.getLocation().toFile())) {
								JsonObject angularCliConfig = (JsonObject) Json.parse(reader);
								String angularCLIVersion = angularCliConfig.getString("version", EMPTY_VERSION);
								isOldAngular = new Semver(angularCLIVersion, SemverType.NPM).isLowerThan(NEWEST_ANGULAR_CLI_VER);
							} catch(Exception e1) {
								//give-up
							}
						}
					}
					
					// The stamps are stored even when every read failed, so a broken setup is not
					// re-read until one of the files changes.
					timestampPkgCli = packageFile.getModificationStamp();
					timestampCliInstalled = installed.getModificationStamp();
				}
	        	return isOldAngular;
			}
			return false;
		}
		
	}

	/**
	 * Falls back through the three names in turn. When none exist it still returns the
	 * .angular-cli.json file, so callers must check exists().
	 */
	public static File getAngularCLIConfigFile(String projectDir) {
		File angularCliConfigFile = new File(projectDir, ANGULAR_CLI_CONFIG_FILE);
		if (!angularCliConfigFile.exists()) {
			File legacyCLIConfigFile = new File(projectDir, LEGACY_ANGULAR_CLI_CONFIG_FILE);
			if (legacyCLIConfigFile.exists()) {
				angularCliConfigFile = legacyCLIConfigFile;
			} else {
				File angularConfigFile = new File(projectDir, ANGULAR_CONFIG_FILE);
				if(angularConfigFile.exists()) {
					angularCliConfigFile = angularConfigFile;
				}
			}
		}
		return angularCliConfigFile;
	}
	
	public static IFile getAngularCLIConfigFile(IProject project) {
		IFile angularCliConfigFile = project.getFile(ANGULAR_CLI_CONFIG_FILE);
		if (!angularCliConfigFile.exists()) {
			IFile legacyCLIConfigFile = project.getFile(LEGACY_ANGULAR_CLI_CONFIG_FILE);
			if (legacyCLIConfigFile.exists()) {
				angularCliConfigFile = legacyCLIConfigFile;
			} else {
				IFile angularConfigFile = project.getFile(ANGULAR_CONFIG_FILE);
				if(angularConfigFile.exists()) {
					angularCliConfigFile = angularConfigFile;
				}
			}
		}
		return angularCliConfigFile;
	}
	
	private static String getVersionFromPackageJson(File file) {
		if (file.exists()) {
			try (FileReader reader = new FileReader(file)) {
				JsonObject angularCliConfig = (JsonObject) Json.parse(reader);
				JsonObject dependencies = (JsonObject) angularCliConfig.get("devDependencies");
				String version = dependencies.getString("@angular/cli", null);
				if(version == null){
					version = dependencies.getString("angular-cli", null);//if we can't find angular/cli dependency then search for the old angular-cli dependency
				}
				return version;
			} catch (Exception e) {
				// may not have dependencies.angular-cli in their package.json
			}
		}
		return EMPTY_VERSION;
	}

}
