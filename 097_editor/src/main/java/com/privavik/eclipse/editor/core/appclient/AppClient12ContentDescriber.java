package com.privavik.eclipse.editor.core.appclient;

import com.privavik.eclipse.editor.core.AppClientVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.2 version of Application Client descriptor schema
 */
public class AppClient12ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public AppClient12ContentDescriber() {
		// Fixed to 1.2, which also matches by DTD system id when version is absent.
		super(AppClientVersion.VER_1_2);
	}

}
