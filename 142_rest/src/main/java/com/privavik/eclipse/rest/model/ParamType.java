/*
 * Where a method parameter is passed, as reported by getParamType.
 */
package com.privavik.eclipse.rest.model;

public enum ParamType {
    QUERY, HEADER, FORM, PATH, MATRIX
}
