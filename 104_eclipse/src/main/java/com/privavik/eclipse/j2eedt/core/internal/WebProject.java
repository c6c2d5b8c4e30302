/*
 * Web module project model built on JEEProject. It reports the WEB type, uses WEB-INF/web.xml as
 * its descriptor, and takes the servlet level from the Web entry of the JEE spec that getJEESpec
 * returns. The context root and the utility-module merge flag are stored through the component
 * framework and read back with defaults applied. Web root paths come from the component's virtual
 * root folder, resolved to the real workspace container.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jst.j2ee.web.componentcore.util.WebArtifactEdit;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.internal.util.ComponentUtilities;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class WebProject extends JEEProject implements IWebProject {

	/**
	 * Module types this web project can hold: utility, web fragment and EJB. The array itself is
	 * what getSupportedModuleTypes hands to callers.
	 */
	private static final JEEProjectType[] SUPPORTED_TYPES = new JEEProjectType[] {
			JEEProjectType.UTILITY, JEEProjectType.WEB_FRAGMENT, JEEProjectType.EJB };

	public WebProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	/** For the old J2EE project model's subclass: see JEEProject(IProject, IJavaProject). */
	protected WebProject(IProject theProject, org.eclipse.jdt.core.IJavaProject theJavaProject) {
		super(theProject, theJavaProject);
	}

	protected ArtifactEdit createArtifactEditForRead() {
		return WebArtifactEdit.getWebArtifactEditForRead(getProject());
	}

	public WebArtifactEdit getArtifactEdit() {
		return (WebArtifactEdit) super.getArtifactEdit();
	}

	public JEEProjectType getType() {
		return JEEProjectType.WEB;
	}

	protected String internalGetDDPath() {
		return "WEB-INF/web.xml";
	}

	public String getServletSpec() {
		return getJEESpec().getWeb().getVersion();
	}

	/**
	 * The stored context root may lack a leading slash. For example "shop" is returned as "/shop",
	 * while "/shop" comes back unchanged.
	 */
	public String getContextRoot() {
		String contextRoot = ComponentUtilities.getServerContextRoot(getProject());
		if (!contextRoot.startsWith("/"))
			return "/" + contextRoot;
		return contextRoot;
	}

	/**
	 * The path is resolved against the component's virtual root, so the result is the workspace
	 * file that backs that path under the component mapping.
	 */
	public IFile findJspFile(String theJspPath) {
		return getComponent().getRootFolder().getFile(theJspPath).getUnderlyingFile();
	}

	public void setContextRoot(String contextRoot) {
		ComponentUtilities.setServerContextRoot(getProject(), contextRoot);
	}

	public IContainer getWebRootFolder() {
		return getRootFolder().getUnderlyingFolder();
	}

	public IPath getFullWebRootPath() {
		return getWebRootFolder().getFullPath();
	}

	public IPath getWebRootPath() {
		return getWebRootFolder().getProjectRelativePath();
	}

	public String getWebContext() {
		return getContextRoot();
	}

	/**
	 * Reads the Java build output folder. A JavaModelException becomes a null result, so callers
	 * must handle null.
	 */
	public IPath getOutputLocation() {
		try {
			return getJavaProject().getOutputLocation();
		} catch (JavaModelException e) {
			return null;
		}
	}

	public JEEProjectType[] getSupportedModuleTypes() {
		return SUPPORTED_TYPES;
	}

	/**
	 * Nested modules default to the library folder: an archive named util.jar becomes
	 * WEB-INF/lib/util.jar.
	 */
	protected String getProjectModuleDefaultURI(IJEEProject project) {
		return "WEB-INF/lib/" + project.getArchiveName();
	}

	/**
	 * The stored value "default" defers to the global merged deployment setting, and so does a
	 * missing key. Any other value goes through Boolean.parseBoolean, so only "true" in any letter
	 * case gives true.
	 */
	public boolean isMergeUtilityModules() {
		String mergeUtilityModules = getComponent().getMetaProperties().getProperty(
				"me-merge-utility-modules", "default");
		if (mergeUtilityModules.equals("default"))
			return JEEProjectUtil.isGlobalMergedDeployment();
		return Boolean.parseBoolean(mergeUtilityModules);
	}

	public void setMergeUtilityModules(String value) {
		// Lowercasing lets "TRUE" or "Default" through, and a null value throws
		// NullPointerException here. The assert runs only with assertions enabled; otherwise other
		// strings are stored as given.
		value = value.toLowerCase();
		assert value.equals("true") || value.equals("false") || value.equals("default") : "Invalid merge value '"
				+ value + "'. Only 'true, 'false' or " + "default" + " allowed.";
		IVirtualComponent component = getComponent();
		// For "default" the key is removed rather than written, and nothing happens if it is
		// already absent. A VirtualComponent clears and re-sets its properties without the key.
		// Other component types fall through and store "default", which isMergeUtilityModules
		// treats the same as a missing key.
		if (value.equals("default")) {
			Properties props = component.getMetaProperties();
			if (!props.containsKey("me-merge-utility-modules"))
				return;
			if (component instanceof VirtualComponent) {
				VirtualComponent vc = (VirtualComponent) component;
				vc.clearMetaProperties();
				props.remove("me-merge-utility-modules");
				vc.setMetaProperties(props);
				return;
			}
		}
		component.setMetaProperty("me-merge-utility-modules", value);
	}
}
