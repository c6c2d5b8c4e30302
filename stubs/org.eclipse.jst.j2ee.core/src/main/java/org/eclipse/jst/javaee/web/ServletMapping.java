// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.UrlPatternType;

public class ServletMapping implements JavaEEObject {
	private String servletName;
	private final List<UrlPatternType> urlPatterns = new ArrayList<UrlPatternType>();

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public List<UrlPatternType> getUrlPatterns() {
		return urlPatterns;
	}
}
