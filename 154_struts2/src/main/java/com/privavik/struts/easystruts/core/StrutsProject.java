package com.privavik.struts.easystruts.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

/**
 * A project with Struts support, as the EasyStruts core sees it. Its Struts version is a code:
 * 0 = 1.0, 1 = 1.1, 2 = 1.2, 3 = 1.3 and 4 = 2.x; -1 when the project shows no Struts at all.
 */
public class StrutsProject {

	/** The version code of Struts 2. */
	public static final int STRUTS_2 = 4;

	/** A type that only the Struts 2 core holds. */
	private static final String STRUTS2_TYPE = "org.apache.struts2.StrutsConstants"; //$NON-NLS-1$

	/** Struts 1 configs: struts-config_1_2.dtd or "DTD Struts Configuration 1.2"; Struts 2: struts-2.0.dtd, "... 2.0". */
	private static final Pattern DTD_VERSION = Pattern.compile(
			"struts-config_(\\d)_(\\d)\\.dtd|struts-(\\d)\\.(\\d)\\.dtd|DTD Struts Configuration (\\d)\\.(\\d)"); //$NON-NLS-1$

	/** The project property that holds the base package that the user sets. */
	static final QualifiedName BASE_PACKAGE = new QualifiedName("com.privavik.struts.easystruts.core", "basePackage"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The Struts 1 controller servlet that web.xml declares. */
	private static final String ACTION_SERVLET = "org.apache.struts.action.ActionServlet"; //$NON-NLS-1$

	private final IProject project;

	/** The base package as last set; null while it is the stored one. */
	private String baseJavaPackage;

	public StrutsProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/** The project's name. */
	public String getName() {
		return project.getName();
	}

	/**
	 * The project-relative path of the web root: the project folder (or the project itself) that holds
	 * WEB-INF/web.xml, searched in the project and its top folders; "WebRoot" when none holds it.
	 */
	public IPath getWebRootPath() {
		if (project.getFile("WEB-INF/web.xml").exists()) //$NON-NLS-1$
			return Path.EMPTY;
		try {
			for (IResource member : project.members()) {
				if (member instanceof IContainer && ((IContainer) member).getFile(new Path("WEB-INF/web.xml")).exists()) //$NON-NLS-1$
					return member.getProjectRelativePath();
			}
		} catch (CoreException e) {
			// a closed project has no web root of its own
		}
		return new Path("WebRoot"); //$NON-NLS-1$
	}

	/** The package that new Struts classes (actions, forms) go to; "" when none is set. */
	public String getBaseJavaPackage() {
		if (baseJavaPackage != null)
			return baseJavaPackage;
		try {
			String stored = project.getPersistentProperty(BASE_PACKAGE);
			return stored != null ? stored : ""; //$NON-NLS-1$
		} catch (CoreException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** Sets the base package; commitChanges stores it with the project. */
	public void setBaseJavaPackage(String basePackage) {
		this.baseJavaPackage = basePackage;
	}

	/** Stores the settings set on this project (the base package) with the project. */
	public void commitChanges() {
		if (baseJavaPackage == null)
			return;
		try {
			project.setPersistentProperty(BASE_PACKAGE, baseJavaPackage);
		} catch (CoreException e) {
			throw new IllegalStateException("The Struts settings of " + project.getName() + " could not be saved", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** The name under which web.xml declares the Struts action servlet; "" when it declares none. */
	public String getServletName() {
		Element servlet = findActionServlet();
		return servlet != null ? childText(servlet, "servlet-name") : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The URL pattern that web.xml maps the Struts action servlet to (such as *.do); "" when none. */
	public String getActionPatternString() {
		Element servlet = findActionServlet();
		if (servlet == null)
			return ""; //$NON-NLS-1$
		String name = childText(servlet, "servlet-name"); //$NON-NLS-1$
		NodeList mappings = servlet.getOwnerDocument().getElementsByTagName("servlet-mapping"); //$NON-NLS-1$
		for (int i = 0; i < mappings.getLength(); i++) {
			Element mapping = (Element) mappings.item(i);
			if (name.equals(childText(mapping, "servlet-name"))) //$NON-NLS-1$
				return childText(mapping, "url-pattern"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/** The web project of this project, as the J2EE core keeps it; null when it is none. */
	public IWebProject getWebProject() {
		return J2EECore.getDefault().getWebProject(project);
	}

	/** The default module of this project, with the struts-config file of getDefaultConfigPath. */
	public StrutsModuleRef getConfigModuleRef() {
		return new StrutsModuleRef(getWebProject(), StrutsPlugin.DEFAULT_MODULE_NAME, getDefaultConfigPath(), false);
	}

	/**
	 * The default module's struts-config file: the first one that the "config" init-param of the
	 * ActionServlet in web.xml names (below the web root), else WEB-INF/struts-config.xml. A workspace
	 * path (the project name first), as StrutsModuleRef reads it.
	 */
	IPath getDefaultConfigPath() {
		String config = "/WEB-INF/struts-config.xml"; //$NON-NLS-1$
		Element servlet = findActionServlet();
		if (servlet != null) {
			NodeList params = servlet.getElementsByTagName("init-param"); //$NON-NLS-1$
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				String value = childText(param, "param-value"); //$NON-NLS-1$
				if ("config".equals(childText(param, "param-name")) && value.length() > 0) //$NON-NLS-1$ //$NON-NLS-2$
					config = value.split(",")[0].trim(); //$NON-NLS-1$
			}
		}
		return project.getFullPath().append(getWebRootPath()).append(config);
	}

	/**
	 * The module that the ActionServlet's init-params in web.xml name the config file (web-app relative, e.g.
	 * /WEB-INF/struts-config.xml) for: "config" lists the default module's files, "config/NAME" module NAME's.
	 * Null when web.xml names the file for no module.
	 */
	public String getModuleName(String configFile) {
		Element servlet = findActionServlet();
		if (servlet == null)
			return null;
		NodeList params = servlet.getElementsByTagName("init-param"); //$NON-NLS-1$
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			String name = childText(param, "param-name"); //$NON-NLS-1$
			if (!name.equals("config") && !name.startsWith("config/")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			for (String file : childText(param, "param-value").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (file.trim().equals(configFile))
					return name.equals("config") ? StrutsPlugin.DEFAULT_MODULE_NAME : name.substring("config/".length()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	/**
	 * The modules that the ActionServlet's init-params in web.xml declare, in their order: the default module
	 * (StrutsPlugin.DEFAULT_MODULE_NAME) first, always, then NAME of each "config/NAME".
	 */
	public java.util.List<String> getModuleNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		names.add(StrutsPlugin.DEFAULT_MODULE_NAME);
		Element servlet = findActionServlet();
		if (servlet == null)
			return names;
		NodeList params = servlet.getElementsByTagName("init-param"); //$NON-NLS-1$
		for (int i = 0; i < params.getLength(); i++) {
			String name = childText((Element) params.item(i), "param-name"); //$NON-NLS-1$
			if (name.startsWith("config/") && name.length() > "config/".length()) //$NON-NLS-1$ //$NON-NLS-2$
				names.add(name.substring("config/".length())); //$NON-NLS-1$
		}
		return names;
	}

	/** The first config file that the "config" (default module) or "config/NAME" init-param names; null when none. */
	String getModuleConfigFile(String moduleName) {
		String paramName = StrutsPlugin.DEFAULT_MODULE_NAME.equals(moduleName) ? "config" : "config/" + moduleName; //$NON-NLS-1$ //$NON-NLS-2$
		Element servlet = findActionServlet();
		if (servlet == null)
			return null;
		NodeList params = servlet.getElementsByTagName("init-param"); //$NON-NLS-1$
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			String value = childText(param, "param-value"); //$NON-NLS-1$
			if (paramName.equals(childText(param, "param-name")) && value.length() > 0) //$NON-NLS-1$
				return value.split(",")[0].trim(); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The URL of an action path under the action servlet's URL pattern: "/login" is "/login.do" under "*.do" and
	 * "/do/login" under "/do/*"; the path itself when web.xml maps the servlet to no such pattern.
	 */
	public String actionPath2WebAppPath(String actionPath) {
		String pattern = getActionPatternString();
		if (pattern.startsWith("*.")) //$NON-NLS-1$
			return actionPath + pattern.substring(1);
		if (pattern.endsWith("/*")) //$NON-NLS-1$
			return pattern.substring(0, pattern.length() - 2) + actionPath;
		return actionPath;
	}

	/** The servlet element of web.xml whose class is the Struts ActionServlet; null when none. */
	private Element findActionServlet() {
		IFile webXml = project.getFile(getWebRootPath().append("WEB-INF/web.xml")); //$NON-NLS-1$
		if (!webXml.exists())
			return null;
		try (InputStream in = webXml.getContents(true)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// web.xml names its DTD by URL: it is not fetched
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document document = factory.newDocumentBuilder().parse(in);
			NodeList servlets = document.getElementsByTagName("servlet"); //$NON-NLS-1$
			for (int i = 0; i < servlets.getLength(); i++) {
				Element servlet = (Element) servlets.item(i);
				if (ACTION_SERVLET.equals(childText(servlet, "servlet-class"))) //$NON-NLS-1$
					return servlet;
			}
		} catch (Exception e) {
			// an unreadable web.xml declares no servlet
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		NodeList children = parent.getElementsByTagName(name);
		return children.getLength() == 0 ? "" : children.item(0).getTextContent().trim(); //$NON-NLS-1$
	}

	/**
	 * Struts 2 when the project's class path holds the Struts 2 core; else the highest version that the
	 * DOCTYPE of a Struts configuration file in the project (struts-config.xml, struts.xml) names.
	 */
	public int getStrutsVersion() {
		if (project == null || !project.isAccessible())
			return -1;
		try {
			IJavaProject javaProject = JavaCore.create(project);
			if (javaProject.exists() && javaProject.findType(STRUTS2_TYPE) != null)
				return STRUTS_2;
		} catch (JavaModelException e) {
			// no usable class path: the configuration files decide
		}
		final int[] version = { -1 };
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && !resource.isDerived()
						&& ("struts-config.xml".equals(resource.getName()) || "struts.xml".equals(resource.getName()))) { //$NON-NLS-1$ //$NON-NLS-2$
					try (InputStream in = ((IFile) resource).getContents(true)) {
						version[0] = Math.max(version[0], getConfigVersion(in));
					} catch (IOException e) {
						// unreadable: it names no version
					}
				}
				return true;
			});
		} catch (CoreException e) {
			// what was read so far stands
		}
		return version[0];
	}

	/**
	 * The version code that a Struts configuration file's DOCTYPE names (read up to its root element),
	 * or -1 when it names none.
	 */
	static int getConfigVersion(InputStream config) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(config, StandardCharsets.UTF_8));
		StringBuilder prolog = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			prolog.append(line).append(' ');
			Matcher matcher = DTD_VERSION.matcher(prolog);
			if (matcher.find()) {
				int group = matcher.group(1) != null ? 1 : matcher.group(3) != null ? 3 : 5;
				int major = Integer.parseInt(matcher.group(group));
				int minor = Integer.parseInt(matcher.group(group + 1));
				if (major == 1)
					return Math.min(minor, 3);
				return major >= 2 ? STRUTS_2 : -1;
			}
			if (prolog.indexOf("<struts") >= 0) //$NON-NLS-1$
				break;
		}
		return -1;
	}
}
