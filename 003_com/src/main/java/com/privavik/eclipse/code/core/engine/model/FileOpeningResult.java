/*
 * Empty subtype of the API base type; it carries no data of its own.
 */
package com.privavik.eclipse.code.core.engine.model;

public class FileOpeningResult extends IApiBase.Top {
}
