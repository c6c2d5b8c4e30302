/*
 * Turns Eclipse preference values into default values for engine settings, and can dump selected
 * engine configuration schema entries to a JSON file. A JSON resource that maps Eclipse
 * preferences to engine keys is parsed once into a static cache, which
 * EclipsePreferencesMirrorListener also reads. getConfigurationNodeForEclipseDefaults may start a
 * one-time migration, flagged in an instance-scope preference node, that unsets those engine keys
 * at workspace scope. It then converts each mapping through processEclipseDefault.
 * printDefaultConfigurations fetches the engine configuration nodes asynchronously, caches them in
 * the instance, and writes the filtered properties.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.SettingConfigurations;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.ui.CodeUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

public class DefaultsSettingOverrideService {

    /**
     * Property keys that extractConfigurations copies when its caller passes a null keys array.
     */
    private static final String[] DEFAULT_TARGET_KEYS = new String[] { "editor.quickSuggestionsDelay", //$NON-NLS-1$
            "editor.suggest.filterGraceful",  //$NON-NLS-1$
            "auto-close-tag.SublimeText3Mode", "javascript.referencesCodeLens.enabled", //$NON-NLS-1$ //$NON-NLS-2$
            "typescript.referencesCodeLens.enabled", "typescript.implementationsCodeLens.enabled", "editor.detectIndentation", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "javascript.implicitProjectConfig.checkJs", "htmlhint.options"}; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Engine configuration nodes, cached after the first non-null answer; while fetches fail or
     * return null it stays null, so the engine is asked again on the next call.
     */
    private SettingConfigurations configurations;
    
    /**
     * Process-wide cache of the parsed mapping file, shared by every instance and by the mirror
     * listener; it is set only after a successful read.
     */
    private static EclipseDefaultsMappings deaultMappings;

    /**
     * Returns the cached nodes at once when present; otherwise it asks the engine and completes a
     * fresh future from the engine's answer.
     */
    private CompletableFuture<SettingConfigurations> getSettingConfigurations() {
        if (configurations != null)
            return CompletableFuture.completedFuture(configurations);

        final CompletableFuture<SettingConfigurations> result = new CompletableFuture<SettingConfigurations>();

        CompletableFuture<SettingConfigurations> configurationNodes = EngineService.getEngine().getConfigurationNodes();

        configurationNodes.thenAccept((configurations) -> {
            if (configurations != null)
                this.configurations = configurations;
            result.complete(configurations);
        }).exceptionally((e) -> {
            result.complete(null);
            return null;
        });

        return result;
    }
    
    /**
     * Builds the engine default values from the current Eclipse preferences; returns an empty list
     * when the mapping file is missing, unreadable or has no mappings.
     */
    public List<SettingDefaultValue> getConfigurationNodeForEclipseDefaults(){
        EclipseDefaultsMappings eclipseDefaultMappings = getEclipseDefaultMappings();
        if(eclipseDefaultMappings == null 
                || eclipseDefaultMappings.getDefaultMappings() == null
                || eclipseDefaultMappings.getDefaultMappings().isEmpty())
            return new ArrayList<SettingDefaultValue>();
        
        // The migration runs only after the workspace settings arrive and is not awaited, so the
        // defaults below are computed and returned whether or not it has finished.
        if(shouldMigrateCodeMixSettings()){
            SettingsScope scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.workspace);
            EngineService.getEngine().getSettings(scope).thenAccept((settings)->{
                migrateSettings(eclipseDefaultMappings, settings, scope);
            });
        }
        
        return getNodeForEclipseDefaults(eclipseDefaultMappings);
    }

    /**
     * Unsets, in the given scope, every mapped engine key that already has a value there, then
     * records in the preference node that the migration ran.
     */
    private void migrateSettings(EclipseDefaultsMappings eclipseDefaultMappings, Map<String, Object> settings, SettingsScope scope){
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
        try {            
            SettingsToChange toset = new SettingsToChange();
            // Only the unset list is ever filled, so the set map is sent empty.
            toset.setSet(new HashMap<>());
            toset.setUnset(new ArrayList<>());
            
            for (EclipseDefaultSettingMapping next : eclipseDefaultMappings.getDefaultMappings()) {
                if(settings.containsKey(next.getEngineTargetKey())){
                    toset.getUnset().add(next.getEngineTargetKey());
                }
            }
            
            // The engine call is skipped when none of the mapped keys is present in the scope.
            if(!toset.getUnset().isEmpty())
                EngineService.getEngine().setSettings(scope, toset);
            
            // The flag is written only if nothing above threw; a null settings map, for example,
            // throws on containsKey, leaves the flag false, and the migration is tried again on
            // the next call.
            node.putBoolean("codemix.settings.migration", true); //$NON-NLS-1$
            
        }catch(Throwable t){
            CodeUI.getDefault().log(t);
        }finally{
            try {
                // Flushing in finally persists whatever the node holds even after a logged
                // failure; a failed flush is itself only logged.
                node.flush();
            } catch (BackingStoreException e) {
                CodeUI.getDefault().log(e);
            }
        }        
    }
    
    private boolean shouldMigrateCodeMixSettings(){
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui"); //$NON-NLS-1$
        // Defaults to false, so a workspace that never stored the flag is migrated.
        return !node.getBoolean("codemix.settings.migration", false); //$NON-NLS-1$
    }

    private List<SettingDefaultValue> getNodeForEclipseDefaults(EclipseDefaultsMappings eclipseDefaultMappings) {
        List<SettingDefaultValue> result = new ArrayList<>();

        for (EclipseDefaultSettingMapping next : eclipseDefaultMappings.getDefaultMappings()) {
            // Mappings without an engine key, and those whose conversion returns null, are left
            // out of the result.
            if(next.getEngineTargetKey() == null)
                continue;
            SettingDefaultValue nextDefault = processEclipseDefault(next);
            if(nextDefault != null){
                result.add(nextDefault);
            }
        }

        return result;
    }

    /**
     * Reads one Eclipse preference and converts it to an engine key and value. The value comes
     * from the instance-scope node, falling back to the default that a preference store on the
     * same qualifier reports. When value mappings exist, the first one whose eclipseValue equals
     * the read value supplies the engine value; otherwise the read value is used as is. A type
     * name outside the switch cases yields null.
     */
    public static SettingDefaultValue processEclipseDefault(EclipseDefaultSettingMapping next) {
        SettingDefaultValue result = new SettingDefaultValue();
        
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode(next.getEclipseNode());
        // The store is used only for its default values; stored values are always read through the
        // node.
        IPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, next.getEclipseNode());
        
        // Each typed getter on the node returns the supplied store default when the key is absent
        // or its text cannot be parsed as that type.
        switch (next.getType()) {
        case "string": { //$NON-NLS-1$
            String defaultString = node.get(next.getPreferenceName(), store.getDefaultString(next.getPreferenceName()));
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                // Matching uses equals on the mapping's Object value, so only a String
                // eclipseValue with the same text can match here.
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(defaultString)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                    return result;
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(defaultString);
                    return result;
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(defaultString);
                return result;
            }
        }
        case "boolean": { //$NON-NLS-1$
            boolean value = node.getBoolean(next.getPreferenceName(), store.getDefaultBoolean(next.getPreferenceName()));
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                // The primitive is boxed so it can be compared with equals against each mapping's
                // Object; only a Boolean eclipseValue can match.
                Boolean sourceValue = Boolean.valueOf(value);
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(sourceValue)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                    return result;
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(value);
                    return result;
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(value);
                return result;
            }
        }
        case "double": { //$NON-NLS-1$
            Double defaultDouble = node.getDouble(next.getPreferenceName(), store.getDefaultDouble(next.getPreferenceName()));
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                // Only a Double eclipseValue equal to the read value matches; for example an
                // Integer 2 is not equal to a Double 2.0.
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(defaultDouble)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(defaultDouble);
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(defaultDouble);
            }
        }
        return result;
        case "long": { //$NON-NLS-1$
            long defaultLong = node.getLong(next.getPreferenceName(), store.getDefaultLong(next.getPreferenceName()));
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(defaultLong)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(defaultLong);
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(defaultLong);
            }
            break;
        }
        case "integer": { //$NON-NLS-1$
            // The value, whether read from the node or from the store default, is multiplied by
            // 1000, so 30 becomes 30000.
            Integer intvalue = "files.autoSaveDelay".equals(next.getEngineTargetKey())  //$NON-NLS-1$
                    ? node.getInt(next.getPreferenceName(), store.getDefaultInt(next.getPreferenceName())) * 1000 
                    : node.getInt(next.getPreferenceName(), store.getDefaultInt(next.getPreferenceName()));
            // Mappings are compared with the value after any scaling, so for the auto-save key an
            // eclipseValue must be given in the multiplied unit, for example 30000 rather than 30.
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(intvalue)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                    return result;
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(intvalue);
                    return result;
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(intvalue);
                return result;
            }
        }
        case "float": { //$NON-NLS-1$
            // As with the double branch, a Float eclipseValue is required for a match, because
            // equals also compares the boxed type.
            Float defaultFloat = node.getFloat(next.getPreferenceName(), store.getDefaultFloat(next.getPreferenceName()));
            if (next.getValueMappings() != null && !next.getValueMappings().isEmpty()) {
                Optional<EclipsePreferenceValueMapping> found = next.getValueMappings().stream()
                        .filter((nextMapping) -> nextMapping.getEclipseValue().equals(defaultFloat)).findFirst();
                
                if (found.isPresent()) {
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(found.get().getEngineValue());
                    return result;
                }else{
                    result.setKey(next.getEngineTargetKey());
                    result.setValue(defaultFloat);
                    return result;
                }
            }else{
                result.setKey(next.getEngineTargetKey());
                result.setValue(defaultFloat);
                return result;
            }
        }
        default:
            break;
        }
        
        return null;
    }
    
    /**
     * Loads the mapping file once per process. A missing file returns null without caching, so
     * later calls look for it again; any read or parse error is logged and also returns null.
     */
    public static EclipseDefaultsMappings getEclipseDefaultMappings(){
        if(deaultMappings != null)
            return deaultMappings;        
        try {
            
            File file = CodeUI.getResource("resources/settings-eclipse-defaults-mapping.json"); //$NON-NLS-1$
            if (!file.exists()){
                return null;
            }
            
            EclipseDefaultsMappings mappings = JsonUtil.readJsonFromFile(file, EclipseDefaultsMappings.class);
            deaultMappings = mappings;
            return mappings;
        }catch(Throwable t){
            CodeUI.getDefault().log(t);
        }
        
        return null;
    }

    /**
     * Writes the filtered configuration properties to targetFile once the engine's configuration
     * nodes are available. The method returns before the write happens, and nothing is written
     * when the nodes are null. A null keys array selects DEFAULT_TARGET_KEYS.
     */
    public void printDefaultConfigurations(File targetFile, String[] keys) {
        getSettingConfigurations().thenAccept((configurations) -> {
            if (configurations != null && configurations.getConfigurations() != null) {

                JsonObject target = extractConfigurations(keys, configurations);

                BufferedWriter writer = null;
                try {
                    // Opening a FileWriter this way replaces any previous contents of the file.
                    writer = new BufferedWriter(new FileWriter(targetFile));
                    writer.write(JsonUtil.toJson(target, true));
                }catch (IOException e) {
                    CodeUI.getDefault().log(e);
                } finally {
                    // Closing in finally releases the file even when the write fails; both
                    // failures are only logged.
                    try{
                        if (writer != null)
                            writer.close();
                    }catch (IOException e) {
                        CodeUI.getDefault().log(e);
                    }
                }
            }
        });
    }

    /**
     * Builds one JSON object with fixed type, title, id and order fields and a properties object
     * gathered from every configuration node. When two nodes define the same key, the later entry
     * replaces the earlier one, because JsonObject.add overwrites an existing member.
     */
    private JsonObject extractConfigurations(String[] keys, SettingConfigurations configurations) {
        JsonObject propertiesObject = new JsonObject();
        JsonObject target = new JsonObject();
        target.addProperty("type", "object"); //$NON-NLS-1$ //$NON-NLS-2$
        target.addProperty("title", "CodeMix Defaults Overrides"); //$NON-NLS-1$ //$NON-NLS-2$
        target.addProperty("id", "codemix.default.overrides"); //$NON-NLS-1$ //$NON-NLS-2$
        target.addProperty("order", "20"); //$NON-NLS-1$ //$NON-NLS-2$
        target.add("properties", propertiesObject); //$NON-NLS-1$
        for (int i = 0; i < configurations.getConfigurations().size(); i++) {
            // Arrays.asList wraps the array without copying, so contains below is a linear scan
            // over the keys.
            List<String> targetKeys = Arrays.asList(keys == null ? DEFAULT_TARGET_KEYS : keys);
            JsonObject nextNode = configurations.getConfigurations().get(i).getAsJsonObject();
            // Nodes without a properties member contribute nothing.
            if (nextNode.has("properties")) { //$NON-NLS-1$
                JsonObject properties = nextNode.get("properties").getAsJsonObject();     //$NON-NLS-1$
                List<Map.Entry<String, JsonElement>> filtered = properties.entrySet().stream()
                    .filter((entry) -> targetKeys.contains(entry.getKey()))
                    .collect(Collectors.toList());
                for(Map.Entry<String, JsonElement> next: filtered) {
                    propertiesObject.add(next.getKey(), next.getValue());
                }           
            }
        }
        return target;
    }
}
