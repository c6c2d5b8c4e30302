package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.core.PrivavikCoreException;

import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;

/** Creates the publisher of a publisher type (the server's publisher-type attribute). */
public class DeploymentPublishersFactory {

	private DeploymentPublishersFactory() {
	}

	public static IDeploymentPublisher createPublisher(String type, WebSphereServerBehaviour serverBehaviour,
			IPublishedModuleDeployment rootDeployment) throws PrivavikCoreException {
		if ("loose-config".equals(type)) { //$NON-NLS-1$
			return new LooseConfigDeploymentPublisher(serverBehaviour, rootDeployment);
		} else if ("classic".equals(type)) { //$NON-NLS-1$
			return new ClassicDeploymentPublisher(serverBehaviour, rootDeployment);
		} else if ("remote".equals(type)) { //$NON-NLS-1$
			return new RemoteDeploymentPublisher(serverBehaviour, rootDeployment);
		}
		throw new PrivavikCoreException("Deployment publisher not supported: {0}", WebSpherePlugin.getDefault(), //$NON-NLS-1$
				String.valueOf(type));
	}
}
