/*
 * Kind of model element, as reported by IRestModelElement.getType.
 */
package com.privavik.eclipse.rest.model;

public enum RestModelElementType {
    METHOD, CONTAINER, CONTRIBUTOR
}
