package com.privavik.eclipse.code.server.localserver;

/**
 * Content that the local web server serves at a path, produced on each request.
 */
public interface ILocalServerContentProvider {

	String getContentType();

	String getContents();
}
