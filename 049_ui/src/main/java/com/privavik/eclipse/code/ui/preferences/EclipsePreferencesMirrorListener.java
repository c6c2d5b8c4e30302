/*
 * Keeps engine settings in step with Eclipse preferences after startup. A single instance, created
 * when the class is initialized, registers itself on the instance-scope node of each mapped
 * preference. Each change event is matched to its mapping, converted with processEclipseDefault
 * and pushed to the engine through redefineSettings. Nothing is registered when the mapping file
 * is missing or has no list.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class EclipsePreferencesMirrorListener implements IEclipsePreferences.IPreferenceChangeListener{

    /**
     * Eager creation means the registration in the constructor happens when this class is first
     * initialized, for example by a call to getInstance.
     */
    private static EclipsePreferencesMirrorListener instance = new EclipsePreferencesMirrorListener();
    
    private EclipseDefaultsMappings mappings;
    
    /**
     * The mappings are fetched once here, so a mapping file that only becomes loadable later is
     * not seen by this instance.
     */
    private EclipsePreferencesMirrorListener() {
        this.mappings = DefaultsSettingOverrideService.getEclipseDefaultMappings();
        if(this.mappings == null || mappings.getDefaultMappings() == null)
            return;
        
        for(EclipseDefaultSettingMapping next: mappings.getDefaultMappings()) {
            IEclipsePreferences node = InstanceScope.INSTANCE.getNode(next.getEclipseNode());
            
            if(node != null)
                node.addPreferenceChangeListener(this);
        }                
    }
    
    public static EclipsePreferencesMirrorListener getInstance() {
        return instance;
    }
    
    @Override
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
        
        // Matching by node path in the lookup below relies on the same qualifiers that were used
        // for registration, so an event from any node this instance was not added to cannot match.
        if(mappings == null || mappings.getDefaultMappings() == null)
            return;
        
        // Matches on preference name and on node. The first mapping with that name in that node is
        // the one pushed.
        Optional<EclipseDefaultSettingMapping> find = mappings.getDefaultMappings().stream().filter((next)->next.getPreferenceName().equals(event.getKey()) && event.getNode().absolutePath().equals(InstanceScope.INSTANCE.getNode(next.getEclipseNode()).absolutePath())).findFirst();
        
        if(find.isPresent()) {            
            EclipseDefaultSettingMapping nextSetting = find.get();
            // The value is read again from the preference node instead of being taken from the
            // event, so unit scaling and value mappings apply exactly as when the defaults are
            // first built.
            SettingDefaultValue defaultValue = DefaultsSettingOverrideService.processEclipseDefault(nextSetting);
            // Conversions that yield no key or a null value are not sent, and the engine receives
            // a one-element list holding only the changed setting.
            if(defaultValue != null && defaultValue.getKey() != null && defaultValue.getValue() != null) {
                List<SettingDefaultValue> overrides = new ArrayList<SettingDefaultValue>();
                overrides.add(defaultValue);
                EngineService.getEngine().redefineSettings(overrides);
            }
        }
    }

}
