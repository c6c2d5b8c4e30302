/*
 * Decides whether this migration step applies. A JPA facet whose preferences already hold a
 * "libprov" node is excluded, as is any project whose preferences cannot be read. Every other case
 * applies, including null preferences.
 */
package com.privavik.eclipse.persistence.jpa.migration;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationOperationEnablementDelegate;
import com.privavik.eclipse.migration.core.project.IMigratingProject;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class DetectME9JPAFacet extends
	AbstractProjectMigrationOperationEnablementDelegate {
	public boolean isApplicable(IMigratingProject project, String params) {
		try {
			Preferences prefs = project.getFacetedProject().getPreferences(
				IFacetConstants.JPA_FACET);
			if (prefs != null && prefs.nodeExists("libprov"))
				return false; // new jpa facet in use
		} catch (BackingStoreException e) {
			return false;
		}
		return true; // this is ME9 JPA facet
	}
}
