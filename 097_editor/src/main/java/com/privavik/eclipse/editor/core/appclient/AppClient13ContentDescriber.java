package com.privavik.eclipse.editor.core.appclient;

import com.privavik.eclipse.editor.core.AppClientVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.3 version of Application Client descriptor schema
 */
public class AppClient13ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public AppClient13ContentDescriber() {
		// Fixed to 1.3, which also matches by DTD system id when version is absent.
		super(AppClientVersion.VER_1_3);
	}

}
