// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

import org.eclipse.jst.j2ee.common.J2EEEObject;

/** A context parameter of a Servlet 2.3 descriptor. */
public class ContextParam implements J2EEEObject {
	private String paramName;
	private String paramValue;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
