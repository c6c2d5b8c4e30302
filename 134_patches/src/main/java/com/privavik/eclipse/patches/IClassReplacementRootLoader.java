package com.privavik.eclipse.patches;

import java.io.InputStream;

/**
 * Class replacement root loaders are used to locate input streams
 * for resolving class replacements.
 * Files resolved from the class source declared in XMLs are resolved
 * in the context of that particular weaving extension, otherwise
 * they are resolved relative to the patches plug-in.
 */
public interface IClassReplacementRootLoader {

	/**
	 * Returns an input stream for a resource.
	 * Implementation must trim prefix "platform://plugin/"
	 * from an URI and use it as a resource path used to locate
	 * a resource.
	 */
	InputStream getInputStream(String resourcePath);
	
}
