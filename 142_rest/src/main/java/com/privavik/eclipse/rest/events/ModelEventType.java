package com.privavik.eclipse.rest.events;

/**
 * Events that differ only in type stay separate in the notification queue.
 */
public enum ModelEventType {

    /**
     * Added model to the list.
     */
    MODEL_ADDED,

    /**
     * Removed model from the list.
     */
    MODEL_REMOVED,

    /**
     * Model roots list changed.
     */
    MODEL_ROOTS_LIST_CHANGED,

    /**
     * Type of model's root got changed.
     */
    MODEL_ROOT_STRUCTURE_CHANGED,

    /**
     * baseUri of model root got changed.
     */
    MODEL_ROOT_BASE_URI_CHANGED,
    
}
