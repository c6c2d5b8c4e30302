package com.privavik.eclipse.editor.core.application;

import com.privavik.eclipse.editor.core.EARVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.3 version of the Java EE application descriptor schema 
 */
public class Application13ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public Application13ContentDescriber() {
		// Fixed to 1.3, which also matches by DTD system id when version is absent.
		super(EARVersion.VER_1_3);
	}

}
