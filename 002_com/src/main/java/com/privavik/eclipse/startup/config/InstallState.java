/*
 * Install or update state of the IDE reported by the launch state.
 */
package com.privavik.eclipse.startup.config;

public enum InstallState {

    NO_CHANGE,

    NEW_INSTALL,

    UPDATE,

    UPSELL

}
