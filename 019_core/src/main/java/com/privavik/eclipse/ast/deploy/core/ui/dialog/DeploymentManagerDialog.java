package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.ast.deploy.core.DeploymentManager;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;

import java.util.List;

/**
 * The project deployments of the deployment manager.
 */
public class DeploymentManagerDialog {

	/** Adds to the list the deployments of the project (none for no project), in the manager's order. */
	public static void getDeploymentsForProject(IJ2EEProject project, List deployments) {
		if (project == null)
			return;
		for (Deployment deployment : DeploymentManager.getDefault().getDeployments()) {
			IJ2EEProject deployed = deployment.getRawProject();
			if (deployed != null && deployed.getProject().equals(project.getProject()))
				deployments.add(deployment);
		}
	}
}
