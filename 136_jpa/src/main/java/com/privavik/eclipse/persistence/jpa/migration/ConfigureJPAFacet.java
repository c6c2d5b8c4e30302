/*
 * Migrates a project's JPA setup by choosing a JPA platform and a library provider, then running a
 * LibraryInstallDelegate. perform reuses the platform ID stored in the project's JPA preferences,
 * or derives an "id,version" value from classpath containers via detectPlatformId and stores the
 * ID part. With a version it configures the matching library provider; otherwise it sets a no-op
 * provider. performTargetRuntimeActions later reads the stored ID and, if one exists, switches to
 * the runtime library provider.
 */
package com.privavik.eclipse.persistence.jpa.migration;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationDelegate;
import com.privavik.eclipse.persistence.jpa.core.JPACore;
import com.privavik.eclipse.persistence.jpa.core.MEJPALibraryProviderInstallOperationConfig;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jpt.jpa.core.JpaPreferences;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryInstallDelegate;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryProviderFramework;

public class ConfigureJPAFacet extends AbstractProjectMigrationDelegate {

	public void perform(SubMonitor monitor) throws CoreException {
		// configure the facet to match the project's current JPA DTP platform

		String[] platformId;
		// A stored ID never carries a version part, so this branch always ends in the no-op
		// provider below. That includes every later run after the else branch has saved
		// platformId[0].
		String existingPlatformId = JpaPreferences.getJpaPlatformID(project
				.getProject());
		if (!Util.isNullOrEmpty(existingPlatformId)) {
			// already set at project level - replay that
			platformId = new String[] { existingPlatformId };
		} else {
			// Example: a container mapped to "me_open_jpa_1_2,1.2" splits into ["me_open_jpa_1_2",
			// "1.2"], while the "generic" fallback has no comma and yields a one-element array.
			// Only element 0 is persisted.
			platformId = detectPlatformId().split(",");
			JpaPreferences.setJpaPlatformID(project.getProject(), platformId[0]);
		}

		// Both custom variables are keyed by the same platform ID and are handed to the delegate
		// at construction, together with the installed JPA facet version.
		Map<String, Object> customVars = new HashMap<String, Object>();
		customVars.put("jpaPlatform", platformId[0]);
		customVars.put("jpaPlatformDescription", JPACore.getJpaPlatformManager()
				.getJpaPlatformConfig(platformId[0]));
		LibraryInstallDelegate delegate = new LibraryInstallDelegate(project
				.getFacetedProject(), project.getFacetedProject().getInstalledVersion(IFacetConstants.JPA_FACET), customVars);
		try {
			/*
			 * no library version known for the platform - just mark no ops
			 */
			if (platformId.length == 1) {
				ILibraryProvider provider = LibraryProviderFramework
						.getProvider("jpa-no-op-library-provider");
				delegate.setLibraryProvider(provider);
			} else {
				ILibraryProvider provider = LibraryProviderFramework
						.getProvider("me-jpa-library-provider");
				delegate.setLibraryProvider(provider);
				// The cast relies on the me-jpa provider producing this config type. The platform
				// config and the version from the split (e.g. "1.2") select the library set, and
				// TLD copying is switched off.
				MEJPALibraryProviderInstallOperationConfig config = (MEJPALibraryProviderInstallOperationConfig) delegate
						.getLibraryProviderOperationConfig();
				config.setCopyTlds(false);
				config.setJpaPlatformConfig(JPACore.getJpaPlatformManager()
						.getJpaPlatformConfig(platformId[0]));
				config.getLibrarySetConfig().setVersion(platformId[1]);
			}
			delegate.execute(monitor);
		} finally {
			// Disposing in finally releases the delegate even when execute throws.
			delegate.dispose();
		}
	}

	public void performTargetRuntimeActions(SubMonitor monitor)
			throws CoreException {
		// let the runtime library provider update the project's libraries
		monitor.beginTask("", 1);
		monitor.subTask("Configuring JPA Library Provider");
		try {

			// Only the stored preference is consulted here, not detectPlatformId, so this step
			// does nothing unless perform or an earlier setup saved an ID.
			String platformId = JpaPreferences.getJpaPlatformID(project
					.getProject());
			if (Util.isNullOrEmpty(platformId)) {
				// do nothing as no JPA platform is set
				return;
			}

			Map<String, Object> customVars = new HashMap<String, Object>();
			customVars.put("jpaPlatform", platformId);
			customVars.put("jpaPlatformDescription", JPACore
					.getJpaPlatformManager().getJpaPlatformConfig(platformId));
			LibraryInstallDelegate delegate = new LibraryInstallDelegate(
					project.getFacetedProject(), project.getFacetedProject()
							.getInstalledVersion(IFacetConstants.JPA_FACET),
					customVars);
			try {
				boolean runtimeProvider = false;
				// Picks the first provider whose ID is exactly "runtime-library-provider". If the
				// delegate offers none, the method returns without executing, and the outer
				// finally still calls done.
				for (ILibraryProvider lp : delegate.getLibraryProviders()) {
					if (lp.getId().equals("runtime-library-provider")) {
						delegate.setLibraryProvider(lp);
						runtimeProvider = true;
						break;
					}
				}
				if (!runtimeProvider) {
					return;
				}
				// newChild(1) consumes the single unit given to beginTask.
				delegate.execute(monitor.newChild(1));
			} finally {
				delegate.dispose();
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Maps the first path segment of a container entry to "platformId,version". Two different keys
	 * share one platform ID with different versions (3.3 and 3.2).
	 */
	private String detectPlatformId() throws JavaModelException {
		Map<String, String> cont2pltfrm = new HashMap<String, String>();
		cont2pltfrm.put(
				"melibrary.com.privavik.eclipse.persistence.jpa.MYECLIPSE_ECLIPSELINK",
				"org.eclipse.eclipselink.platform,1.0");
		cont2pltfrm
				.put(
						"melibrary.com.privavik.eclipse.persistence.jpa.MYECLIPSE_TOPLINK_ESSENTIALS",
						"me_toplink_2_0,2.0");
		cont2pltfrm
				.put(
						"melibrary.com.privavik.eclipse.persistence.jpa.MYECLIPSE_OPENJPA",
						"me_open_jpa_1_2,1.2");
		cont2pltfrm.put(
				"melibrary.com.privavik.eclipse.lib.jpa2.MYECLIPSE_ECLIPSELINK21",
				"eclipselink2_1,2.1");
		cont2pltfrm.put(
				"melibrary.com.privavik.eclipse.lib.jpa2.MYECLIPSE_OPENJPA20",
				"me_open_jpa_2_0,2.0");
		cont2pltfrm.put(
				"melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_3_EM",
				"me_hibernate_3_x,3.3");
		cont2pltfrm.put(
				"melibrary.com.privavik.eclipse.hibernate.MYECLIPSE_HIBERNATE3_2_EM",
				"me_hibernate_3_x,3.2");
		cont2pltfrm
				.put(
						"melibrary.com.privavik.eclipse.lib.hibernate41.MYECLIPSE_HIBERNATE_4_1_CORE",
						"me_hibernate_4_1,4.1");

		IJavaProject jp = project.getJavaProject();
		// Raw classpath order decides: the first container entry with a known key wins, and
		// non-container entries are skipped. With no match, "generic" is returned.
		for (IClasspathEntry cpe : jp.getRawClasspath()) {
			if (cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
				String platformId = cont2pltfrm.get(cpe.getPath().segment(0));
				if (platformId != null)
					return platformId;
			}
		}
		return "generic";
	}
}
