/*
 * A bridge reports whether it crashed and runs requests, returning raw JSON or results mapped to a
 * Class or Jackson type.
 */
package com.privavik.eclipse.typescript.services;

import com.eclipsesource.json.JsonValue;
import com.fasterxml.jackson.databind.JavaType;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IBridge {

	boolean isCrashed();

    JsonValue call(Request request, IProgressMonitor monitor);

    <T> T call(Request request, Class<T> returnType);

    <T> T call(Request request, JavaType type);
    
}
