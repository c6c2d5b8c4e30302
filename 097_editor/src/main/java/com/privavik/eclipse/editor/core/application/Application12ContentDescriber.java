package com.privavik.eclipse.editor.core.application;

import com.privavik.eclipse.editor.core.EARVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.2 version of the Java EE application descriptor schema 
 */
public class Application12ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public Application12ContentDescriber() {
		// Fixed to 1.2, which also matches by DTD system id when version is absent.
		super(EARVersion.VER_1_2);
	}

}
