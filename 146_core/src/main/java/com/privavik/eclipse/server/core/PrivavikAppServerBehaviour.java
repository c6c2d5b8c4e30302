package com.privavik.eclipse.server.core;

import com.privavik.eclipse.server.core.deployment.DeploymentUtils;
import com.privavik.eclipse.server.core.deployment.IDeploymentProcessorFactory;
import com.privavik.eclipse.server.core.deployment.ModuleArchiver;
import com.privavik.eclipse.server.core.deployment.ModuleDeployer;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

/**
 * The behaviour of a server of the product's application-server types: launching and stopping as
 * PrivavikServerBehaviour does; its deployment processors run for it. A root deployment is
 * published to its deployment location: exploded by a module deployer, packaged by a module
 * archiver into the archive file there.
 */
public abstract class PrivavikAppServerBehaviour extends PrivavikServerBehaviour implements IDeploymentProcessorFactory {

	public ModuleArchiver createModuleArchiver(IPublishedModuleDeployment deployment, OutputStream out,
			MultiStatus status) throws CoreException {
		return new ModuleArchiver(this, deployment, out, status);
	}

	public ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta, IPublishedModuleDeployment deployment,
			MultiStatus status) throws CoreException {
		return new ModuleDeployer(this, publishDelta, deployment, status);
	}

	/** Where a root deployment goes: by default a folder (or archive) of its project's name in the server's temporary directory. */
	protected String getDeploymentLocation(IPublishedModuleDeployment rootDeployment) throws CoreException {
		return getTempDirectory().append(rootDeployment.getProject().getName()).toOSString();
	}

	/** How a root deployment is published for the delta: by default as it is set to be. */
	protected DeployMode getDeploymentDeployMode(PublishDeltaKind publishDelta, IPublishedModuleDeployment rootDeployment)
			throws CoreException {
		return rootDeployment.getDeployMode();
	}

	/**
	 * Publishes the root deployment's files (a removed deployment's files are deleted). Problems
	 * are added to the status.
	 */
	protected void internalPublishDeployment(PublishDeltaKind publishDelta, IPublishedModuleDeployment rootDeployment,
			SubMonitor monitor, MultiStatus status) throws CoreException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		String location = getDeploymentLocation(rootDeployment);
		PublishDeltaKind delta = DeploymentUtils.processChildDeployment(publishDelta, rootDeployment, location,
				monitor.newChild(100), status);
		if (delta == null) {
			return;
		}
		if (getDeploymentDeployMode(delta, rootDeployment) == DeployMode.EXPLODED) {
			createModuleDeployer(delta, rootDeployment, status).processDeployment(monitor.newChild(900));
		} else {
			DeploymentUtils.publishZip(this, delta, rootDeployment, new File(location), new ArrayList<>(),
					monitor.newChild(900), status);
		}
	}

	/** Told when a debugger has attached to the running server; nothing by default. */
	public void debugConnectionAttached() {
	}
}
