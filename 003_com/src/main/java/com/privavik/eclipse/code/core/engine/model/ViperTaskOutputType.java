package com.privavik.eclipse.code.core.engine.model;

/**
 * Where the engine sends a task's output.
 */
public enum ViperTaskOutputType {
	terminal, output
}
