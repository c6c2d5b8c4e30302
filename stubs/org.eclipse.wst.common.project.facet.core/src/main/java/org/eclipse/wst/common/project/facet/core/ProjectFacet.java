// Stand-in for the faceted project framework: a facet definition with its versions, in the order
// they were defined (the last one is the default).
package org.eclipse.wst.common.project.facet.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

				public IActionDefinition getActionDefinition(Set<IProjectFacetVersion> base, IFacetedProject.Action.Type type)
						throws CoreException {
					// every defined version can be installed; another action needs the facet in the base
					boolean present = false;
					for (IProjectFacetVersion fv : base) {
						present |= fv.getProjectFacet() == ProjectFacet.this;
					}
					if (type != IFacetedProject.Action.Type.INSTALL && !present) {
						throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.project.facet.core",
								"No " + type + " action for " + this));
					}
					final String actionId = id + "#" + version + "#" + type;
					return () -> actionId;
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

	public boolean hasVersion(String version) {
		return versions.containsKey(version);
	}

	public Set<IProjectFacetVersion> getVersions() {
		return new LinkedHashSet<IProjectFacetVersion>(versions.values());
	}

	public List<IProjectFacetVersion> getSortedVersions(boolean ascending) {
		List<IProjectFacetVersion> sorted = new ArrayList<IProjectFacetVersion>(versions.values());
		if (!ascending) {
			Collections.reverse(sorted);
		}
		return sorted;
	}

	/** The stand-in's facet definitions carry no properties. */
	public Object getProperty(String name) {
		return null;
	}

	public String toString() {
		return id;
	}
}
