// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jem.java.JavaClass;
import org.eclipse.jst.j2ee.common.ParamValue;
import org.eclipse.jst.j2ee.common.J2EEEObject;

public class Servlet implements J2EEEObject {
	private String servletName;
	private WebType webType;
	private final EList<ParamValue> initParams = new BasicEList<ParamValue>();

	/** The servlet's init-param entries, in document order. */
	public EList<ParamValue> getInitParams() {
		return initParams;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public WebType getWebType() {
		return webType;
	}

	public void setWebType(WebType webType) {
		this.webType = webType;
	}

	/** Null unless the servlet runs a class. */
	public JavaClass getServletClass() {
		if (webType instanceof ServletType && ((ServletType) webType).getClassName() != null) {
			final String name = ((ServletType) webType).getClassName();
			return () -> name;
		}
		return null;
	}
}
