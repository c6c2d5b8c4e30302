package com.privavik.eclipse.rest.ui.model;

/**
 * Defines how REST APIs will be shown in REST Explorer.
 *
 */
public enum PresentationMode {
    /**
     * A mode change is pushed to every per-root presentation manager at once.
     */
    FLAT,
    HIERARCHICAL
}
