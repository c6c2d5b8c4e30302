// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import org.eclipse.jst.javaee.core.JavaEEObject;

public class Servlet implements JavaEEObject {
	private String servletName;
	private String servletClass;

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public String getServletClass() {
		return servletClass;
	}

	public void setServletClass(String servletClass) {
		this.servletClass = servletClass;
	}
}
