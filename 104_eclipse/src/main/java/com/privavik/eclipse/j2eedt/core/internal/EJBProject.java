package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IEJBProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.ejb.componentcore.util.EJBArtifactEdit;
import org.eclipse.wst.common.componentcore.ArtifactEdit;

/**
 * Implementation of {@link IEJBProject}.
 * 
 */
public class EJBProject extends JEEProject implements IEJBProject {

	/**
	 * Constructor. Initializes the project.
	 * 
	 * @param theProject
	 * @throws CoreException
	 */
	public EJBProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	/** For the old J2EE project model's subclass: see JEEProject(IProject, IJavaProject). */
	protected EJBProject(IProject theProject, org.eclipse.jdt.core.IJavaProject theJavaProject) {
		super(theProject, theJavaProject);
	}

	/**
	 * @return {@link JEEProjectType#EJB}.
	 */
	@Override
	public JEEProjectType getType() {
		return JEEProjectType.EJB;
	}

	/**
	 * @return <code>META-INF/ejb-jar.xml</code>.
	 */
	@Override
	protected String internalGetDDPath() {
		// Like the other project types, the path has no leading slash.
		return "META-INF/ejb-jar.xml";
	}

	/**
	 * Creates the EJB artifact edit for read.
	 */
	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// This is the read edit that getArtifactEdit below casts to EJBArtifactEdit, so the two
		// must agree.
		return EJBArtifactEdit.getEJBArtifactEditForRead(getProject());
	}
	
	/**
	 * Returns the EJB artifact edit.
	 */
	@Override
	public EJBArtifactEdit getArtifactEdit() {
		// The cast holds only while createArtifactEditForRead returns an EJBArtifactEdit.
		return (EJBArtifactEdit) super.getArtifactEdit();
	}

}
