/*
 * Answers the 'serverType' property test for expressions. The test is true only when the receiver
 * is a NodejsProjectServer, the expected value is 'angular', and the server's launch configuration
 * type is the Angular CLI server launch; every other case gives false.
 */
package com.privavik.eclipse.code.angular.ui.handlers;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServer;

import org.eclipse.core.expressions.PropertyTester;

public class ServerPropertiesTester extends PropertyTester {

    public ServerPropertiesTester() {
    }

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if ("serverType".equals(property) && receiver instanceof NodejsProjectServer) {
            try {
                INodejsProjectServerType serverType = ((NodejsProjectServer)receiver).getServerType();
                String launchConfigurationType  = serverType.getLaunchConfigurationType();
                if (!"angular".equals(expectedValue)) {
                    return false;
                }
                return "com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch".equals(launchConfigurationType);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

}
