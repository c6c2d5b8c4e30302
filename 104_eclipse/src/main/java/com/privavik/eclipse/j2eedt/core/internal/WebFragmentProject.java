/*
 * A wrapper for projects carrying the web fragment facet: it reports the WEB_FRAGMENT type and
 * names web-fragment.xml as its descriptor, with no artifact edit.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IWebFragmentProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ArtifactEdit;

public class WebFragmentProject extends JEEProject implements IWebFragmentProject {

	public WebFragmentProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	@Override
	public JEEProjectType getType() {
		return JEEProjectType.WEB_FRAGMENT;
	}

	@Override
	protected String internalGetDDPath() {
		// Descriptor path under WEB-INF, given as a path string rather than a resource handle.
		return "WEB-INF/web-fragment.xml";
	}

	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// No artifact edit is created, so no descriptor model is opened for reading.
		return null;
	}

}
