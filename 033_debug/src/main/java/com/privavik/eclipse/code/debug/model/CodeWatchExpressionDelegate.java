/*
 * Evaluates a watch expression through the debug service in the context of a stack frame, then
 * hands the listener a result built from the returned expression handle.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.debug.CodeDebugService;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;

public class CodeWatchExpressionDelegate implements IWatchExpressionDelegate {

	@Override
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {

		// Any other context, including null, gets a null result at once, with no service call.
		if (context instanceof CodeStackFrame) {
			CodeStackFrame stackFrame = (CodeStackFrame) context;

			CodeDebugService.getService().evaluateWatchExpression(expression, stackFrame.getStackFrameHandle())
				.thenAccept(watchExpressionHandle -> {
					listener.watchEvaluationFinished(new CodeWatchExpressionResult(watchExpressionHandle, context.getDebugTarget()));
			});
		} else {
			listener.watchEvaluationFinished(null);
		}
	}
}
