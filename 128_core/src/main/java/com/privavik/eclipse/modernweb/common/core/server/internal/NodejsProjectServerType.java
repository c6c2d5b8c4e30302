/*
 * Server type read from one extension configuration element. The constructor checks that the name,
 * launch-configuration and delegate attributes are non-empty and that an enablement child exists.
 * It reports any missing one through InitException, then compiles the enablement child into an
 * expression. isEnabledFor evaluates that expression per project. createServerDelegate builds a
 * fresh delegate from the element for each server and binds it to that server before returning it.
 */
package com.privavik.eclipse.modernweb.common.core.server.internal;

import com.privavik.eclipse.code.common.core.node.server.internal.InitException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerDelegate;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class NodejsProjectServerType implements INodejsProjectServerType {

    private static final String ATTR_DELEGATE = "delegate";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_LAUNCH_CONFIGURATION = "launch-configuration";
    private static final String ATTR_MONITORED_RESOURCES = "monitored-resources";
    
    private static final String EL_PROJECT_ENABLEMENT = "enablement"; 

    private IConfigurationElement element;
    private String name;
    private String launchConfigType;
    private Expression expression;
    private String[] monitoredResources;
    
    public NodejsProjectServerType(IConfigurationElement element)
            throws InitException, CoreException {
        this.element = element;

        name = element.getAttribute(ATTR_NAME);
        if (name == null || name.isEmpty())
            InitException.throwMissingAttribute(element, ATTR_NAME);

        launchConfigType = element.getAttribute(ATTR_LAUNCH_CONFIGURATION);
        if (launchConfigType == null || launchConfigType.isEmpty())
            InitException.throwMissingAttribute(element,
                    ATTR_LAUNCH_CONFIGURATION);

        // The delegate is only checked for presence here; the delegate class itself is
        // instantiated later, once per server, in createServerDelegate.
        if (PlatformUtil.isNullOrEmpty(element.getAttribute(ATTR_DELEGATE)))
            InitException.throwMissingAttribute(element, ATTR_DELEGATE);

        if (element.getChildren(EL_PROJECT_ENABLEMENT).length == 0)
            InitException.throwMissingChildElement(element,
                    EL_PROJECT_ENABLEMENT);

        // Only the first enablement child is used; any further ones are ignored.
        expression = ExpressionConverter.getDefault().perform(
                element.getChildren(EL_PROJECT_ENABLEMENT)[0]);
        
        String reses = element.getAttribute(ATTR_MONITORED_RESOURCES);
        // The value is a colon-separated list, e.g. "a:b" gives [a, b]. StringUtils.split drops
        // empty tokens, so "a::b" also gives two entries. A blank or missing value gives an empty
        // array, never null.
        if (reses!=null && !reses.trim().isEmpty()) {
            monitoredResources = StringUtils.split(reses, ':');
        } else {
            monitoredResources = new String[0];
        }
    }

    @Override
    public String getLaunchConfigurationType() {
        return launchConfigType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String[] getMonitoredResources() {
        return monitoredResources;
    }

    @Override
    public boolean isEnabledFor(IProject project) throws CoreException {
        // The project is both the default variable and the variable named "project", so enablement
        // expressions can test either; plugin activation lets property testers load.
        IEvaluationContext context = new EvaluationContext(null, project);
        context.setAllowPluginActivation(true);
        context.addVariable("project", project);
        // Only TRUE enables the type; FALSE and NOT_LOADED both give false.
        if (expression.evaluate(context) == EvaluationResult.TRUE) {
            return true;
        }
        return false;
    }

    public NodejsProjectServerDelegate createServerDelegate(
            NodejsProjectServer server) throws CoreException {
        // Each call makes a new delegate instance; the cast throws ClassCastException if the
        // contributed class does not extend NodejsProjectServerDelegate.
        NodejsProjectServerDelegate delegate = (NodejsProjectServerDelegate) element
                .createExecutableExtension(ATTR_DELEGATE);
        ((InternalNodejsProjectServerDelegate) delegate)
                .internalInitialize(server);
        return delegate;
    }

    @Override
    public INodejsProjectServer createStubServer(INodejsProject project)
            throws CoreException {
        return NodejsProjectServer.create(project, this);
    }
}
