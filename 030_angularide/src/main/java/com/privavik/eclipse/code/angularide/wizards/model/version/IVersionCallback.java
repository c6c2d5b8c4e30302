/*
 * Receives version lists, told apart as freshly fetched or cached.
 */
package com.privavik.eclipse.code.angularide.wizards.model.version;

public interface IVersionCallback {

    public void versionsObtained(String[] versions);
    
    public void cachedVersionsObtained(String[] versions);

}
