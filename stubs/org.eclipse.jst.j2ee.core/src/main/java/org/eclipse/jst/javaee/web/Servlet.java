// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.ParamValue;

public class Servlet implements JavaEEObject {
	private String servletName;
	private String servletClass;
	private final List<ParamValue> initParams = new ArrayList<ParamValue>();

	/** The servlet's init-param entries, in document order. */
	public List<ParamValue> getInitParams() {
		return initParams;
	}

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
