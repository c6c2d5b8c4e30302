// Stand-in for the JPA tools core: the data model of the JPA facet's install (facet id jpt.jpa); subclasses add their properties.
package org.eclipse.jpt.jpa.core.internal.facet;

import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;

public class JpaFacetInstallDataModelProvider extends FacetInstallDataModelProvider {

	public Object getDefaultProperty(String propertyName) {
		if (FACET_ID.equals(propertyName))
			return "jpt.jpa"; //$NON-NLS-1$
		return super.getDefaultProperty(propertyName);
	}
}
