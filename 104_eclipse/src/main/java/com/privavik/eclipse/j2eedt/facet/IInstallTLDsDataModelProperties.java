package com.privavik.eclipse.j2eedt.facet;

/**
 * The property of a facet's install model that says whether the facet version's tag library
 * descriptors (TLDs) are copied into the project.
 */
public interface IInstallTLDsDataModelProperties {

	/** A Boolean: copy the facet version's TLDs into the project. */
	String INSTALL_TLDS = "IInstallTLDsDataModelProperties.INSTALL_TLDS"; //$NON-NLS-1$
}
