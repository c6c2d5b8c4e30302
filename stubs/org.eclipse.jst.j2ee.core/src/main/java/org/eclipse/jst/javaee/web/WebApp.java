// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.javaee.core.JavaEEObject;
import org.eclipse.jst.javaee.core.Listener;
import org.eclipse.jst.javaee.core.ParamValue;

/** The web-app element of a web.xml of version 2.5 and later. */
public class WebApp implements IWebCommon {
	private String version;
	private final List<Servlet> servlets = new ArrayList<Servlet>();
	private final List<ServletMapping> servletMappings = new ArrayList<ServletMapping>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<ParamValue> contextParams = new ArrayList<ParamValue>();
	private final List<Filter> filters = new ArrayList<Filter>();
	private final List<WelcomeFileList> welcomeFileLists = new ArrayList<WelcomeFileList>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Servlet> getServlets() {
		return servlets;
	}

	public List<ServletMapping> getServletMappings() {
		return servletMappings;
	}

	public List<Listener> getListeners() {
		return listeners;
	}

	public List<ParamValue> getContextParams() {
		return contextParams;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public List<WelcomeFileList> getWelcomeFileLists() {
		return welcomeFileLists;
	}
}
