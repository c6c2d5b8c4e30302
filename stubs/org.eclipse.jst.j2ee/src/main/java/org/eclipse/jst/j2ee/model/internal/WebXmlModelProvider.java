// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.model.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.common.CommonFactory;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.j2ee.webapplication.ContextParam;
import org.eclipse.jst.j2ee.webapplication.ServletType;
import org.eclipse.jst.j2ee.webapplication.WebapplicationFactory;
import org.eclipse.jst.javaee.core.JavaeeFactory;
import org.eclipse.jst.javaee.core.ParamValue;
import org.eclipse.jst.javaee.core.UrlPatternType;
import org.eclipse.jst.javaee.web.Filter;
import org.eclipse.jst.javaee.web.Servlet;
import org.eclipse.jst.javaee.web.ServletMapping;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.WebFactory;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The web module descriptor, WEB-INF/web.xml: read into the Java EE model (version 2.5 and later)
 * or the J2EE model (2.4 and earlier); a save rewrites its context-param, listener, servlet and
 * servlet-mapping elements from the model and keeps every other element.
 */
public class WebXmlModelProvider implements IModelProvider {
	private static final String PLUGIN_ID = "org.eclipse.jst.j2ee";
	private static final String[] MANAGED = { "context-param", "listener", "servlet", "servlet-mapping" };

	private final IProject project;
	private final String webVersion;
	private Document document;
	private Object model;

	/** A null web version: the module has no web descriptor. */
	public WebXmlModelProvider(IProject project, String webVersion) {
		this.project = project;
		this.webVersion = webVersion;
	}

	IFile getFile() {
		IVirtualComponent component = ComponentCore.createComponent(project);
		return component == null ? null : component.getRootFolder().getFile("WEB-INF/web.xml").getUnderlyingFile();
	}

