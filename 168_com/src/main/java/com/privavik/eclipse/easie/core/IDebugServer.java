package com.privavik.eclipse.easie.core;

import org.eclipse.core.resources.IResource;

/**
 * A server that tells the URL under which it serves a deployed workspace resource, to open or
 * debug it in a browser.
 */
public interface IDebugServer {

    String getURL(IResource theResource);
}
