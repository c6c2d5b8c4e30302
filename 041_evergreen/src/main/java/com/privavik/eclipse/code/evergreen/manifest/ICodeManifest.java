/*
 * Top-level manifest model that exposes the update settings as an IUpdates.
 */
package com.privavik.eclipse.code.evergreen.manifest;

public interface ICodeManifest {
	
    IUpdates getUpdates();
}
