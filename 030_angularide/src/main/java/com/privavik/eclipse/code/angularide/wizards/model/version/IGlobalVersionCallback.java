/*
 * Notifies a listener once a tool's installed version has been read.
 */
package com.privavik.eclipse.code.angularide.wizards.model.version;

public interface IGlobalVersionCallback {

    public void globalVersionObtained(String version);

}
