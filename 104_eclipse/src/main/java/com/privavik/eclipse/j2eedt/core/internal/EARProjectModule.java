package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.j2ee.application.Module;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Implementation of {@link IJEEProjectModule} for EAR project.
 * 
 */
public class EARProjectModule extends JEEProjectModule {

	/**
	 * Constructor. Initializes module project, parent project and virtual
	 * reference.
	 * 
	 * @param moduleProject
	 *            module project
	 * @param parentProject
	 *            parent EAR project
	 * @param reference
	 *            virtual reference
	 */
	public EARProjectModule(IJEEProject moduleProject,
			IEARProject parentProject, IVirtualReference reference) {
		super(moduleProject, parentProject, reference);
	}

	/**
	 * Retrieves property value. Supports only <code>CONTEXT_ROOT</code> for Web
	 * projects. All other properties are passed to super.
	 */
	@Override
	public String getProperty(String propertyName) {
		// Only Web modules handle a property here. Every other type, and every other property,
		// falls through to super. propertyName must be non-null for Web modules.
		switch (moduleProject.getType()) {
		case WEB:
			//only supported property is context root
			if (propertyName.equals("CONTEXT_ROOT")) {
				return getContextRoot();
			}
			break;
		}

		return super.getProperty(propertyName);
	}

	/**
	 * Sets property value. Supports only <code>CONTEXT_ROOT</code> for Web
	 * projects. All other properties are passed to super.
	 * 
	 * @param propertyName
	 * @param value
	 * @param monitor
	 */
	@Override
	public void setProperty(String propertyName, String value,
			IProgressMonitor monitor) {
		switch (moduleProject.getType()) {
		case WEB:
			//only supported property is context root
			if (propertyName.equals("CONTEXT_ROOT")) {
				setContextRoot(value, monitor);
				// Returning here keeps super from also handling CONTEXT_ROOT.
				return;
			}
			break;
		}
		
		super.setProperty(propertyName, value, monitor);
	}

	/**
	 * Retrieves the context root of the Web module.
	 * 
	 * @return context root of the module
	 */
	private String getContextRoot() {
		String contextRoot = null;
		// The descriptor is consulted when one is present; otherwise the archive name is used.
		if (((IEARProject) parentProject).getArtifactEdit().getApplication() != null) {
			// application DD present
			contextRoot = ((IEARProject) parentProject).getArtifactEdit()
					.getWebContextRoot(moduleProject.getProject());
			// For example, a project named "shop" with no entry yields "/shop" directly and skips
			// the slash check below.
			if (contextRoot == null) {
				// unspecified context root - defaults to project name
				return new StringBuilder("/").append(
						((IWebProject) moduleProject).getName()).toString();
			}
		} else {
			// no application DD present - derive context root from archive name
			contextRoot = getArchiveName();
			String ext = moduleProject.getType().getArchiveExtension();
			// For example, "shop.war" becomes "shop", then "/shop" below. A name without the
			// extension is used as is.
			if (contextRoot.endsWith(ext)) {
				int index = contextRoot.lastIndexOf(ext);
				contextRoot = contextRoot.substring(0, index);
			}
		}

		// Either branch gets a leading slash here. A value that already starts with one is
		// returned unchanged.
		if (!contextRoot.startsWith("/")) {
			return new StringBuilder("/").append(contextRoot).toString();
		}
		return contextRoot;
	}

	/**
	 * Sets the context root of the Web module.
	 * 
	 * @param value
	 *            context root value of the module to set
	 * @param monitor
	 */
	private void setContextRoot(String value, IProgressMonitor monitor) {
		EARArtifactEdit edit = EARArtifactEdit
				.getEARArtifactEditForWrite(((IEARProject) parentProject).getComponent());
		// The dispose in finally releases the write edit even if setting or saving throws.
		try {
			edit.setWebContextRoot(moduleProject.getProject(), value);
			edit.saveIfNecessary(monitor);
		} finally {
			edit.dispose();
		}
	}

	/**
	 * Updates module URI in EAR's application.xml.
	 */
	@Override
	protected void archiveNameChanged(String oldUri, String newUri) {
		// Super runs first, before the EAR descriptor is touched.
		super.archiveNameChanged(oldUri, newUri);
		
		JEEProjectType pt = moduleProject.getType();
		if (pt == JEEProjectType.UTILITY || pt == JEEProjectType.WEB_FRAGMENT) {
			//these project types are not listed in the application.xml at all
			return;
		}
		
		EARArtifactEdit earEdit = EARArtifactEdit
				.getEARArtifactEditForWrite(parentProject.getComponent());
		try {
			// With no old URI there is nothing to look up, but the edit is still saved and
			// disposed.
			if (oldUri != null && earEdit.getApplication() != null) {
				Module module = earEdit.getApplication().getModule(oldUri, null);
				if (module != null) {
					module.setUri(newUri);
				}
			}
		} finally {
			// The edit is saved before it is disposed. Both calls sit in finally, so the write
			// edit is released even if the lookup throws.
			earEdit.saveIfNecessary(null);
			earEdit.dispose();
		}
	}

}
