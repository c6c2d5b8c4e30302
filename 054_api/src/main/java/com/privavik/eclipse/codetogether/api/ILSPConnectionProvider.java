/*
 * Byte streams for a language server connection, with start, which can throw IOException, and
 * stop.
 */
package com.privavik.eclipse.codetogether.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ILSPConnectionProvider {

    void start() throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void stop();

}
