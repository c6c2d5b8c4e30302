/*
 * Four scopes keying filter objects: two editor states, global, project.
 */
package com.privavik.eclipse.code.core.preferences;

public enum FilterScope {

    NO_CODEMIX_EDITOR_ACTIVE,
    
    CODEMIX_EDITOR_ACTIVE,

    GLOBAL,

    PROJECT,

}
