/*
 * Holds one entry of the mapping file: where an Eclipse preference lives, how to read it, and
 * which engine setting key receives its value. Instances are filled from JSON by JsonUtil through
 * EclipseDefaultsMappings, and are read by processEclipseDefault and the mirror listener.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class EclipseDefaultSettingMapping {
    /**
     * Preference node qualifier, used for the instance-scope node, for the store that supplies
     * defaults, and as the node the mirror listener watches.
     */
    private String eclipseNode;
    private String preferenceName;
    /**
     * Selects the read branch in processEclipseDefault; a name it has no case for makes that
     * method return null.
     */
    private String type;
    private boolean optional;
    /**
     * Translations from Eclipse values to engine values; null or empty means the value read from
     * the preference is passed through unchanged.
     */
    private List<EclipsePreferenceValueMapping> valueMappings;
    private String eclipsePreferencePageNode;
    private String eclipsePreferenceLabel;
    /**
     * Engine setting key receiving the value; mappings whose key is null are skipped when defaults
     * are built.
     */
    private String engineTargetKey;
    
    public EclipseDefaultSettingMapping() {
    }

    public String getEclipseNode() {
        return eclipseNode;
    }

    public void setEclipseNode(String eclipseNode) {
        this.eclipseNode = eclipseNode;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }
    
    public String getEngineTargetKey() {
        return engineTargetKey;
    }
    
    public void setEngineTargetKey(String engineTargetKey) {
        this.engineTargetKey = engineTargetKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<EclipsePreferenceValueMapping> getValueMappings() {
        return valueMappings;
    }

    public void setValueMappings(List<EclipsePreferenceValueMapping> valueMappings) {
        this.valueMappings = valueMappings;
    }

    public String getEclipsePreferencePageNode() {
        return eclipsePreferencePageNode;
    }

    public void setEclipsePreferencePageNode(String eclipsePreferencePageNode) {
        this.eclipsePreferencePageNode = eclipsePreferencePageNode;
    }

    public String getEclipsePreferenceLabel() {
        return eclipsePreferenceLabel;
    }
    
    public void setEclipsePreferenceLabel(String eclipsePreferenceLabel) {
        this.eclipsePreferenceLabel = eclipsePreferenceLabel;
    }
    
    public boolean isOptional() {
        return optional;
    }
    
    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    
}
