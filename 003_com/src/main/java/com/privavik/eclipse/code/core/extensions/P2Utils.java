/*
 * Gets the p2 provisioning agent through this bundle's OSGi context, then pulls its sub-services
 * from it by service name: the event bus, profile registry, repository managers, planner and
 * engine. Each getter asks for the agent again on every call, so nothing is cached here. All
 * getters except the agent lookup call the agent directly, so they rely on the agent service being
 * registered. isFeatureInstalled uses the registry to ask whether the running installation's
 * profile holds a feature group unit.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.core.CodeCore;

import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.IProvisioningEventBus;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class P2Utils {

	public static IProvisioningAgent getProvisioningAgent() {
		return (IProvisioningAgent) ServiceHelper.getService(
				CodeCore.getDefault().getBundle().getBundleContext(),
				IProvisioningAgent.SERVICE_NAME);
	}

	public static IProvisioningEventBus getEventBus() {
		return (IProvisioningEventBus) getProvisioningAgent().getService(
				IProvisioningEventBus.SERVICE_NAME);
	}

	public static IProfileRegistry getProfileRegistry() {
		return (IProfileRegistry) getProvisioningAgent().getService(
				IProfileRegistry.SERVICE_NAME);
	}

	public static IMetadataRepositoryManager getMetadataRepositoryManager() {
		return (IMetadataRepositoryManager) getProvisioningAgent().getService(
				IMetadataRepositoryManager.SERVICE_NAME);
	}

	public static IArtifactRepositoryManager getArtifactRepositoryManager() {
		return (IArtifactRepositoryManager) getProvisioningAgent().getService(
				IArtifactRepositoryManager.SERVICE_NAME);
	}

	public static IPlanner getPlanner() {
		return (IPlanner) getProvisioningAgent().getService(IPlanner.SERVICE_NAME);
	}

	public static IEngine getEngine() {
		return (IEngine) getProvisioningAgent().getService(IEngine.SERVICE_NAME);
	}

	/**
	 * Queries the SELF profile, the one of the running installation, for units whose id is the
	 * given id plus ".feature.group", p2's id form for an installed feature. For example, "abc"
	 * looks up "abc.feature.group". Returns false when the registry has no such profile.
	 */
	public static boolean isFeatureInstalled(String featureID) {
		IProfile profile = getProfileRegistry().getProfile(IProfileRegistry.SELF);
		if (profile == null)
			return false;
		// createIUQuery with an id alone matches any version, so one matching unit of any version
		// counts as installed. The null argument is the progress monitor.
		IQueryResult<IInstallableUnit> result = profile.available(
				QueryUtil.createIUQuery(featureID + ".feature.group"), null);
		return !result.isEmpty();
	}

}
