// Stand-in for the faceted project framework's ProjectFacetsManager (only the members the parts
// call). It reads the facets that a project records in its settings file, where the framework
// keeps them: <installed facet="id" version="v"/> elements.
package org.eclipse.wst.common.project.facet.core;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ProjectFacetsManager {

	static final String SETTINGS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	/**
	 * The facets that the Java EE, web and Java tools define, each with its versions (the last
	 * one is the default version).
	 */
	private static final String[][] DEFINED = {
			{ "java", "Java", "1.3", "1.4", "5.0", "6.0", "1.7", "1.8", "9", "10", "11", "17" },
			{ "jst.web", "Dynamic Web Module", "2.2", "2.3", "2.4", "2.5", "3.0", "3.1" },
			{ "jst.webfragment", "Web Fragment Module", "3.0", "3.1" },
			{ "jst.ejb", "EJB Module", "1.1", "2.0", "2.1", "3.0", "3.1", "3.2" },
			{ "jst.ear", "EAR", "1.2", "1.3", "1.4", "5.0", "6.0", "7.0" },
			{ "jst.appclient", "Application Client module", "1.2", "1.3", "1.4", "5.0", "6.0", "7.0" },
			{ "jst.connector", "Connector Module", "1.0", "1.5", "1.6", "1.7" },
			{ "jst.utility", "Utility Module", "1.0" },
			{ "jst.jstl", "JSTL", "1.1", "1.2", "1.2.1", "1.2.2" },
			{ "jst.jaxrs", "JAX-RS (REST Web Services)", "1.0", "1.1", "2.0" },
			{ "wst.web", "Static Web Module", "1.0" },
			{ "wst.jsdt.web", "JavaScript", "1.0" } };

	private static final Map<String, ProjectFacet> FACETS = new LinkedHashMap<String, ProjectFacet>();

	static {
		for (String[] def : DEFINED) {
			ProjectFacet facet = new ProjectFacet(def[0], def[1]);
			for (int i = 2; i < def.length; i++) {
				facet.addVersion(def[i]);
			}
			FACETS.put(def[0], facet);
		}
	}

	static final String FACETS_POINT = "org.eclipse.wst.common.project.facet.core.facets";

	/** The install and uninstall delegates that plug-ins name for a facet version, by action type. */
	private static final Map<IProjectFacetVersion, Map<IFacetedProject.Action.Type, org.eclipse.core.runtime.IConfigurationElement>> DELEGATES = new java.util.HashMap<>();

	/** The config factories that plug-ins name for a facet version's actions, by action type. */
	private static final Map<IProjectFacetVersion, Map<IFacetedProject.Action.Type, org.eclipse.core.runtime.IConfigurationElement>> CONFIG_FACTORIES = new java.util.HashMap<>();

	static {
		readExtensions();
	}

	/**
	 * Adds the facets that plug-ins define (project-facet and project-facet-version elements of
	 * the facets extension point) and keeps the delegates their actions name. Nothing is read
	 * outside a running platform.
	 */
	private static void readExtensions() {
		org.eclipse.core.runtime.IExtensionRegistry registry = org.eclipse.core.runtime.RegistryFactory.getRegistry();
		if (registry == null) {
			return;
		}
		org.eclipse.core.runtime.IConfigurationElement[] elements = registry.getConfigurationElementsFor(FACETS_POINT);
		for (org.eclipse.core.runtime.IConfigurationElement e : elements) {
			if ("project-facet".equals(e.getName()) && !FACETS.containsKey(e.getAttribute("id"))) {
				org.eclipse.core.runtime.IConfigurationElement[] labels = e.getChildren("label");
				String label = labels.length > 0 ? labels[0].getValue() : e.getAttribute("id");
				FACETS.put(e.getAttribute("id"), new ProjectFacet(e.getAttribute("id"), label));
			}
		}
		for (org.eclipse.core.runtime.IConfigurationElement e : elements) {
			ProjectFacet facet = FACETS.get(e.getAttribute("facet"));
			if ("project-facet-version".equals(e.getName()) && facet != null) {
				IProjectFacetVersion fv = facet.addVersion(e.getAttribute("version"));
				for (org.eclipse.core.runtime.IConfigurationElement action : e.getChildren("action")) {
					org.eclipse.core.runtime.IConfigurationElement[] delegate = action.getChildren("delegate");
					org.eclipse.core.runtime.IConfigurationElement[] factory = action.getChildren("config-factory");
					if (factory.length > 0) {
						CONFIG_FACTORIES.computeIfAbsent(fv, k -> new java.util.HashMap<>())
								.put(IFacetedProject.Action.Type.valueOf(action.getAttribute("type")), factory[0]);
					}
					if (delegate.length > 0) {
						DELEGATES.computeIfAbsent(fv, k -> new java.util.HashMap<>())
								.put(IFacetedProject.Action.Type.valueOf(action.getAttribute("type")), delegate[0]);
					}
				}
			}
		}
	}

	/** The configuration object for the action on the facet version: made by the config factory its plug-in names, else null. */
	static Object createActionConfig(IProjectFacetVersion fv, IFacetedProject.Action.Type type) throws CoreException {
		Map<IFacetedProject.Action.Type, org.eclipse.core.runtime.IConfigurationElement> actions = CONFIG_FACTORIES.get(fv);
		org.eclipse.core.runtime.IConfigurationElement factory = actions == null ? null : actions.get(type);
		if (factory == null) {
			return null;
		}
		Object made = factory.createExecutableExtension("class");
		return made instanceof IActionConfigFactory ? ((IActionConfigFactory) made).create() : made;
	}

	/**
	 * The project template that a plug-in defines under the id (a template element of the facets extension point, with its
	 * label and its fixed facets), or null when none does.
	 */
	public static IFacetedProjectTemplate getTemplate(final String id) {
		org.eclipse.core.runtime.IExtensionRegistry registry = org.eclipse.core.runtime.RegistryFactory.getRegistry();
		if (registry == null) {
			return null;
		}
		for (final org.eclipse.core.runtime.IConfigurationElement e : registry.getConfigurationElementsFor(FACETS_POINT)) {
			if ("template".equals(e.getName()) && id.equals(e.getAttribute("id"))) {
				final Set<IProjectFacet> fixed = new java.util.LinkedHashSet<IProjectFacet>();
				for (org.eclipse.core.runtime.IConfigurationElement f : e.getChildren("fixed")) {
					if (isProjectFacetDefined(f.getAttribute("facet"))) {
						fixed.add(getProjectFacet(f.getAttribute("facet")));
					}
				}
				org.eclipse.core.runtime.IConfigurationElement[] labels = e.getChildren("label");
				final String label = labels.length > 0 ? labels[0].getValue() : id;
				return new IFacetedProjectTemplate() {
					public String getId() {
						return id;
					}

					public String getLabel() {
						return label;
					}

					public Set<IProjectFacet> getFixedProjectFacets() {
						return Collections.unmodifiableSet(fixed);
					}

					public IPreset getInitialPreset() {
						return null;
					}
				};
			}
		}
		return null;
	}

	/**
	 * The facet versions of the preset that a plug-in defines under the id (a preset element of the facets extension point,
	 * with facet children naming id and version), or null when none does.
	 */
	static Set<IProjectFacetVersion> getPresetFacets(String id) {
		org.eclipse.core.runtime.IExtensionRegistry registry = org.eclipse.core.runtime.RegistryFactory.getRegistry();
		if (registry == null || id == null) {
			return null;
		}
		for (org.eclipse.core.runtime.IConfigurationElement e : registry.getConfigurationElementsFor(FACETS_POINT)) {
			if ("preset".equals(e.getName()) && id.equals(e.getAttribute("id"))) {
				Set<IProjectFacetVersion> facets = new java.util.LinkedHashSet<IProjectFacetVersion>();
				for (org.eclipse.core.runtime.IConfigurationElement f : e.getChildren("facet")) {
					facets.add(getProjectFacet(f.getAttribute("id")).getVersion(f.getAttribute("version")));
				}
				return facets;
			}
		}
		return null;
	}

	/** The delegate a plug-in names for the action on the facet version, or null. */
	static IDelegate getDelegate(IProjectFacetVersion fv, IFacetedProject.Action.Type type) throws CoreException {
		Map<IFacetedProject.Action.Type, org.eclipse.core.runtime.IConfigurationElement> actions = DELEGATES.get(fv);
		org.eclipse.core.runtime.IConfigurationElement delegate = actions == null ? null : actions.get(type);
		return delegate == null ? null : (IDelegate) delegate.createExecutableExtension("class");
	}

	/**
	 * The faceted project; a project that records no facets yet is made faceted first when
	 * convertIfNecessary is set.
	 */
	public static IFacetedProject create(IProject project, boolean convertIfNecessary, IProgressMonitor monitor) throws CoreException {
		IFacetedProject faceted = create(project);
		if (faceted == null && convertIfNecessary && project != null && project.isAccessible()) {
			writeSettings(project, doc -> {
			});
			faceted = create(project);
		}
		return faceted;
	}

	/** Drops the installed element of the facet from the project's settings file. */
	static void recordUninstalled(IProject project, final IProjectFacet facet) throws CoreException {
		writeSettings(project, doc -> {
			NodeList installed = doc.getElementsByTagName("installed");
			for (int i = installed.getLength() - 1; i >= 0; i--) {
				Element element = (Element) installed.item(i);
				if (facet.getId().equals(element.getAttribute("facet"))) {
					element.getParentNode().removeChild(element);
				}
			}
		});
	}

	/** Reads the settings file (or starts an empty one), lets edit change it and writes it back. */
	private static void writeSettings(IProject project, java.util.function.Consumer<org.w3c.dom.Document> edit) throws CoreException {
		IFile file = project.getFile(SETTINGS_FILE);
		try {
			org.w3c.dom.Document doc;
			if (file.exists()) {
				try (InputStream in = file.getContents(true)) {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				}
			} else {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(doc.createElement("faceted-project"));
			}
			edit.accept(doc);
			java.io.StringWriter out = new java.io.StringWriter();
			javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
					new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
			java.io.ByteArrayInputStream content = new java.io.ByteArrayInputStream(
					out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			if (file.exists()) {
				file.setContents(content, true, false, null);
			} else {
				org.eclipse.core.resources.IFolder folder = project.getFolder(".settings");
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
				file.create(content, true, null);
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core",
					"Cannot write " + SETTINGS_FILE + " of " + project.getName(), e));
		}
	}

	private ProjectFacetsManager() {
	}

	public static boolean isProjectFacetDefined(String id) {
		return FACETS.containsKey(id);
	}

	/**
	 * Throws IllegalArgumentException when no facet has this id.
	 */
	public static IProjectFacet getProjectFacet(String id) {
		ProjectFacet facet = FACETS.get(id);
		if (facet == null) {
			throw new IllegalArgumentException("No project facet " + id);
		}
		return facet;
	}

	/**
	 * A facet that a project records and that no tool defines is kept as it is recorded.
	 */
	private static IProjectFacetVersion recorded(String id, String version) {
		ProjectFacet facet;
		synchronized (FACETS) {
			facet = FACETS.containsKey(id) ? FACETS.get(id) : UNDEFINED.get(id);
			if (facet == null) {
				facet = new ProjectFacet(id, id);
				UNDEFINED.put(id, facet);
			}
		}
		return facet.addVersion(version);
	}

	private static final Map<String, ProjectFacet> UNDEFINED = new LinkedHashMap<String, ProjectFacet>();

	/**
	 * The facet actions that the framework knows; the stand-in knows none.
	 */
	public static Set<Object> getActionDefinitions() {
		return Collections.emptySet();
	}

	/**
	 * Null when the project is closed or records no facets.
	 */
	public static IFacetedProject create(IProject project) throws CoreException {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		IFile file = project.getFile(SETTINGS_FILE);
		if (!file.exists()) {
			// a project with the faceted nature and no facets recorded yet is faceted all the same
			return project.hasNature("org.eclipse.wst.common.project.facet.core.nature") //$NON-NLS-1$
					? new FacetedProject(project, new LinkedHashSet<IProjectFacetVersion>(), null) : null;
		}
		final Set<IProjectFacetVersion> facets = new LinkedHashSet<IProjectFacetVersion>();
		final Set<IProjectFacet> fixed = new LinkedHashSet<IProjectFacet>();
		IRuntime primary = null;
		try (InputStream in = file.getContents(true)) {
			org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// The targeted runtime is recorded as <runtime name="..."/>.
			NodeList runtimes = doc.getElementsByTagName("runtime");
			if (runtimes.getLength() > 0) {
				final String name = ((Element) runtimes.item(0)).getAttribute("name");
				primary = () -> name;
			}
			NodeList installed = doc.getElementsByTagName("installed");
			for (int i = 0; i < installed.getLength(); i++) {
				Element element = (Element) installed.item(i);
				final String id = element.getAttribute("facet");
				final String version = element.getAttribute("version");
				facets.add(recorded(id, version));
			}
			NodeList fixedFacets = doc.getElementsByTagName("fixed");
			for (int i = 0; i < fixedFacets.getLength(); i++) {
				String id = ((Element) fixedFacets.item(i)).getAttribute("facet");
				if (isProjectFacetDefined(id)) {
					fixed.add(getProjectFacet(id));
				}
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core",
					"Cannot read " + SETTINGS_FILE + " of " + project.getName(), e));
		}
		FacetedProject faceted = new FacetedProject(project, facets, primary);
		faceted.setFixedProjectFacets(fixed);
		return faceted;
	}

	/**
	 * Adds an installed element for the facet version to the project's settings file, creating the
	 * file when the project records no facets yet.
	 */
	static void recordInstalled(IProject project, IProjectFacetVersion fv) throws CoreException {
		IFile file = project.getFile(SETTINGS_FILE);
		try {
			org.w3c.dom.Document doc;
			if (file.exists()) {
				try (InputStream in = file.getContents(true)) {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				}
			} else {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(doc.createElement("faceted-project"));
			}
			Element installed = doc.createElement("installed");
			installed.setAttribute("facet", fv.getProjectFacet().getId());
			installed.setAttribute("version", fv.getVersionString());
			doc.getDocumentElement().appendChild(installed);
			java.io.StringWriter out = new java.io.StringWriter();
			javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
					new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
			java.io.ByteArrayInputStream content = new java.io.ByteArrayInputStream(
					out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			if (file.exists()) {
				file.setContents(content, true, false, null);
			} else {
				org.eclipse.core.resources.IFolder folder = project.getFolder(".settings");
				if (!folder.exists()) {
					folder.create(true, true, null);
				}
				file.create(content, true, null);
			}
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core",
					"Cannot write " + SETTINGS_FILE + " of " + project.getName(), e));
		}
	}
}
