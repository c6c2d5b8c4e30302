package com.privavik.eclipse.migration.core;

import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationOperationEnablementDelegate;
import com.privavik.eclipse.migration.core.project.IMigratingProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The project migration steps that plug-ins register (migration elements of the extension point
 * com.privavik.eclipse.j2eedt.facet.ui.projectMigrations: class, the step; enablement, the class
 * that decides whether it applies to a project; params, handed to it). A project is migrated when
 * none of them applies to it any more.
 */
public final class MigrationManager {

	static final String PROJECT_MIGRATIONS = "com.privavik.eclipse.j2eedt.facet.ui.projectMigrations"; //$NON-NLS-1$

	private MigrationManager() {
	}

	/** The project's migration, or null for no accessible project. */
	public static IMigratingObject<IProject> getMigratingObject(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		return new MigratingProject(project);
	}

	/** The registered steps, or none outside a running platform. */
	static IConfigurationElement[] steps() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		return registry == null ? new IConfigurationElement[0] : registry.getConfigurationElementsFor(PROJECT_MIGRATIONS);
	}

	private static final class MigratingProject implements IMigratingObject<IProject>, IMigratingProject, IMigrationCandidate {
		private final IProject project;

		MigratingProject(IProject project) {
			this.project = project;
		}

		public IProject getObject() {
			return project;
		}

		public IProject getProject() {
			return project;
		}

		public String getName() {
			return project.getName();
		}

		public IMigrationCandidate getMigrationCandidate() {
			return this;
		}

		public MigratingObjectState getState() {
			return applicableSteps().isEmpty() ? MigratingObjectState.MIGRATED : MigratingObjectState.NOT_MIGRATED;
		}

		/** The steps whose enablement applies to the project (a step without one always applies). */
		private List<IConfigurationElement> applicableSteps() {
			List<IConfigurationElement> applicable = new ArrayList<IConfigurationElement>();
			for (IConfigurationElement step : steps()) {
				try {
					if (step.getAttribute("enablement") == null //$NON-NLS-1$
							|| ((AbstractProjectMigrationOperationEnablementDelegate) step.createExecutableExtension("enablement")) //$NON-NLS-1$
									.isApplicable(this, step.getAttribute("params"))) { //$NON-NLS-1$
						applicable.add(step);
					}
				} catch (CoreException e) {
					// a step whose enablement cannot be made does not apply
				}
			}
			return applicable;
		}

		public void migrate(IProgressMonitor monitor) throws CoreException {
			List<IConfigurationElement> steps = applicableSteps();
			SubMonitor sub = SubMonitor.convert(monitor, steps.size());
			for (IConfigurationElement step : steps) {
				AbstractProjectMigrationDelegate delegate = (AbstractProjectMigrationDelegate) step.createExecutableExtension("class"); //$NON-NLS-1$
				delegate.setProject(this);
				delegate.perform(sub.split(1));
			}
		}
	}
}
