// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the settings of
// a reporting web application and the steps that set one up. The BIRT viewer runtime (its servlets, libraries and web
// pages) is not rebuilt, so nothing of it is imported and no servlet, listener or taglib of it is named; the settings
// (context params with their defaults) and the folders they name are real.
package org.eclipse.birt.integration.wtp.ui.internal.wizards;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.birt.integration.wtp.ui.internal.util.DataUtil;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ContextParamBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.WebAppBean;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public final class BirtWizardUtil implements IBirtWizardConstants {

	/** The context params of a reporting web application and their defaults (folders relative to the web root). */
	static final String[][] CONTEXT_PARAMS = { { "BIRT_RESOURCE_PATH", "resources" },
			{ "BIRT_VIEWER_WORKING_FOLDER", "reports" }, { "BIRT_VIEWER_DOCUMENT_FOLDER", "documents" },
			{ "WORKING_FOLDER_ACCESS_ONLY", "true" }, { "BIRT_VIEWER_IMAGE_DIR", "report/images" },
			{ "BIRT_VIEWER_SCRIPTLIB_DIR", "scriptlib" }, { "BIRT_VIEWER_LOG_DIR", "logs" },
			{ "BIRT_VIEWER_LOG_LEVEL", "WARNING" } };

	/** The params whose values are folders that processCheckFolder makes. */
	static final String[] FOLDER_PARAMS = { "BIRT_RESOURCE_PATH", "BIRT_VIEWER_WORKING_FOLDER",
			"BIRT_VIEWER_DOCUMENT_FOLDER", "BIRT_VIEWER_IMAGE_DIR", "BIRT_VIEWER_SCRIPTLIB_DIR", "BIRT_VIEWER_LOG_DIR" };

	private BirtWizardUtil() {
	}

	/** Fills the settings map: the web-app settings and one map each of context params (with their defaults), listeners, servlets, servlet mappings and taglibs. */
	@SuppressWarnings("unchecked")
	public static void initWebapp(Map properties) {
		properties.put(EXT_WEBAPP, new WebAppBean());
		Map params = new LinkedHashMap();
		for (String[] param : CONTEXT_PARAMS) {
			ContextParamBean bean = new ContextParamBean(param[0], param[1]);
			bean.setDescription("");
			params.put(param[0], bean);
		}
		properties.put(EXT_CONTEXT_PARAM, params);
		properties.put(EXT_LISTENER, new LinkedHashMap());
		properties.put(EXT_SERVLET, new LinkedHashMap());
		properties.put(EXT_SERVLET_MAPPING, new LinkedHashMap());
		properties.put(EXT_TAGLIB, new LinkedHashMap());
	}

	/** The logging levels the viewer's log level may take. */
	public static String[] getLogLevels() {
		return new String[] { "OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL" };
	}

	/**
	 * The folders under the web root that an earlier import owns, each with the name prefixes of its files (an empty list: the whole
	 * folder); none, as the stand-in imports nothing.
	 */
	public static Map initConflictResources(Map map) {
		return map != null ? map : new HashMap();
	}

	/** Imports the viewer runtime into the web root: the stand-in has none to import and only makes the web root. */
	public static void doImports(IProject project, ClassLoader loader, IPath webContentPath, IProgressMonitor monitor,
			IOverwriteQuery query) throws CoreException {
		if (project != null && webContentPath != null && webContentPath.segmentCount() > 1) {
			create(project.getFolder(webContentPath.removeFirstSegments(1)), monitor);
		}
	}

	/**
	 * Makes the folders that the context params name under the web root (a project-relative path); absolute paths are left
	 * as they are.
	 */
	public static void processCheckFolder(Map properties, IProject project, String webContentPath, IProgressMonitor monitor)
			throws CoreException {
		Map params = (Map) properties.get(EXT_CONTEXT_PARAM);
		if (params == null || project == null) {
			return;
		}
		IContainer root = webContentPath == null || webContentPath.length() == 0 ? project : project.getFolder(webContentPath);
		for (String name : FOLDER_PARAMS) {
			Object bean = params.get(name);
			String value = bean instanceof ContextParamBean ? DataUtil.getString(((ContextParamBean) bean).getValue(), true) : "";
			Path path = new Path(value);
			if (value.length() > 0 && !path.isAbsolute() && path.getDevice() == null) {
				create(root.getFolder(path), monitor);
			}
		}
	}

	private static void create(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			create(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor);
		}
	}
}
