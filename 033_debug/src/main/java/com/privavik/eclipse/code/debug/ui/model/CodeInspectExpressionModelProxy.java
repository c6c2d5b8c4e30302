/*
 * Model proxy for an inspected expression that filters debug events and passes the ones it accepts
 * to a single CodeInspectEventHandler, which turns them into deltas.
 */
package com.privavik.eclipse.code.debug.ui.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.EventHandlerModelProxy;

public class CodeInspectExpressionModelProxy extends EventHandlerModelProxy {

	private IExpression expression;

	/**
	 * Constructs a proxy on the given inspected expression.
	 * 
	 * @param expression
	 */
	public CodeInspectExpressionModelProxy(IExpression expression) {
		this.expression = expression;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.EventHandlerModelProxy#
	 * createEventHandlers()
	 */
	protected DebugEventHandler[] createEventHandlers() {
		return new DebugEventHandler[] { new CodeInspectEventHandler(this) };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.EventHandlerModelProxy#
	 * containsEvent(org.eclipse.debug.core.DebugEvent)
	 */
	protected boolean containsEvent(DebugEvent event) {
		// Accepts events from the expression itself or from its debug target, plus every variable
		// change event from any source, because the handler checks whether a changed variable
		// holds the inspected value.
		if (event.getSource().equals(expression)
				|| event.getSource().equals(expression.getDebugTarget())
				|| (event.getKind() == DebugEvent.CHANGE && event.getSource() instanceof IVariable)) {
			return true;
		}

		return false;
	}
}
