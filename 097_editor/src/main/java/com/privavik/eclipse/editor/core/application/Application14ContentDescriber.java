package com.privavik.eclipse.editor.core.application;

import com.privavik.eclipse.editor.core.EARVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.4 version of the Java EE application descriptor schema 
 */
public class Application14ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public Application14ContentDescriber() {
		// Fixed to 1.4, which has no system id, so matching needs a version attribute.
		super(EARVersion.VER_1_4);
	}

}
