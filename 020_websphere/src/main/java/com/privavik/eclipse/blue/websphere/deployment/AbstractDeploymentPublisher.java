/*
 * Base for deployment publishers that share a server behaviour, the root deployment being
 * published and the JEE project built from that deployment's project. Subclasses call
 * shouldUpdateState before refreshing deployment state from the server and then call
 * storeLastUpdateTime, so that refreshes are throttled through a timestamp attribute kept on the
 * root deployment. undeploy removes the application through the admin client and then clears the
 * attributes and states that a publish records. Interface methods that a subclass does not
 * override throw UnsupportedOperationException.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.server.core.deployment.ModuleArchiver;
import com.privavik.eclipse.server.core.deployment.ModuleDeployer;

import java.io.OutputStream;
import java.util.Random;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

public abstract class AbstractDeploymentPublisher implements IDeploymentPublisher {

	/**
	 * Minimum gap in milliseconds between state refreshes, and also the bound for the random extra
	 * delay.
	 */
	private static final int DEPLOYMENT_UPDATE_PERIOD = 60000;

	/**
	 * Deployment attribute holding the last refresh time as decimal epoch milliseconds.
	 */
	private static final String ATTR_LAST_UPDATE = "last-update";

	private static Random random = new Random();
	
	protected final WebSphereServerBehaviour serverBehaviour;
	protected final IPublishedModuleDeployment rootDeployment;
	protected final IJEEProject jeeProject;

	public AbstractDeploymentPublisher(WebSphereServerBehaviour serverBehaviour, IPublishedModuleDeployment rootDeployment) {
		this.serverBehaviour = serverBehaviour;
		this.rootDeployment = rootDeployment;
		this.jeeProject = JEEProjectManager.create(rootDeployment.getProject());
	}

	/**
	 * The threshold is lastUpdate plus 60000 plus twice a random value in [0, 60000), so it lies
	 * between 60 and 180 seconds after the last update. For example, with lastUpdate 1000000 and a
	 * random value of 15000, the check passes once the clock is past 1090000. A missing or
	 * unparsable attribute leaves lastUpdate at 0, so the check passes.
	 */
	protected final boolean shouldUpdateState() {
		long lastUpdate = 0;
		try {
			/*
			 * Throws exception if value doesn't exist
			 */
			lastUpdate = Long.parseLong(rootDeployment.getAttribute(ATTR_LAST_UPDATE));
		} catch (Exception e) {
			// ignore
		}
		// randomized delay so that state updates of several deployments are spread out
		if (System.currentTimeMillis()  > (lastUpdate + DEPLOYMENT_UPDATE_PERIOD + 2 * random.nextInt(DEPLOYMENT_UPDATE_PERIOD))) {
			return true;
		}
		return false;
	}
	/**
	 * Records the current time for the next shouldUpdateState check.
	 */
	protected final void storeLastUpdateTime() {
		rootDeployment.setAttribute(ATTR_LAST_UPDATE, Long.toString(System.currentTimeMillis()));
	}

	@Override
	public ModuleArchiver createModuleArchiver(IPublishedModuleDeployment deployment, OutputStream out, MultiStatus status) throws CoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ModuleDeployer createModuleDeployer(PublishDeltaKind publishDelta, IPublishedModuleDeployment deployment, MultiStatus status) throws CoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDeploymentLocation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeployMode getDeploymentDeployMode(PublishDeltaKind publishDelta) {
		throw new UnsupportedOperationException();
	}

	/**
	 * An application counts as gone either when undeployApplication succeeds or when isDeployed
	 * reports false afterwards. Only then are the attributes cleared, and this also happens when
	 * no app-name was ever stored.
	 */
	protected void undeploy(IPublishedModuleDeployment rootDeployment, IWebSphereAdminClient adminClient, IProgressMonitor monitor) throws CoreException {
		String appName = rootDeployment.getAttribute("app-name");
		if (appName != null) {
			try {
				adminClient.undeployApplication(appName, monitor);
			} catch (Exception ex) {
				// If the isDeployed query itself fails, the application is assumed still deployed,
				// so the original failure is reported.
				boolean deployed = true;
				try {
					deployed = adminClient.isDeployed(appName);
				} catch (Exception e) {
					WebSpherePlugin.getDefault().log(e);
				}
				if (deployed) {
					try {
						// Refreshes the state from the server before rethrowing, so the deployment
						// reflects what is still installed.
						rootDeployment.setModuleState(adminClient.getApplicationState(appName));
					} catch (Throwable th) {
					}
					if (ex instanceof CoreException) {
						throw (CoreException) ex;
					} else if (ex instanceof RuntimeException) {
						throw (RuntimeException) ex;
					} else {
						// Checked exceptions other than CoreException are wrapped, because the
						// method declares only CoreException.
						throw new RuntimeException(ex);
					}
				}
			}
		}
		// Resets everything a publish stores, so the next publish starts as a fresh deployment.
		rootDeployment.setAttribute("app-name", null);
		rootDeployment.setLocation(null);
		rootDeployment.setAttribute("ear-acp-location", null);
		rootDeployment.setModulePublishState(ModulePublishState.PUBLISH_STATE_NONE);
		rootDeployment.setModuleStatus(null);
		rootDeployment.setModuleState(ActivityState.STATE_UNKNOWN);
	}

}
