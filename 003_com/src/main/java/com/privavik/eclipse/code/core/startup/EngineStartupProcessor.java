/*
 * Repairs installed engine bundles that fail an integrity check, running the work in a background
 * job that `process` waits on. When the check reports invalid units, it gathers the known
 * non-local repositories on the vendor host into in-memory composite repositories and finds a
 * matching remote unit for each invalid one. It then uninstalls the local bundles and removes
 * their descriptors from the profile's artifact repository. Finally it mirrors the remote
 * artifacts back, reapplies chmod permissions, re-checks each folder and reinstalls the bundles
 * that pass. `bundleLocations` carries each uninstalled bundle's location from the cleanup step to
 * the install steps, so cleanup must run first.
 */
package com.privavik.eclipse.code.core.startup;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.app.IEngineStartupProcessor;
import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.core.util.IShowPopupService;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.artifact.repository.CompositeArtifactRepository;
import org.eclipse.equinox.internal.p2.metadata.repository.CompositeMetadataRepository;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ITouchpointData;
import org.eclipse.equinox.p2.metadata.ITouchpointInstruction;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRequest;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class EngineStartupProcessor implements IEngineStartupProcessor {

	/**
	 * Extension point that supplies the popup service; see getPopupService.
	 */
	private static final String EXTENSION_ID = "com.privavik.eclipse.code.core.showPopup";
	/**
	 * Bundle location keyed by unit id only, not version; filled just before each uninstall and
	 * read when mirroring and reinstalling.
	 */
	private Map<String, String> bundleLocations = new HashMap<>();

	@Override
	public IStatus process() {
		// The job is scheduled and then joined, so process blocks the caller until the repair
		// finishes and returns the job's own status.
		Job job = new Job("CodeMix Integrity Check") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return internalProcess(monitor);
			}
		};
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			CodeCore.getDefault().log(e);
		}
		return job.getResult();
	}

	private IStatus internalProcess(IProgressMonitor progress) {
		// Progress uses 100 ticks: 30 for the check, the rest for the repair steps; each early
		// return adds `worked` so the bar reaches the end.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IProvisioningAgent agent = P2Utils.getProvisioningAgent();
		IntegrityCheck integrityCheck = new IntegrityCheck(agent);
		IStatus integrityResult = integrityCheck.perform(monitor.newChild(30));
		if (integrityResult.isOK()) {
			monitor.worked(70);
			return integrityResult;
		}
		// The failure popup is shown before any repair is tried; each later failure shows a
		// second, more specific popup.
		IShowPopupService popupService = getPopupService();
		if (popupService != null) {
			popupService.showPopup("integritycheck.failed", "codemix.statusbar", true);
		}
		try {
			IMetadataRepositoryManager metaDataRepoManager = (IMetadataRepositoryManager) agent
					.getService(IMetadataRepositoryManager.SERVICE_NAME);
			IArtifactRepositoryManager artifactRepoManager = (IArtifactRepositoryManager) agent
					.getService(IArtifactRepositoryManager.SERVICE_NAME);
			// Only non-local repositories are candidates; with none, nothing can be downloaded and
			// the method gives up with an error.
			URI[] knownRepositories = metaDataRepoManager
					.getKnownRepositories(IRepositoryManager.REPOSITORIES_NON_LOCAL);
			if (knownRepositories == null || knownRepositories.length == 0) {
				if (popupService != null) {
					popupService.showPopup("integritycheck.fix.failed", "codemix.statusbar", true);
				}
				monitor.worked(70);
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
						"Can't perform engine fix on corrupted artifacts");
			}

			CompositeMetadataRepository remoteMetadataRepository = CompositeMetadataRepository
					.createMemoryComposite(agent);
			CompositeArtifactRepository compositeArtifactRepository = CompositeArtifactRepository
					.createMemoryComposite(agent);
			// Children are added only for vendor hosts, so units and artifacts are fetched just
			// from those repositories.
			for (URI next : knownRepositories) {
				if (isVendorHost(next.getHost())) {
					remoteMetadataRepository.addChild(next);
					compositeArtifactRepository.addChild(next);
				}
			}
			monitor.worked(5);
			// The parent of the artifacts repository file is the repository directory; its
			// "plugins" subfolder holds the unpacked bundle folders named id_version.
			File artifactsRepositoryDirectory = integrityCheck.getArtifactsRepositoryFile().getParentFile();
			IArtifactRepository profileArtifactRepository = artifactRepoManager
					.loadRepository(artifactsRepositoryDirectory.toURI(), monitor.newChild(5));
			List<IInstallableUnit> remoteUnits = loadUnitsFromRemote(
					SubMonitor.convert(monitor.newChild(5), integrityCheck.getInvalidUnits().size()), integrityCheck,
					remoteMetadataRepository);
			// loadUnitsFromRemote skips units it cannot find, so a smaller list means at least one
			// invalid unit has no remote copy and the repair is abandoned before anything is
			// uninstalled.
			if (remoteUnits.size() != integrityCheck.getInvalidUnits().size()) {
				if (popupService != null) {
					popupService.showPopup("integritycheck.fix.failed", "codemix.statusbar", true);
				}
				monitor.worked(55);
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
						"Can't perform engine fix on corrupted artifacts");
			}

			cleanArtifactDescriptors(SubMonitor.convert(monitor.newChild(5), integrityCheck.getInvalidUnits().size()),
					integrityCheck, profileArtifactRepository);

			return installArtifacts(artifactRepoManager, profileArtifactRepository, remoteUnits,
					compositeArtifactRepository, new File(artifactsRepositoryDirectory, "plugins"), integrityCheck,
					popupService,
					SubMonitor.convert(monitor.newChild(40), "CodeMix Engine Fix", remoteUnits.size() * 10));
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
					"Error while performing pre engine processing", e);
		}
	}

	/**
	 * Matches the host or any subdomain, case-insensitively; the leading dot in the suffix check
	 * keeps a host that merely ends in the same letters from matching. URIs without a host, such
	 * as file URIs, are rejected.
	 */
	private static boolean isVendorHost(String host) {
		if (host == null) {
			return false;
		}
		String normalized = host.toLowerCase(Locale.ROOT);
		return normalized.equals("vendor.example") || normalized.endsWith(".vendor.example");
	}

	/**
	 * Returns the first contributed service that can be created; a failure is logged and the next
	 * element is tried, and null means no popups are shown.
	 */
	private IShowPopupService getPopupService() {
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_ID);
		for (IConfigurationElement next : configurationElements) {
			try {
				return (IShowPopupService) next.createExecutableExtension("class");
			} catch (CoreException e) {
				CodeCore.getDefault().log(e);
			}
		}
		return null;
	}

	protected IStatus installArtifacts(IArtifactRepositoryManager artifactRepoManager,
			IArtifactRepository profileArtifactRepository, List<IInstallableUnit> remoteUnits,
			IArtifactRepository remoteArtifactRepository, File pluginsDir, IntegrityCheck integrityCheck, IShowPopupService popupService,
			SubMonitor installArtifactsMonitor) {
		// Stays true only while every processed unit passes its re-check; units without a recorded
		// location are skipped and never affect it.
		boolean integrityCheckPassed = true;
		List<IInstallableUnit> verifiedUnits = new ArrayList<>();
		for (IInstallableUnit next : remoteUnits) {
			String bundleLocation = bundleLocations.get(next.getId());
			if (bundleLocation == null) {
				continue;
			}
			CodeCore.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core", MessageFormat
					.format("Downloading {0}_{1} to fix engine", next.getId(), next.getVersion())));
			Collection<IArtifactKey> artifacts = next.getArtifacts();
			for (IArtifactKey nextKey : artifacts) {
				HashMap<String, String> properties = new HashMap<String, String>();
				// Mirrors into the profile repository with the folder property on both the
				// descriptor and the repository, so each artifact is stored as an unpacked folder
				// rather than a jar.
				properties.put("artifact.folder", "true");
				IArtifactRequest mirrorRequest = artifactRepoManager.createMirrorRequest(nextKey,
						profileArtifactRepository, properties, properties);
				mirrorRequest.perform(remoteArtifactRepository, installArtifactsMonitor.newChild(7));
			}
			processPermissions(next, pluginsDir);
			installArtifactsMonitor.worked(2);
			File baseDir = new File(pluginsDir, MessageFormat.format("{0}_{1}", next.getId(), next.getVersion()));
			File integrityFile = new File(baseDir, "cm-integrity.txt");
			boolean performCheck = integrityCheck.performCheck(baseDir, integrityFile);
			CodeCore.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core", MessageFormat.format(
					"{0}_{1} was {2}", next.getId(), next.getVersion(), performCheck ? "successfuly fixed" : "not fixed, integrity check failed after download")));
			// Units that pass are still reinstalled even when another unit fails, but the method
			// then returns an error.
			integrityCheckPassed = integrityCheckPassed && performCheck;
			if (performCheck) {
				verifiedUnits.add(next);
			}
			installArtifactsMonitor.worked(1);
		}
		installFixedBundles(verifiedUnits);
		if (!integrityCheckPassed) {
			CodeCore.getDefault().log("Integrity check failed after downloading artifacts");
			if (popupService != null) {
				popupService.showPopup("integritycheck.extract.fix.failed", "codemix.statusbar", true);
			}
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", "Integrity check failed after downloading artifacts");
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reinstalls each unit from the location recorded before its uninstall; a failure is logged
	 * per bundle so the rest are still tried. No OSGi context means nothing is installed.
	 */
	protected void installFixedBundles(List<IInstallableUnit> remoteUnits) {
		BundleContext bundleContext = CodeCore.getDefault().getBundleContext();
		if (bundleContext == null) {
			return;
		}
		for (IInstallableUnit next : remoteUnits) {
			String bundleLocation = bundleLocations.get(next.getId());
			if (bundleLocation == null) {
				continue;
			}
			try {
				Bundle installedBundle = bundleContext.installBundle(bundleLocation);
				if (installedBundle != null) {
					CodeCore.getDefault()
							.log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core", new StringBuilder("Bundle [")
									.append(installedBundle.getSymbolicName()).append("] state: ")
									.append(getBundleState(installedBundle.getState())).toString()));
				}
			} catch (Throwable t) {
				CodeCore.getDefault().log(t);
			}
		}
	}

	/**
	 * Turns an OSGi bundle state constant into its name for logging; any other value gives "N/A".
	 */
	private String getBundleState(int state) {
		switch (state) {
		case Bundle.INSTALLED:
			return "INSTALLED";
		case Bundle.RESOLVED:
			return "RESOLVED";
		case Bundle.STARTING:
			return "STARTING";
		case Bundle.ACTIVE:
			return "ACTIVE";
		case Bundle.STOPPING:
			return "STOPPING";
		case Bundle.UNINSTALLED:
			return "UNINSTALLED";
		default:
			return "N/A";
		}
	}

	/**
	 * Skipped on Windows, where chmod does not apply; elsewhere the install touchpoint's chmod
	 * instructions are re-run on the freshly mirrored folder.
	 */
	protected void processPermissions(IInstallableUnit next, File pluginsDir) {
		if ("win32".equals(Platform.getOS())) {
			return;
		}
		File baseDir = new File(pluginsDir, MessageFormat.format("{0}_{1}", next.getId(), next.getVersion()));
		Collection<ITouchpointData> touchpointData = next.getTouchpointData();
		for (ITouchpointData nextTouchPoint : touchpointData) {
			ITouchpointInstruction touchpointInstruction = nextTouchPoint.getInstruction("install");
			if (touchpointInstruction == null) {
				continue;
			}
			String body = touchpointInstruction.getBody();
			if (body == null || !body.startsWith("chmod")) {
				continue;
			}
			// Collect targetFile -> permission pairs from the chmod touchpoint instructions
			StringTokenizer tokenizer = new StringTokenizer(body, ";");
			Map<String, String> permissions = new HashMap<>();
			while (tokenizer.hasMoreTokens()) {
				String nextInstruction = tokenizer.nextToken();
				StringTokenizer instructionTokenizer = new StringTokenizer(nextInstruction, ",");
				while (instructionTokenizer.hasMoreElements()) {
					try {
						String nextToken = instructionTokenizer.nextToken();
						if (nextToken.startsWith("targetFile")) {
							String file = nextToken.substring(nextToken.indexOf(":") + 1);
							// Assumes the permissions token directly follows targetFile; if it is
							// missing, nextToken throws, and the exception is logged and parsing
							// moves on.
							String permission = instructionTokenizer.nextToken();
							permission = permission.substring(permission.indexOf(":") + 1, permission.length() - 1);
							permissions.put(file, permission);
						}
					} catch (Exception e) {
						CodeCore.getDefault().log(e);
					}
				}
			}
			for (String nextFile : permissions.keySet()) {
				File file = new File(baseDir, nextFile);
				// Files absent from the folder are skipped silently.
				if (file.exists()) {
					String perm = permissions.get(nextFile);
					File path = findStandardExecutable("chmod");
					try {
						// waitFor makes each chmod finish before the next one starts; its exit
						// code is not checked.
						Runtime.getRuntime()
								.exec(new String[] { path != null ? path.getAbsolutePath() : "chmod", perm,
										file.getAbsolutePath() })
								.waitFor();
					} catch (Exception e) {
						CodeCore.getDefault().log(e);
					}
				}
			}
		}
	}

	/**
	 * Checks /bin, /sbin and /usr/bin in that order; null makes the caller run plain "chmod" and
	 * rely on PATH lookup.
	 */
	private static File findStandardExecutable(String exeName) {
		File ln = new File(new StringBuilder("/bin/").append(exeName).toString());
		if (ln.exists())
			return ln;
		ln = new File(new StringBuilder("/sbin/").append(exeName).toString());
		if (ln.exists())
			return ln;
		ln = new File(new StringBuilder("/usr/bin/").append(exeName).toString());
		if (ln.exists())
			return ln;
		return null;
	}

	/**
	 * Queries by exact id and version, one progress tick per unit, and keeps only the first hit.
	 */
	private List<IInstallableUnit> loadUnitsFromRemote(SubMonitor monitor, IntegrityCheck integrityCheck,
			IMetadataRepository remoteRepository) {
		List<IInstallableUnit> result = new ArrayList<>();
		for (IInstallableUnit next : integrityCheck.getInvalidUnits()) {
			IQueryResult<IInstallableUnit> query = remoteRepository
					.query(QueryUtil.createIUQuery(next.getId(), next.getVersion()), monitor.newChild(1));
			if (!query.isEmpty()) {
				result.add(query.iterator().next());
			}
		}

		return result;
	}

	private void cleanArtifactDescriptors(SubMonitor monitor, IntegrityCheck integrityCheck,
			IArtifactRepository profileArtifactRepository) {
		for (IInstallableUnit next : integrityCheck.getInvalidUnits()) {
			Bundle bundle = getBundleForUnit(next);
			if (bundle != null) {
				try {
					// The location is stored before uninstalling, so it is kept even if uninstall
					// throws; the descriptors are removed either way.
					bundleLocations.put(next.getId(), bundle.getLocation());
					bundle.uninstall();
				} catch (Exception e) {
					CodeCore.getDefault().log(e);
				}
				Collection<IArtifactKey> artifacts = next.getArtifacts();
				if (artifacts == null || artifacts.isEmpty()) {
					continue;
				}
				for (IArtifactKey nextArtifact : artifacts) {
					IArtifactDescriptor[] artifactDescriptors = profileArtifactRepository
							.getArtifactDescriptors(nextArtifact);
					// Removing every descriptor for the key lets the later mirror request write a
					// fresh copy instead of finding the old one present.
					for (IArtifactDescriptor nextDescriptor : artifactDescriptors) {
						profileArtifactRepository.removeDescriptor(nextDescriptor, monitor.newChild(1));
					}
				}
			} else {
				// Without a running bundle nothing is recorded or removed, so installArtifacts
				// later skips this unit.
				CodeCore.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core",
						new StringBuilder("No bundle were found for ").append(next.getId()).append("_")
								.append(next.getVersion()).append(" will not get fixed").toString()));
			}
		}
	}

	protected Bundle getBundleForUnit(IInstallableUnit next) {
		BundleContext bundleContext = CodeCore.getDefault().getBundleContext();
		if (bundleContext == null) {
			return null;
		}
		Bundle[] bundles = bundleContext.getBundles();
		if (bundles == null) {
			return null;
		}
		Version version = next.getVersion();
		// The p2 version's text form is parsed as an OSGi version, so that the match requires the
		// same symbolic name and the exact same version; the first such bundle is returned.
		org.osgi.framework.Version oVersion = org.osgi.framework.Version.parseVersion(version.toString());
		Bundle bundle = Arrays.stream(bundles).filter(
				nextBundle -> next.getId().equals(nextBundle.getSymbolicName()) && nextBundle.getVersion().equals(oVersion))
				.findFirst().orElse(null);
		return bundle;
	}
}
