package com.privavik.eclipse.struts.editor.modeler.policies;

import org.eclipse.gef.editpolicies.ComponentEditPolicy;

/**
 * The component policy of the flow diagram itself: the diagram is the whole config, so it gives no
 * delete command.
 */
public class StrutsRootComponentEditPolicy extends ComponentEditPolicy {
}
