/*
 * Reports whether an implementer currently has preview turned on.
 */
package com.privavik.eclipse.code.core;

public interface IPreviewEnabled {

    boolean isPreviewEnabled();
    
}
