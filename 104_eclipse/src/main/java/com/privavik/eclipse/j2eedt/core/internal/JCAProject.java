package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJCAProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.jca.modulecore.util.ConnectorArtifactEdit;
import org.eclipse.wst.common.componentcore.ArtifactEdit;

/**
 * Implementation of {@link IJCAProject}.
 * 
 */
public class JCAProject extends JEEProject implements IJCAProject {

	/**
	 * Constructor. Initializes the project.
	 * 
	 * @param theProject project
	 * @throws CoreException
	 */
	public JCAProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	/**
	 * Returns artifact edit for read.
	 */
	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// This is the read edit that getArtifactEdit below casts to ConnectorArtifactEdit, so the
		// two must agree.
		return ConnectorArtifactEdit.getConnectorArtifactEditForRead(getProject());
	}
	
	/**
	 * Returns the project artifact edit.
	 */
	@Override
	public ConnectorArtifactEdit getArtifactEdit() {
		// The cast holds only while createArtifactEditForRead returns a ConnectorArtifactEdit.
		return (ConnectorArtifactEdit) super.getArtifactEdit();
	}

	/**
	 * @return {@link JEEProjectType#JCA}.
	 */
	@Override
	public JEEProjectType getType() {
		return JEEProjectType.JCA;
	}

	/**
	 * @return <code>META-INF/ra.xml</code>.
	 */
	@Override
	protected String internalGetDDPath() {
		// Like the other project types, the path has no leading slash.
		return "META-INF/ra.xml";
	}

}
