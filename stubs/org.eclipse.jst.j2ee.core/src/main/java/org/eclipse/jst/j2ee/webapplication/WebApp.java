// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.eclipse.jst.j2ee.common.Listener;

/**
 * The web-app element of a web.xml of version 2.4 and earlier. A 2.3 descriptor keeps its context
 * parameters as ContextParam objects in the contexts list, later ones as ParamValue objects.
 */
public class WebApp implements J2EEEObject {
	private int versionID;
	private final EList<ContextParam> contexts = new BasicEList<ContextParam>();
	private final EList<org.eclipse.jst.j2ee.common.ParamValue> contextParams = new BasicEList<org.eclipse.jst.j2ee.common.ParamValue>();
	private final EList<Servlet> servlets = new BasicEList<Servlet>();
	private final EList<ServletMapping> servletMappings = new BasicEList<ServletMapping>();
	private final EList<Listener> listeners = new BasicEList<Listener>();
	private WelcomeFileList fileList;

	/** 22, 23 or 24. */
	public int getVersionID() {
		return versionID;
	}

	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}

	public EList<ContextParam> getContexts() {
		return contexts;
	}

	public EList<org.eclipse.jst.j2ee.common.ParamValue> getContextParams() {
		return contextParams;
	}

	public EList<Servlet> getServlets() {
		return servlets;
	}

	public EList<ServletMapping> getServletMappings() {
		return servletMappings;
	}

	public EList<Listener> getListeners() {
		return listeners;
	}

	/** The welcome-file-list, or null when the descriptor has none. */
	public WelcomeFileList getFileList() {
		return fileList;
	}

	public void setFileList(WelcomeFileList fileList) {
		this.fileList = fileList;
	}
}
