/*
 * Id and version pair describing one install root.
 */
package com.privavik.eclipse.webclipse.evergreen.manifest;

public interface IInstallRoot {
	String getId();

	String getVersion();
}
