/*
 * Tells whether a module comes from a workspace project or a binary archive; the preset arrays
 * serve as source filters for getChildModules and hasChildModules.
 */
package com.privavik.eclipse.j2eedt.core;

public enum JEEModuleSource {

    PROJECT,
    BINARY;
    
    public static final JEEModuleSource[] ALL_SOURCES = new JEEModuleSource[] { PROJECT, BINARY };

    public static final JEEModuleSource[] ONLY_PROJECTS = new JEEModuleSource[] { PROJECT };

    public static final JEEModuleSource[] ONLY_BINARIES = new JEEModuleSource[] { BINARY };

}
