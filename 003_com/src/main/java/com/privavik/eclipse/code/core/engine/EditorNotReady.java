package com.privavik.eclipse.code.core.engine;

import java.io.File;

/**
 * An exception indicating that the given editor is not ready to perform the operation
 * the Engine is wanting to perform.
 * 
 */
public class EditorNotReady extends Exception {

	private static final long serialVersionUID = -6582010950217300985L;

	/**
	 * Constructor specifying the path of the editor that is reporting NotReady
	 * 
	 * @param path the path of the editor
	 */
	public EditorNotReady(String path) {
		super(path);
	}
	
	/**
	 * Constructor specifying the path of the editor that is reporting NotReady
	 * 
	 * @param path the path of the editor
	 */
	public EditorNotReady(File path) {
		// The editor path becomes the exception message; a File is first converted with
		// EngineService.getPath.
		super(EngineService.getPath(path));
	}
	
}
