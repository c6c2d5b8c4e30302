/*
 * Installs JPA facet version 1.0 during project migration, after requiring the Java facet.
 * configureFacetInstallOperation copies connection, schema and catalog values saved under the
 * project-scoped "com.privavik.eclipse.persistence.jpa" preference node into the facet install
 * data model. It then fixes the platform to "generic", turns off persistence.xml configuration and
 * the suggested Spring JPA support, and sets a no-op library provider.
 */
package com.privavik.eclipse.persistence.jpa.migration;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.migration.core.project.AbstractFacetInstallingProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.IProjectMigrationOperation;
import com.privavik.eclipse.persistence.jpa.core.JPACore;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jst.common.project.facet.core.libprov.ILibraryProvider;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryInstallDelegate;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryProviderFramework;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class InstallJPAFacet extends
		AbstractFacetInstallingProjectMigrationDelegate {

	/**
	 * Preference keys read from the project-scoped node in configureFacetInstallOperation; they
	 * name stored entries, not data model properties.
	 */
	public static final String NEW_SCHEMA_PROPERTY = "newSchemaProperty";
	public static final String NEW_CATALOG_PROPERTY = "newCatalogProperty";
	public static final String CONNECTION_INFO_PROPERTY = "connectionInfoProperty";

	public void initialize(IProjectMigrationOperation operation)
			throws PrivavikCoreException {
		// The Java facet requirement is registered before the base class initializes.
		requireJavaFacet();
		super.initialize(operation);
	}

	protected void configureFacetInstallOperation(
			IFacetedProject.Action action) throws CoreException {
		// apply the stored JPA properties to the facet data model
		IScopeContext projectScope = new ProjectScope(project.getProject());
		IEclipsePreferences ctx = projectScope
				.getNode("com.privavik.eclipse.persistence.jpa");
		// Each stored value is applied only when it is non-null and non-empty, so a missing key
		// leaves the data model's default untouched.
		String connection = ctx.get(CONNECTION_INFO_PROPERTY, null);
		IDataModel model = (IDataModel) action.getConfig();
		if (!Util.isNullOrEmpty(connection)) {
			model.setStringProperty(
					"JpaFacetDataModelProperties.CONNECTION", connection);
		}
		String schema = ctx.get(NEW_SCHEMA_PROPERTY, null);
		// Overriding the schema takes two properties, the override flag set to true and the value
		// itself; the catalog block below follows the same pattern.
		if (!Util.isNullOrEmpty(schema)) {
			model
					.setBooleanProperty(
							"JpaFacetDataModelProperties.USER_WANTS_TO_OVERRIDE_DEFAULT_SCHEMA",
							true);
			model
					.setStringProperty(
							"JpaFacetDataModelProperties.USER_OVERRIDE_DEFAULT_SCHEMA",
							schema);
		}
		String catalog = ctx.get(NEW_CATALOG_PROPERTY, null);
		if (!Util.isNullOrEmpty(catalog)) {
			model
					.setBooleanProperty(
							"JpaFacetDataModelProperties.USER_WANTS_TO_OVERRIDE_DEFAULT_CATALOG",
							true);
			model
					.setStringProperty(
							"JpaFacetDataModelProperties.USER_OVERRIDE_DEFAULT_CATALOG",
							catalog);
		}
		// The platform is always "generic" here, whatever the stored preferences contain.
		model.setProperty("JpaFacetDataModelProperties.PLATFORM", JPACore
				.getJpaPlatformManager().getJpaPlatformConfig("generic"));
		model.setProperty(
				"JpaFacetInstallDataModelProperties.CONFIGURE_PERSISTENCE_XML", false);

		// disable the suggested spring JPA support
		model.setBooleanProperty(
				"ISpringPersistenceFacetInstallDataModelProperties.ADD_SPRING_JPA_SUPPORT",
				false);

		// The delegate comes from the data model itself, so setting the no-op provider on it
		// changes the provider this facet install uses.
		LibraryInstallDelegate delegate = (LibraryInstallDelegate) model
				.getProperty("JpaFacetDataModelProperties.LIBRARY_PROVIDER_DELEGATE");
		ILibraryProvider provider = LibraryProviderFramework
				.getProvider("jpa-no-op-library-provider");
		delegate.setLibraryProvider(provider);

	}

	/**
	 * Determine the version of the facet to install.
	 */
	@Override
	protected IProjectFacetVersion detectFacetVersion()
			throws PrivavikCoreException {
		// Fixed at JPA 1.0; nothing in the project is inspected.
		return IFacetConstants.JPA_1_0;
	}

	/**
	 * Return the facet to install.
	 */
	@Override
	protected IProjectFacet getProjectFacet() {
		return IFacetConstants.JPA_FACET;
	}
}
