/*
 * Keeps a per-project on/off switch and a dialog flag in instance preferences. It also checks that
 * the angular-cli and angular-ide packages installed under a project's node_modules fit a
 * compatibility table. validateVersions reads that table from the project's
 * node_modules/angular-ide/supported_versions.json or from the plugin's bundled copy, choosing by
 * "updated_at". It then reads both package versions through getAngularCLIVersion and
 * getAngularIDEVersion and tests them against each rule as npm ranges. Results come back as an
 * IStatus rather than as exceptions.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.ParseException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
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

public class EnablementUtil {

	public static void setEnabled(IProject project, boolean enabled) {
		Preferences prefs = getPreferences();
		prefs.putBoolean(getPrefKeyFor(project), enabled);
		try {
			// A failed flush is ignored, so the caller gets no signal when the value could not be
			// persisted.
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	private static String getPrefKeyFor(IProject project) {
		// Keyed by the hashCode of the location path rather than the project name, so moving the
		// project gives it a fresh key and the default applies again.
		return "codelive/projects/" + project.getLocation().hashCode();
	}

	public static boolean isEnabled(IProject project) {
		Preferences prefs = getPreferences();
		// A project with no stored value counts as enabled, while an inaccessible project counts
		// as disabled whatever is stored.
		if (project.isAccessible() && prefs.getBoolean(getPrefKeyFor(project), true)) {
			return true;
		} 
		return false;		
	}

	public static IEclipsePreferences getPreferences() {
		// The per-project flags and showCodeLiveDialog all live in this one node.
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.modernweb.angular2.ui");
	}

	public static boolean showCLDialog() {
		Preferences prefs = getPreferences();
		// Defaults to true, so the dialog shows until false is stored.
		return prefs.getBoolean("showCodeLiveDialog", true);
	}
	
	public static IStatus validateVersions(IProject project) {
		try {
			if (!project.isAccessible()) {
				// A closed or missing project yields CANCEL_STATUS rather than an error.
				return Status.CANCEL_STATUS;
			}
			
			File projectVersionsFile = new File(project.getLocation().toFile(),	"/node_modules/angular-ide/supported_versions.json");
			URL pluginVersionFile = Angular2CorePlugin.getDefault().getFile("/resources/supported_versions.json");
			// Reports an error only when neither source exists; one table is enough.
			if (!projectVersionsFile.exists() && pluginVersionFile == null) {
				return errorStatus("Missing supported versions file", 0);
			}
			// Both timestamps start at 0, so a file with no "updated_at" competes as if it were
			// the oldest.
			Long projectTimestamp = 0l, pluginTimestamp = 0l;
			JsonObject projectVersionsConfig = null;
			JsonObject pluginVersionsConfig = null;
			if (projectVersionsFile.exists()) {
				FileReader fr = null;
				try {
					fr = new FileReader(projectVersionsFile);
					// Read and parse failures are logged, not rethrown, leaving
					// projectVersionsConfig null so that the plugin table is used below.
					projectVersionsConfig = (JsonObject) Json.parse(fr);
					projectTimestamp = projectVersionsConfig.getLong("updated_at", 0l);
				} catch (FileNotFoundException e) {
					Angular2CorePlugin.getDefault().log("Cannot find the file supported_versions.json in the project", e);
				} catch (IOException e) {
					Angular2CorePlugin.getDefault().log(e);
				} catch (ParseException e) {
					Angular2CorePlugin.getDefault().log("Cannot parse the file supported_versions.json in the project", e);
				} finally {
					try {
						if (fr != null) fr.close();
					} catch (IOException e) {
						Angular2CorePlugin.getDefault().log(e);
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
				} catch (IOException e) {
					Angular2CorePlugin.getDefault().log("Cannot read file supported_versions.json", e);
				} finally {
					IOUtils.closeQuietly(is);
				}
			}
			
			JsonValue supportedVersions = null;
			// The newer table wins and a tie goes to the project: with project updated_at 1500 and
			// plugin 1400 the project table is used, and with 1400 against 1400 it is used as
			// well.
			if (projectVersionsConfig != null && projectTimestamp >= pluginTimestamp) {
				supportedVersions = projectVersionsConfig.get("supported_versions");				
			} else {
				supportedVersions = pluginVersionsConfig.get("supported_versions");
			}
			JsonArray ja = supportedVersions.asArray();
			
			String angularCLIVersion = getAngularCLIVersion(project);
			if (angularCLIVersion == null) {
				return errorStatus("Run `npm install` to download angular-cli package into the project", 0);
			}
			
			String angularIDEVersion = getAngularIDEVersion(project);
			if (angularIDEVersion == null) {
				// A missing angular-ide package is treated as version 0.0.0-0, so validation
				// continues and ends in an incompatibility status instead of a missing-package
				// one.
				angularIDEVersion = "0.0.0-0";
			}
			
			Semver semverCLI = new Semver(angularCLIVersion, Semver.SemverType.NPM);				
			Semver semverIDE = new Semver(angularIDEVersion, Semver.SemverType.NPM);
			
			boolean canUpdate = false;
			for (JsonValue version: ja) {
				JsonObject jo = (JsonObject) version;
				// Rules are npm range strings; embedded quote characters are stripped first, and a
				// missing key defaults to "0.0.0-0".
				String ruleForAngularCLI = jo.getString("angular-cli", "0.0.0-0").replaceAll("\"", "");
				String ruleForAngularIDE = jo.getString("angular-ide", "0.0.0-0").replaceAll("\"", "");
				// The first entry matching both versions returns OK. An entry matching only
				// angular-cli sets canUpdate, which adds the npm update hint to the message. For
				// example, cli 1.0.0 against the rule "^1.0.0" with ide 0.0.0-0 against ">=1.2.0"
				// sets canUpdate.
				if (semverCLI.satisfies(ruleForAngularCLI) && semverIDE.satisfies(ruleForAngularIDE)) {
					return Status.OK_STATUS;
				} else if (semverCLI.satisfies(ruleForAngularCLI)) {
					canUpdate = true;
				}
			}
			return errorStatus(MessageFormat.format("The angular-ide version {0} in this project is "
					+ "not compatible with angular-cli version {1}.{2}", 
					angularIDEVersion, angularCLIVersion, canUpdate ? "\nRunning npm update may allow you to use CodeLive for Angular." : ""),1);
		} catch (Throwable t) {
			Angular2CorePlugin.getDefault().log(t);
			return errorStatus(MessageFormat.format("{0} when validating angular-cli and angular-ide compatibility: {1}.", t.getClass().getName(), t.getMessage()), 0);
		}
	}
	
	/**
	 * Code 1 is used only for a version mismatch against the table; every other failure uses 0.
	 */
	private static IStatus errorStatus(String message, int code) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", code, message, null);
	}

	public static String getAngularCLIVersion(IProject project) {
		// Looks first under the scoped @angular/cli package, then under angular-cli; returns null
		// when neither package.json exists.
		File angularCLIFile = new File(project.getLocation().append("node_modules/@angular/cli").toFile(), "package.json");
		if (!angularCLIFile.exists()) {
			angularCLIFile = new File(project.getLocation().append("node_modules/angular-cli").toFile(), "package.json");
			if (!angularCLIFile.exists()) {
				return null;
			}
		}
		String angularCLIVersion = null;
		try (FileReader fr = new FileReader(angularCLIFile)) {
			JsonObject angularCliConfig = (JsonObject) Json.parse(fr);
			// A package.json without "version" gives "0.0.0-0", while an I/O failure leaves null,
			// which validateVersions reports as needing npm install.
			angularCLIVersion = angularCliConfig.getString("version", "0.0.0-0");
		} catch (FileNotFoundException e) {
			Angular2CorePlugin.getDefault().log("Cannot find the file " + angularCLIFile.getAbsolutePath(), e);
		} catch (IOException e) {
			Angular2CorePlugin.getDefault().log(e);
		}
		return angularCLIVersion;
	}		
	
	public static String getAngularIDEVersion(IProject project) {
		// Same lookup as getAngularCLIVersion but with one location; returns null when the package
		// is absent.
		File angularIDEFile = new File(project.getLocation().append("node_modules/angular-ide").toFile(), "package.json");
		if (!angularIDEFile.exists()) {
			return null;
		}
		String angularIDEVersion = null;
		try (FileReader fr = new FileReader(angularIDEFile)) {
			JsonObject angularIDEConfig = (JsonObject) Json.parse(fr);
			angularIDEVersion = angularIDEConfig.getString("version", "0.0.0-0");;
		} catch (FileNotFoundException e) {
			Angular2CorePlugin.getDefault().log("Cannot find the file " + angularIDEFile.getAbsolutePath(), e);
		} catch (IOException e) {
			Angular2CorePlugin.getDefault().log(e);
		}
		return angularIDEVersion;
	}	
}
