/*
 * Adds the Live Preview overlay to module nodes in the server view. The overlay appears when the
 * module's server has Live Preview enabled and either PlatformUtil.isWebclipse() is true or the
 * deploy mode is accepted by EnablementUtil. The deploy mode is read by reflection through
 * getDeployment, getRootDeployment and getDeployMode, and each Method is cached in a static field
 * after its first lookup.
 */
package com.privavik.eclipse.webclipse.livepreview;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.livepreview.common.EnablementUtil;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.IServerModule;

/**
 * Adds the Live Preview overlay to server modules whose server has Live Preview
 * enabled and a supported deploy mode
 */
public class LPServerModuleDecorator extends BaseLabelProvider implements ILightweightLabelDecorator {

    /**
     * Resolved once when the class loads, so the Activator must already be started.
     */
    private static final ImageDescriptor LP_ENABLED = Activator.getDefault().getImageDescriptor(Activator.LP_ENABLED_OVERLAY);
    /**
     * Each is looked up on the class of the first object seen and reused for later servers.
     */
    private static Method getDeploymentMethod, getRootDeploymentMethod, getDeployModeMethod;

    @Override
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof IServerModule) {
            IServerModule serverModule = (IServerModule) element;
            IServer server = serverModule.getServer();
            if (server != null && EnablementUtil.isEnabled(server)) {
                // getModule()[0] is the first entry of the module path, so a child module is
                // judged by that module's project.
                if (PlatformUtil.isWebclipse() || isSupportedDeployMode(server, serverModule.getModule()[0].getProject())) {
                    decoration.addOverlay(LP_ENABLED, IDecoration.BOTTOM_LEFT);
                }
            }
        }
    }

    /**
     * Any failure, such as a missing method or a null deployment, ends in false, so no overlay is
     * shown.
     */
    private boolean isSupportedDeployMode(IServer server, IProject project) {
        try {
            if (getDeploymentMethod == null) {
                getDeploymentMethod = server.getClass().getMethod("getDeployment", IProject.class);
            }
            Object deployment = getDeploymentMethod.invoke(server, project);
            if (getRootDeploymentMethod == null) {
                getRootDeploymentMethod = deployment.getClass().getMethod("getRootDeployment");
            }
            Object rootDeployment = getRootDeploymentMethod.invoke(deployment);
            if (getDeployModeMethod == null) {
                getDeployModeMethod = rootDeployment.getClass().getMethod("getDeployMode");
            }
            Object deployMode = getDeployModeMethod.invoke(rootDeployment);
            if (!EnablementUtil.isSupportedDeployMode(deployMode.toString())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // any exceptions, return false
            return false;
        }

    }

}
