/*
 * Maps each supported Spring facet version to an enum constant and resolves a project's installed
 * Spring facet back to one. valueOf(IProject) checks that the project is faceted, reads its Spring
 * facet version and matches it against the constants. Any failure along the way ends in null,
 * whether a CoreException or a version with no constant. toString yields the facet version string,
 * which valueOfString matches against.
 */
package com.privavik.eclipse.springhibernate.facet;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public enum SpringVersion {
	V_1_2(IFacetConstants.ME_SPRING_1_2),
	V_2_0(IFacetConstants.ME_SPRING_2_0), 
	V_2_5(IFacetConstants.ME_SPRING_2_5), 
	V_3_0(IFacetConstants.ME_SPRING_3_0),
	V_3_1(IFacetConstants.ME_SPRING_3_1), 
	V_4_1(IFacetConstants.ME_SPRING_4_1), 
	;

	private IProjectFacetVersion springFacetVersion;

	SpringVersion(IProjectFacetVersion version) {
		springFacetVersion = version;
	}

	public IProjectFacetVersion getFacetVersion() {
		return springFacetVersion;
	}

	/**
	 * Returns null for a null or non-faceted project, when no faceted project can be created, or
	 * on CoreException.
	 */
	public static IProjectFacetVersion getProjectFacetVersion(IProject project) {
		try {
			if (project == null || !FacetedProjectFramework.isFacetedProject(project)) {
				return null;
			}
			IFacetedProject fProj = ProjectFacetsManager.create(project);
			if (fProj == null) {
				return null;
			}
			return fProj.getProjectFacetVersion(IFacetConstants.SPRING_FACET);
		} catch (CoreException e) {
			return null;
		}
	}

	public static IProjectFacetVersion getProjectFacetVersion(IFacetedProjectBase fpb) {
		if (fpb != null) {
			return fpb.getProjectFacetVersion(IFacetConstants.SPRING_FACET);
		}
		return null;
	}

	/**
	 * Null when the project has no Spring facet version or that version has no constant.
	 */
	public static SpringVersion valueOf(IProject project) {
		IProjectFacetVersion projectFacetVersion = getProjectFacetVersion(project);
		if (projectFacetVersion != null) {
			return valueOf(projectFacetVersion);
		}
		return null;
	}

	/**
	 * The argument must not be null. The facet is compared by reference, and a version equal by
	 * compareTo to a constant's version returns that constant; for example a version equal to
	 * ME_SPRING_3_0 yields V_3_0.
	 */
	public static SpringVersion valueOf(IProjectFacetVersion version) {
		if (version.getProjectFacet() == IFacetConstants.SPRING_FACET) {
			for (SpringVersion value : values()) {
				if (value.getFacetVersion().compareTo(version) == 0) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the implicit valueOf(String), which matches constant names such as V_3_0, this
	 * matches the facet version string that toString returns; no match gives null.
	 */
	public static SpringVersion valueOfString(String version) {
		for (SpringVersion value : values()) {
			if (value.toString().equals(version)) {
				return value;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return springFacetVersion.getVersionString();
	}

}
