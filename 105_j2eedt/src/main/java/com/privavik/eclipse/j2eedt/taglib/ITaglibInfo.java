package com.privavik.eclipse.j2eedt.taglib;

import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

/**
 * A tag library a web project holds: its URI and where its TLD is, as a workspace file or as an
 * entry of a jar.
 */
public interface ITaglibInfo {

	String getURI();

	/** @return whether the TLD is an entry of a jar (getLocation) rather than a file */
	boolean isInJar();

	/** @return the workspace path of the TLD file, or of the jar that holds it */
	IPath getLocation();

	/** @return the TLD's path inside its jar; for a TLD file, the same as getLocation */
	IPath getTLDLocation();

	/** @return the TLD file's contents, or null for a TLD in a jar */
	InputStream getTLDStream() throws Exception;
}
