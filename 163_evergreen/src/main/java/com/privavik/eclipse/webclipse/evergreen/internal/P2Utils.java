/*
 * Looks up Eclipse p2 provisioning services through this plugin's OSGi bundle context.
 * getProvisioningAgent fetches the agent from the service registry, and every other method asks
 * that agent for one service by its SERVICE_NAME and casts the result. Nothing is cached, so each
 * call repeats both lookups.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;

import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.IProvisioningEventBus;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

/**
 * Silences access warnings for the internal and provisional p2 packages imported above.
 */
@SuppressWarnings("restriction")
public class P2Utils {

	/**
	 * A null agent makes every getter below throw NullPointerException, since each calls
	 * getService on it directly.
	 */
	public static IProvisioningAgent getProvisioningAgent() {
		return (IProvisioningAgent) ServiceHelper.getService(
				EvergreenPlugin.getDefault().getBundle().getBundleContext(),
				IProvisioningAgent.SERVICE_NAME);
	}

	/**
	 * The event bus comes from a provisional p2 package, unlike the other services here.
	 */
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
		return (IPlanner) getProvisioningAgent().getService(
				IPlanner.SERVICE_NAME);
	}

	public static IEngine getEngine() {
		return (IEngine) getProvisioningAgent().getService(
				IEngine.SERVICE_NAME);
	}
}
