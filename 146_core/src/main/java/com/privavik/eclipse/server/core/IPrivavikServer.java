package com.privavik.eclipse.server.core;

import org.eclipse.core.runtime.IStatus;

/** The server settings side of a server, as its behaviour and the utilities read it. */
public interface IPrivavikServer {

	/** The problems of the server's setup, or null when there is nothing to report. */
	IStatus[] validate();

	String getServerAttribute(String attr);
}
