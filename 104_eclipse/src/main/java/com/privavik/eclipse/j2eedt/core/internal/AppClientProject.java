package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IAppClientProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.applicationclient.componentcore.util.AppClientArtifactEdit;
import org.eclipse.wst.common.componentcore.ArtifactEdit;

/**
 * Implementation of {@link IAppClientProject}.
 * 
 */
public class AppClientProject extends JEEProject implements IAppClientProject {

	/**
	 * Constructor. Initializes the project.
	 * 
	 * @param theProject
	 * @throws CoreException
	 */
	public AppClientProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	/**
	 * Returns artifact edit for read.
	 */
	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// Read-only edit for the application client descriptor. Each JEEProject subclass supplies
		// its own edit type here.
		return AppClientArtifactEdit.getAppClientArtifactEditForRead(getProject());
	}

	/**
	 * Returns the artifact edit.
	 */
	@Override
	public AppClientArtifactEdit getArtifactEdit() {
		// The cast assumes the inherited edit comes from createArtifactEditForRead above, so both
		// must name the same edit type.
		return (AppClientArtifactEdit) super.getArtifactEdit();
	}

	/**
	 * Always returns {@link JEEProjectType#APP_CLIENT}.
	 */
	@Override
	public JEEProjectType getType() {
		return JEEProjectType.APP_CLIENT;
	}

	/**
	 * @return <code>META-INF/application-client.xml</code>.
	 */
	@Override
	protected String internalGetDDPath() {
		// Like the other project types, the path has no leading slash.
		return "META-INF/application-client.xml";
	}

}
