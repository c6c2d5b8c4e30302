package com.privavik.eclipse.typescript.services;

/**
 * A service that a bridge hosts ("language", "tslint", "classifier", "angular") and the version
 * of its library.
 */
public final class EndpointInfo {

    private final String name;
    private final String version;

    public EndpointInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }
}
