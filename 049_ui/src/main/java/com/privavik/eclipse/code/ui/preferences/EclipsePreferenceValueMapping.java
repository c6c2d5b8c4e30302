/*
 * Pairs one Eclipse preference value with the engine value that replaces it. Both fields are typed
 * Object, so a match in processEclipseDefault depends on equals, which requires eclipseValue to
 * have the same boxed type as the value read from the preference.
 */
package com.privavik.eclipse.code.ui.preferences;

public class EclipsePreferenceValueMapping {
    private Object eclipseValue;
    private Object engineValue;
    
    public EclipsePreferenceValueMapping() {
        
    }

    public Object getEngineValue() {
        return engineValue;
    }

    public void setEngineValue(Object engineValue) {
        this.engineValue = engineValue;
    }

    public Object getEclipseValue() {
        return eclipseValue;
    }

    public void setEclipseValue(Object eclipseValue) {
        this.eclipseValue = eclipseValue;
    }

}
