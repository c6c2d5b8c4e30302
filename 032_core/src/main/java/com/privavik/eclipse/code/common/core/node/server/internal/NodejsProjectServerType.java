/*
 * Turns one declarative server-type configuration element into a validated server type. The
 * constructor checks that the name, launch configuration type and delegate attributes are present,
 * and reports a missing one through InitException.throwMissingAttribute. It also compiles an
 * optional enablement child into a core expression and splits the monitored-resources list. Later,
 * isAutomaticallyEnabledFor evaluates that expression against a project. createServerDelegate
 * instantiates the declared delegate class and binds it to a server, and createStubServer builds a
 * server for a project from this type.
 */
package com.privavik.eclipse.code.common.core.node.server.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.common.util.PlatformUtil;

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

	private static final String ATTR_DELEGATE = "delegate"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_LAUNCH_CONFIGURATION = "launch-configuration"; //$NON-NLS-1$
	private static final String ATTR_MONITORED_RESOURCES = "monitored-resources"; //$NON-NLS-1$
	private static final String EL_PROJECT_ENABLEMENT = "enablement"; //$NON-NLS-1$

	private IConfigurationElement element;
	private String name;
	private String launchConfigType;
	private Expression expression;
	private String[] monitoredResources;

	public NodejsProjectServerType(IConfigurationElement el)
			throws InitException, CoreException {
		this.element = el;
		this.name = el.getAttribute(ATTR_NAME);
		if (this.name == null || this.name.isEmpty())
			InitException.throwMissingAttribute(el, ATTR_NAME);

		this.launchConfigType = el.getAttribute(ATTR_LAUNCH_CONFIGURATION);
		if (this.launchConfigType == null || this.launchConfigType.isEmpty())
			InitException.throwMissingAttribute(el, ATTR_LAUNCH_CONFIGURATION);

		// The delegate attribute is only checked for presence here and is not stored. Its class is
		// instantiated later from the kept element, so an incomplete declaration fails at load
		// rather than at first use.
		if (PlatformUtil.isNullOrEmpty(el.getAttribute(ATTR_DELEGATE)))
			InitException.throwMissingAttribute(el, ATTR_DELEGATE);

		// Only the first enablement child is converted. With none, expression stays null, and
		// isAutomaticallyEnabledFor then returns false for every project.
		if (el.getChildren(EL_PROJECT_ENABLEMENT).length != 0) {
			this.expression = ExpressionConverter.getDefault().perform(el
					.getChildren(EL_PROJECT_ENABLEMENT)[0]);
		}
		String resources = el.getAttribute(ATTR_MONITORED_RESOURCES);
		if (resources != null && !resources.trim().isEmpty()) {
			// StringUtils.split treats adjacent separators as one and drops empty tokens, so
			// "a::b:" yields ["a", "b"]. A null or blank attribute gives an empty array, so
			// callers can iterate without a null check.
			this.monitoredResources = StringUtils.split(resources, ':');
		} else {
			this.monitoredResources = new String[0];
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
	public boolean isAutomaticallyEnabledFor(IProject project)
			throws CoreException {
		if (expression == null)
			return false;
		// The project is both the context's default variable and the variable named "project", so
		// the expression can refer to it either way. Plugin activation is allowed so property
		// testers from bundles that are not yet loaded can run.
		IEvaluationContext evaluationContext = new EvaluationContext(null,
				project);
		evaluationContext.setAllowPluginActivation(true);
		evaluationContext.addVariable("project", project); //$NON-NLS-1$
		// Only EvaluationResult.TRUE enables the project; FALSE and NOT_LOADED both fall through
		// to false.
		if (expression.evaluate(evaluationContext) == EvaluationResult.TRUE) {
			return true;
		}

		return false;
	}

	public NodejsProjectServerDelegate createServerDelegate(NodejsProjectServer server) throws CoreException {
		// A new delegate instance is created on every call from the class named by the delegate
		// attribute. The casts require that class to extend NodejsProjectServerDelegate and also
		// implement InternalNodejsProjectServerDelegate, otherwise a ClassCastException is thrown.
		NodejsProjectServerDelegate result = (NodejsProjectServerDelegate) element.createExecutableExtension(ATTR_DELEGATE);
		((InternalNodejsProjectServerDelegate)result).internalInitialize(server);
		return result;
	}

	@Override
	public INodejsProjectServer createStubServer(INodejsProject project) throws CoreException {
		return NodejsProjectServer.create(project, this);
	}
}
