/*
 * Extends the JPA facet install page so that the page after it is shown only for projects with the
 * Spring facet at a Spring version above 2. Otherwise navigation jumps one page further.
 */
package com.privavik.eclipse.persistence.jpa.wizard;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.facet.ISpringPersistenceFacetInstallDataModelProperties;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jpt.jpa.ui.internal.wizards.JpaFacetInstallPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;

public class MeJpaFacetInstallPage extends JpaFacetInstallPage implements
		ISpringPersistenceFacetInstallDataModelProperties {

	/**
	 * Skips the following page unless the project has the Spring facet
	 * with a Spring version greater than 2.
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardPage nextPage = super.getNextPage();

		IFacetedProjectWorkingCopy fpwc = getFacetedProjectWorkingCopy();
		if( fpwc.hasProjectFacet(IFacetConstants.SPRING_FACET) ) {
		    if( SpringIntegrationUtils.isSpringVersionGT2(fpwc) ) {
	            return nextPage;
		    }
		}
		// Skipping returns the successor's own next page; with no successor at all, null ends the
		// wizard chain.
		return nextPage!=null ? nextPage.getNextPage() : null;
	}
}
