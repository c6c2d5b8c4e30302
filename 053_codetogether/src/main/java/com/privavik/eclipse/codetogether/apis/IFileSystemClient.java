/*
 * Declares outbound calls asking whether a source file should overwrite a target and announcing
 * moves before and after.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IFileSystemClient extends IOutboundAPI {

	boolean shouldOverwrite(FileStat sourceFile, FileStat targetFile);

	void onDidMove(String oldUri, String newUri);

	void onWillMove(String oldUri, String newUri);

}
