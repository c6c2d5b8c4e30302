/*
 * Extends the JPA facet install data model with Spring persistence options: extra property names
 * are registered, given defaults, validated and offered as choices. getValidPropertyDescriptors
 * lists the project's Spring config files and caches them in descriptors. getDefaultProperty later
 * takes the first cached file as the SPRING_CONFIG default, so that default depends on whether the
 * list has been built yet. validate adds empty-id checks for the session factory and transaction
 * manager on top of the inherited checks, and applies them only while Spring JPA support is
 * switched on.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.facet.ISpringPersistenceFacetInstallDataModelProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jpt.jpa.core.internal.facet.JpaFacetInstallDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;

public class MeJpaFacetInstallDataModelProvider extends
        JpaFacetInstallDataModelProvider implements
        ISpringPersistenceFacetInstallDataModelProperties {

    /**
     * Choices last built for SPRING_CONFIG. It stays null until getValidPropertyDescriptors finds
     * a Spring-faceted project, and it keeps its old value when a later call returns null.
     */
    private DataModelPropertyDescriptor[] descriptors;

    @Override
    public IStatus validate(String name) {
        // Inherited checks run first; an ERROR from them is returned unchanged and the Spring
        // checks are skipped.
        IStatus status = super.validate(name);

        if (status == null || status.getSeverity() != IStatus.ERROR) {
            // With Spring JPA support switched off, the bean id properties may be empty without
            // error.
            if (model
                    .getBooleanProperty(ISpringPersistenceFacetInstallDataModelProperties.ADD_SPRING_JPA_SUPPORT)) {
                if (name
                        .equals(ISpringPersistenceFacetInstallDataModelProperties.SESSION_FACTORY)) {
                    String sessionFactory = model
                            .getStringProperty(ISpringPersistenceFacetInstallDataModelProperties.SESSION_FACTORY);
                    // Null and empty both count as missing; for example SESSION_FACTORY set to ""
                    // yields an ERROR status carrying the session factory message.
                    if (Util.isNullOrEmpty(sessionFactory)) {
                        return new StatusInfo(
                                IStatus.ERROR,
                                Messages.MeJpaFacetInstallDataModelProvider_message_SessionFactory_id_is_empty);
                    }
                }
                if (name
                        .equals(ISpringPersistenceFacetInstallDataModelProperties.TRANSACTION_MANAGER)) {
                    String transactionManager = model
                            .getStringProperty(ISpringPersistenceFacetInstallDataModelProperties.TRANSACTION_MANAGER);
                    if (Util.isNullOrEmpty(transactionManager)) {
                        return new StatusInfo(
                                IStatus.ERROR,
                                Messages.MeJpaFacetInstallDataModelProvider_message_TransactionManager_id_is_empty);
                    }
                }
            }
        }

        // Reached for valid ids and for every other property name, passing on whatever super
        // returned, which may be null.
        return status;
    }

    @Override
    public Object getDefaultProperty(String propertyName) {

        // These defaults become the bean ids that the install delegate passes on when it creates
        // the Spring entity manager factory, unless the user changes them.
        if (propertyName
                .equals(ISpringPersistenceFacetInstallDataModelProperties.TRANSACTION_MANAGER))
            return "transactionManager"; //$NON-NLS-1$

        if (propertyName
                .equals(ISpringPersistenceFacetInstallDataModelProperties.SESSION_FACTORY))
            return "entityManagerFactory"; //$NON-NLS-1$

        if (propertyName
                .equals(ISpringPersistenceFacetInstallDataModelProperties.ANNOTATION_DRIVEN))
            return true;
        if (propertyName
                .equals(ISpringPersistenceFacetInstallDataModelProperties.ADD_SPRING_JPA_SUPPORT))
            return true;

        if (propertyName
                .equals(ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG)) {
            // Uses the first file found by the last getValidPropertyDescriptors call; if that has
            // not run yet or found no files, the inherited default is used.
            if (descriptors != null && descriptors.length > 0) {
                return descriptors[0].getPropertyValue();
            }
        }
        return super.getDefaultProperty(propertyName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getPropertyNames() {
        // The Spring keys are added to the inherited set so the data model accepts them.
        // CREATE_REF and ENABLE_ANNOT get no default here and fall through to super.
        Set<String> propertyNames = super.getPropertyNames();

        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.SESSION_FACTORY);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.ANNOTATION_DRIVEN);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.TRANSACTION_MANAGER);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.ADD_SPRING_JPA_SUPPORT);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.CREATE_REF);
        propertyNames
                .add(ISpringPersistenceFacetInstallDataModelProperties.ENABLE_ANNOT);
        return propertyNames;
    }

    @Override
    @SuppressWarnings("unchecked")
    public DataModelPropertyDescriptor[] getValidPropertyDescriptors(
            String propertyName) {
        if (ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG
                .equals(propertyName)) {
            // The working copy is looked up by its plain string key, and its project decides
            // whether Spring config files can be offered.
            IFacetedProjectWorkingCopy workingCopy = (IFacetedProjectWorkingCopy) model
                    .getProperty("IFacetDataModelProperties.FACETED_PROJECT_WORKING_COPY"); //$NON-NLS-1$
            IProject project = workingCopy.getProject();
            if (project != null
                    && JEEProjectUtil.hasFacet(project,
                            IFacetConstants.SPRING_FACET)) {

                // Paths are project-relative, e.g. "src/beans.xml", because the install delegate
                // resolves the chosen value with project.getFile.
                List<String> fileNames = new ArrayList<String>();
                List<IFile> configFiles = SpringIntegrationUtils
                        .getConfigFiles(project);
                for (IFile file : configFiles) {
                    fileNames.add(file.getProjectRelativePath().toString());
                }
                // Cached so that getDefaultProperty can default SPRING_CONFIG to the first entry.
                descriptors = DataModelPropertyDescriptor
                        .createDescriptors(fileNames
                                .toArray(new String[fileNames.size()]));
                return descriptors;
            }
            // With no project or no Spring facet there are no choices, and the cache is left as it
            // was.
            return null;
        }

        return super.getValidPropertyDescriptors(propertyName);
    }

    @Override
    public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
        if (ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG
                .equals(propertyName)) {
            // Describes only the current value, not the full list; an unset value gives null.
            String prop = getStringProperty(ISpringPersistenceFacetInstallDataModelProperties.SPRING_CONFIG);
            if (prop != null) {
                return DataModelPropertyDescriptor
                        .createDescriptors(new String[] { prop })[0];
            }
            return null;
        }
        return super.getPropertyDescriptor(propertyName);
    }
}
