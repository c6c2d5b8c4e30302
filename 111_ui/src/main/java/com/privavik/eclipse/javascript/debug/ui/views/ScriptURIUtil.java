/*
 * Strips a query and then a fragment from a URI string, keeping what precedes them.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

public class ScriptURIUtil {

  public static String strip(String uri) {
    int idx = uri.indexOf('?');
    if (idx > -1) {
      uri = uri.substring(0, idx);
    }
    idx = uri.indexOf('#');
    if (idx > -1) {
      uri = uri.substring(0, idx);
    }
    return uri;
  }
}
