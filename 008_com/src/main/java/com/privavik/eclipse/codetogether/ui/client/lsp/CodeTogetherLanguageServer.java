/*
 * Connects the LSP4E stream-connection hooks to the connection provider taken from CoreServices.
 * Stream and lifecycle calls are forwarded to that provider, and the remaining hooks return fixed
 * values.
 */
package com.privavik.eclipse.codetogether.ui.client.lsp;

import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.api.ILSPConnectionProvider;
import org.eclipse.lsp4e.server.StreamConnectionProvider;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.services.LanguageServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class CodeTogetherLanguageServer implements StreamConnectionProvider {

  /**
   * Fetched once in the constructor; start, stop and both streams all delegate to this one
   * provider.
   */
  private ILSPConnectionProvider lsp;

  public CodeTogetherLanguageServer() {
    lsp = CoreServices.instance().getLSPConnectionProvider();
  }

  public InputStream getInputStream() {
    return lsp.getInputStream();
  }

  public OutputStream getOutputStream() {
    return lsp.getOutputStream();
  }

  /**
   * No error stream is offered; the method returns null.
   */
  public InputStream getErrorStream() {
    return null;
  }

  public Object getInitializationOptions(URI rootUri) {
    return null;
  }

  /**
   * The trace level is fixed at "off" whatever the root URI.
   */
  public String getTrace(URI rootUri) {
    return "off";
  }

  /**
   * Throws a RuntimeException on every call.
   */
  public InputStream forwardCopyTo(InputStream messageBuffer, OutputStream to) {
    throw new RuntimeException("Not Used");
  }

  public void start() throws IOException {
    lsp.start();
  }

  public void stop() {
    lsp.stop();
  }

  public Object getExperimentalFeaturesPOJO() {
    return new Object();
  }

  /**
   * Incoming messages are ignored here.
   */
  public void handleMessage(Message message, LanguageServer languageServer, URI rootURI) {

  }
}
