/*
 * Element type codes the factory assigns to class, import, export and comment nodes.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

public interface ISourceElement {
	public static final int CLASS = 100;
	public static final int IMPORT_STATEMENT = 101;
	public static final int EXPORT_STATEMENT = 102;
	public static final int COMMENT = 104;

}
