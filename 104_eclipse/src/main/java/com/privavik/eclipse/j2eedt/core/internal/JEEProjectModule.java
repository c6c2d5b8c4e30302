/*
 * A module of a parent JEE project whose content comes from another workspace project, linked
 * through a virtual reference. Its type is the module project's type, and removal is delegated to
 * the parent project. Changing the archive name edits the parent's component model inside a
 * workspace operation and then calls an overridable hook with the old and new names. Properties
 * are not supported: reads give null and writes throw.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.JEEModuleSource;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.text.MessageFormat;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.internal.ReferencedComponent;
import org.eclipse.wst.common.componentcore.internal.StructureEdit;
import org.eclipse.wst.common.componentcore.internal.WorkbenchComponent;
import org.eclipse.wst.common.componentcore.resolvers.ReferenceResolverUtil;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class JEEProjectModule extends AbstractJEEModule implements
		IJEEProjectModule {

	/**
	 * The workspace project that supplies this module's content, as distinct from parentProject,
	 * which contains it.
	 */
	protected IJEEProject moduleProject;

	public JEEProjectModule(IJEEProject moduleProject, IJEEProject parentProject, IVirtualReference reference) {
		super(parentProject, reference);
		this.moduleProject = moduleProject;
	}

	@Override
	public IJEEProject getModuleProject() {
		return moduleProject;
	}

	@Override
	public JEEModuleSource getSource() {
		return JEEModuleSource.PROJECT;
	}

	@Override
	public JEEProjectType getType() {
		return moduleProject.getType();
	}

	@Override
	public void setArchiveName(final String archiveName) throws CoreException {
		// Runs under the workspace root rule with AVOID_UPDATE, so the model save reaches resource
		// listeners as one batched notification.
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) throws CoreException {
				String oldUri = null;
				// The reference is resolved to a component so that it can be matched by handle
				// against the parent's referenced components.
				ReferencedComponent referencedComponent = ReferenceResolverUtil.getDefault().getResolver(reference).resolve(reference);
				StructureEdit core = StructureEdit.getStructureEditForWrite(parentProject.getProject());
				try {
					WorkbenchComponent component = core.getComponent();
					for (Object rc : component.getReferencedComponents()) {
						ReferencedComponent ref = (ReferencedComponent)rc;
						// Only the first handle match is renamed; with no match oldUri stays null
						// and nothing in the model changes.
						if(ref.getHandle().equals(referencedComponent.getHandle())) {
							oldUri = ref.getArchiveName();
							ref.setArchiveName(archiveName);
							break;
						}
					}
				} finally {
					// Save and dispose sit in finally so the write edit is released even when the
					// lookup or loop throws.
					core.saveIfNecessary(null);
					core.dispose();
				}
				// Called after the save, still inside the workspace runnable, and also when no
				// reference matched (old name null).
				archiveNameChanged(oldUri, archiveName);
			}
		}, ResourcesPlugin.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE, null);
	}

	/**
	 * Empty hook that subclasses override to react once the new archive name has been saved.
	 */
	protected void archiveNameChanged(String oldUri, String newUri) {
	}

	@Override
	public boolean deployMerged() {
		// Whether the module is merged is read from the reference itself, not from the module
		// project.
		return PrivavikWTPExtensions.isMergeDeployed(reference);
	}

	@Override
	public void remove(IProgressMonitor monitor) throws CoreException {
		parentProject.removeProjectModules(monitor, moduleProject);
	}

	@Override
	public String getProperty(String propertyName) {
		return null;
	}

	@Override
	public void setProperty(String propertyName, String value, IProgressMonitor monitor) {
		// Every property name is rejected, and the message includes that name.
		throw new RuntimeException(MessageFormat.format("Invalid module property {0}", propertyName));
	}

}
