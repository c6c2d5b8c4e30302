package com.privavik.eclipse.editor.core.appclient;

import com.privavik.eclipse.editor.core.AppClientVersion;
import com.privavik.eclipse.editor.core.content.XMLFileContentDescriber;

/**
 * Class for describing contents in file recognized by the 1.4 version of Application Client descriptor schema
 */
public class AppClient14ContentDescriber extends XMLFileContentDescriber {

	/**
	 * Default constructor
	 */
	public AppClient14ContentDescriber() {
		// Fixed to 1.4, which has no system id, so matching needs a version attribute.
		super(AppClientVersion.VER_1_4);
	}

}
