/*
 * Handles change events for the inspect tree rooted at the shared CodeInspectRoot. An event from
 * an expression refreshes that expression's node; an event from a variable refreshes the inspected
 * expression when the two values match, and otherwise the variable's own node. All deltas are
 * rooted at the inspect root, and handlesEvent drops events of every other kind.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ui.CodeInspectRoot;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;

public class CodeInspectEventHandler extends DebugEventHandler {

	/**
	 * Constructs a debug event handler on the given model proxy.
	 * 
	 * @param proxy
	 */
	public CodeInspectEventHandler(AbstractModelProxy proxy) {
		super(proxy);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handlesEvent(org.eclipse.debug.core.DebugEvent)
	 */
	protected boolean handlesEvent(DebugEvent event) {
		if (event.getKind() == DebugEvent.CHANGE) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleChange(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleChange(DebugEvent event) {
		ModelDelta delta = new ModelDelta(CodeInspectRoot.getDefault(),
				IModelDelta.NO_CHANGE);

		if (event.getSource() instanceof IExpression) {
			IExpression expression = (IExpression) event.getSource();
			// The detail bits map one to one, e.g. detail STATE|CONTENT gives flags STATE|CONTENT;
			// with neither bit set the node is still sent, with flags 0.
			int flags = 0;

			if ((event.getDetail() & DebugEvent.STATE) != 0) {
				flags |= IModelDelta.STATE;
			}
			if ((event.getDetail() & DebugEvent.CONTENT) != 0) {
				flags |= IModelDelta.CONTENT;
			}

			delta.addNode(expression, flags);
			fireDelta(delta);
		}
		if (event.getSource() instanceof IVariable) {
			IVariable variable = (IVariable) event.getSource();
			IExpression expression = CodeInspectRoot.getDefault().getExpression();
			try {
				// When the variable holds the inspected expression's value, the expression node
				// stands in for it and the variable is not added.
				if (expression.getValue().equals(variable.getValue())) {
					int flags = 0;
					if ((event.getDetail() & DebugEvent.CONTENT) != 0) {
						flags |= IModelDelta.CONTENT;
					}
					delta.addNode(expression, flags);
					fireDelta(delta);
					// Returning here keeps it to one delta per event; without it the variable node
					// would be fired as well.
					return;
				}
			}
			catch (DebugException e) {
				// If a value cannot be read, the failure is logged and the variable's own node is
				// refreshed instead.
				CodeDebug.getDefault().log(e);
			}

			// Unlike the match branch above, CONTENT is added only when the detail is exactly
			// CONTENT, so STATE|CONTENT yields NO_CHANGE here.
			int detail = IModelDelta.NO_CHANGE;
			if (event.getDetail() == DebugEvent.CONTENT) {
				detail |= IModelDelta.CONTENT;
			}

			delta.addNode(variable, detail);
			fireDelta(delta);
		}
	}

	/**
	 * Force a refresh of the inspect root.
	 * 
	 * @param event
	 */
	protected void refreshRoot(DebugEvent event) {
		// CONTENT on the root itself makes the viewer fetch all of the root's children again.
		ModelDelta delta = new ModelDelta(CodeInspectRoot.getDefault(),
				IModelDelta.CONTENT);
		fireDelta(delta);
	}

}
