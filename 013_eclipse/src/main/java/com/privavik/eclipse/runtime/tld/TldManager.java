package com.privavik.eclipse.runtime.tld;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The tag library descriptors (TLDs) that the runtime libraries bring for a facet version, which a
 * facet's install page offers to copy into the project.
 */
public final class TldManager {

	private TldManager() {
	}

	/**
	 * Whether the facet version brings TLDs to copy. No runtime library of the suite ships TLD
	 * files, so no facet version has any.
	 */
	public static boolean hasTlds(IProjectFacetVersion fv) {
		return false;
	}
}
