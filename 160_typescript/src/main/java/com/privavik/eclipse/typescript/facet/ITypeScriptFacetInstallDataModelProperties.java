/*
 * Names the keys of the data model used when installing or removing the TypeScript facet: whether
 * to write a tsconfig.json, the compiler target, module and module-resolution names,
 * compile-on-save, strict checking, and whether a user requested the change. Each key is prefixed
 * with the interface name to keep it apart from the inherited keys.
 */
package com.privavik.eclipse.typescript.facet;

import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetInstallDataModelProperties;

public interface ITypeScriptFacetInstallDataModelProperties
        extends IFacetInstallDataModelProperties, ITypeScriptFacetConstants {

    public static final String GENERATE_TSCONFIG = "ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG"; //$NON-NLS-1$
    public static final String TARGET = "ITypeScriptFacetInstallDataModelProperties.TARGET"; //$NON-NLS-1$
    public static final String MODULE = "ITypeScriptFacetInstallDataModelProperties.MODULE"; //$NON-NLS-1$
    public static final String MODULE_RESOLUTION = "ITypeScriptFacetInstallDataModelProperties.MODULE_RESOLUTION"; //$NON-NLS-1$
    public static final String COMPILE_ON_SAVE = "ITypeScriptFacetInstallDataModelProperties.COMPILE_ON_SAVE"; //$NON-NLS-1$
    public static final String STRICT_TYPE_CHECKING = "ITypeScriptFacetInstallDataModelProperties.STRICT_TYPE_CHECKING"; //$NON-NLS-1$
    /**
     * Set to false when code adds or removes the facet; the delegates then leave the no-detection
     * preference unchanged.
     */
    public static final String IS_USER_ACTION = "ITypeScriptFacetInstallDataModelProperties.IS_USER_ACTION"; //$NON-NLS-1$
}
