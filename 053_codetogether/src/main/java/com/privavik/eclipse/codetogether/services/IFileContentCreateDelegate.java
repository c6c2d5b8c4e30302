/*
 * Contract for supplying the initial contents of new files whose path a delegate accepts.
 */
package com.privavik.eclipse.codetogether.services;

import org.eclipse.core.resources.IFile;

public interface IFileContentCreateDelegate {

	boolean canHandle(String path);

	String createContents(IFile file);
	
}
