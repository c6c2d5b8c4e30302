// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.web;

public class WebFactory {
	public static final WebFactory eINSTANCE = new WebFactory();

	public Servlet createServlet() {
		return new Servlet();
	}

	public ServletMapping createServletMapping() {
		return new ServletMapping();
	}

	public WebApp createWebApp() {
		return new WebApp();
	}

	public Filter createFilter() {
		return new Filter();
	}
}
