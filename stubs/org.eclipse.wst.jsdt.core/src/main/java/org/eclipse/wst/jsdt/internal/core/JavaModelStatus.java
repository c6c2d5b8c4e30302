// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the status of a model failure, with the element it concerns.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

public class JavaModelStatus extends Status {

	/** Code 969: the element does not exist. */
	public static final int ELEMENT_DOES_NOT_EXIST = 969;

	private final IJavaScriptElement element;

	public JavaModelStatus(int code, IJavaScriptElement element) {
		super(IStatus.ERROR, JavaScriptCore.PLUGIN_ID, code,
				code == ELEMENT_DOES_NOT_EXIST && element != null ? element.getElementName() + " does not exist" : "JavaScript model status " + code, null);
		this.element = element;
	}

	public IJavaScriptElement getElement() {
		return element;
	}
}
