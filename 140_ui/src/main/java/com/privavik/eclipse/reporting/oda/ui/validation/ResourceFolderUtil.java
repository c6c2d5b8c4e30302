package com.privavik.eclipse.reporting.oda.ui.validation;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The resource folder of a reporting project, where its shared report libraries lie: the folder
 * that the BIRT_RESOURCE_PATH context-param of web.xml names under the web root (the web root
 * itself when web.xml names none).
 */
public final class ResourceFolderUtil {

	static final String RESOURCE_PATH_PARAM = "BIRT_RESOURCE_PATH"; //$NON-NLS-1$

	private ResourceFolderUtil() {
	}

	/**
	 * The project-relative path of the resource folder; "" (the project) for a project that is no
	 * web project.
	 */
	public static String getResourceFolderName(IProject project) {
		if (!JEEProjectManager.isWebProject(project)) {
			return ""; //$NON-NLS-1$
		}
		IWebProject webProject = JEEProjectManager.createWebProject(project);
		IPath root = webProject.getWebRootFolder().getProjectRelativePath();
		String resourcePath = readResourcePath(webProject.getDeploymentDescriptorFile());
		return resourcePath == null ? root.toString() : root.append(new Path(resourcePath)).toString();
	}

	/**
	 * The value of the BIRT_RESOURCE_PATH context-param, or null when web.xml is missing, cannot
	 * be read or has none (or an empty one).
	 */
	static String readResourcePath(IFile webXml) {
		if (webXml == null || !webXml.exists()) {
			return null;
		}
		try (InputStream in = webXml.getContents()) {
			Document document = WebXMLUtil.loadWebAppDocument(in, false);
			Element param = WebXMLUtil.findContextParamElement(document, RESOURCE_PATH_PARAM);
			if (param == null) {
				return null;
			}
			Element value = param.getChild("param-value", param.getNamespace()); //$NON-NLS-1$
			String text = value == null ? null : value.getTextTrim();
			return text == null || text.length() == 0 ? null : text;
		} catch (Exception e) {
			return null;
		}
	}
}
