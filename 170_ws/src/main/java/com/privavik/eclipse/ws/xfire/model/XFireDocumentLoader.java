/*
 * XML document loader whose newInstance returns another XFireDocumentLoader instead of a plain XML
 * loader.
 */
package com.privavik.eclipse.ws.xfire.model;

import org.eclipse.wst.sse.core.internal.document.IDocumentLoader;
import org.eclipse.wst.xml.core.internal.encoding.XMLDocumentLoader;

public class XFireDocumentLoader extends XMLDocumentLoader {

  public IDocumentLoader newInstance() {
    return new XFireDocumentLoader();
  }
  
}
