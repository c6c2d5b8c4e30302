package com.privavik.eclipse.typescript.services;

import java.util.Arrays;
import java.util.List;

/**
 * A call to a service of a bridge: the service, its method and the method's arguments.
 */
public final class Request {

    private final String service;
    private final String command;
    private final List<Object> args;

    public Request(String service, String command, Object... args) {
        this.service = service;
        this.command = command;
        this.args = Arrays.asList(args);
    }

    public String getService() {
        return this.service;
    }

    public String getCommand() {
        return this.command;
    }

    public List<Object> getArgs() {
        return this.args;
    }

    @Override
    public String toString() {
        return this.service + "." + this.command + this.args;
    }
}
