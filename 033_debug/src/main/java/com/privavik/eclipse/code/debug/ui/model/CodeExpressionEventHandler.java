/*
 * Extends the platform expression event handler so that a change to a variable also refreshes
 * every registered expression whose current value equals that variable's value. Afterwards the
 * base class handles the event as usual.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.CodeDebug;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.ExpressionEventHandler;

@SuppressWarnings("restriction")
public class CodeExpressionEventHandler extends ExpressionEventHandler {

	public CodeExpressionEventHandler(AbstractModelProxy proxy) {
		super(proxy);
	}

	protected void handleChange(DebugEvent event) {
		if (event.getSource() instanceof IVariable) {
			IVariable variable = (IVariable) event.getSource();
			IExpressionManager em = DebugPlugin.getDefault().getExpressionManager();
			IExpression[] expressions = em.getExpressions();
			for (IExpression expression : expressions) {
				try {
					// Values are matched with equals; each matching expression fires its own
					// delta, rooted at the expression manager.
					if (expression.getValue() != null && expression.getValue().equals(variable.getValue())) {
						ModelDelta delta = new ModelDelta(em, IModelDelta.NO_CHANGE);
						int detail = IModelDelta.NO_CHANGE;
						// CONTENT is tested as a bit, so any detail that contains it, e.g.
						// STATE|CONTENT, asks for a content refresh; otherwise the node is sent
						// with NO_CHANGE.
						if ((event.getDetail() & DebugEvent.CONTENT) != 0) {
							detail |= IModelDelta.CONTENT;
						}
						delta.addNode(expression, detail);
						fireDelta(delta);
					}
				}
				catch (DebugException e) {
					CodeDebug.getDefault().log(e);
				}
			}
		}
		// Runs for every change event, matched or not, after any deltas fired above.
		super.handleChange(event);
	}
}
