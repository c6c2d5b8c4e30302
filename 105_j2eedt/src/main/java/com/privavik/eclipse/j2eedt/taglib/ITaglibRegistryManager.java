package com.privavik.eclipse.j2eedt.taglib;

import org.eclipse.core.resources.IProject;

/**
 * Hands out the tag library registry of each web project.
 */
public interface ITaglibRegistryManager {

	ITaglibRegistry getTaglibRegistry(IProject project);

	void dispose();
}
