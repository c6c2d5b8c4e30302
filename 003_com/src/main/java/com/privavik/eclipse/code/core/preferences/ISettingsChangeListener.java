/*
 * Callback receiving a changed setting's key name and its new value.
 */
package com.privavik.eclipse.code.core.preferences;

public interface ISettingsChangeListener {
    void settingChanged(String keyName, Object value);
}
