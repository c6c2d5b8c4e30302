/*
 * Adds a live preview overlay icon to server-module nodes in the servers view. A module is marked
 * when live preview is enabled for its server. If a coexistence product is active, the deploy mode
 * of the module's deployment must also be supported. That deploy mode is read by reflection
 * through getDeployment, getRootDeployment and getDeployMode, and the Method objects are cached in
 * static fields.
 */
package com.privavik.eclipse.code.livepreview;

import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.IServerModule;

public class LPServerModuleDecorator extends BaseLabelProvider implements
        ILightweightLabelDecorator {

    /**
     * Resolved once, when the class loads, through Activator.getDefault, so the plug-in must
     * already be started at that point.
     */
    private static final ImageDescriptor LP_ENABLED = Activator.getDefault()
            .getImageDescriptor(Activator.LP_ENABLED_OVERLAY);

    /**
     * Each is looked up on the runtime class of the first object it is used with and then reused
     * for every later call.
     */
    private static Method getDeploymentMethod;
    private static Method getRootDeploymentMethod;
    private static Method getDeployModeMethod;

    @Override
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof IServerModule) {
            IServerModule serverModule = (IServerModule) element;
            IServer server = serverModule.getServer();
            // no server, not enabled
            if (server == null) {
                return;
            }
            // without coexistence any enabled server qualifies, otherwise
            // the deploy mode must be supported too
            if (LivePreviewEnablementUtil
                    .isEnabled(server)
                    && (PrivavikCoexistenceProduct.getCurrentProduct() == PrivavikCoexistenceProduct.NO_COEXISTENCE || isSupportedDeployMode(
                            server, serverModule.getModule()[0].getProject()))) {
                // if so, add a decoration
                decoration.addOverlay(LP_ENABLED, IDecoration.BOTTOM_LEFT);
            }
        }
    }

    private boolean isSupportedDeployMode(IServer server, IProject project) {
        try {
            if (getDeploymentMethod == null) {
                // Any reflective failure, such as a missing method, a null result or an exception
                // in the invoked code, ends in the catch. The result is false and no overlay is
                // added.
                getDeploymentMethod = server.getClass().getMethod(
                        "getDeployment", new Class[] { IProject.class });
            }
            Object deployment = getDeploymentMethod.invoke(server,
                    new Object[] { project });

            if (getRootDeploymentMethod == null) {
                getRootDeploymentMethod = deployment
                        .getClass()
                        .getMethod(
                                "getRootDeployment",
                                new Class[0]);
            }
            Object rootDeployment = getRootDeploymentMethod.invoke(deployment,
                    new Object[0]);

            if (getDeployModeMethod == null) {
                getDeployModeMethod = rootDeployment
                        .getClass()
                        .getMethod(
                                "getDeployMode",
                                new Class[0]);
            }
            Object deployMode = getDeployModeMethod.invoke(rootDeployment,
                    new Object[0]);
            // The deploy mode is compared through its string form.
            if (!LivePreviewEnablementUtil.isSupportedDeployMode(deployMode
                    .toString())) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
