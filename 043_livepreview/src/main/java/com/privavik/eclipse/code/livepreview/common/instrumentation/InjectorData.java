/*
 * Groups, as public mutable fields, the file, its ID and the transaction that Instrumenter reads
 * while building the attributes it injects.
 */
package com.privavik.eclipse.code.livepreview.common.instrumentation;

import com.privavik.eclipse.code.livepreview.common.LPDeploymentID;
import com.privavik.eclipse.code.livepreview.common.LPFileID;
import com.privavik.eclipse.code.livepreview.common.LPTransaction;

import org.eclipse.core.resources.IFile;

public class InjectorData {
	public LPDeploymentID deployment;
	public LPFileID fileID;
	public IFile file;
	public LPTransaction txn;
}
