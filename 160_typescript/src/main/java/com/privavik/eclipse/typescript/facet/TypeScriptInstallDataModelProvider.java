/*
 * Supplies the property names and defaults for the TypeScript facet install data model. The
 * defaults are: ECMASCRIPT3 target, a module derived from the current target, classic resolution,
 * compile-on-save off, strict checking on, tsconfig generation on, and user action on. Setting
 * TARGET fires a default-change notice for MODULE so listeners re-read its derived default. When
 * built with a project, the provider also registers the project-name property and fills it in
 * init.
 */
package com.privavik.eclipse.typescript.facet;

import com.privavik.eclipse.typescript.config.ModuleKind;
import com.privavik.eclipse.typescript.config.ModuleResolutionKind;
import com.privavik.eclipse.typescript.config.ScriptTarget;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class TypeScriptInstallDataModelProvider
        extends FacetInstallDataModelProvider
        implements ITypeScriptFacetInstallDataModelProperties {

    /**
     * Null when the no-argument constructor is used; the project name is then neither registered
     * nor set by this provider.
     */
    private IProject project;

    public TypeScriptInstallDataModelProvider() {
    }

    public TypeScriptInstallDataModelProvider(IProject project) {
        this.project = project;
    }

    @Override
    public Object getDefaultProperty(String propertyName) {
        if (TARGET.equals(propertyName)) {
            return ScriptTarget.ECMASCRIPT3.getName();
        }

        if (MODULE.equals(propertyName)) {
            // The module default follows the current target: the ECMASCRIPT6 name gives ES6, and
            // any other target, including the default ECMASCRIPT3, gives COMMONSJS.
            String target = getStringProperty(TARGET);
            if (ScriptTarget.ECMASCRIPT6.getName().equals(target)) {
                return ModuleKind.ES6.getName();
            }
            return ModuleKind.COMMONSJS.getName();
        }
        
        if (MODULE_RESOLUTION.equals(propertyName)) {
            return ModuleResolutionKind.CLASSIC.getName();
        }

        if (COMPILE_ON_SAVE.equals(propertyName)) {
            return false;
        }

        if (FACET_ID.equals(propertyName)) {
            return ITypeScriptFacetConstants.TYPESCRIPT_FACET_ID;
        }

        if (STRICT_TYPE_CHECKING.equals(propertyName)) {
            return true;
        }

        if (GENERATE_TSCONFIG.equals(propertyName)) {
            return true;
        }

        if (IS_USER_ACTION.equals(propertyName)) {
            // Models default to user-initiated; code paths such as TypeScriptFacetHelper must set
            // false explicitly to avoid touching the no-detection preference.
            return true;
        }

        return super.getDefaultProperty(propertyName);
    }

    @Override
    public Set<String> getPropertyNames() {
        // Extends the set returned by the superclass with this facet's keys.
        Set<String> names = super.getPropertyNames();
        names.add(TARGET);
        names.add(MODULE);
        names.add(MODULE_RESOLUTION);
        names.add(COMPILE_ON_SAVE);
        names.add(STRICT_TYPE_CHECKING);
        names.add(GENERATE_TSCONFIG);
        names.add(IS_USER_ACTION);
        if (project != null)
            names.add(FACET_PROJECT_NAME);
        return names;
    }

    /**
     * Returns a new data model backed by this provider.
     */
    public Object create() {
        return DataModelFactory.createDataModel(this);
    }

    @Override
    public boolean propertySet(String propertyName, Object propertyValue) {
        boolean ok = super.propertySet(propertyName, propertyValue);
        if (TARGET.equals(propertyName)) {
            // DEFAULT_CHG tells listeners that MODULE's default may have changed, because that
            // default is derived from TARGET.
            model.notifyPropertyChange(MODULE,
                    IDataModel.DEFAULT_CHG);
        }
        return ok;
    }

    @Override
    public void init() {
        // The superclass initializes first, so the model is ready before the project name is
        // stored.
        super.init();

        if (project != null) {
            model.setProperty(FACET_PROJECT_NAME, project.getName());
        }
    }
}
