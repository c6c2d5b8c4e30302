package com.privavik.eclipse.core.datatransfer;

import org.eclipse.core.resources.IResource;

/**
 * Defines an interface of a filter that can be used
 * in zipping resources to select which files to add.
 */
public interface ZipFilter {

  /**
   * Check whether this entry should be included in the zip file
   */
	boolean packFile(IResource resource, String zipPath);

}
