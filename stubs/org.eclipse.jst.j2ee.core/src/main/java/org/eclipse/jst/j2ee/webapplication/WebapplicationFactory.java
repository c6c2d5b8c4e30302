// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

public class WebapplicationFactory {
	public static final WebapplicationFactory eINSTANCE = new WebapplicationFactory();

	public ContextParam createContextParam() {
		return new ContextParam();
	}

	public Servlet createServlet() {
		return new Servlet();
	}

	public ServletType createServletType() {
		return new ServletType();
	}

	public ServletMapping createServletMapping() {
		return new ServletMapping();
	}

	public WebApp createWebApp() {
		return new WebApp();
	}
}
