/*
 * Runs as a hidden background job that inspects the running p2 profile. When that profile is a
 * packaged install containing the CodeTogether feature, the job makes the feature updatable
 * through the CodeTogether update site. run reads the _SELF_ profile and stops unless both isSDC
 * and getCodetogetherIU succeed. It then either enables the site directly, or first marks the
 * feature as a root unit through a provisioning plan. Every service lookup goes through the
 * provisioning agent found in the plugin's bundle context.
 */
package com.privavik.eclipse.codetogether.ui;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class CodeTogetherBundledUpdateHelper extends Job {

	/**
	 * When the codetogether.update.site system property is set, it replaces the default repository
	 * location.
	 */
	private static final String CODETOGETHER_UPDATE_SITE = System.getProperty("codetogether.update.site",
			"https://www.vendor-site.example/updates/ci/");

	public CodeTogetherBundledUpdateHelper() {
		super("CodeTogether Bundled Update Helper");
		// As a system job it is not shown to the user in progress views.
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Any Throwable is logged and the job still returns OK, so failures never surface as job
		// errors.
		try {

			IProfileRegistry registry = getProfileRegistry();
			if (registry != null) {
				IProfile profile = registry.getProfile("_SELF_");
				// Only profiles that pass isSDC and contain the feature group are changed;
				// otherwise the job ends without doing anything.
				if (!isSDC(profile))
					return Status.OK_STATUS;
				IInstallableUnit ctIU = getCodetogetherIU(profile);
				if (ctIU == null)
					return Status.OK_STATUS;

				boolean foundCodeTogetherRootIU = verifyRootIU(profile, ctIU);
				if (foundCodeTogetherRootIU) {
					enableUpdateSite();
				} else {
					// mark the installed feature as a root IU so it can be updated on its own
					ProvisioningContext context = new ProvisioningContext(getProvisioningAgent());
					IEngine engine = getEngine();
					// The plan starts from the current profile, and the only change added to it is
					// the root property on the feature IU.
					IProvisioningPlan plan = engine.createPlan(profile, context);
					plan.setInstallableUnitProfileProperty(ctIU, "org.eclipse.equinox.p2.type.root", "true");
					IStatus propChange = engine.perform(plan, new NullProgressMonitor());
					// If setting the property fails, the status is logged and the update site is
					// left alone.
					if (propChange.matches(IStatus.ERROR))
						CodeTogetherCore.log(propChange.toString());
					else
						enableUpdateSite();
				}
			}
		} catch (Throwable t) {
			CodeTogetherCore.log(t);
		}
		return Status.OK_STATUS;
	}

	private void enableUpdateSite() throws URISyntaxException {
		// Skips on-premises setups. The method also does nothing if either repository manager is
		// missing.
		if (SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises()) {
			return;
		}

		IMetadataRepositoryManager metadataRepositoryManager = getMetadataRepositoryManager();
		IArtifactRepositoryManager artifactRepositoryManager = getArtifactRepositoryManager();
		if (metadataRepositoryManager != null && artifactRepositoryManager != null) {
			// A malformed site value makes new URI throw URISyntaxException, which the catch in
			// run logs.
			URI target = new URI(CODETOGETHER_UPDATE_SITE);
			// The site is added where it is absent and enabled in every case, so a disabled entry
			// is switched back on. The artifact manager is handled the same way.
			if (!metadataRepositoryManager.contains(target)) {
				metadataRepositoryManager.addRepository(target);
				metadataRepositoryManager.setEnabled(target, true);
			} else
				metadataRepositoryManager.setEnabled(target, true);
			if (!artifactRepositoryManager.contains(target)) {
				artifactRepositoryManager.addRepository(target);
				artifactRepositoryManager.setEnabled(target, true);
			} else
				artifactRepositoryManager.setEnabled(target, true);
		}
	}

	/**
	 * Checks the running _SELF_ profile. A missing registry, or any Exception while looking it up,
	 * gives false, and the exception is logged.
	 */
	public static boolean isSDC() {
		try {
			IProfileRegistry registry = getProfileRegistry();
			if (registry == null) {
				return false;
			}
			IProfile profile = registry.getProfile("_SELF_");
			return isSDC(profile);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return false;
	}

	public static boolean isSDC(IProfile profile) {
		if (profile == null) {
			return false;
		}
		// True when the profile holds at least one unit carrying the queried property with the
		// value package.lineup. A null or empty result gives false.
		IQueryResult<IInstallableUnit> result = profile.query(
				QueryUtil.createIUPropertyQuery("com.privavik.delivery.metadata.iu.type", "package.lineup"),
				new NullProgressMonitor());
		if (result != null && !result.isEmpty()) {
			return true;
		}
		return false;
	}

	public static IInstallableUnit getCodetogetherIU(IProfile profile) {
		if (profile == null) {
			return null;
		}
		IQueryResult<IInstallableUnit> result = profile.query(
				QueryUtil.createIUQuery("com.privavik.eclipse.codetogether.feature.feature.group"),
				new NullProgressMonitor());
		if (result != null && !result.isEmpty()) {
			// If several units match the feature group id, the first one from the iterator is
			// returned.
			return result.iterator().next();
		}
		return null;
	}

	public static boolean verifyRootIU(IProfile profile, IInstallableUnit iu) {
		if (profile == null || iu == null)
			return false;
		// Only the exact string true counts, so a missing property gives false.
		return "true".equals(profile.getInstallableUnitProperty(iu, "org.eclipse.equinox.p2.type.root"));
	}

	private static IProvisioningAgent getProvisioningAgent() {
		return (IProvisioningAgent) ServiceHelper
				.getService(CodeTogetherCore.getDefault().getBundle().getBundleContext(), IProvisioningAgent.SERVICE_NAME);
	}

	private static IProfileRegistry getProfileRegistry() {
		return (IProfileRegistry) getProvisioningAgent()
				.getService(IProfileRegistry.SERVICE_NAME);
	}

	private IMetadataRepositoryManager getMetadataRepositoryManager() {
		IProvisioningAgent agent = getProvisioningAgent();
		return (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);
	}

	private IArtifactRepositoryManager getArtifactRepositoryManager() {
		IProvisioningAgent agent = getProvisioningAgent();
		return (IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME);
	}

	private IEngine getEngine() {
		return (IEngine) getProvisioningAgent().getService(IEngine.SERVICE_NAME);
	}
}
