package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.runtime.IPath;

/**
 * A JEE compatible module that is defined as an archive file.
 */
public interface IJEEBinaryModule extends IJEEModule {

    /**
     * Get the location of the archive on the file system.
     */
    IPath getArchiveLocation();

}
