/*
 * Extends the platform's debug element adapter factory so that this model's launches, debug
 * targets and stack frames, watch expressions and the inspect root are all given the model proxy
 * factory from this package. Every other element or adapter request goes to the superclass.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.model.CodeDebugTarget;
import com.privavik.eclipse.code.debug.model.CodeLaunch;
import com.privavik.eclipse.code.debug.model.CodeStackFrame;
import com.privavik.eclipse.code.debug.ui.CodeInspectRoot;

import org.eclipse.debug.internal.core.WatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.views.launch.DebugElementAdapterFactory;

public class CodeDebugElementAdapterFactory extends DebugElementAdapterFactory {

	/**
	 * One shared instance serves all elements; the factory keeps no per-element fields.
	 */
	private static IModelProxyFactory fgModelFactory = new CodeModelProxyFactory();

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Only the IModelProxyFactory adapter is overridden; WatchExpression is the platform's
		// concrete class, so every watch expression matches this test.
		if (adapterType.equals(IModelProxyFactory.class)
				&& (adaptableObject instanceof CodeLaunch
						|| adaptableObject instanceof CodeDebugTarget
						|| adaptableObject instanceof CodeStackFrame
						|| adaptableObject instanceof WatchExpression
						|| adaptableObject instanceof CodeInspectRoot)) {
			return (T) fgModelFactory;
		}
		return super.getAdapter(adaptableObject, adapterType);
	}
}
