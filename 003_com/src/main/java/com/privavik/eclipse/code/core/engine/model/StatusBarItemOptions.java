package com.privavik.eclipse.code.core.engine.model;

/**
 * Engine protocol value that this part only passes through; its fields come with the parts that read them.
 */
public class StatusBarItemOptions {
}
