/*
 * Receives version lists: live downloads through versionsObtained, and bundled or cached lists
 * through cachedVersionsObtained.
 */
package com.privavik.eclipse.code.common.core.versions;

public interface IVersionCallback {

    void versionsObtained(String[] versions);
    
    void cachedVersionsObtained(String[] versions);
}
