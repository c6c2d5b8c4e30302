/*
 * Routes archive-name reads and writes and the merge-deployment check through a single delegate
 * chosen once, when the class initializes. The static block loads the delegate class from the
 * bundle. On any failure it falls back to an emulation that reads and writes the module
 * component's name through StructureEdit and appends an extension derived from the project's
 * facets.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.jee.common.core.JEECommonPlugin;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.internal.StructureEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.framework.Bundle;

/**
 * Encapsulates access to WTP archive name extensions. If the extensions
 * delegate cannot be loaded, an emulation in this class is used instead.
 * 
 */
public class PrivavikWTPExtensions {

	/**
	 * Assigned only in the static initializer; both branches set it, so every public method can
	 * call it without a null check.
	 */
	private static IPrivavikWTPExtensionsDelegate delegate;

	public static String getArchiveName(IProject project) {
		return delegate.getArchiveName(project);
	}

	public static void setArchiveName(IProject project, String archiveName)
			throws CoreException {
		delegate.setArchiveName(project, archiveName);
	}

	public static boolean isMergeDeployed(IVirtualReference reference) {
		return delegate.isMergeDeployed(reference);
	}

	static {
		// Any Throwable lands in the fallback, including a NullPointerException when the bundle is
		// absent, a class that cannot be loaded or instantiated, and a ClassCastException when the
		// class does not implement the delegate interface.
		try {
			Bundle bundle = Platform.getBundle("com.privavik.eclipse.j2eedt.core");
			Class<?> cls = bundle
					.loadClass("com.privavik.eclipse.j2eedt.core.internal.PrivavikWTPExtensionsDelegate");
			delegate = (IPrivavikWTPExtensionsDelegate) cls.newInstance();
		} catch (Throwable error) {
			// The failure is logged except when PlatformUtil.isWebclipse() is true.
			if (!PlatformUtil.isWebclipse()) {
				JEECommonPlugin.getDefault().log(error);
			}
			delegate = new FailsafeDelegate();
		}
	}

	private static class FailsafeDelegate implements IPrivavikWTPExtensionsDelegate {

		@Override
		public String getArchiveName(IProject project) {
			String deployedName = null;
			StructureEdit structureEdit = StructureEdit
					.getStructureEditForRead(project);
			try {
				deployedName = structureEdit != null
						&& structureEdit.getComponent() != null ? structureEdit
						.getComponent().getName() : null;
			} finally {
				if (structureEdit != null) {
					structureEdit.dispose();
				}
			}
			// The name comes from the component when there is one, else from the project, and the
			// facet extension is appended. For example, a component named "shop" in a web-faceted
			// project gives "shop.war".
			return new StringBuilder(deployedName != null ? deployedName
					: project.getName())
					.append(getModuleFileExtension(project)).toString();
		}

		@Override
		public void setArchiveName(IProject project, String archiveName)
				throws CoreException {
			// Check if the specified name has the valid extension.
			String moduleFileExtension = getModuleFileExtension(project);
			if (!archiveName.endsWith(moduleFileExtension)) {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"org.eclipse.wst.common.modulecore",
								MessageFormat
										.format(
												"{0} is not a valid project archive name. It should end with {1} extension.", //$NON-NLS-1$
												archiveName,
												moduleFileExtension)));
			}

			// Writes are refused while the workspace tree is locked, as it is during resource
			// change notification, because saving the component file would modify resources.
			if (ResourcesPlugin.getWorkspace().isTreeLocked()) {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"org.eclipse.wst.common.modulecore",
								"Cannot set archive name. Resource tree is locked for modifications. SetArchiveName method should not be called as a result of resource change event.")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Every extension returned by getModuleFileExtension is four characters long, and the
			// check above guarantees the name ends with it. So "shop.war" becomes the component
			// name "shop".
			archiveName = archiveName.substring(0, archiveName.length() - 4);

			StructureEdit structureEdit = StructureEdit
					.getStructureEditForWrite(project);
			if (structureEdit != null) {
				try {
					structureEdit.getComponent().setName(archiveName);
					structureEdit.saveIfNecessary(null);
				} finally {
					structureEdit.dispose();
				}
			} else {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"org.eclipse.wst.common.modulecore",
								MessageFormat
										.format(
												"Cannot modify component file of project {0}. Check if project is accessible and has ModuleCore nature.", //$NON-NLS-1$
												project.getName())));
			}
		}

		/**
		 * The facets are tested in order: ear, then web, then connector. A project with none of
		 * these gets ".jar", as does a project that is not faceted or whose facet lookup throws
		 * CoreException.
		 */
		public String getModuleFileExtension(IProject project) {
			String extension = ".jar"; //$NON-NLS-1$
			try {
				IFacetedProject facetedProject = ProjectFacetsManager
						.create(project);
				if (facetedProject == null) {
					return extension;
				}
				if (facetedProject
						.hasProjectFacet(ProjectFacetsManager
								.getProjectFacet("jst.ear"))) {
					extension = ".ear"; //$NON-NLS-1$
				} else if (facetedProject
						.hasProjectFacet(ProjectFacetsManager
								.getProjectFacet("jst.web"))) {
					extension = ".war"; //$NON-NLS-1$
				} else if (facetedProject
						.hasProjectFacet(ProjectFacetsManager
								.getProjectFacet("jst.connector"))) {
					extension = ".rar"; //$NON-NLS-1$
				}
			} catch (CoreException ce) {
				// ignore
			}
			return extension;
		}

		@Override
		public boolean isMergeDeployed(IVirtualReference reference) {
			//merged projects are not supported by the emulation
			return false;
		}
		
	}

	/**
	 * The contract shared by the delegate loaded from the bundle and by FailsafeDelegate.
	 */
	public interface IPrivavikWTPExtensionsDelegate {

		String getArchiveName(IProject project);

		void setArchiveName(IProject project, String archiveName)
				throws CoreException;

		boolean isMergeDeployed(IVirtualReference reference);

	}

}
