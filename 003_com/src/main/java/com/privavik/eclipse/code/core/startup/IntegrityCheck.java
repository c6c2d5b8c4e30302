/*
 * Checks that installed plugin fragment directories hold at least an expected number of entries.
 * `perform` first loads the language-pack and engine-app units from the running p2 profile,
 * letting each unit's "validation.files.count" property override the minimum in the shared static
 * map. It then finds the plugins directory, requires `artifacts.xml` one level above it, and walks
 * each subdirectory. A directory named "id_version" after a found unit is counted against its
 * longest-prefix minimum. A short count flags failure and records the unit, while a passing count
 * writes a marker file so later runs skip that directory.
 */
package com.privavik.eclipse.code.core.startup;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class IntegrityCheck {
	/**
	 * Looked up in the parent of the plugins directory; if it is absent, no fragment is checked
	 * and `perform` still returns OK.
	 */
	private static final String ARTIFACTS_XML_FILE = "artifacts.xml";
	/**
	 * Marker written into a fragment directory once its count passes; its presence makes later
	 * walks skip that directory.
	 */
	static final String INTEGRITY_FILE = "cm-integrity.txt";

	/**
	 * Where one key prefixes another, the longest matching key is used: "...linux.x86_64" wins
	 * over "...linux.x86" and "...win32.x86_64" over "...win32.x86". The values are minimum
	 * entry counts for a fragment. Overrides written into this static map stay for later
	 * instances.
	 */
	private static final Map<String, Integer> FRAGMENTS_TO_VISIT = new TreeMap<String, Integer>();
	static {
		FRAGMENTS_TO_VISIT.put("pack.angular.", 8526);
		FRAGMENTS_TO_VISIT.put("pack.core.", 4621);
		FRAGMENTS_TO_VISIT.put("pack.go.", 1236);
		FRAGMENTS_TO_VISIT.put("pack.php.", 1773);
		FRAGMENTS_TO_VISIT.put("pack.py.", 690);
		FRAGMENTS_TO_VISIT.put("pack.react.", 1437);
		FRAGMENTS_TO_VISIT.put("pack.vue.", 15166);
		FRAGMENTS_TO_VISIT.put("com.privavik.eclipse.code.engine.app.linux.x86_64", 4475);
		FRAGMENTS_TO_VISIT.put("com.privavik.eclipse.code.engine.app.linux.x86", 4475);
		FRAGMENTS_TO_VISIT.put("com.privavik.eclipse.code.engine.app.macos", 5185);
		FRAGMENTS_TO_VISIT.put("com.privavik.eclipse.code.engine.app.win32.x86_64", 4707);
		FRAGMENTS_TO_VISIT.put("com.privavik.eclipse.code.engine.app.win32.x86", 4708);
	}

	/**
	 * Set only by `performCheck` on a short count and never cleared, so it stays true for the rest
	 * of this instance's life.
	 */
	private boolean foundIntegrityIssue;

	private File artifactsRepoFile;

	private File pluginsDir;

	private IProvisioningAgent agent;

	/**
	 * Language-pack and engine-app units from the profile, including those without a count
	 * override; `performCheck` only checks directories whose names equal one of these as
	 * "id_version".
	 */
	private List<IInstallableUnit> foundUnits = new ArrayList<>();

	/**
	 * Units whose directory failed the count, returned as the live list by `getInvalidUnits`.
	 */
	private List<IInstallableUnit> invalidUnits = new ArrayList<>();

	public IntegrityCheck(IProvisioningAgent agent) {
		this.agent = agent;

	}

	/**
	 * Queries every unit of the running "_SELF_" profile and keeps the ones whose ids mark them as
	 * language packs or engine apps, so this must run before the directories are walked.
	 */
	private void loadInstallableUnits(IProgressMonitor progress) {
		IProfileRegistry profileRegistry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		if (profileRegistry != null) {
			IProfile p = profileRegistry.getProfile("_SELF_");
			if (p != null) {
				SubMonitor sm = SubMonitor.convert(progress, FRAGMENTS_TO_VISIT.size());
				IQueryResult<IInstallableUnit> all = p.query(QueryUtil.ALL_UNITS, sm.newChild(1));
				// The query used one tick; the remaining work is then resized to the number of
				// units returned.
				sm.setWorkRemaining(all.toSet().size());
				for (IInstallableUnit n : all) {
					// Feature ids ending in "feature.jar" or "feature.group" are excluded, leaving
					// only pack fragments.
					boolean isLanguagePack = n.getId().startsWith("pack.") && !n.getId().endsWith("feature.jar")
							&& !n.getId().endsWith("feature.group");

					boolean isHeavy = n.getId().startsWith("com.privavik.eclipse.code.engine.app.linux")
							|| n.getId().startsWith("com.privavik.eclipse.code.engine.app.macos")
							|| n.getId().startsWith("com.privavik.eclipse.code.engine.app.win32");

					if (isLanguagePack || isHeavy) {
						// The longest key that prefixes the unit id; null if none
						// matches.
						String unit = FRAGMENTS_TO_VISIT.keySet().stream() //
								.filter(t -> n.getId().startsWith(t)) //
								.max(Comparator.comparingInt(String::length)) //
								.orElse((String) null);
						foundUnits.add(n);
						// an installed unit may override the expected file count
						String value = n.getProperty("validation.files.count");
						// A unit without the property keeps the built-in minimum but stays in
						// `foundUnits`.
						if (value == null || value.trim().isEmpty()) {
							continue;
						}
						try {
							// The override goes to the longest matching key, or adds the unit id
							// as a new key. For example, a unit under "pack.vue." with property
							// "100" lowers that key to 100 for every vue fragment. A non-numeric
							// value makes `Integer.valueOf` throw, which is logged, and the map is
							// left unchanged.
							FRAGMENTS_TO_VISIT.put(unit != null ? unit : n.getId(), Integer.valueOf(value));
						} catch (Exception e) {
							CodeCore.getDefault().log(e);
						}
					}
				}

			} else {
				// Consumes the 30 ticks this step was given by `perform`, since no query runs.
				progress.worked(30);
				CodeCore.getDefault().log("Can't find profile");
			}
		} else {
			progress.worked(30);
			CodeCore.getDefault().log("Can't find profile registry");
		}

	}

	public List<IInstallableUnit> getInvalidUnits() {
		return invalidUnits;
	}

	/**
	 * Returns ERROR only when some fragment came up short; every other outcome, including an
	 * unknown plugins location or a missing `artifacts.xml`, returns OK.
	 */
	public IStatus perform(IProgressMonitor progress) {
		SubMonitor sm = SubMonitor.convert(progress, 100);

		CodeCore.getDefault()
				.log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core",
						"Verifying CodeMix Engine runtime integrity..."));
		boolean found = false;

		loadInstallableUnits(sm.newChild(30));

		try {
			// The plugins directory is taken as the directory that contains the core bundle's file
			// or folder.
			pluginsDir = new File(getBundleParentDirectory("com.privavik.eclipse.code.core"));
		} catch (IOException e) {
			// internal error - log
			CodeCore.getDefault().log("Could not determine the plugins location", e);
			return Status.OK_STATUS;
		}
		artifactsRepoFile = new File(pluginsDir.getParent(), ARTIFACTS_XML_FILE);
		if (artifactsRepoFile.exists()) {
			found = true;
			visit(artifactsRepoFile, sm.newChild(70));
		}
		// A failed fragment takes precedence over the found and not-found messages.
		if (foundIntegrityIssue) {
			Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", //
					"Integrity check FAILED; CodeMix will try to automatically fix it.");
			CodeCore.getDefault().log(status);
			return status;
		} else if (found) {
			CodeCore.getDefault()
					.log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core", "Integrity check PASSED"));
		} else {
			CodeCore.getDefault().log("Integrity check failed because no " + ARTIFACTS_XML_FILE + " found in "
					+ pluginsDir.getParent().toString());
		}

		return Status.OK_STATUS;
	}

	private void visit(File file, SubMonitor sm) {
		CodeCore.getDefault().log(
				new Status(IStatus.INFO, "com.privavik.eclipse.code.core", "IntegrityCheck: Artifacts located at: [" //
						+ file + "]"));
		visitFragments(sm);
	}

	/**
	 * Returns the canonical path of the directory holding the bundle's location, or null if no
	 * bundle has that symbolic name.
	 */
	private String getBundleParentDirectory(String symbolicName) throws IOException {
		Bundle bundle = Platform.getBundle(symbolicName);
		if (bundle == null)
			return null;
		File location = FileLocator.getBundleFile(bundle);
		return location.getParentFile().getCanonicalPath();
	}

	private void visitFragments(SubMonitor sm) {

		List<String> keys = new ArrayList<>(FRAGMENTS_TO_VISIT.keySet());
		SubMonitor monitor = sm.newChild(pluginsDir.listFiles().length);

		// the filter is only used to walk the plugin directories; nothing is collected
		pluginsDir.listFiles(f -> {
			// Plain files are skipped but still advance the progress by one.
			if (f.isDirectory()) {
				File integrity = new File(f, INTEGRITY_FILE);
				// a marker file means this fragment was already verified
				if (integrity.isFile()) {
					return false;
				}
				// On failure, the directory is mapped back to its unit by matching the
				// "id_version" name, and the unit is recorded as invalid.
				if (!this.performCheck(f, integrity)) {
					IInstallableUnit nextUnit = foundUnits.stream()
							.filter(t -> MessageFormat
									.format("{0}_{1}", new Object[] { t.getId(), t.getVersion() })
									.equals(f.getName()))
							.findFirst().orElse((IInstallableUnit) null);
					if (nextUnit != null) {
						invalidUnits.add(nextUnit);
					}
				}
			}
			monitor.worked(1);
			return false;
		});

	}

	public File getArtifactsRepositoryFile() {
		return artifactsRepoFile;
	}

	/**
	 * Passes when the directory name matches no found unit or no map key. For example,
	 * "pack.py.x_1.0.0" for unit pack.py.x 1.0.0 uses key "pack.py." with minimum 690. With 700
	 * entries it writes the marker and returns true; with 600 it logs, sets the flag and returns
	 * false.
	 */
	boolean performCheck(File fragment, File integrityFile) {
		String f = foundUnits.stream()
				.map(t -> MessageFormat.format("{0}_{1}", new Object[] { t.getId(), t.getVersion() }))
				.filter(t -> t.equals(fragment.getName())).findFirst().orElse((String) null);

		Entry<String, Integer> nextCandidate = getCandidate(fragment.getName());

		if (nextCandidate == null || f == null) {
			return true;
		}
		int value = countFilesInDirectory(fragment);
		if (value < nextCandidate.getValue()) {

			String msg = "incomplete fragment - " + fragment.getName();
			CodeCore.getDefault().log("IntegrityCheck: " + msg);
			foundIntegrityIssue = true;
			return false;
		} else {
			try {
				// The marker is created after counting, so it is not included in this count. A
				// failure to write it is only logged and the check still passes.
				integrityFile.createNewFile();
			} catch (Exception e) {
				CodeCore.getDefault().log("Can't write integrity file");
			}
			return true;
		}
	}

	/**
	 * Picks the longest key that prefixes the name. For example, "…engine.app.linux.x86_64_1.0"
	 * matches both linux keys, and "…linux.x86_64" (4475) wins as the longer one.
	 */
	private Entry<String, Integer> getCandidate(String name) {
		Entry<String, Integer> best = null;
		for (Entry<String, Integer> n : FRAGMENTS_TO_VISIT.entrySet()) {
			if (name.startsWith(n.getKey()) && (best == null || n.getKey().length() > best.getKey().length())) {
				best = n;
			}
		}
		return best;
	}

	/**
	 * Counts entries at every depth, with each directory counting itself plus its contents. For
	 * example, a.txt plus sub/ holding b.txt gives 3.
	 */
	private int countFilesInDirectory(File directory) {
		int count = 0;
		for (File f : directory.listFiles()) {
			count++;
			if (f.isDirectory()) {
				count += countFilesInDirectory(f);
			}
		}
		return count;
	}

}
