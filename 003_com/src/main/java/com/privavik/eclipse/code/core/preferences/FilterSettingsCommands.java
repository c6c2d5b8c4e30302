/*
 * Holds two maps from scope to filter object, one for commands and one for settings.
 */
package com.privavik.eclipse.code.core.preferences;

import java.util.HashMap;
import java.util.Map;

public class FilterSettingsCommands {

    /**
     * The map getters return these live instances, so callers fill them; the keyed getters return
     * null for an absent scope.
     */
    private Map<FilterScope, FilterObject> commands    = new HashMap<>();
    private Map<FilterScope, FilterObject> settings     = new HashMap<>();

    public Map<FilterScope, FilterObject> getCommands() {
        return this.commands;
    }

    public FilterObject getCommands(FilterScope key) {
        return this.commands.get(key);
    }


    public Map<FilterScope, FilterObject> getSettings() {
        return this.settings;
    }

    public FilterObject getSettings(FilterScope key) {
        return this.settings.get(key);
    }



}
