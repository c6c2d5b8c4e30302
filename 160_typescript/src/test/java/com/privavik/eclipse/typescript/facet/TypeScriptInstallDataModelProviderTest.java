package com.privavik.eclipse.typescript.facet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.typescript.config.ModuleKind;
import com.privavik.eclipse.typescript.config.ModuleResolutionKind;
import com.privavik.eclipse.typescript.config.ScriptTarget;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

/** The facet install data model that the install wizard, the property page and the facet helper fill. */
public class TypeScriptInstallDataModelProviderTest implements ITypeScriptFacetInstallDataModelProperties {

    @Test
    public void defaultsDescribeTheTsconfigToGenerate() {
        IDataModel dm = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider());
        assertEquals(ScriptTarget.ECMASCRIPT3.getName(), dm.getStringProperty(TARGET));
        assertEquals(ModuleKind.COMMONSJS.getName(), dm.getStringProperty(MODULE));
        assertEquals(ModuleResolutionKind.CLASSIC.getName(), dm.getStringProperty(MODULE_RESOLUTION));
        assertEquals(TYPESCRIPT_FACET_ID, dm.getStringProperty(FACET_ID));
        assertTrue(dm.getBooleanProperty(GENERATE_TSCONFIG));
        assertTrue(dm.getBooleanProperty(IS_USER_ACTION));
        assertFalse(dm.getBooleanProperty(COMPILE_ON_SAVE));
    }

    @Test
    public void moduleDefaultFollowsTheTargetAndListenersHearOfIt() {
        IDataModel dm = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider());
        List<String> defaultChanges = new ArrayList<>();
        dm.addListener(e -> {
            if (e.getFlag() == DataModelEvent.DEFAULT_CHG) {
                defaultChanges.add(e.getPropertyName());
            }
        });
        dm.setProperty(TARGET, ScriptTarget.ECMASCRIPT6.getName());
        assertEquals(ModuleKind.ES6.getName(), dm.getStringProperty(MODULE));
        assertTrue(defaultChanges.contains(MODULE));

        dm.setProperty(TARGET, ScriptTarget.ECMASCRIPT5.getName());
        assertEquals(ModuleKind.COMMONSJS.getName(), dm.getStringProperty(MODULE));
    }

    @Test
    public void aChosenModuleStaysWhenTheTargetChanges() {
        IDataModel dm = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider());
        dm.setProperty(MODULE, ModuleKind.COMMONSJS.getName());
        dm.setProperty(TARGET, ScriptTarget.ECMASCRIPT6.getName());
        assertEquals(ModuleKind.COMMONSJS.getName(), dm.getStringProperty(MODULE));
    }

    @Test
    public void theProjectNameIsAPropertyOnlyWhenAProjectIsGiven() {
        IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
                (p, m, a) -> "getName".equals(m.getName()) ? "web" : null);
        IDataModel withProject = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider(project));
        assertTrue(withProject.isProperty(FACET_PROJECT_NAME));
        assertEquals("web", withProject.getStringProperty(FACET_PROJECT_NAME));

        IDataModel without = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider());
        assertFalse(without.isProperty(FACET_PROJECT_NAME));
    }
}
