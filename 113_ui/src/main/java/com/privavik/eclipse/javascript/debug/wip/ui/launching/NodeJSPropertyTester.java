/*
 * Answers the "isNodeJsRunnable" property for files by asking NodeJsScriptDetector whether the
 * file is JavaScript; any other property or receiver gives false.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

public class NodeJSPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if (property.equals("isNodeJsRunnable") && receiver instanceof IFile) { //$NON-NLS-1$
			return NodeJsScriptDetector.isJavaScript((IFile)receiver);
		}
		return false;
	}

}
