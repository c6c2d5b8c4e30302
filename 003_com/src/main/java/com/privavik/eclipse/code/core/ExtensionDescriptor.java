/*
 * Holds an extension's name and semantic version, which migration compares against built-in
 * extensions to decide what to copy or delete.
 */
package com.privavik.eclipse.code.core;

import com.vdurmont.semver4j.Semver;

public class ExtensionDescriptor {
    
    String name;
    
    Semver version;

    public ExtensionDescriptor(String name, Semver version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public Semver getVersion() {
        return version;
    }

}
