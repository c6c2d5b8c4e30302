/*
 * Checks each extension folder's package.json against the engine version read from the engine
 * folder's own package.json. It records incompatible folders for exclusion and their
 * publisher.name ids for reinstall. All validation runs in the constructor, so the getters return
 * results fixed at construction. Version text is matched by a regular expression into a
 * ParsedVersion, reduced to a NormalizedVersion with caret ranges widened, then compared part by
 * part. registerReinstallOfExtensions later downloads the recorded ids once the engine is ready.
 */
package com.privavik.eclipse.code.core.extensions.validation;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ExtensionValidator {

	/**
	 * Accepts an optional "^" or ">=" prefix, three dot-separated parts that are each digits or
	 * "x", and an optional suffix starting with "-". Group 1 is the prefix, groups 2, 4 and 6 are
	 * the parts, and group 8 is the suffix; for example, "^1.2.x-beta" matches.
	 */
	private static String VERSION_REGEXP = "^(\\^|>=)?((\\d+)|x)\\.((\\d+)|x)\\.((\\d+)|x)(\\-.*)?$";

	private File extensionsBaseDir;
	/**
	 * Folders of extensions that require an engine version the current engine does not satisfy.
	 */
	Set<File> dirsToExclude = new HashSet<>();
	/**
	 * publisher.name ids of those extensions, in manifest order. An extension lacking either field
	 * is still excluded but is not listed here.
	 */
	List<String> extensionsToReinstall = new ArrayList<>();
	private static Pattern regexPattern = Pattern.compile(VERSION_REGEXP);
	private File engineBaseDir;

	public ExtensionValidator(File extensionsBaseDir, File engineBaseDir) {
		this.extensionsBaseDir = extensionsBaseDir;
		this.engineBaseDir = engineBaseDir;
		doValidate();
	}

	/**
	 * Leaves both collections empty when either folder is missing or the engine version cannot be
	 * read or parsed.
	 */
	private void doValidate() {
		if (engineBaseDir == null || !engineBaseDir.isDirectory())
			return;
		if (extensionsBaseDir == null || !extensionsBaseDir.isDirectory())
			return;
		NormalizedVersion codeMixEngineVersion = getCodeMixEngineVersion();
		// if we don't know the codemix version ignore the validation
		if (codeMixEngineVersion == null)
			return;
		// The TreeSet orders manifests by path, so the reinstall list comes out in the same order
		// on every run.
		SortedSet<File> manifestFiles = getManifestFiles();
		for (File nextManifest : manifestFiles) {
			JsonObject jsonObject = JsonUtil.readJsonFromFile(nextManifest);
			// Yields null, and the extension counts as compatible, when the manifest has no
			// engines.vscode entry or when its text does not match the version pattern.
			NormalizedVersion supportedEngineVersion = getSupportedEngineVersion(jsonObject);
			// if no suported engine version, extension is considered valid
			if (supportedEngineVersion == null)
				continue;
			if (!isValidVersion(codeMixEngineVersion, supportedEngineVersion)) {
				dirsToExclude.add(nextManifest.getParentFile());
				String publusherAndName = getPublusherAndName(jsonObject);
				if (publusherAndName != null)
					extensionsToReinstall.add(publusherAndName);
			}
		}
	}

	/**
	 * Builds the id as publisher + "." + name, so "acme" and "tool" give "acme.tool". Returns null
	 * if the manifest, or either field, is missing or JSON null.
	 */
	private String getPublusherAndName(JsonObject jsonObject) {
		if (jsonObject == null)
			return null;
		if (jsonObject.get("publisher") == null || jsonObject.get("publisher").isJsonNull())
			return null;
		if (jsonObject.get("name") == null || jsonObject.get("name").isJsonNull())
			return null;
		return jsonObject.get("publisher").getAsString() + "." + jsonObject.get("name").getAsString();
	}

	private NormalizedVersion getCodeMixEngineVersion() {
		JsonObject jsonObject = JsonUtil.readJsonFromFile(new File(engineBaseDir, "package.json"));
		if (jsonObject.get("version") == null || jsonObject.get("version").isJsonNull())
			return null;
		return normalizeVersion(parseVersion(jsonObject.get("version").getAsString()));
	}

	private NormalizedVersion getSupportedEngineVersion(JsonObject jsonObject) {
		if (jsonObject == null)
			return null;
		if (jsonObject.get("engines") == null || jsonObject.get("engines").isJsonNull())
			return null;
		JsonObject engineObject = jsonObject.get("engines").getAsJsonObject();
		if (engineObject.get("vscode") == null || engineObject.get("vscode").isJsonNull())
			return null;
		return normalizeVersion(parseVersion(engineObject.get("vscode").getAsString()));
	}

	/**
	 * Trims the text, then accepts "*" or anything the full pattern matches. A null argument
	 * throws on trim.
	 */
	public static boolean isValidVersion(String version) {
		version = version.trim();
		if (!version.equals("*")) {
			if (!regexPattern.matcher(version).matches())
				return false;
		}
		return true;
	}

	/**
	 * "*" becomes all parts 0 with no part required to equal. Traced through isValidVersion, that
	 * satisfies every engine version.
	 */
	public static ParsedVersion parseVersion(String version) {
		if (!isValidVersion(version))
			return null;
		version = version.trim();
		if (version.equals("*"))
			return new ParsedVersion(false, false, 0, false, 0, false, 0, false, null);
		Matcher matcher = regexPattern.matcher(version);
		// find cannot fail here, because isValidVersion has already fully matched the same trimmed
		// text.
		matcher.find();
		try {
			// An "x" part becomes 0 with its must-equal flag false; a digit part keeps its value
			// with the flag true. For example, ">=1.x.3" gives greater-equals, 1 fixed, 0 free, 3
			// fixed. Digits too long for an int make parseInt throw, which is logged below and
			// yields null.
			return new ParsedVersion(//
					"^".equals(matcher.group(1)), //
					">=".equals(matcher.group(1)), //
					matcher.group(2).equals("x") ? 0 : Integer.parseInt(matcher.group(2)), //
					!matcher.group(2).equals("x"), //
					matcher.group(4).equals("x") ? 0 : Integer.parseInt(matcher.group(4)), //
					!matcher.group(4).equals("x"), //
					matcher.group(6).equals("x") ? 0 : Integer.parseInt(matcher.group(6)), //
					!matcher.group(6).equals("x"), //
					matcher.group(8) != null ? matcher.group(8) : null//
			);
		} catch (Throwable t) {
			CodeCore.getDefault().log("Cant parse version -> " + version, t);
			return null;
		}
	}

	/**
	 * A caret frees later parts: "^0.2.3" frees only the patch, while "^1.2.3" frees both minor
	 * and patch. A major part written as "x" also has base 0, so it takes the first branch. With
	 * ">=", the must-equal flags carry over, but the minimum comparison ignores them.
	 */
	public static NormalizedVersion normalizeVersion(ParsedVersion version) {
		if (version == null)
			return null;
		int majorBase = version.getMajorBase();
		boolean majorMustEqual = version.isMajorMustEqual();
		int minorBase = version.getMinorBase();
		boolean minorMustEqual = version.isMinorMustEqual();
		int patchBase = version.getPatchBase();
		boolean patchMustEqual = version.isPatchMustEqual();
		if (version.isHasCaret()) {
			if (version.getMajorBase() == 0) {
				patchMustEqual = false;
			} else {
				minorMustEqual = false;
				patchMustEqual = false;
			}
		}

		return new NormalizedVersion(//
				majorBase, majorMustEqual, minorBase, minorMustEqual, //
				patchBase, patchMustEqual, version.hasGreaterEquals());
	}

	/**
	 * Returns whether currVersion satisfies desiredVersion. A minimum is compared part by part in
	 * order, so 1.5.0 satisfies ">=1.4.9" and 1.4.8 does not.
	 */
	public boolean isValidVersion(NormalizedVersion currVersion, NormalizedVersion desiredVersion) {
		int majorBase = currVersion.getMajorBase();
		int minorBase = currVersion.getMinorBase();
		int patchBase = currVersion.getPatchBase();

		int desiredMajorBase = desiredVersion.getMajorBase();
		int desiredMinorBase = desiredVersion.getMinorBase();
		int desiredPatchBase = desiredVersion.getPatchBase();

		boolean majorMustEqual = desiredVersion.isMajorMustEqual();
		boolean minorMustEqual = desiredVersion.isMinorMustEqual();
		boolean patchMustEqual = desiredVersion.isPatchMustEqual();

		if (desiredVersion.isMinimum()) {
			if (majorBase > desiredMajorBase)
				return true;
			else if (majorBase < desiredMajorBase)
				return false;
			if (minorBase > desiredMinorBase)
				return true;
			else if (minorBase < desiredMinorBase)
				return false;
			if (patchBase >= desiredPatchBase)
				return true;
			return false;
		}

		// An engine at major 1 treats a desired 0 major as "^1.0.0", meaning any 1.y.z, unless all
		// three desired parts were fixed digits. For example, desired "^0.10.0" accepts engine
		// 1.3.0, while an exact "0.10.0" falls through and fails on major 1 > 0.
		if (majorBase == 1) {
			if (desiredMajorBase == 0) {
				if (majorMustEqual == true && minorMustEqual == true && patchMustEqual == true) {
					// nothing to do here ... fallback to common validation;
				} else {
					desiredMajorBase = 1;
					desiredMinorBase = 0;
					desiredPatchBase = 0;
					majorMustEqual = true;
					minorMustEqual = false;
					patchMustEqual = false;
				}
			}
		}

		// A lower part fails, and a higher part passes only if that part was free to differ; equal
		// parts move on to the next. For desired "^1.2.3", engine 1.4.0 passes (minor 4 > 2, minor
		// free), and engine 1.2.1 fails (patch 1 < 3).
		if (majorBase < desiredMajorBase)
			return false;
		else if (majorBase > desiredMajorBase)
			return !majorMustEqual;
		if (minorBase < desiredMinorBase)
			return false;
		else if (minorBase > desiredMinorBase)
			return !minorMustEqual;
		if (patchBase < desiredPatchBase)
			return false;
		else if (patchBase > desiredPatchBase)
			return !patchMustEqual;
		// major.minor.patch are equal
		return true;
	}

	/**
	 * Collects the package.json of each direct subfolder that has one; deeper levels are not
	 * searched.
	 */
	private SortedSet<File> getManifestFiles() {
		SortedSet<File> result = new TreeSet<>();
		for (File extDir : extensionsBaseDir.listFiles()) {
			if (extDir.isDirectory()) {
				File manifest = new File(extDir, "package.json");
				if (manifest.exists())
					result.add(manifest);
			}
		}
		return result;
	}

	public Set<File> getDirectoriesToExclude() {
		return dirsToExclude;
	}
	
	public List<String> getExtensionIDsToReinstall() {
		return extensionsToReinstall;
	}
	
	/**
	 * Reads the name field from the given folder's package.json, or null when it is absent or JSON
	 * null.
	 */
	public String getExtensionName(File extensionBaseDir) {
		JsonObject jsonObject = JsonUtil.readJsonFromFile(new File(extensionBaseDir, "package.json"));
		if (jsonObject.get("name") == null || jsonObject.get("name").isJsonNull())
			return null;
		return jsonObject.get("name").getAsString();
	}
	
	/**
	 * True when any extension was found incompatible, even if no id could be built for it.
	 */
	public boolean shouldReinstallExtensions() {
		return !dirsToExclude.isEmpty();
	}
	
	/**
	 * Once the engine is ready, and 1.5 s later, a system job fetches the available extensions. It
	 * then downloads the queued ids, retrying every 1.5 s, at most 20 times.
	 */
	public void registerReinstallOfExtensions() {
		// Marked as a system job, so it is not shown as a user job.
		Job job = new Job("schedule extensions reinstall") {

			{
				setSystem(true);
			}
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// run returns OK at once. The downloads and retries happen later, in the future's
				// callback on whichever thread completes it, not inside the job.
				ExtensionsService.getInstance().getAvailableExtensions().thenAccept(extensions -> {
					IStatus status = ExtensionsService.getInstance()
							.downloadExtensions(getExtensionIDsToReinstall());
					// The loop ends after 20 retries, on a non-error status, on an interrupt,
					// or on an exception during the retry, which is logged.
					int retries = 20;
					while (status.matches(IStatus.ERROR) && retries-- > 0) {
						try {
							Thread.sleep(1500);
							status = ExtensionsService.getInstance()
									.downloadExtensions(getExtensionIDsToReinstall());
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return;
						} catch (Throwable t) {
							CodeCore.getDefault().log("Cant reinstall extensions", t);
							return;
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		EngineService.getEngine().runWhenReady(() -> {
			job.schedule(1500);
		});
	}

}
