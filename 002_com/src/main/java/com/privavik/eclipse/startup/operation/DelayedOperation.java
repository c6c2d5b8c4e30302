/*
 * Pairs an operation id with its argument map; both fields are final, and the map is kept and
 * returned as the same reference, not copied.
 */
package com.privavik.eclipse.startup.operation;

import java.util.Map;

public class DelayedOperation {

    private final String id;
    private final Map<String, Object> arguments;

    public DelayedOperation(String id, Map<String, Object> arguments) {
        this.id = id;
        this.arguments = arguments;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }
}
