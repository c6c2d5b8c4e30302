package com.privavik.eclipse.code.core.engine.model;

/**
 * One cell of a mirrored terminal screen line.
 */
public class LineReady {

}
