package com.privavik.eclipse.j2eedt.facet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.DirProjects;
import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties.FacetDataModelMap;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The model of the facet installation wizards: the facets chosen to install become the working
 * copy's install actions, and the runtime stays only while it supports every facet.
 */
public class AbstractInstallFacetsDataModelProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IDataModel model;
    private IFacetedProjectWorkingCopy fpjwc;

    @Before
    public void javaProject() throws Exception {
        File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "java", "17");
        model = DataModelFactory.createDataModel(new AbstractInstallFacetsDataModelProvider(
                withDataModelConfigs(ProjectFacetsManager.create(DirProjects.project("shop", dir)))));
        fpjwc = (IFacetedProjectWorkingCopy) model.getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);
    }

    /**
     * The project, whose working copies give each install action the facet's install data model as its configuration,
     * as the facet tools' config factories do in the IDE.
     */
    private static IFacetedProject withDataModelConfigs(final IFacetedProject project) {
        return (IFacetedProject) Proxy.newProxyInstance(IFacetedProject.class.getClassLoader(),
                new Class<?>[] { IFacetedProject.class }, (p, m, a) -> "createWorkingCopy".equals(m.getName())
                        ? dataModelConfigs(project.createWorkingCopy()) : m.invoke(project, a));
    }

    @SuppressWarnings("unchecked")
    private static IFacetedProjectWorkingCopy dataModelConfigs(final IFacetedProjectWorkingCopy fpjwc) {
        final Map<IProjectFacetVersion, IDataModel> models = new HashMap<IProjectFacetVersion, IDataModel>();
        return (IFacetedProjectWorkingCopy) Proxy.newProxyInstance(IFacetedProjectWorkingCopy.class.getClassLoader(),
                new Class<?>[] { IFacetedProjectWorkingCopy.class }, (p, m, a) -> {
                    Object result = m.invoke(fpjwc, a);
                    if (result instanceof IFacetedProject.Action) {
                        return withModel((IFacetedProject.Action) result, models);
                    }
                    if ("getProjectFacetActions".equals(m.getName())) {
                        Set<IFacetedProject.Action> actions = new LinkedHashSet<IFacetedProject.Action>();
                        for (IFacetedProject.Action action : (Set<IFacetedProject.Action>) result) {
                            actions.add(withModel(action, models));
                        }
                        return actions;
                    }
                    return result;
                });
    }

    private static IFacetedProject.Action withModel(IFacetedProject.Action action, Map<IProjectFacetVersion, IDataModel> models) {
        IDataModel dm = models.computeIfAbsent(action.getProjectFacetVersion(),
                fv -> DataModelFactory.createDataModel(new FacetInstallDataModelProvider()));
        return new IFacetedProject.Action(action.getType(), action.getProjectFacetVersion(), dm);
    }

    private static IRuntime runtime(final boolean supportsWeb) {
        return new IRuntime() {
            public String getName() {
                return supportsWeb ? "Tomcat 9" : "Plain Java";
            }

            public boolean supports(IProjectFacetVersion fv) {
                return supportsWeb || fv.getProjectFacet() != IJ2EEFacetConstants.DYNAMIC_WEB_FACET;
            }
        };
    }

    private void install(Object... facets) {
        model.setProperty(AbstractInstallFacetsDataModelProvider.FACETS_TO_INSTALL_COLLECTION, Arrays.asList(facets));
    }

    @Test
    public void theFacetsChosenReplaceTheInstallActionsOfTheFacetsNoLongerChosen() {
        assertEquals("shop", model.getStringProperty(IFacetDataModelProperties.FACET_PROJECT_NAME));
        install(IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
        // the facet's default version, with its install model under the facet's id
        assertSame(IJ2EEFacetConstants.DYNAMIC_WEB_FACET.getDefaultVersion(),
                fpjwc.getProjectFacetVersion(IJ2EEFacetConstants.DYNAMIC_WEB_FACET));
        FacetDataModelMap map = (FacetDataModelMap) model.getProperty(IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
        assertEquals(Collections.singleton("jst.web"), map.keySet());
        assertSame(fpjwc.getProjectFacetAction(IJ2EEFacetConstants.DYNAMIC_WEB_FACET).getConfig(), map.getFacetDataModel("jst.web"));

        install(IJ2EEFacetConstants.EJB_FACET);
        assertFalse(fpjwc.hasProjectFacet(IJ2EEFacetConstants.DYNAMIC_WEB_FACET));
        assertTrue(fpjwc.hasProjectFacet(IJ2EEFacetConstants.EJB_FACET));
        assertEquals(Collections.singleton("jst.ejb"), map.keySet());
        assertEquals(1, fpjwc.getProjectFacetActions().size());
    }

    @Test
    public void aRuntimeThatCannotRunAFacetToInstallIsDropped() {
        IRuntime plain = runtime(false);
        model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, plain);
        install(IJ2EEFacetConstants.EJB_FACET);
        assertSame(plain, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
        assertEquals(Collections.singleton(plain), fpjwc.getTargetedRuntimes());

        install(IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
        assertNull(model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
        assertTrue(fpjwc.getTargetedRuntimes().isEmpty());

        IRuntime tomcat = runtime(true);
        model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, tomcat);
        install(IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
        assertSame(tomcat, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
    }

    @Test
    public void withoutARuntimeTheModelIsInvalid() {
        assertSame(MEJeeFacetProjectCreationDataModelProvider.NO_RUNTIME_SELECTED,
                model.validateProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
        model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, runtime(true));
        assertTrue(model.validateProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME).isOK());
        assertNotNull(fpjwc.getPrimaryRuntime());
    }
}
