package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.application.internal.operations.AddComponentToEnterpriseApplicationDataModelProvider;
import org.eclipse.jst.j2ee.application.internal.operations.RemoveComponentFromEnterpriseApplicationDataModelProvider;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

/**
 * Implementation of {@link IEARProject}.
 * 
 */
public class EARProject extends JEEProject implements IEARProject {

	/**
	 * Constructor. Initializes the project.
	 * 
	 * @param theProject
	 * @throws CoreException
	 */
	public EARProject(IProject theProject) throws CoreException {
		super(theProject);
	}

	/**
	 * Always returns {@link JEEProjectType#EAR}.
	 */
	@Override
	public JEEProjectType getType() {
		return JEEProjectType.EAR;
	}

	/**
	 * Creates the EAR project artifact edit for read.
	 */
	@Override
	protected ArtifactEdit createArtifactEditForRead() {
		// This is the read edit that getArtifactEdit below casts to EARArtifactEdit, so the two
		// must agree.
		return EARArtifactEdit.getEARArtifactEditForRead(getProject());
	}

	/**
	 * Returns the artifact edit.
	 */
	@Override
	public EARArtifactEdit getArtifactEdit() {
		return (EARArtifactEdit) super.getArtifactEdit();
	}

	/**
	 * @return <code>META-INF/application.xml</code>.
	 */
	@Override
	protected String internalGetDDPath() {
		return "META-INF/application.xml";
	}

	/**
	 * Returns supported module types.
	 */
	@Override
	public JEEProjectType[] getSupportedModuleTypes() {
		// The same array instance is returned on every call, so callers must not modify it. EAR is
		// not in the list, so an EAR cannot be added as a module of another EAR.
		return SUPPORTED_TYPES;
	}

	/**
	 * Creates the data model provider for adding modules.
	 */
	@Override
	protected IDataModelProvider createAddModulesOperationDataModelProvider() {
		// Add and remove use separate enterprise application providers. Each call returns a new
		// provider.
		return new AddComponentToEnterpriseApplicationDataModelProvider();
	}

	/**
	 * Creates the data model provider for removing modules.
	 */
	@Override
	protected IDataModelProvider createRemoveModulesOperationDataModelProvider() {
		return new RemoveComponentFromEnterpriseApplicationDataModelProvider();
	}

	/**
	 * Determines whether the specified project is the module project of this
	 * EAR project.
	 */
	@Override
	public boolean hasProjectModule(IJEEProject project) {
		// True exactly when getProjectModule finds a module for the project. A null result means
		// the project is not a module of this EAR.
		if (getProjectModule(project) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Supported module types.
	 */
	private static final JEEProjectType[] SUPPORTED_TYPES = new JEEProjectType[] {
			JEEProjectType.WEB, JEEProjectType.EJB, JEEProjectType.JCA,
			JEEProjectType.APP_CLIENT, JEEProjectType.UTILITY };

	/**
	 * Creates a project module.
	 */
	@Override
	protected IJEEProjectModule createProjectModule(IJEEProject project, IVirtualReference reference) {
		// Wrapping the module in EARProjectModule gives it the CONTEXT_ROOT property and the
		// application.xml URI update on rename.
		return new EARProjectModule(project, this, reference);
	}

}
