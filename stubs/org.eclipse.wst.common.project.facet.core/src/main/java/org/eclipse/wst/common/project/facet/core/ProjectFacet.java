// Stand-in for the faceted project framework: a facet definition with its versions, in the order
// they were defined (the last one is the default).
package org.eclipse.wst.common.project.facet.core;

import java.util.LinkedHashMap;
import java.util.Map;

final class ProjectFacet implements IProjectFacet {
	private final String id;
	private final String label;
	private final Map<String, IProjectFacetVersion> versions = new LinkedHashMap<String, IProjectFacetVersion>();

	ProjectFacet(String id, String label) {
		this.id = id;
		this.label = label;
	}

	IProjectFacetVersion addVersion(final String version) {
		IProjectFacetVersion v = versions.get(version);
		if (v == null) {
			v = new IProjectFacetVersion() {
				public IProjectFacet getProjectFacet() {
					return ProjectFacet.this;
				}

				public String getVersionString() {
					return version;
				}

				public boolean conflictsWith(IProjectFacetVersion other) {
					return other != this && other != null && other.getProjectFacet() == ProjectFacet.this;
				}

				public String toString() {
					return id + " " + version;
				}
			};
			versions.put(version, v);
		}
		return v;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public IProjectFacetVersion getVersion(String version) {
		IProjectFacetVersion v = versions.get(version);
		if (v == null) {
			throw new IllegalArgumentException("Facet " + id + " has no version " + version);
		}
		return v;
	}

	public IProjectFacetVersion getDefaultVersion() {
		IProjectFacetVersion last = null;
		for (IProjectFacetVersion v : versions.values()) {
			last = v;
		}
		return last;
	}

	public String toString() {
		return id;
	}
}
