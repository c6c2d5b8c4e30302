/*
 * Installs the JPA facet and then, when Spring JPA support is requested and the project has a
 * Spring facet that passes the isSpringVersionGT2 check, adds an entity manager factory to the
 * chosen Spring config file. The bean ids, config path and annotation flag come from the data
 * model filled by the install data model provider. The persistence unit name comes from the
 * project's persistence file.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.hibernate.util.PersistenceFile;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.springhibernate.SpringIntegrationUtils;
import com.privavik.eclipse.springhibernate.facet.ISpringPersistenceFacetInstallDataModelProperties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jpt.jpa.core.internal.facet.JpaFacetInstallDelegate;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class MeJpaFacetInstallDelegate extends JpaFacetInstallDelegate
        implements ISpringPersistenceFacetInstallDataModelProperties {

    @Override
    protected void execute_(IProject project, IProjectFacetVersion fv,
            Object config, IProgressMonitor m) throws CoreException {
        IDataModel model = (IDataModel) config;
        // The inherited JPA installation runs before any Spring change, and a CoreException from
        // it stops the Spring step.
        super.execute_(project, fv, config, m);
        if (IFacetConstants.SPRING_FACET != null
                && model.getBooleanProperty(ADD_SPRING_JPA_SUPPORT)) {
            // Checked on the project itself rather than the model; without a Spring facet nothing
            // is added.
            if (ProjectFacetsManager.create(project).hasProjectFacet(
                    IFacetConstants.SPRING_FACET)) {
                if (SpringIntegrationUtils
                        .isSpringVersionGT2(project)) {
                    IFile beansFile = null;
                    IFile file = PersistenceFile
                            .locatePersistenceFile(project);

                    String puName = null;

                    // With no persistence file, puName stays null and null is passed on to the
                    // factory creation.
                    if (file != null) {
                        PersistenceFile pFile = new PersistenceFile(file, false);
                        puName = pFile.getPUName();
                        // Released once the name is read, since the PersistenceFile is not used
                        // afterwards.
                        pFile.release();
                    }

                    // SPRING_CONFIG holds a project-relative path, in the form listed by the
                    // provider's descriptors.
                    beansFile = project.getFile(model
                            .getStringProperty(SPRING_CONFIG));

                    // The last argument passes on the result of the isSpringVersionGT31 check for
                    // this project.
                    SpringHibernateUtils.createNewEntityManagerFactory(
                            beansFile, model.getStringProperty(SESSION_FACTORY),
                            model.getStringProperty(TRANSACTION_MANAGER),
                            model.getBooleanProperty(ANNOTATION_DRIVEN), puName,
                            SpringIntegrationUtils.isSpringVersionGT31(project));

                }
            }

        }
    }

}