	public Object getModelObject() {
		if (webVersion == null) {
			return null;
		}
		if (model == null) {
			IFile file = getFile();
			if (file == null || !file.exists()) {
				return null;
			}
			try (InputStream in = file.getContents(true)) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				document = f.newDocumentBuilder().parse(in);
				model = read(document.getDocumentElement());
			} catch (Exception e) {
				return null;
			}
		}
		return model;
	}

	public Object getModelObject(IPath modelPath) {
		return getModelObject();
	}

	public IStatus validateEdit(IPath modelPath, Object context) {
		if (webVersion == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The module has no web deployment descriptor.");
		}
		IFile file = getFile();
		if (file == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "The project is not a module.");
		}
		if (file.exists() && file.isReadOnly()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, file.getFullPath() + " is read-only.");
		}
		return Status.OK_STATUS;
	}

	public void modify(Runnable runnable, IPath modelPath) {
		IFile file = getFile();
		if (getModelObject() == null) {
			if (modelPath != FORCESAVE || file == null) {
				return;
			}
			document = newDocument();
			model = read(document.getDocumentElement());
		}
		runnable.run();
		try {
			write(document.getDocumentElement(), model);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(document), new StreamResult(out));
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			if (file.exists()) {
				file.setContents(in, true, true, null);
			} else {
				create(file.getParent());
				file.create(in, true, null);
			}
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + file.getFullPath(), e);
		}
	}

	private static void create(IContainer folder) throws CoreException {
		if (folder instanceof IFolder && !folder.exists()) {
			create(folder.getParent());
			((IFolder) folder).create(true, true, null);
		}
	}

	private static boolean isJavaEE(String version) {
		return version != null && !version.startsWith("2.2") && !version.startsWith("2.3") && !version.startsWith("2.4");
	}

	private Document newDocument() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			String ns = "3.1".equals(webVersion) ? "http://xmlns.jcp.org/xml/ns/javaee"
					: isJavaEE(webVersion) ? "http://java.sun.com/xml/ns/javaee" : "http://java.sun.com/xml/ns/j2ee";
			Element root = doc.createElementNS(ns, "web-app");
			root.setAttribute("version", webVersion);
			doc.appendChild(root);
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String version(Element root) {
		if (root.hasAttribute("version")) {
			return root.getAttribute("version");
		}
		String systemId = root.getOwnerDocument().getDoctype() == null ? null : root.getOwnerDocument().getDoctype().getSystemId();
		if (systemId != null && systemId.contains("2_2")) {
			return "2.2";
		}
		return systemId != null ? "2.3" : webVersion;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static String text(Element parent, String name) {
		List<Element> c = children(parent, name);
		return c.isEmpty() ? null : c.get(0).getTextContent().trim();
	}

	private Object read(Element root) {
		String version = version(root);
		if (isJavaEE(version)) {
			WebApp app = WebFactory.eINSTANCE.createWebApp();
			app.setVersion(version);
			for (Element e : children(root, "context-param")) {
				ParamValue p = JavaeeFactory.eINSTANCE.createParamValue();
				p.setParamName(text(e, "param-name"));
				p.setParamValue(text(e, "param-value"));
				app.getContextParams().add(p);
			}
			for (Element e : children(root, "listener")) {
				org.eclipse.jst.javaee.core.Listener l = JavaeeFactory.eINSTANCE.createListener();
				l.setListenerClass(text(e, "listener-class"));
				app.getListeners().add(l);
			}
			for (Element e : children(root, "servlet")) {
				Servlet s = WebFactory.eINSTANCE.createServlet();
				s.setServletName(text(e, "servlet-name"));
				s.setServletClass(text(e, "servlet-class"));
				for (Element i : children(e, "init-param")) {
					ParamValue p = JavaeeFactory.eINSTANCE.createParamValue();
					p.setParamName(text(i, "param-name"));
					p.setParamValue(text(i, "param-value"));
					s.getInitParams().add(p);
				}
				app.getServlets().add(s);
			}
			for (Element e : children(root, "servlet-mapping")) {
				ServletMapping m = WebFactory.eINSTANCE.createServletMapping();
				m.setServletName(text(e, "servlet-name"));
				for (Element u : children(e, "url-pattern")) {
					UrlPatternType t = JavaeeFactory.eINSTANCE.createUrlPatternType();
					t.setValue(u.getTextContent().trim());
					m.getUrlPatterns().add(t);
				}
				app.getServletMappings().add(m);
			}
			for (Element e : children(root, "filter")) {
				Filter f = WebFactory.eINSTANCE.createFilter();
				f.setFilterName(text(e, "filter-name"));
				app.getFilters().add(f);
			}
			for (Element e : children(root, "welcome-file-list")) {
				org.eclipse.jst.javaee.web.WelcomeFileList l = new org.eclipse.jst.javaee.web.WelcomeFileList();
				for (Element w : children(e, "welcome-file")) {
					l.getWelcomeFiles().add(w.getTextContent().trim());
				}
				app.getWelcomeFileLists().add(l);
			}
			return app;
		}
		org.eclipse.jst.j2ee.webapplication.WebApp app = WebapplicationFactory.eINSTANCE.createWebApp();
		app.setVersionID(Integer.parseInt(version.replace(".", "")));
		for (Element e : children(root, "context-param")) {
			if (app.getVersionID() == 23) {
				ContextParam p = WebapplicationFactory.eINSTANCE.createContextParam();
				p.setParamName(text(e, "param-name"));
				p.setParamValue(text(e, "param-value"));
				app.getContexts().add(p);
			} else {
				org.eclipse.jst.j2ee.common.ParamValue p = CommonFactory.eINSTANCE.createParamValue();
				p.setName(text(e, "param-name"));
				p.setValue(text(e, "param-value"));
				app.getContextParams().add(p);
			}
		}
		for (Element e : children(root, "listener")) {
			org.eclipse.jst.j2ee.common.Listener l = CommonFactory.eINSTANCE.createListener();
			l.setListenerClassName(text(e, "listener-class"));
			app.getListeners().add(l);
		}
		for (Element e : children(root, "servlet")) {
			org.eclipse.jst.j2ee.webapplication.Servlet s = WebapplicationFactory.eINSTANCE.createServlet();
			s.setServletName(text(e, "servlet-name"));
			if (text(e, "servlet-class") != null) {
				ServletType type = WebapplicationFactory.eINSTANCE.createServletType();
				type.setClassName(text(e, "servlet-class"));
				s.setWebType(type);
			}
			for (Element i : children(e, "init-param")) {
				org.eclipse.jst.j2ee.common.ParamValue p = CommonFactory.eINSTANCE.createParamValue();
				p.setName(text(i, "param-name"));
				p.setValue(text(i, "param-value"));
				s.getInitParams().add(p);
			}
			app.getServlets().add(s);
		}
		for (Element e : children(root, "servlet-mapping")) {
			org.eclipse.jst.j2ee.webapplication.ServletMapping m = WebapplicationFactory.eINSTANCE.createServletMapping();
			String name = text(e, "servlet-name");
			for (org.eclipse.jst.j2ee.webapplication.Servlet s : app.getServlets()) {
				if (s.getServletName() != null && s.getServletName().equals(name)) {
					m.setServlet(s);
				}
			}
			m.setUrlPattern(text(e, "url-pattern"));
			app.getServletMappings().add(m);
		}
		for (Element e : children(root, "welcome-file-list")) {
			org.eclipse.jst.j2ee.webapplication.WelcomeFileList l = new org.eclipse.jst.j2ee.webapplication.WelcomeFileList();
			for (Element w : children(e, "welcome-file")) {
				org.eclipse.jst.j2ee.webapplication.WelcomeFile f = new org.eclipse.jst.j2ee.webapplication.WelcomeFile();
				f.setWelcomeFile(w.getTextContent().trim());
				l.getFile().add(f);
			}
			app.setFileList(l);
		}
		return app;
	}

	private static void add(Element parent, String name, String... childNamesAndTexts) {
		Element e = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
		for (int i = 0; i + 1 < childNamesAndTexts.length; i += 2) {
			if (childNamesAndTexts[i + 1] != null) {
				Element c = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), childNamesAndTexts[i]);
				c.setTextContent(childNamesAndTexts[i + 1]);
				e.appendChild(c);
			}
		}
		parent.appendChild(e);
	}

	private static void write(Element root, Object model) {
		for (String name : MANAGED) {
			for (Element e : children(root, name)) {
				root.removeChild(e);
			}
		}
		if (model instanceof WebApp) {
			WebApp app = (WebApp) model;
			for (ParamValue p : app.getContextParams()) {
				add(root, "context-param", "param-name", p.getParamName(), "param-value", p.getParamValue());
			}
			for (org.eclipse.jst.javaee.core.Listener l : app.getListeners()) {
				add(root, "listener", "listener-class", l.getListenerClass());
			}
			for (Servlet s : app.getServlets()) {
				add(root, "servlet", "servlet-name", s.getServletName(), "servlet-class", s.getServletClass());
			}
			for (ServletMapping m : app.getServletMappings()) {
				List<String> parts = new ArrayList<String>();
				parts.add("servlet-name");
				parts.add(m.getServletName());
				for (UrlPatternType u : m.getUrlPatterns()) {
					parts.add("url-pattern");
					parts.add(u.getValue());
				}
				add(root, "servlet-mapping", parts.toArray(new String[parts.size()]));
			}
			return;
		}
		org.eclipse.jst.j2ee.webapplication.WebApp app = (org.eclipse.jst.j2ee.webapplication.WebApp) model;
		for (ContextParam p : app.getContexts()) {
			add(root, "context-param", "param-name", p.getParamName(), "param-value", p.getParamValue());
		}
		for (org.eclipse.jst.j2ee.common.ParamValue p : app.getContextParams()) {
			add(root, "context-param", "param-name", p.getName(), "param-value", p.getValue());
		}
		for (org.eclipse.jst.j2ee.common.Listener l : app.getListeners()) {
			add(root, "listener", "listener-class", l.getListenerClass() == null ? null : l.getListenerClass().getQualifiedName());
		}
		for (org.eclipse.jst.j2ee.webapplication.Servlet s : app.getServlets()) {
			add(root, "servlet", "servlet-name", s.getServletName(), "servlet-class",
					s.getServletClass() == null ? null : s.getServletClass().getQualifiedName());
		}
		for (org.eclipse.jst.j2ee.webapplication.ServletMapping m : app.getServletMappings()) {
			add(root, "servlet-mapping", "servlet-name", m.getServlet() == null ? null : m.getServlet().getServletName(),
					"url-pattern", m.getUrlPattern());
		}
	}
}
