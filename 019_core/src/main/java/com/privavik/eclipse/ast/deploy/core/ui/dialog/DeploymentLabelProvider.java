package com.privavik.eclipse.ast.deploy.core.ui.dialog;

import com.privavik.eclipse.ast.deploy.core.Deployment;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The columns of a deployment table: the project (when shown, else empty), the server, the type (exploded or
 * packaged) and the location the deployment writes to.
 */
public class DeploymentLabelProvider extends LabelProvider implements ITableLabelProvider {

	private final boolean showProject;

	public DeploymentLabelProvider(boolean showProject) {
		this.showProject = showProject;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Deployment deployment = (Deployment) element;
		switch (columnIndex) {
		case 0:
			return showProject && deployment.getRawProject() != null ? deployment.getRawProject().getProject().getName() : ""; //$NON-NLS-1$
		case 1:
			IAppServer server = deployment.getServer();
			return server != null ? server.getName() : deployment.getServerId();
		case 2:
			return deployment.isExploded() ? "Exploded" : "Packaged"; //$NON-NLS-1$ //$NON-NLS-2$
		case 3:
			return deployment.getDeploymentPath() != null ? deployment.getDeploymentPath().toOSString() : ""; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}
}
