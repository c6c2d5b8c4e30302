package com.privavik.eclipse.code.server.localserver;

import java.util.Map;

import javax.servlet.Servlet;

/**
 * One servlet context of the local web server.
 */
public interface ILocalServerContext {

	void addCrossOrigin(String pathSpec);

	void addResource(String pathSpec, String name, Map<String, String> params);

	void addServlet(String pathSpec, Class<? extends Servlet> servlet);

	void addWebSocket(Class<?> annotatedClass);

	void setClassLoader(ClassLoader loader);

	void addContentProvider(String pathSpec, ILocalServerContentProvider provider);
}
