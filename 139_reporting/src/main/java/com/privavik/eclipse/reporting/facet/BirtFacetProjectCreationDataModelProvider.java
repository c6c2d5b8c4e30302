/*
 * Prepares the creation model for a new web project that carries the Java, dynamic web and BIRT
 * runtime facets. After the base init it marks these three facets as required, gives the Java
 * facet the web facet's source folder, and takes the Java output folder from the J2EE preference
 * "dynWebOutput". A listener on the web facet model then copies changes to the EAR project name
 * and the add-to-EAR flag into the matching project-level properties.
 */
package com.privavik.eclipse.reporting.facet;

import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.birt.integration.wtp.ui.project.facet.IBirtFacetConstants;
import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.j2ee.internal.plugin.J2EEPlugin;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public class BirtFacetProjectCreationDataModelProvider extends
		MEJeeFacetProjectCreationDataModelProvider {

	@Override
	public void init() {
		super.init();
		Collection<IProjectFacet> requiredFacets = new ArrayList<IProjectFacet>();
		requiredFacets.add(JavaFacet.FACET);
		requiredFacets.add(IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
		requiredFacets.add(IBirtFacetConstants.BIRT_RUNTIME_FACET);
		setProperty("FacetProjectCreationDataModelProvider.REQUIRED_FACETS_COLLECTION",
				requiredFacets);

		IFacetProjectCreationDataModelProperties.FacetDataModelMap map = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) getProperty("IFacetProjectCreationDataModelProperties.FACET_DM_MAP");
		IDataModel javaFacet = map.getFacetDataModel(JavaFacet.FACET.getId());
		IDataModel webFacet = map.getFacetDataModel(IJ2EEFacetConstants.DYNAMIC_WEB_FACET.getId());
		// The returned BIRT facet model is not used here.
		map.getFacetDataModel(IBirtFacetConstants.BIRT_RUNTIME_FACET.getId());
		
		// Read once at init, so the Java source folder matches the web facet's value at that
		// moment. Later edits to the web source folder are not carried over.
		String webSrc = webFacet.getStringProperty("IWebFacetInstallDataModelProperties.SOURCE_FOLDER");
		javaFacet.setProperty(
				"IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME",
				webSrc);
		javaFacet.setProperty(
				"IJavaFacetInstallDataModelProperties.DEFAULT_OUTPUT_FOLDER_NAME",
				J2EEPlugin.getDefault().getJ2EEPreferences()
						.getString("dynWebOutput"));

		//propagate EAR settings from the web facet model to the project creation model
		webFacet.addListener(new IDataModelListener() {			
			@Override
			public void propertyChanged(DataModelEvent event) {
				if ("IJ2EEFacetInstallDataModelProperties.EAR_PROJECT_NAME".equals(event.getPropertyName())) {
					// If the project-level EAR name was set explicitly, the new value replaces it.
					// Otherwise only a default-change notice is sent, so listeners re-read its
					// computed default.
					if (isPropertySet(
							"IJ2EEFacetProjectCreationDataModelProperties.EAR_PROJECT_NAME")) {
						setProperty(
								"IJ2EEFacetProjectCreationDataModelProperties.EAR_PROJECT_NAME",
								event.getProperty());
					} else {
						model
								.notifyPropertyChange(
										"IJ2EEFacetProjectCreationDataModelProperties.EAR_PROJECT_NAME",
										IDataModel.DEFAULT_CHG);
					}
				} else if ("IJ2EEFacetInstallDataModelProperties.ADD_TO_EAR".equals(event.getPropertyName())) {
					// Unlike the EAR name, the flag is copied every time, whether or not it was
					// set before.
					setProperty("IJ2EEFacetProjectCreationDataModelProperties.ADD_TO_EAR",
							event.getProperty());
				}
			}
		});
	}

}
