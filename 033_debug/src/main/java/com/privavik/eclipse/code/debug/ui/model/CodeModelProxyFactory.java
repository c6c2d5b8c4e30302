/*
 * Chooses a model proxy by view and element. In the Debug view, launches and debug targets get
 * proxies from this package; in the Variables view, stack frames get one, and in the Expressions
 * view, watch expressions get one. The inspect root in either of those two views gets an inspect
 * proxy. The checks run in this order, and anything else yields null.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.model.CodeDebugTarget;
import com.privavik.eclipse.code.debug.model.CodeLaunch;
import com.privavik.eclipse.code.debug.ui.CodeInspectRoot;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

@SuppressWarnings("restriction")
public class CodeModelProxyFactory implements IModelProxyFactory {

	@Override
	public IModelProxy createModelProxy(Object element, IPresentationContext context) {

		if (IDebugUIConstants.ID_DEBUG_VIEW.equals(context.getId())) {
			if (element instanceof CodeLaunch)
				return new CodeLaunchProxy((CodeLaunch) element);
			if (element instanceof CodeDebugTarget)
				return new CodeDebugTargetProxy((CodeDebugTarget) element);
		}

		if (IDebugUIConstants.ID_VARIABLE_VIEW.equals(context.getId()) && element instanceof IStackFrame) {
			return new CodeVariableViewModelProxy((IStackFrame) element);
		}

		if (IDebugUIConstants.ID_EXPRESSION_VIEW.equals(context.getId()) && element instanceof IWatchExpression) {
			return new CodeWatchExpressionModelProxy((IWatchExpression) element);
		}

		if (IDebugUIConstants.ID_VARIABLE_VIEW.equals(context.getId()) || IDebugUIConstants.ID_EXPRESSION_VIEW.equals(context.getId())) {
			if (element instanceof CodeInspectRoot) {
				// The proxy is built for the shared root's expression, not for the element passed
				// in.
				return new CodeInspectExpressionModelProxy(CodeInspectRoot.getDefault().getExpression());
			}
		}

		// Returning null leaves the element without a model proxy.
		return null;
	}
}
