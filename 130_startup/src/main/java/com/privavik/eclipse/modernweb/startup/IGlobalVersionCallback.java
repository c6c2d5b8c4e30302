/*
 * Notified from GlobalVersionProvider's background job when a system tool version is read.
 */
package com.privavik.eclipse.modernweb.startup;

public interface IGlobalVersionCallback {
	
	public void globalVersionObtained(String version);

}
