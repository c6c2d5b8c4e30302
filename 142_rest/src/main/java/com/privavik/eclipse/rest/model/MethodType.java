/*
 * HTTP verbs a resource method can report through getMethodType.
 */
package com.privavik.eclipse.rest.model;

public enum MethodType {
    GET, POST, PUT, DELETE, HEAD
}
