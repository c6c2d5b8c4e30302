/*
 * Keeps per-project CodeLive flags in the plugin's instance-scope preferences, and checks whether
 * a project's installed angular-cli and angular-ide packages fit a supported-versions table. The
 * table comes either from node_modules/angular-ide in the project or from a copy bundled with the
 * plugin, whichever has the newer updated_at stamp. validateVersions reads both package versions
 * through the two getters below. It reports the outcome as an IStatus whose code separates a
 * version mismatch (1) from other problems (0).
 */
package com.privavik.eclipse.code.angular.server;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CodeLiveEnablementUtil {
	
	public static void setEnabled(IProject project, boolean isEnabled) {
		Preferences prefs = getPreferences();
		prefs.putBoolean(getPrefKeyFor(project), isEnabled);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	/**
	 * The key depends only on the hash of the project's file-system location, so a project moved
	 * to another folder reads as not enabled.
	 */
	private static String getPrefKeyFor(IProject project) {
		return "codelive/projects/" + project.getLocation().hashCode();
	}

	/**
	 * Returns false for a closed or missing project whatever is stored, and false when nothing was
	 * ever stored.
	 */
	public static boolean isEnabled(IProject project) {
		Preferences prefs = getPreferences();
		if (project.isAccessible()) {
			boolean enabled = prefs.getBoolean(getPrefKeyFor(project), false);
			if (enabled) {
				return true;
			}
		}
		return false;
	}

	public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.angular");
	}
	
	/**
	 * Shows the dialog until the preference is explicitly set to false.
	 */
	public static boolean showCLDialog() {
		Preferences prefs = getPreferences();
		return prefs.getBoolean("showCodeLiveDialog", true);
	}
	
	/**
	 * Returns CANCEL for an inaccessible project, OK when some table entry accepts both versions,
	 * and otherwise ERROR. Any unexpected throwable is logged and becomes a code-0 error naming
	 * its class and message.
	 */
	public static IStatus validateVersions(IProject project) {
		try {
			if (project.isAccessible()) {
				File projectVersionsFile = new File(project.getLocation().toFile(), "/node_modules/angular-ide/supported_versions.json");
				URL pluginVersionFile = AngularCorePlugin.getDefault().getFile("/resources/supported_versions.json");
				if (projectVersionsFile.exists() || pluginVersionFile != null) {
					// Timestamps start at 0, so a source that is absent, unreadable or lacks
					// updated_at loses to one that has the stamp.
					Long projectTimestamp = 0l;
					Long pluginTimestamp = 0l;
					JsonObject projectVersionsConfig = null;
					JsonObject pluginVersionsConfig = null;
					FileReader fr = null;

					if (projectVersionsFile.exists()) {
						try {
							fr = new FileReader(projectVersionsFile);
							projectVersionsConfig = (JsonObject) Json.parse(fr);
							projectTimestamp = projectVersionsConfig.getLong("updated_at", 0l);
						} catch (FileNotFoundException e) {
							AngularCorePlugin.getDefault().log("Cannot find the file supported_versions.json in the project", e);
						} catch (IOException e) {
							AngularCorePlugin.getDefault().log(e);
						} catch (ParseException e) {
							AngularCorePlugin.getDefault().log("Cannot parse the file supported_versions.json in the project", e);
						} finally {
							try {
								if (fr != null) fr.close();
							} catch (IOException e) {
								AngularCorePlugin.getDefault().log(e);
							}
						}
					}
					
					if (pluginVersionFile != null) {
						InputStream is = null;
						try { 
							is = pluginVersionFile.openStream();
							String jsonFile = IOUtils.toString(is);
							pluginVersionsConfig = (JsonObject) Json.parse(jsonFile);
							pluginTimestamp = pluginVersionsConfig.getLong("updated_at", 0l);
						}
						catch (IOException e) {
							AngularCorePlugin.getDefault().log("Cannot read file supported_versions.json", e);
						}
						finally {
							IOUtils.closeQuietly(is);
						}
					}
					
					// we check which file is the most recent one
					JsonValue supportedVersions = null;
					// The project table wins ties. With project 100 and bundled 90 the project
					// copy is used, and with 90 against 100 the bundled one is used. If the
					// bundled copy was needed but could not be read, the call on it throws and the
					// outer catch reports it.
					if (projectVersionsConfig != null && projectTimestamp >= pluginTimestamp) {
						supportedVersions = projectVersionsConfig.get("supported_versions");
					} else {
						supportedVersions = pluginVersionsConfig.get("supported_versions");
					}					    

					JsonArray ja = supportedVersions.asArray();
					// Without an installed CLI package there is nothing to compare, so the code-0
					// install hint is returned.
					String angularCLIVersion = getAngularCLIVersion(project);
					if (angularCLIVersion != null) {
						String angularIDEVersion = getAngularIDEVersion(project);
						if (angularIDEVersion == null) {
							// A missing angular-ide package is compared as 0.0.0-0 instead of
							// stopping the check.
							angularIDEVersion = "0.0.0-0";
						}
						Semver semverCLI = new Semver(angularCLIVersion,Semver.SemverType.NPM);
						Semver semverIDE = new Semver(angularIDEVersion,Semver.SemverType.NPM);
						boolean canUpdate = false;
						// Each entry must be a JSON object holding npm range strings under
						// angular-cli and angular-ide. Example: CLI 1.2.0 and IDE 1.0.0 against
						// ranges ">=1.0.0" and ">=1.1.0" satisfy only the CLI range. No OK is
						// returned, but canUpdate becomes true and the error suggests npm update.
						for(JsonValue version : ja) {
							JsonObject jo = (JsonObject)version;
							String ruleForAngularCLI = jo.getString("angular-cli", "0.0.0-0").replaceAll("\"", "");
							String ruleForAngularIDE = jo.getString("angular-ide", "0.0.0-0").replaceAll("\"", "");
							if (semverCLI.satisfies(ruleForAngularCLI) && semverIDE.satisfies(ruleForAngularIDE)) {
								return Status.OK_STATUS;
							}
							if (semverCLI.satisfies(ruleForAngularCLI)) {
								canUpdate = true;
							}
						}
						
						// incompatible versions
						return errorStatus(MessageFormat.format("The angular-ide version {0} in this project is not compatible with angular-cli version {1}.{2}", 
								angularIDEVersion, angularCLIVersion, 
								(canUpdate) ? "\nRunning npm update may allow you to use CodeLive for Angular." : ""), 1);
					} 
					
					return errorStatus("Run `npm install` to download angular-cli package into the project", 0);
				}
				return errorStatus("Missing supported versions file", 0);
			}
			return Status.CANCEL_STATUS;
		} catch(Throwable t) {
			AngularCorePlugin.getDefault().log(t);
			return errorStatus(MessageFormat.format("{0} when validating angular-cli and angular-ide compatibility: {1}.", 
					t.getClass().getName(), t.getMessage()), 0);
		}
	}

	private static IStatus errorStatus(String message, int code) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", code, message, null);
	}

	public static String getAngularCLIVersion(IProject project) {
		File angularCLIFile = new File(project.getLocation().append("node_modules/@angular/cli").toFile(), "package.json");
		if (!angularCLIFile.exists()) {
			angularCLIFile = new File(project.getLocation().append("node_modules/angular-cli").toFile(), "package.json");
			if (!angularCLIFile.exists()) {
				return null;
			}
		}
		
		String angularCLIVersion = null;
		try (FileReader fr = new FileReader(angularCLIFile)) {
			JsonObject angularCLIConfig = (JsonObject) Json.parse(fr);
			angularCLIVersion = angularCLIConfig.getString("version", "0.0.0-0");
		} catch (FileNotFoundException e) {
			AngularCorePlugin.getDefault().log("Cannot find the file " + angularCLIFile.getAbsolutePath(), e);
		} catch (IOException e) {
			AngularCorePlugin.getDefault().log(e);
		} 
		return angularCLIVersion;
	}
	
	/**
	 * Same lookup as the CLI version, but only in node_modules/angular-ide.
	 */
	public static String getAngularIDEVersion(IProject project) {
		File angularIDEFile = new File(project.getLocation().append("node_modules/angular-ide").toFile(), "package.json");
		if (!angularIDEFile.exists()) {
			return null;
		}
		
		String angularIDEVersion = null;
		try (FileReader fr = new FileReader(angularIDEFile)) {
			JsonObject angularIDEConfig = (JsonObject) Json.parse(fr);
			angularIDEVersion = angularIDEConfig.getString("version", "0.0.0-0");
		} catch (FileNotFoundException e) {
			AngularCorePlugin.getDefault().log("Cannot find the file " + angularIDEFile.getAbsolutePath(), e);
		} catch (IOException e) {
			AngularCorePlugin.getDefault().log(e);
		} 
		return angularIDEVersion;
	}
}
