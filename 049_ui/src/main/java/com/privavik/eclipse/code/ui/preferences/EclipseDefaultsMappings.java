/*
 * Root object of the mapping file: a single list of preference-to-setting mappings. Both
 * DefaultsSettingOverrideService and the mirror listener treat a null list as having no mappings.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class EclipseDefaultsMappings {
    
    private List<EclipseDefaultSettingMapping> defaultMappings;

    public EclipseDefaultsMappings() {
    }

    public List<EclipseDefaultSettingMapping> getDefaultMappings() {
        return defaultMappings;
    }

    public void setDefaultMappings(List<EclipseDefaultSettingMapping> defaultMappings) {
        this.defaultMappings = defaultMappings;
    }

    
}
